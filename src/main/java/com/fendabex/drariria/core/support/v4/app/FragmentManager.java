/*
 * Forwards to the platform manager but records fragments itself: every add on a
 * FragmentTransaction begun here calls onAdded, and getFragments copies that record in add order.
 */
package com.fendabex.drariria.core.support.v4.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the platform fragment manager. The platform's getFragments needs API 26, so the fragments
 * added through this manager are tracked here, in the order they were added.
 */
public class FragmentManager {
    private final android.app.FragmentManager fragmentManager;
    private final List<Fragment> addedFragments = new ArrayList<>();

    FragmentManager(android.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public Fragment findFragmentByTag(String tag) {
        // A missing tag gives null; a tagged platform fragment not of this package's Fragment type
        // makes the cast throw ClassCastException.
        return (Fragment) fragmentManager.findFragmentByTag(tag);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this, fragmentManager.beginTransaction());
    }

    public List<Fragment> getFragments() {
        // A copy, so changes to it don't reach the record.
        return new ArrayList<>(addedFragments);
    }

    void onAdded(Fragment fragment) {
        addedFragments.add(fragment);
    }
}
