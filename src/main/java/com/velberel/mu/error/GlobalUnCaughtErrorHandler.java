/*
 * Installs itself as the default handler for uncaught exceptions; init must run first, because
 * uncaughtException reads the context that init saves.
 */
package com.velberel.mu.error;

import android.content.Context;
import android.util.Log;

/**
 * Logs every uncaught exception, then hands it on to the handler that was installed before.
 */
public class GlobalUnCaughtErrorHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "GlobalUnCaughtError";

    private Context _context;
    private Thread.UncaughtExceptionHandler _previous;

    public void init(Context context) {
        _context = context;
        // The earlier handler is saved before the swap so that it still runs afterwards, keeping
        // the platform's usual crash handling.
        _previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "Uncaught exception in " + thread.getName() + " (" + _context.getPackageName() + ")", throwable);
        if (_previous != null) {
            _previous.uncaughtException(thread, throwable);
        }
    }
}
