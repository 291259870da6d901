/*
 * Drives TSPLPrinter over the serial connection from PrinterTest and checks the exact command text
 * the stub printer received. Each test chains builder calls, then expects their lines in call
 * order, each ending in CR LF, so the expected text pins how every argument is formatted. The
 * queries test also checks answers that come back through callbacks on the main Looper, then stops
 * the printer to see what those callbacks get on timeout.
 */
package net.posprinter;

import static net.posprinter.StubPrinter.await;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import net.posprinter.model.AlgorithmType;

import org.junit.Before;
import org.junit.Test;

public class TSPLPrinterTest extends PrinterTest {
    private TSPLPrinter tspl;

    @Before
    public void createPrinter() {
        tspl = new TSPLPrinter(connection);
    }

    @Test
    public void labelSetUp() throws Exception {
        // Inch variants print bare numbers and mm variants add " mm". setCutter(0) gives OFF, -1
        // gives BATCH and 3 is printed as is. direction(1) gets a second value of 0, and
        // direction(0, true) gets 1.
        tspl.sizeInch(2, 1).sizeMm(60, 40).gapInch(0.12, 0).gapMm(2, 0).blineInch(0.12, 0).blineMm(3, 0)
                .offsetInch(0.5).offsetMm(2).limitFeedMm(100).limitFeedInch(4).speed(4).density(8).direction(1)
                .direction(0, true).reference(10, 20).codePage("UTF-8").setPeel(true).setTear(false)
                .setCutter(0).setCutter(-1).setCutter(3).setPrinterModel("X");
        printer.assertReceivedText("SIZE 2.0,1.0\r\nSIZE 60.0 mm,40.0 mm\r\nGAP 0.12,0.0\r\nGAP 2.0 mm,0.0 mm\r\n"
                + "BLINE 0.12,0.0\r\nBLINE 3.0 mm,0.0 mm\r\nOFFSET 0.5\r\nOFFSET 2.0 mm\r\nLIMITFEED 100 mm\r\n"
                + "LIMITFEED 4\r\nSPEED 4.0\r\nDENSITY 8\r\nDIRECTION 1,0\r\nDIRECTION 0,1\r\nREFERENCE 10,20\r\n"
                + "CODEPAGE UTF-8\r\nSET PEEL ON\r\nSET TEAR OFF\r\nSET CUTTER OFF\r\nSET CUTTER BATCH\r\n"
                + "SET CUTTER 3\r\nSET PRINTER_NAME \"X\"\r\n");
    }

    @Test
    public void drawing() throws Exception {
        // box takes a width and height, but the command carries the far corner, 10+100 and 20+50,
        // hence BOX 10,20,110,70. The short qrcode form fills in level L.
        tspl.cls().text(10, 20, "3", "abc").barcode(10, 20, "128", 50, "123").qrcode(10, 20, 4, 0, "abc")
                .qrcode(10, 20, "M", 4, "A", 0, "M2", "S7", "abc").box(10, 20, 100, 50, 2).bar(10, 20, 100, 5)
                .erase(10, 20, 100, 50).reverse(10, 20, 100, 50).putBmp(10, 20, "LOGO.BMP");
        printer.assertReceivedText("CLS\r\nTEXT 10,20,\"3\",0,1,1,\"abc\"\r\nBARCODE 10,20,\"128\",50,1,0,2,2,\"123\"\r\n"
                + "QRCODE 10,20,L,4,A,0,\"abc\"\r\nQRCODE 10,20,M,4,A,0,M2,S7,\"abc\"\r\nBOX 10,20,110,70,2\r\n"
                + "BAR 10,20,100,5\r\nERASE 10,20,100,50\r\nREVERSE 10,20,100,50\r\nPUTBMP 10,20,\"LOGO.BMP\"\r\n");
    }

    @Test
    public void pictures() throws Exception {
        tspl.bitmap(10, 20, 0, 16, halfBlack()).bitmapCompression(10, 20, 0, 16, halfBlack(), AlgorithmType.None);
        // The plain bitmap sends the rows inverted, 00 FF 00 FF for the FF 00 FF 00 image. The
        // compressed form first states 12, the count of bytes that follow.
        printer.assertReceived(StubPrinter.hex("BITMAP 10,20,2,2,0,") + " 00 FF 00 FF 0D 0A "
                + StubPrinter.hex("BITMAP 10,20,2,2,0,12,") + " 78 9C 63 F8 CF F0 1F 00 04 00 01 FF 0D 0A");
    }

    @Test
    public void motion() throws Exception {
        tspl.print();
        tspl.print(2);
        tspl.feed(10).backFeed(10).formFeed().home().sound(2, 100).cut();
        printer.assertReceivedText("PRINT 1\r\nPRINT 2\r\nFEED 10\r\nBACKFEED 10\r\nFORMFEED\r\nHOME\r\n"
                + "SOUND 2,100\r\nCUT\r\n");
    }

    @Test
    public void queries() throws Exception {
        AtomicReference<String> model = new AtomicReference<>();
        AtomicReference<Integer> reply = new AtomicReference<>();
        tspl.getPrinterModel(model::set);
        assertEquals("LABEL-80", await(model));
        tspl.printerStatus(reply::set);
        assertEquals(0, (int) await(reply));
        printer.assertReceived("7E 21 54 1B 21 3F");

        printer.pause(true);
        model.set(null);
        reply.set(null);
        tspl.printerStatus(300, reply::set);
        tspl.getPrinterModel(model::set);
        // With the printer stopped, the 300 ms status query gives -1 and the model query gives an
        // empty string; resumePrinter then drops the answers the printer still owed.
        assertEquals(-1, (int) await(reply));
        assertEquals("", await(model));
        resumePrinter();
    }
}
