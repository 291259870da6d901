/*
 * Holds state that the whole library shares: the application context set by init, one daemon
 * background thread that runs port and network work in order, and an executor that posts callbacks
 * to the Android main thread.
 */
package net.posprinter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The library's start: keeps the application context and the executors that the ports and
 * printers run their work on.
 */
public class POSConnect {
    /**
     * Null until init runs, so any code that reads it earlier gets null.
     */
    public static Context appCtx;

    /**
     * Runs tasks one after another on a background thread, so a port's close and a later open keep
     * their order.
     */
    public static final Executor backgroundThreadExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "POSConnect");
        // A daemon thread, so a pending task never keeps the process alive on its own.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Posts tasks to the main Looper.
     */
    public static final Executor mainThreadExecutor = r -> new Handler(Looper.getMainLooper()).post(r);

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity handed in
        // here is not held after it ends.
        appCtx = context.getApplicationContext();
    }

    public static Context getAppCtx() {
        return appCtx;
    }

    public static String GetCopyRight() {
        return "Printer library for ESC/POS receipt printers and TSPL and ZPL label printers. "
                + "Copyright (c) 2026 its developers. All rights reserved. Use it under its licence.";
    }
}
