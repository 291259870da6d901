/*
 * Starts an external process that plays a printer and collects every later line it prints as hex
 * bytes. The constructor blocks until the first output line arrives and discards it. A daemon
 * thread then appends each line without its first three characters, so received becomes a run of
 * space-separated hex pairs that assertReceived searches with indexOf. pause sends stop and
 * continue signals to the process, and await runs the Robolectric main Looper so callbacks posted
 * there can fire.
 */
package net.posprinter;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.shadows.ShadowLooper;

/**
 * Runs a stand-in printer from stubs/ and keeps the hex of what it received.
 */
public class StubPrinter {
    private final Process process;
    /**
     * A StringBuffer because the reader thread appends while the test thread reads and clears it.
     */
    private final StringBuffer received = new StringBuffer();
    public final String info;

    public StubPrinter(String... command) throws IOException {
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        out.readLine();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    // The trailing space keeps the same separator between lines, so a hex run
                    // split across two output lines still matches one indexOf.
                    received.append(line.substring(3)).append(' ');
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        // For serial() the last argument is the tty path, which gives the "path,9600" form that
        // SerialPortConnection.connect takes.
        info = command[command.length - 1] + ",9600";
    }

    public static StubPrinter serial() throws IOException {
        return new StubPrinter("python3", "stubs/serial_printer.py",
                Files.createTempDirectory("printer").resolve("tty").toString());
    }

    public String received() {
        return received.toString();
    }

    public void clear() {
        received.setLength(0);
    }

    /**
     * Waits until the bytes received hold the given hex, "1B 40" say.
     */
    public void assertReceived(String hex) throws InterruptedException {
        // Polls at most 100 times at 50 ms, about five seconds, and the failing assertion then
        // shows the whole log.
        for (int i = 0; i < 100 && received.indexOf(hex) < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue("expected " + hex + " in " + received, received.indexOf(hex) >= 0);
    }

    public void assertReceivedText(String text) throws InterruptedException {
        assertReceived(hex(text));
    }

    public static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Each char becomes two upper-case hex digits of its code, so "CLS" gives "43 4C 53".
            sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X", (int) c));
        }
        return sb.toString();
    }

    /**
     * Stops (true) or resumes (false) the stand-in; stopped, it answers nothing.
     */
    public void pause(boolean stop) throws Exception {
        // waitFor makes sure the signal has been delivered before the test goes on.
        new ProcessBuilder("kill", stop ? "-STOP" : "-CONT", String.valueOf(process.pid())).start().waitFor();
    }

    public void stop() {
        process.destroy();
    }

    /**
     * Runs the main Looper until the reference is set, for at most 20 seconds.
     */
    public static <T> T await(AtomicReference<T> value) throws InterruptedException {
        for (int i = 0; i < 400 && value.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return value.get();
    }
}
