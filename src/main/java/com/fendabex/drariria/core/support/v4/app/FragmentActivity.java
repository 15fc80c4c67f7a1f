/*
 * Hands every caller one lazily made wrapper of the platform fragment manager, so all of them
 * share the wrapper's record of added fragments.
 */
package com.fendabex.drariria.core.support.v4.app;

import android.app.Activity;

/**
 * Activity that hands out one FragmentManager over the platform fragment manager.
 */
public class FragmentActivity extends Activity {
    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
