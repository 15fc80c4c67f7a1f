/*
 * One callback; the boolean alone tells success from failure.
 */
package com.fendabex.drariria.listener;

/**
 * Told once whether initialize succeeded, on the main thread.
 */
public interface DraririaInitializeListener {
    void onInitialized(boolean success);
}
