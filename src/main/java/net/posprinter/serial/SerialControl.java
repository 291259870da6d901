/*
 * Opens a serial device file for printing. It first runs stty to set the baud rate, raw mode and
 * no echo, then opens one input and one output stream on the same device. A failed stty stops
 * construction with an IOException carrying stty's own output.
 */
package net.posprinter.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial device, opened for reading and writing in raw mode at the given baud rate.
 */
public class SerialControl {
    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;

    /**
     * @throws IOException when the device can't be set up or opened
     */
    public SerialControl(File device, int baudrate, int flags) throws IOException {
        // stty has to be on the device's PATH; without it, start throws an IOException.
        Process stty = new ProcessBuilder("stty", "-F", device.getPath(), String.valueOf(baudrate), "raw", "-echo")
                .redirectErrorStream(true).start();
        // Reads the output before waitFor, so a full output pipe can't leave stty blocked.
        String output = new String(stty.getInputStream().readAllBytes()).trim();
        try {
            if (stty.waitFor() != 0) {
                throw new IOException(output);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // Opened only after stty succeeds, so the streams never see the device at the wrong speed.
        inputStream = new FileInputStream(device);
        outputStream = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            inputStream.close();
            outputStream.close();
        } catch (IOException ignored) {
            // the streams are gone either way
        }
    }
}
