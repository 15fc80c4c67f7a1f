/*
 * Decorator for a thread's exception handler. wrap keeps the handler that was there before, so
 * logging is added in front of the existing crash handling rather than replacing it.
 */
package common;

import logging.Logger;

/**
 * Logs an uncaught exception, then hands it to the handler that was there before.
 */
public class UncaughtExceptionWrapper implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    private UncaughtExceptionWrapper(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    /**
     * previous may be null; then the exception is only logged.
     */
    public static Thread.UncaughtExceptionHandler wrap(Thread.UncaughtExceptionHandler previous) {
        return new UncaughtExceptionWrapper(previous);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Logged before delegating, so the record is written even if the previous handler ends the
        // process.
        Logger.exception("uncaught exception in thread " + thread.getName(), throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
