/*
 * Passes each call straight to one platform transaction and returns this, so calls chain. Both add
 * overloads also report the fragment to the owning FragmentManager the moment it is queued, ahead
 * of any commit.
 */
package com.fendabex.drariria.core.support.v4.app;

/**
 * Delegates to a platform transaction and reports added fragments to its FragmentManager.
 */
public class FragmentTransaction {
    private final FragmentManager manager;
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(FragmentManager manager, android.app.FragmentTransaction transaction) {
        this.manager = manager;
        this.transaction = transaction;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        manager.onAdded(fragment);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        manager.onAdded(fragment);
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    public int commit() {
        // Returns the platform's commit id; once the activity has saved its state, commit throws,
        // and commitAllowingStateLoss is the call that still goes through.
        return transaction.commit();
    }

    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }
}
