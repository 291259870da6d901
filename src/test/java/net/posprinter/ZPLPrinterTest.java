/*
 * Drives ZPLPrinter over the serial connection from PrinterTest and checks the exact text or bytes
 * the stub printer received. Each test chains builder calls and expects their commands in call
 * order, most lines ending in CR LF, which pins how each argument is written. The pictures test
 * also checks raw binary that follows a text header. printerStatus checks the reply, and the -1
 * given when a stopped printer does not answer in time.
 */
package net.posprinter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;

public class ZPLPrinterTest extends PrinterTest {
    private ZPLPrinter zpl;

    @Before
    public void createPrinter() {
        zpl = new ZPLPrinter(connection);
    }

    @Test
    public void labelSetUp() throws Exception {
        zpl.addStart().setPrinterWidth(576).setLabelLength(400).setPrintOrientation(ZPLConst.ROTATION_180)
                .setPrintOrientation(ZPLConst.ROTATION_0).setPrintSpeed(4).setPrintDensity(15).addPrintCount(2)
                .setCustomFont("E:SIMSUN.TTF", 'J', 28).setCloseHeadModel(ZPLConst.CLOSE_HEAD_FEED).addEnd();
        // setCloseHeadModel writes its own ^XA, ~JCF, ^XZ group inside the label, so the text ends
        // with two ^XZ; the second comes from addEnd.
        printer.assertReceivedText("^XA\r\n^PW576\r\n^LL400\r\n\r\n^POI\r\n^PON\r\n^PR4\r\n~SD15\r\n^PQ2\r\n"
                + "^CWJ,E:SIMSUN.TTF^CI28\r\n^XA\r\n~JCF\r\n^XZ\r\n^XZ\r\n");
    }

    @Test
    public void text() throws Exception {
        zpl.addText(10, 20, "abc").addText(10, 20, 'E', 30, 40, "abc")
                .addTextBlock(10, 20, 200, 100, "abc").addTextBlock(10, 20, 'E', 30, 40, 200, 100, "abc");
        printer.assertReceivedText("^FO10,20^AEN,^FDabc^FS\r\n^FO10,20^AEN,40,30^FDabc^FS\r\n"
                + "^FO10,20^AEN,^TBN,200,100\r\n^FDabc^FS\r\n^FO10,20^AEN,40,30^TBN,200,100\r\n^FDabc^FS\r\n");
    }

    @Test
    public void shapes() throws Exception {
        zpl.addBox(10, 20, 100, 50, 3).addReverse(10, 20, 100, 50).addGraphicDiagonalLine(10, 20, 'R', 100, 50, 3)
                .addGraphicEllipse(10, 20, 100, 50, 3).addGraphicCircle(10, 20, 80, 3);
        // addReverse draws with a thickness of 50, which here equals the box height, and appends
        // ^FR.
        printer.assertReceivedText("^FO10,20^GB100,50,3,B,0^FS\r\n^FO10,20^GB100,50,50,B,0^FR^FS\r\n"
                + "^FO10,20\r\n^GD100,50,3,B,R\r\n^FS\r\n^FO10,20\r\n^GE100,50,3,B\r\n^FS\r\n"
                + "^FO10,20\r\n^GC80,3,B\r\n^FS\r\n");
    }

    @Test
    public void barcodesAndQRCode() throws Exception {
        zpl.addBarcode(10, 20, ZPLConst.BCS_CODE128, "123")
                .addBarcode(10, 20, ZPLConst.BCS_CODE39, ZPLConst.ROTATION_90, (byte) 0, "ABC", 2, 50)
                .addBarcode(10, 20, ZPLConst.BCS_CODABAR, ZPLConst.ROTATION_0, (byte) 1, "A1234B", 3, 60)
                .addQRCode(10, 20, 3, "abc");
        // For Codabar, the first and last characters of A1234B become the start and stop fields A
        // and B, and only 1234 goes in ^FD.
        printer.assertReceivedText("^FO10,20^BY2,3.0,50^BCN,50,Y,N^FD123^FS\r\n"
                + "^FO10,20^BY2,3.0,50^B3R,N,50,N,N^FDABC^FS\r\n"
                + "^FO10,20^BY3,3.0,60^BKN,N,60,Y,Y,A,B^FD1234^FS\r\n^FO10,20^BQN,2,3^FDQA,abc^FS\r\n");

        String[] types = {ZPLConst.BCS_CODE11, ZPLConst.BCS_INTERLEAVED2OF5, ZPLConst.BCS_EAN8, ZPLConst.BCS_UPCE,
                ZPLConst.BCS_CODE93, ZPLConst.BCS_EAN13, ZPLConst.BCS_MSI, ZPLConst.BCS_PLESSEY,
                ZPLConst.BCS_UPC_EAN, ZPLConst.BCS_UPCA};
        // Code 11, MSI and Plessey carry one more "N," field before the height; the others go
        // straight from orientation to the height of 50.
        String[] checkDigit = {"N,", "", "", "", "", "", "N,", "N,", "", ""};
        for (int i = 0; i < types.length; i++) {
            zpl.addBarcode(10, 20, types[i], "12");
            printer.assertReceivedText(types[i] + "N," + checkDigit[i] + "50,Y,N^FD12^FS");
        }
    }

    @Test
    public void pictures() throws Exception {
        zpl.downloadBitmap(16, "R:LOGO.GRF", halfBlack()).addBitmap(10, 20, "R:LOGO.GRF")
                .printBitmap(10, 20, halfBlack(), 16);
        // ~DG gives 4 total bytes and 2 bytes per row. ^GFB is followed by raw bytes, so only the
        // text up to its last comma is checked here.
        printer.assertReceivedText("~DGR:LOGO.GRF,4,2,FF00FF00\r\n^FO10,20^XGR:LOGO.GRF,1,1^FS\r\n"
                + "^FO10,20\r\n^GFB,4,4,2,");
        // 2C is that comma, followed by the image bytes FF 00 FF 00 as they are, not inverted the
        // way TSPL sends them.
        printer.assertReceived("2C FF 00 FF 00");

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        halfBlack().compress(Bitmap.CompressFormat.PNG, 100, png);
        // The data URL prefix comes before the Base64 PNG of the same 16 x 2 image.
        zpl.printBase64Img(10, 20, "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), 0), 16);
        printer.assertReceivedText("^FO10,20\r\n^GFA,4,4,2,:Z64:eJz7z/CfAQAF/gH/\n:37D4");
    }

    @Test
    public void rfid() throws Exception {
        zpl.rfidCalibration().rfidWrite('H', 0, 12, '1', "text").rfidDefineFont(10, 20, 'E', ZPLConst.ROTATION_0, 30, 40)
                .rfidRead('H', 0, 12, '1', true).rfidRead('H', 0, 12, '1', false).rfidSetPower("25", "25")
                .rfidDefineEPC((byte) 16, (byte) 32).rfidSetParam('8', 0, 1, 3, 'N').rfidSetParam('8', 0, -1, 3, 'N');
        // A -1 argument to rfidSetParam leaves its field empty, giving ^RS8,0,,3,N.
        // rfidDefineEPC(16, 32) begins its line with their sum, 48.
        printer.assertReceivedText("^HR\r\n^RFW,H,0,12,1^FDtext^FS\r\n^FO10,20\r\n^AEN,40,30\r\n^FN1^FS\r\n"
                + "^RFR,H,0,12,1\r\n^FN1^FS\r\n^RFR,H,0,12,1\r\n^FS\r\n^RW25,25\r\n^RB48,16,32\r\n"
                + "^RS8,0,1,3,N\r\n^RS8,0,,3,N\r\n");
    }

    @Test
    public void printerStatus() throws Exception {
        AtomicReference<Integer> reply = new AtomicReference<>();
        zpl.printerStatus(reply::set);
        assertEquals(0, (int) StubPrinter.await(reply));
        printer.assertReceived("1B 21 3F");

        reply.set(null);
        printer.pause(true);
        zpl.printerStatus(500, reply::set);
        assertEquals(-1, (int) StubPrinter.await(reply));
        resumePrinter();
    }
}
