/*
 * Sends the library's debug, error and info messages to logcat, under a given tag or the fixed
 * POSPrinter tag. The send logs turn each outgoing buffer into hex.
 */
package net.posprinter.command;

import android.util.Log;

import java.util.List;

/**
 * The library's log output, through android.util.Log.
 */
public class DataNotifier {
    private static final String TAG = "POSPrinter";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logMessage(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Logs the data sent, as hex.
     */
    public static void notifyData(byte[] data) {
        // Converts the whole buffer on every call, so the cost grows with the size of the data
        // sent.
        logMessage("send " + ByteCodec.toHex(data));
    }

    /**
     * Logs each buffer of the list on its own line.
     */
    public static void notifyData(List<byte[]> data) {
        for (byte[] datum : data) {
            notifyData(datum);
        }
    }
}
