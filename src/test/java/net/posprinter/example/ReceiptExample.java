/*
 * Prints a receipt through POSPrinter on the device named by printer.path and logs the status it
 * reports. connectSync is given the path plus ",9600" and a null listener, and a false result
 * stops the test at once. The builder calls queue the receipt, then printerStatus asks for the
 * status, whose callback arrives on the main Looper.
 */
package net.posprinter.example;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.posprinter.POSConnect;
import net.posprinter.POSPrinter;
import net.posprinter.port.SerialPortConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Prints a short receipt on the serial printer at the path that the property printer.path gives,
 * then asks its status. Robolectric is the Android host here; see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptExample {

    @Test
    public void printReceipt() throws Exception {
        POSConnect.init(RuntimeEnvironment.getApplication());
        SerialPortConnection connection = new SerialPortConnection();
        if (!connection.connectSync(System.getProperty("printer.path") + ",9600", null)) {
            throw new IllegalStateException("no printer at " + System.getProperty("printer.path"));
        }
        POSPrinter printer = new POSPrinter(connection);
        printer.initializePrinter()
                .printText("Coffee shop\n", 1, 1, 0x11)
                .printString("Espresso        2.50\n")
                .printTextAttribute("Total           2.50\n", 1)
                .printBarCode("12345678", 69)
                .printQRCode("https://example.com/receipt/1")
                .feedLine(3)
                .cutPaper();

        CountDownLatch done = new CountDownLatch(1);
        printer.printerStatus(status -> {
            System.out.println("printer status: " + status);
            done.countDown();
        });
        // Idles the main Looper between 50 ms waits, up to 200 rounds or about ten seconds, so the
        // status callback can run; the connection is closed even if the callback never comes.
        for (int i = 0; i < 200 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper();
        }
        connection.close();
    }
}
