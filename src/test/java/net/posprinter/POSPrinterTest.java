/*
 * Drives a POSPrinter over the connection and printer inherited from PrinterTest. Each test checks
 * the exact bytes the printer received, written as spaced hex, against the commands that
 * PrinterCommands and RasterConverter build. It also checks the values that status and info
 * queries pass to their callbacks, both when the printer answers and when it is paused or closed.
 */
package net.posprinter;

import static net.posprinter.StubPrinter.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import net.posprinter.info.PrinterInfo;
import net.posprinter.model.AlgorithmType;
import net.posprinter.model.PTable;

import org.junit.Before;
import org.junit.Test;

public class POSPrinterTest extends PrinterTest {
    /**
     * The bytes that follow each styled text call: alignment 0, bold, underline and reverse off,
     * print mode 0 and character size 0, in PrinterCommands' encodings.
     */
    private static final String RESET_STYLE = "1B 61 00 1B 45 00 1B 2D 00 1D 42 00 1B 21 00 1D 21 00";
    /**
     * Shared by the query tests and set back to null before each reuse, so a stale value is not
     * taken as the next reply.
     */
    private final AtomicReference<Integer> reply = new AtomicReference<>();
    private POSPrinter pos;

    @Before
    public void createPrinter() {
        pos = new POSPrinter(connection);
    }

    /**
     * Writes halfBlack to a temporary PNG so that the path-taking overloads can be tested; PNG is
     * lossless, so the file decodes to the same dots.
     */
    private static String pngFile() throws Exception {
        File file = File.createTempFile("picture", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            halfBlack().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void text() throws Exception {
        pos.printString("Hi\u4E2D").printText("ab", 1, 0x01 | 0x08 | 0x10 | 0x100, 0x11)
                .printTextAttribute("c", 0x80).printTextSize("d", 0x11).printTextAlignment("e", 2)
                .setTextStyle(0x01, 0x11).setAlignment(2);
        // The Han character goes out as the two bytes D6 D0. The four flags of printText turn on
        // bold, underline, reverse and print mode 30 around "ab", and attribute 0x80 gives print
        // mode 20.
        printer.assertReceived("48 69 D6 D0 1B 61 01 1B 45 01 1B 2D 01 1D 42 01 1B 21 30 1D 21 11 61 62 "
                + RESET_STYLE + " 1B 61 00 1B 21 20 1D 21 00 63 " + RESET_STYLE + " 1B 61 00 1D 21 11 64 "
                + RESET_STYLE + " 1B 61 02 1D 21 00 65 " + RESET_STYLE
                + " 1B 45 01 1B 2D 00 1D 42 00 1B 21 00 1D 21 11 1B 61 02");
    }

    @Test
    public void pictures() throws Exception {
        pos.printBitmap(halfBlack(), 1, 16).printBitmap(pngFile(), 0, 16, 0, AlgorithmType.Dithered)
                .printTwoColorBitmap(halfBlack(), 0, 16, 0, 1).setTwoColorMode(true);
        // Each raster header reads 02 00 02 00, that is (16 + 7) / 8 = 2 bytes per row and 2 rows.
        // Alignment is set before the picture and put back to 00 after it, and ESC r 01 leads the
        // two-colour picture.
        printer.assertReceived("1B 61 01 1D 76 30 00 02 00 02 00 FF 00 FF 00 1B 61 00 "
                + "1B 61 00 1D 76 30 00 02 00 02 00 FF 00 FF 00 1B 61 00 "
                + "1B 61 00 1B 72 01 1D 76 30 00 02 00 02 00 FF 00 FF 00 1B 61 00 1B 19 01");

        printer.clear();
        pos.selectBitmapModel(0, 16, halfBlack()).selectBitmapModel(33, 16, halfBlack())
                .selectBitmapModel(1, new byte[]{0x01, 0x02});
        // packRowBytes gives one byte per column, so C0 means the top two dots of each of the
        // first eight columns are black; mode 33 uses three bytes per column. Packed pictures are
        // framed by 1B 33 00 before and by LF and 1B 32 after, while the raw-bytes overload is
        // not.
        printer.assertReceived("1B 33 00 1B 2A 00 10 00 " + "C0 ".repeat(8) + "00 ".repeat(8) + "0A 1B 32 "
                + "1B 33 00 1B 2A 21 10 00 " + "C0 00 00 ".repeat(8) + "00 00 00 ".repeat(8)
                + "0A 1B 32 1B 2A 01 02 00 01 02");
    }

    @Test
    public void picturesTurnBlackByTheirAlgorithm() throws Exception {
        // Six grey dots, one white dot and one fully transparent dot, which grades as white.
        Bitmap grey = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(144, 144, 144));
        grey.setPixel(6, 0, Color.WHITE);
        grey.setPixel(7, 0, Color.argb(0, 0, 0, 0));
        for (AlgorithmType type : AlgorithmType.values()) {
            pos.printBitmap(grey, 0, 8, 0, type);
        }
        String raster = " 1B 61 00 1B 61 00 1D 76 30 00 01 00 01 00 ";
        // None gives 00 because 144 is not below 128. Threshold cuts at (6 × 144 + 255 + 255) / 8
        // = 171.75, so the six grey dots turn black: FC. Dithered: dot 0 is white with error -111,
        // 7/16 of which takes dot 1 down to 95.4, so dot 1 is black; the error keeps alternating,
        // giving 01010100 = 54.
        printer.assertReceived("1D 76 30 00 01 00 01 00 00" + raster + "FC" + raster + "54 1B 61 00");
    }

    @Test
    public void codes() throws Exception {
        pos.printBarCode("123", 73).printQRCode("ab").printPDF417("ab");
        // The barcode height A2 is 162, and 49 is m = 73 with n = 03 for three digits. The QR data
        // length is 2 + 3 = 5, sent as 05 00.
        printer.assertReceived("1B 61 01 1D 48 02 1D 77 03 1D 68 A2 1D 6B 49 03 31 32 33 1B 61 00 "
                + "1B 61 01 1D 28 6B 04 00 31 41 32 00 1D 28 6B 03 00 31 43 08 1D 28 6B 03 00 31 45 30 "
                + "1D 28 6B 05 00 31 50 30 61 62 1D 28 6B 03 00 31 51 30 1B 61 00 "
                + "1B 61 00 1D 28 6B 03 00 30 41 00 1D 28 6B 03 00 30 42 00 1D 28 6B 03 00 30 43 03 "
                + "1D 28 6B 03 00 30 44 03 1D 28 6B 04 00 30 45 30 30 1D 28 6B 05 00 30 50 30 61 62 "
                + "1D 28 6B 03 00 30 51 30");
    }

    @Test
    public void paper() throws Exception {
        pos.feedLine().feedLine(2).feedDot(20).cutPaper().cutHalfAndFeed(5);
        // feedDot(20) becomes 1B 4A 14, since 20 is 0x14; the half cut with feed uses m 0x42 and n
        // 5.
        printer.assertReceived("0A 0A 0A 1B 4A 14 1D 56 01 1D 56 42 05");
    }

    @Test
    public void cashBox() throws Exception {
        pos.openCashBox(0);
        pos.cashBoxCheck(reply::set);
        assertEquals(0, (int) await(reply));
        // The drawer pulse goes out as 1B 70 00 1E FF, and cashBoxCheck queries with 10 04 01,
        // then reports 0.
        printer.assertReceived("1B 70 00 1E FF 10 04 01");
    }

    @Test
    public void status() throws Exception {
        AtomicReference<byte[]> data = new AtomicReference<>();
        pos.printerCheck(2, 2000, data::set);
        assertArrayEquals(new byte[]{0x12}, await(data));
        pos.printerStatus(reply::set);
        assertEquals(0, (int) await(reply));
        // printerCheck sends 10 04 n with the n it is given. printerStatus then asks with n 2 and
        // then n 4.
        printer.assertReceived("10 04 02 10 04 02 10 04 04");
        reply.set(null);
        pos.printerStatusII(reply::set);
        assertEquals(0, (int) await(reply));
        reply.set(null);
        pos.pingPrinter(reply::set);
        assertEquals(0, (int) await(reply));
        reply.set(null);
        pos.sendData(new byte[]{0x0A}, reply::set);
        assertEquals(1, (int) await(reply));
        // printerStatusII and pingPrinter each send the vendor query 1F 1B 1F 53. sendData with a
        // callback follows its data with 10 04 01 and reports 1.
        printer.assertReceived("1F 1B 1F 53 1F 1B 1F 53 0A 10 04 01");
        assertTrue(pos.waitSendResultSync(2000));
    }

    @Test
    public void statusWithoutReply() throws Exception {
        // With the printer paused, no reply arrives: status and ping report -4, the cash drawer -1
        // and the printer info null, and waitSendResultSync(300) returns false.
        printer.pause(true);
        AtomicReference<Integer> ping = new AtomicReference<>();
        AtomicReference<Integer> cash = new AtomicReference<>();
        AtomicReference<Object> info = new AtomicReference<>();
        pos.printerStatus(reply::set);
        pos.pingPrinter(ping::set);
        pos.cashBoxCheck(cash::set);
        pos.getPrinterInfo(facts -> info.set(facts == null ? "none" : facts));
        assertFalse(pos.waitSendResultSync(300));
        assertEquals(-4, (int) await(reply));
        assertEquals(-4, (int) await(ping));
        assertEquals(-1, (int) await(cash));
        assertEquals("none", await(info));
        resumePrinter();

        // Once the connection is closed, printerStatus reports -3.
        connection.closeSync();
        reply.set(null);
        pos.printerStatus(reply::set);
        assertEquals(-3, (int) await(reply));
    }

    @Test
    public void pageMode() throws Exception {
        pos.setPageModel(true).setPrintArea(100, 200).setPrintDirection(1).setAbsoluteHorizontal(300)
                .setRelativeHorizontal(10).setAbsoluteVertical(20).setRelativeVertical(30).printPageModelData()
                .setPageModel(false);
        // The 100 by 200 area goes out as 64 00 C8 00 after a zero origin, and 300 splits into 2C
        // 01 as low and high bytes.
        printer.assertReceived("1B 4C 1B 57 00 00 00 00 64 00 C8 00 1B 54 01 1B 24 2C 01 1B 5C 0A 00 "
                + "1D 24 14 00 1D 5C 1E 00 1B 0C 1B 53");
    }

    @Test
    public void settings() throws Exception {
        // setLineSpacing(-1) falls back to the default 1B 32, while 40 gives 1B 33 28.
        pos.initializePrinter().setLineSpacing(-1).setLineSpacing(40).setTurnUpsideDownMode(true).selectCodePage(16)
                .selectDefaultCodePage(3).selectCharacterFont(1).setCharRightSpace((byte) 2)
                .openOrCloseAutoReturnPrintState(0xFF);
        pos.setDensity((byte) 9);
        pos.setChineseModel(false);
        // Density and Chinese mode go out as vendor commands of the 1F 1B 1F family.
        printer.assertReceived("1B 40 1B 32 1B 33 28 1B 7B 01 1B 74 10 1F 1B 1F 43 03 1B 4D 01 1B 20 02 1D 61 FF "
                + "1F 1B 1F 13 14 08 1F 1B 1F 88");
    }

    @Test
    public void nvPictures() throws Exception {
        pos.downloadNVImage(Collections.singletonList(halfBlack()), 16).downloadNVImage(pngFile(), 16)
                .printNVImage(1, 0).clearNVImage();
        String picture = "1C 71 01 02 00 01 00 " + "C0 ".repeat(8) + "00 ".repeat(8);
        // x = (16 + 7) / 8 = 2 and y = (2 + 7) / 8 = 1, so each picture is 16 column bytes.
        // clearNVImage downloads one blank picture of 1 by 1 units: eight 00 bytes.
        printer.assertReceived(picture + picture + "1C 70 01 00 1C 71 01 01 00 01 00 " + "00 ".repeat(7) + "00");
    }

    @Test
    public void table() throws Exception {
        pos.printTable(new PTable(6, 4).addRow("ab", "1").addRow("\u4E2D", "22"));
        // Padding counts bytes: "ab" fills 2 of 6 columns and pads 4, the Han character fills 2 of
        // 6 as D6 D0, and "22" fills 2 of 4.
        printer.assertReceived("61 62 20 20 20 20 31 20 20 20 0A D6 D0 20 20 20 20 32 32 20 20 0A");
    }

    @Test
    public void transaction() throws Exception {
        pos.setTransaction(true);
        pos.printString("a");
        // Dropping the held "a" means only "b" arrives. transactionPrint later sends the held "c"
        // with a 10 04 01 query and reports 1.
        pos.clearTransaction();
        pos.printString("b");
        printer.assertReceived("62");
        pos.setTransaction(true);
        pos.printString("c");
        pos.transactionPrint(reply::set);
        assertEquals(1, (int) await(reply));
        assertEquals("62 63 10 04 01 ", printer.received());
    }

    @Test
    public void printerFacts() throws Exception {
        AtomicReference<PrinterInfo> info = new AtomicReference<>();
        pos.getPrinterInfo(info::set);
        PrinterInfo facts = await(info);
        assertEquals("STAND-IN POS-80/V1.0/STAND-IN/SN0001/SN0001/POS-80", facts.extraInfo + "/"
                + facts.firmwareVersion + "/" + facts.manufacturer + "/" + facts.serialNumber + "/" + facts.id
                + "/" + facts.modelName);
        AtomicReference<byte[]> serial = new AtomicReference<>();
        pos.getSerialNumber(serial::set);
        assertEquals("SN0001", new String(await(serial)));
        printer.assertReceived("1D 49 45 1D 49 41 1D 49 42 1D 49 44 1D 49 43 1D 49 44");
    }

    @Test
    public void networkAndBluetoothSetUp() throws Exception {
        byte[] ip = {(byte) 192, (byte) 168, 1, 9};
        byte[] mask = {(byte) 255, (byte) 255, (byte) 255, 0};
        byte[] gateway = {(byte) 192, (byte) 168, 1, 1};
        pos.wifiConfig(ip, mask, gateway, "net", "pw", (byte) 1);
        pos.setIp(ip);
        pos.setMask(mask);
        pos.setGateway(gateway);
        pos.setNetAll(ip, mask, gateway, true);
        pos.setBluetooth("BT", "1234");
        // Addresses go out as their four raw bytes. The Wi-Fi set-up carries IP, mask, gateway,
        // the byte 01, then the SSID and the password, each ending in 00. setIp, setMask and
        // setGateway follow 1F 1B 1F with 22, B0 and B1. The Bluetooth name and PIN follow 62 as
        // text.
        printer.assertReceived("1F 1B 1F 57 C0 A8 01 09 FF FF FF 00 C0 A8 01 01 01 6E 65 74 00 70 77 00 "
                + "1F 1B 1F 22 C0 A8 01 09 1F 1B 1F B0 FF FF FF 00 1F 1B 1F B1 C0 A8 01 01 "
                + "1F 1B 1F 91 00 49 FA 01 5A C0 A8 01 09 FF FF FF 00 C0 A8 01 01 "
                + "1F 1B 1F 62 74 73 0D 0A 41 54 2B 4E 41 4D 45 42 54 0D 0A 41 54 2B 50 49 4E 31 32 33 34 0D 0A 0D 0A 00 00");
    }
}
