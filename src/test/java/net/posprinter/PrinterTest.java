/*
 * Gives each subclass a serial connection that is already open to one stub printer process, shared
 * by the whole test class. Before each test it initialises POSConnect and builds the connection
 * through newConnection, so a subclass can swap in its own. It then connects asynchronously and
 * waits until the listener reports code 0. Last, it empties both the status and the printer's
 * received log, so assertions see only that test's bytes. After each test the connection is closed
 * synchronously.
 */
package net.posprinter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.concurrent.atomic.AtomicReference;

import net.posprinter.port.SerialPortConnection;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Connects a SerialPortConnection, as an app does, to a stand-in serial printer that runs for the
 * test class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PrinterTest {
    protected static StubPrinter printer;
    /**
     * Holds the last code the listener reported; null means none yet, which is what
     * StubPrinter.await polls for.
     */
    protected final AtomicReference<Integer> status = new AtomicReference<>();
    protected final IConnectListener listener = (code, info, msg) -> status.set(code);
    protected SerialPortConnection connection;

    @BeforeClass
    public static void startPrinter() throws Exception {
        printer = StubPrinter.serial();
    }

    @AfterClass
    public static void stopPrinter() {
        printer.stop();
    }

    /**
     * 16 x 2 dots, the left half black: packed, FF 00 FF 00.
     */
    protected static Bitmap halfBlack() {
        Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Each row is 16 dots, or two bytes: dots 0 to 7 black give FF and dots 8 to 15 white give
        // 00.
        for (int x = 0; x < 8; x++) {
            bitmap.setPixel(x, 0, Color.BLACK);
            bitmap.setPixel(x, 1, Color.BLACK);
        }
        return bitmap;
    }

    protected SerialPortConnection newConnection() {
        return new SerialPortConnection();
    }

    @Before
    public void connect() throws Exception {
        POSConnect.init(RuntimeEnvironment.getApplication());
        connection = newConnection();
        connection.connect(printer.info, listener);
        assertEquals(0, (int) StubPrinter.await(status));
        status.set(null);
        printer.clear();
    }

    /**
     * Lets the stopped stand-in go on, and drops the answers it owed.
     */
    protected void resumePrinter() throws Exception {
        printer.pause(false);
        // The pause gives the resumed process time to send what it owed before clearInput discards
        // it; otherwise the next test could read those stale replies.
        Thread.sleep(300);
        connection.clearInput();
    }

    @After
    public void close() {
        connection.closeSync();
    }
}
