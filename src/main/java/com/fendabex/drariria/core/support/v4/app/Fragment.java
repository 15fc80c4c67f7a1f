/*
 * Lets code in this package call getContext on any API level by answering with the host activity,
 * which is null before attach.
 */
package com.fendabex.drariria.core.support.v4.app;

import android.content.Context;

/**
 * Thin fragment over the platform android.app.Fragment.
 */
public class Fragment extends android.app.Fragment {

    /**
     * The platform method needs API 23; the host activity serves as the context below it.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }
}
