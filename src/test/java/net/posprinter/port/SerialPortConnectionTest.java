/*
 * Tests SerialPortConnection itself against the stub serial printer: connecting, sending,
 * transactions, reading replies and closing. It overrides newConnection so that the connection
 * opened in PrinterTest's setup records the byte count of every writeRaw call in writes. That lets
 * tests check how sends are split and when data leaves. Status codes come back through the
 * inherited listener: 0 on connect, -1 on a failed connect and 3 when sending on a closed port.
 */
package net.posprinter.port;

import static net.posprinter.StubPrinter.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.posprinter.POSPrinter;
import net.posprinter.PrinterTest;
import net.posprinter.result.PortResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class SerialPortConnectionTest extends PrinterTest {
    private final List<Integer> writes = new ArrayList<>();

    @Override
    protected SerialPortConnection newConnection() {
        return new SerialPortConnection() {
            @Override
            public PortResult writeRaw(byte[] data, int offset, int count) {
                writes.add(count);
                return super.writeRaw(data, offset, count);
            }
        };
    }

    @Test
    public void connectOpensThePortAndReportsItsFacts() {
        assertTrue(connection.isConnect());
        assertEquals(printer.info, connection.getConnectInfo());
        assertEquals(4, connection.getConnectType());
    }

    @Test
    public void badInfoOrMissingDeviceFails() throws Exception {
        SerialPortConnection other = new SerialPortConnection();
        // An info string without the ",baud" part fails, and the failure is reported
        // asynchronously as -1.
        other.connect("/dev/x", listener);
        assertEquals(-1, (int) await(status));
        status.set(null);
        assertFalse(other.connectSync("/no/such/device,9600", listener));
        // No await is needed here, because connectSync has already called the listener before it
        // returns.
        assertEquals(-1, (int) status.get());
        assertFalse(other.isConnect());
    }

    @Test
    public void connectSyncReportsOnTheCallersThread() {
        SerialPortConnection other = new SerialPortConnection();
        assertTrue(other.connectSync(printer.info, listener));
        assertEquals(0, (int) status.get());
        assertEquals(2, other.sendSync(new byte[]{0x1B, 0x40}));
        other.closeSync();
    }

    @Test
    public void sendDataWritesInOrderIn512ByteChunks() throws Exception {
        AtomicReference<Integer> sent = new AtomicReference<>();
        connection.setSendCallback(sent::set);
        byte[] big = new byte[1300];
        Arrays.fill(big, (byte) 0x41);
        connection.sendData(big);
        connection.sendData(Arrays.asList(new byte[]{0x1B, 0x40}, new byte[]{0x0A}));
        assertEquals(1300, (int) await(sent));
        printer.assertReceived("41 41 1B 40 0A");
        // The 1300 bytes go out as 512, 512 and 276. Each array in the list is its own write, so 2
        // and then 1 follow.
        assertEquals(Arrays.asList(512, 512, 276, 2, 1), writes);
    }

    @Test
    public void sendingWhileClosedReportsStatus3() throws Exception {
        connection.close();
        assertFalse(connection.isConnect());
        // sendSync returns -1 at once, while sendData reports the failure as status 3 through the
        // listener.
        assertEquals(-1, connection.sendSync(new byte[]{0x0A}));
        connection.sendData(new byte[]{0x0A});
        assertEquals(3, (int) await(status));
    }

    @Test
    public void transactionHoldsDataUntilPrinted() throws Exception {
        connection.setTransaction(true);
        connection.sendData(new byte[]{0x31});
        // clearTransaction drops the held 0x31, so it never reaches the printer.
        connection.clearTransaction();
        connection.sendData(new byte[]{0x32});
        assertTrue(writes.isEmpty());
        assertTrue(connection.transactionPrint());
        // The first transactionPrint writes the held 0x32 and returns true; a second call finds
        // nothing held and returns false.
        assertFalse(connection.transactionPrint());
        connection.sendData(new byte[]{0x33});
        connection.setTransaction(false);
        printer.assertReceived("32 33");
        assertEquals(Arrays.asList(1, 1), writes);
    }

    @Test
    public void readsTheReplies() throws Exception {
        AtomicReference<byte[]> reply = new AtomicReference<>();
        connection.sendSync(new byte[]{0x10, 0x04, 0x01});
        connection.readData(2000, reply::set);
        assertArrayEquals(new byte[]{0x12}, await(reply));
        connection.sendSync(new byte[]{0x1B, 0x21, 0x3F});
        assertArrayEquals(new byte[]{0x00}, connection.readSync(2000));
        // With nothing to read, readSync returns an empty array once its 300 ms timeout passes.
        assertEquals(0, connection.readSync(300).length);

        reply.set(null);
        connection.startReadLoop(reply::set);
        Thread.sleep(100);
        // readSync is refused with IllegalArgumentException while the read loop owns the input.
        assertThrows(IllegalArgumentException.class, () -> connection.readSync(100));
        connection.sendSync(new byte[]{0x10, 0x04, 0x02});
        Thread.sleep(500);
        // stopped after the loop read the answer and before the main Looper delivers it
        connection.stopReadLoop();
        assertArrayEquals(new byte[]{0x12}, await(reply));
        Thread.sleep(100);
        connection.sendSync(new byte[]{0x10, 0x04, 0x03});
        // After stopReadLoop, readSync works again and gets the reply to the next request.
        assertArrayEquals(new byte[]{0x12}, connection.readSync(2000));
    }

    @Test
    public void closeReleasesThePort() {
        connection.close();
        assertFalse(connection.isConnect());
        // On a closed connection readSync returns null rather than an empty array.
        assertEquals(null, connection.readSync(100));
        assertTrue(connection.connectSync(printer.info, listener));
        connection.closeSync();
        assertFalse(connection.isConnect());
    }

    @Test
    public void closingEndsTheReadLoop() throws Exception {
        for (int i = 0; i < 10; i++) {
            connection.startReadLoop(data -> { });
            Thread.sleep(20);
            connection.closeSync();
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            status.set(null);
            connection.connect(printer.info, listener);
            assertEquals(0, (int) await(status));
            // If closeSync had left the read loop running, this readSync would be refused, as in
            // readsTheReplies; the ten rounds repeat the start, close and reconnect order.
            assertEquals(0, connection.readSync(10).length);
        }
    }

    @Test
    public void awaitSendCompletionClosesOnceThePrinterAnswers() throws Exception {
        // The connection stays open until the printer answers the 10 04 01 request that this call
        // sends.
        new POSPrinter(connection).awaitSendCompletionAndDisconnect();
        printer.assertReceived("10 04 01");
        for (int i = 0; i < 100 && connection.isConnect(); i++) {
            Thread.sleep(50);
        }
        assertFalse(connection.isConnect());
    }
}
