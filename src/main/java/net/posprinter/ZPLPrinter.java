/*
 * Builds ZPL commands as text and sends each one as soon as its builder method is called, so
 * nothing is buffered and commands reach the device in call order. Text is encoded as UTF-8 and
 * each line ends in CRLF through sendLine, while the overridden sendData also hands every payload
 * to DataNotifier. A label is normally framed by addStart and addEnd around field methods, but
 * setCloseHeadModel and printPdf emit their own framing. Bitmaps are scaled to a target width,
 * packed one bit per pixel and sent as hex, raw bytes or deflated Base64; PDF and Base64 input are
 * turned into such bitmaps first.
 */
package net.posprinter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

import net.posprinter.command.BitmapUtils;
import net.posprinter.command.ByteCodec;
import net.posprinter.command.DataNotifier;
import net.posprinter.command.RasterConverter;
import net.posprinter.model.AlgorithmType;
import net.posprinter.posprinterface.IStatusCallback;

public class ZPLPrinter extends BasePrinter {
    public ZPLPrinter(IDeviceConnection connection) {
        super(connection);
        // Replaces the GBK default from BasePrinter, so encodeText yields UTF-8 for every command
        // and field.
        charSet = "UTF-8";
    }

    /**
     * Appends the line terminator and sends immediately, so callers must finish building the whole
     * command in sb first.
     */
    private void sendLine(StringBuilder sb) {
        sb.append("\r\n");
        sendData(encodeText(sb.toString()));
    }

    public ZPLPrinter addStart() {
        sendLine(new StringBuilder("^XA"));
        return this;
    }

    public ZPLPrinter addText(int x, int y, String content) {
        return addText(x, y, ZPLConst.FNT_E, content);
    }

    public ZPLPrinter addText(int x, int y, char fontName, String content) {
        return addText(x, y, fontName, -1, -1, content);
    }

    public ZPLPrinter addText(int x, int y, char fontName, int sizeW, int sizeH, String content) {
        return addText(x, y, fontName, ZPLConst.ROTATION_0, sizeW, sizeH, content);
    }

    /**
     * The size pair is written height first, then width, and only when both are positive; e.g.
     * x=10, y=20, font 'E', sizes -1 and content "Hi" give "^FO10,20^AE", the rotation, ",", then
     * "^FDHi^FS".
     */
    public ZPLPrinter addText(int x, int y, char fontName, String rotation, int sizeW, int sizeH, String content) {
        StringBuilder sb = new StringBuilder("^FO");
        sb.append(x).append(",").append(y).append("^A").append(fontName).append(rotation).append(",");
        if (sizeH > 0 && sizeW > 0) {
            sb.append(sizeH).append(",").append(sizeW);
        }
        sb.append("^FD").append(content).append("^FS");
        sendLine(sb);
        return this;
    }

    public ZPLPrinter addTextBlock(int x, int y, int textblockWidth, int textblockHeight, String content) {
        return addTextBlock(x, y, ZPLConst.FNT_E, textblockWidth, textblockHeight, content);
    }

    public ZPLPrinter addTextBlock(int x, int y, char fontName, int textblockWidth, int textblockHeight, String content) {
        return addTextBlock(x, y, fontName, -1, -1, textblockWidth, textblockHeight, content);
    }

    public ZPLPrinter addTextBlock(int x, int y, char fontName, int sizeW, int sizeH, int textblockWidth, int textblockHeight, String content) {
        return addTextBlock(x, y, fontName, ZPLConst.ROTATION_0, sizeW, sizeH, textblockWidth, textblockHeight, content);
    }

    public ZPLPrinter addTextBlock(int x, int y, char fontName, String rotation, int sizeW, int sizeH, int textblockWidth, int textblockHeight, String content) {
        StringBuilder sb = new StringBuilder("^FO");
        sb.append(x).append(",").append(y).append("^A").append(fontName).append(rotation).append(",");
        if (sizeH > 0 && sizeW > 0) {
            sb.append(sizeH).append(",").append(sizeW);
        }
        // This CRLF splits the command into two lines within one send, ahead of the field data.
        sb.append("^TB").append(rotation).append(",").append(textblockWidth).append(",").append(textblockHeight).append("\r\n");
        sb.append("^FD").append(content).append("^FS");
        sendLine(sb);
        return this;
    }

    /**
     * Assigns the font to the alias and selects the code page in a single line.
     */
    public ZPLPrinter setCustomFont(String font, char alias, int codePage) {
        sendLine(new StringBuilder("^CW").append(alias).append(",").append(font).append("^CI").append(codePage));
        return this;
    }

    public ZPLPrinter setPrinterWidth(int width) {
        sendLine(new StringBuilder("^PW").append(width));
        return this;
    }

    public ZPLPrinter addReverse(int x, int y, int width, int height) {
        return addReverse(x, y, width, height, 0);
    }

    public ZPLPrinter addReverse(int x, int y, int width, int height, int radius) {
        // Using the smaller side as line thickness fills the whole box, e.g. 100 by 40 gives
        // thickness 40, and ^FR reverses whatever prints under it.
        int bl = Math.min(width, height);
        StringBuilder sbBlack = new StringBuilder("^FO").append(x).append(',').append(y).append("^GB");
        sbBlack.append(width).append(",").append(height).append(",").append(bl).append(",B,").append(radius).append("^FR^FS");
        sendLine(sbBlack);
        return this;
    }

    public ZPLPrinter addBox(int x, int y, int width, int height, int thickness) {
        return addBox(x, y, width, height, thickness, 0);
    }

    public ZPLPrinter addBox(int x, int y, int width, int height, int thickness, int radius) {
        StringBuilder sbBox = new StringBuilder("^FO").append(x).append(',').append(y).append("^GB");
        sbBox.append(width).append(",").append(height).append(",").append(thickness).append(",B,").append(radius).append("^FS");
        sendLine(sbBox);
        return this;
    }

    public ZPLPrinter addBarcode(int x, int y, String codeType, String data) {
        return addBarcode(x, y, codeType, data, 50);
    }

    public ZPLPrinter addBarcode(int x, int y, String codeType, String data, int height) {
        return addBarcode(x, y, codeType, ZPLConst.ROTATION_0, ZPLConst.HRI_TEXT_BELOW, data, 2, height);
    }

    public ZPLPrinter addBarcode(int x, int y, String codeType, String rotation, byte textPosition, String data, int width, int height) {
        StringBuilder sbBarcode = new StringBuilder("^FO").append(x).append(',').append(y);
        // Module width and height come from the arguments while the ratio is fixed at 3.0; the
        // height is written again in the barcode command below.
        sbBarcode.append("^BY").append(width).append(",").append(3.0).append(",").append(height);

        String HR = "";
        // Readable text prints unless textPosition is HRI_TEXT_NONE, and goes above the bars only
        // for HRI_TEXT_ABOVE.
        if (textPosition == ZPLConst.HRI_TEXT_NONE)
            HR = "N";
        else
            HR = "Y";

        String IA = "";
        if (textPosition == ZPLConst.HRI_TEXT_ABOVE)
            IA = "Y";
        else IA = "N";

        sbBarcode.append(codeType).append(rotation).append(",");
        // These five symbologies take one more parameter before the height, always given as N
        // here.
        if (codeType.equals(ZPLConst.BCS_CODE11) || codeType.equals(ZPLConst.BCS_CODE39)
                || codeType.equals(ZPLConst.BCS_CODABAR) || codeType.equals(ZPLConst.BCS_MSI)
                || codeType.equals(ZPLConst.BCS_PLESSEY)) {
            sbBarcode.append("N,");
        }
        sbBarcode.append(height).append(",").append(HR).append(",").append(IA);

        // this type carries the first and last data character as separate parameters
        if (codeType.equals(ZPLConst.BCS_CODABAR)) {
            // Data of two characters or fewer returns without sending anything.
            if (data.length() <= 2)
                return this;
            char first = data.charAt(0);
            char last = data.charAt(data.length() - 1);
            sbBarcode.append(",").append(first).append(",").append(last);
            // e.g. "A1234B" adds ",A,B" to the command and sends "1234" as the field data.
            data = data.substring(1, data.length() - 1);
        }

        sbBarcode.append("^FD").append(data).append("^FS");
        sendLine(sbBarcode);
        return this;

    }

    public ZPLPrinter addQRCode(int x, int y, String data) {
        return addQRCode(x, y, 3, data);
    }

    public ZPLPrinter addQRCode(int x, int y, int size, String data) {
        StringBuilder sb = new StringBuilder("^FO").append(x).append(",").append(y);
        // Model 2 at the given magnification; field data gets the QA prefix.
        sb.append("^BQN,").append(2).append(",").append(size);
        sb.append("^FDQA,").append(data).append("^FS");
        sendLine(sb);
        return this;
    }

    public ZPLPrinter downloadBitmap(int width, String bmpName, Bitmap bmp) {
        return downloadBitmap(width, bmpName, bmp, AlgorithmType.Threshold);
    }

    public ZPLPrinter downloadBitmap(int width, String bmpName, Bitmap bmp, AlgorithmType algorithmType) {
        int dstWidth = width;
        int dstHeight;
        Bitmap bitmap;
        // A source narrower than width is sent at its own width; otherwise it is scaled to width,
        // so images are never enlarged.
        if (bmp.getWidth() < width) {
            bitmap = bmp;
            dstWidth = bitmap.getWidth();
        } else {
            bitmap = BitmapUtils.scaleToWidth(bmp, width);
        }
        dstHeight = bitmap.getHeight();
        // 单色图，8个像素点填充一个字节
        int numByteRow = (dstWidth + 7) / 8;

        byte[] bytes = RasterConverter.toPackedBytes(bitmap, algorithmType, false);
        StringBuilder sb = new StringBuilder("~DG").append(bmpName).append(",");
        // Total size is bytes per row times height, e.g. width 203 rounds up to 26 bytes per row
        // and 100 rows give 2600.
        sb.append(numByteRow * dstHeight).append(",").append(numByteRow).append(",");
        sb.append(ByteCodec.toHex(bytes));
        sendLine(sb);

        // Only the scaled copy made here is recycled; the caller's bitmap is left intact.
        if (bitmap != bmp && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return this;
    }

    public ZPLPrinter addBitmap(int x, int y, String bmpName) {
        return addBitmap(x, y, bmpName, 1, 1);
    }

    public ZPLPrinter addBitmap(int x, int y, String bmpName, int mX, int mY) {
        // Both multipliers are clamped to 1 through 10, e.g. 0 becomes 1 and 12 becomes 10.
        if (mX < 1) {
            mX = 1;
        }
        if (mX > 10) {
            mX = 10;
        }
        if (mY < 1) {
            mY = 1;
        }
        if (mY > 10) {
            mY = 10;
        }
        sendLine(new StringBuilder("^FO").append(x).append(",").append(y).append("^XG").append(bmpName).append(",").append(mX).append(",").append(mY).append("^FS"));
        return this;
    }

    public ZPLPrinter printBitmap(int x, int y, Bitmap bmp, int width) {
        return printBitmap(x, y, bmp, width, AlgorithmType.Threshold);
    }

    public ZPLPrinter printBitmap(int x, int y, Bitmap bmp, int width, AlgorithmType algorithmType) {
        int dstWidth = width;
        int dstHeight;
        Bitmap bitmap;
        if (bmp.getWidth() < width) {
            dstWidth = bmp.getWidth();
            bitmap = bmp;
        } else {
            bitmap = BitmapUtils.scaleToWidth(bmp, width);
        }
        byte[] bytes = RasterConverter.toPackedBytes(bitmap, algorithmType, false);
        StringBuilder sb = new StringBuilder("^FO");
        sb.append(x).append(",").append(y);

        int numByteRow = (dstWidth + 7) / 8;
        dstHeight = bitmap.getHeight();
        StringBuilder endSb = new StringBuilder("^GFB,");
        // The header carries the packed data length, bytes per row times height, and bytes per
        // row.
        endSb.append(bytes.length).append(",").append(numByteRow * dstHeight).append(",").append(numByteRow).append(",");
        // The position line ends in CRLF but the header does not, so the raw bytes sent next
        // follow its last comma directly.
        sendLine(sb);
        sendData(encodeText(endSb.toString()));

        sendData(bytes);
        if (bitmap != bmp && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return this;
    }

    public ZPLPrinter printBmpCompress(int x, int y, Bitmap bmp, int width, AlgorithmType algorithmType) {
        int dstWidth = width;
        Bitmap src;
        if (bmp.getWidth() < width) {
            dstWidth = bmp.getWidth();
            src = bmp;
        } else {
            src = BitmapUtils.scaleToWidth(bmp, width);
        }
        StringBuilder sb = new StringBuilder("^FO");
        sb.append(x).append(",").append(y);

        byte[] bytes = RasterConverter.toPackedBytes(src, algorithmType, false);
        // The packed bitmap is deflated, then Base64-encoded; the header below puts the
        // uncompressed length in both count fields, then bytes per row and the :Z64: marker.
        byte[] data = BitmapUtils.deflate(bytes);
        byte[] encodedData = Base64.encode(data, Base64.DEFAULT);

        StringBuilder endSb = new StringBuilder("^GFA,");
        endSb.append(bytes.length).append(",").append(bytes.length).append(",").append((dstWidth + 7) / 8).append(",:Z64:");
        sendLine(sb);
        sendData(encodeText(endSb.toString()));
        sendData(encodedData);
        // The checksum from ByteCodec over the encoded bytes is sent right after the data.
        sendData(ByteCodec.checksum(encodedData));
        if (src != bmp && !src.isRecycled()) {
            src.recycle();
        }
        return this;
    }

    public ZPLPrinter printBmpCompress(int x, int y, Bitmap bmp, int width) {
        return printBmpCompress(x, y, bmp, width, AlgorithmType.Threshold);
    }

    /**
     * ^PQ sets the copy count for the current label.
     */
    public ZPLPrinter addPrintCount(int count) {
        sendLine(new StringBuilder("^PQ" + count));
        return this;
    }

    public ZPLPrinter addEnd() {
        sendLine(new StringBuilder("^XZ"));
        return this;
    }

    public ZPLPrinter addGraphicDiagonalLine(int x, int y, char orientation, int width, int height, int thickness) {
        StringBuilder sb = new StringBuilder("^FO").append(x).append(",").append(y).append("\r\n");
        sb.append("^GD").append(width).append(",").append(height).append(",").append(thickness).append(",B,").append(orientation).append("\r\n");
        sb.append("^FS");
        sendLine(sb);
        return this;
    }

    public ZPLPrinter addGraphicEllipse(int x, int y, int width, int height, int thickness) {
        StringBuilder sb = new StringBuilder("^FO").append(x).append(",").append(y).append("\r\n");
        sb.append("^GE").append(width).append(",").append(height).append(",").append(thickness).append(",B").append("\r\n");
        sb.append("^FS");
        sendLine(sb);
        return this;
    }

    public ZPLPrinter addGraphicCircle(int x, int y, int diameter, int thickness) {
        StringBuilder sb = new StringBuilder("^FO").append(x).append(",").append(y).append("\r\n");
        sb.append("^GC").append(diameter).append(",").append(thickness).append(",B").append("\r\n");
        sb.append("^FS");
        sendLine(sb);
        return this;
    }

    public ZPLPrinter setPrintSpeed(int speed) {
        // Built byte by byte rather than through sendLine, but produces the same ^PR line ending
        // in CRLF.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        writeBytes(buffer, new byte[]{'^', 'P', 'R'});
        writeBytes(buffer, String.valueOf(speed).getBytes());
        writeBytes(buffer, new byte[]{'\r', '\n'});
        sendData(buffer.toByteArray());
        return this;
    }

    public ZPLPrinter setLabelLength(int length) {
        // sendLine adds a second CRLF after this one, so an empty line follows the command.
        sendLine(new StringBuilder("^LL").append(length).append("\r\n"));
        return this;
    }

    public ZPLPrinter setPrintOrientation(String orientation) {
        // Any value other than ROTATION_180 falls back to ROTATION_0.
        sendLine(new StringBuilder("^PO").append(orientation.equals(ZPLConst.ROTATION_180) ? ZPLConst.ROTATION_180 : ZPLConst.ROTATION_0));
        return this;
    }

    public ZPLPrinter setPrintDensity(int density) {
        // Density is clamped to 0 through 30 before ~SD is written, e.g. 45 becomes 30.
        if (density < 0)
            density = 0;
        if (density > 30)
            density = 30;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        writeBytes(buffer, new byte[]{'~', 'S', 'D'});
        writeBytes(buffer, String.valueOf(density).getBytes());
        writeBytes(buffer, new byte[]{'\r', '\n'});
        sendData(buffer.toByteArray());
        return this;
    }

    public ZPLPrinter setCloseHeadModel(char model) {
        // Wraps the ~JC command in its own ^XA and ^XZ, so it goes out as a complete format rather
        // than inside an open label.
        addStart();
        StringBuilder sb = new StringBuilder("~JC" + model);
        sb.append("");
        sendLine(sb);
        addEnd();
        return this;
    }

    public ZPLPrinter printPdf(int x, int y, String path, int pageWidth) {
        return printPdf(x, y, path, pageWidth, AlgorithmType.Threshold);
    }

    public ZPLPrinter printPdf(int x, int y, String path, int pageWidth, AlgorithmType algorithmType) {
        try {
            File f = new File(path);
            // A missing file raises FileNotFoundException, rethrown unchecked by the catch below.
            if (!f.exists())
                throw new FileNotFoundException(path);
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(descriptor);
            final int pageCount = renderer.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Height keeps the page's aspect ratio and multiplies before dividing so integer
                // division keeps precision; e.g. a 612 by 792 page at width 576 gives 576*792/612
                // = 745 rows.
                Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageWidth * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                page.render(bitmap, null, null, 2);
                // Each page becomes a separate label with its own start and end, and its bitmap
                // and page are released before the next page opens.
                addStart();
                printBmpCompress(x, y, bitmap, pageWidth, algorithmType);
                addEnd();
                bitmap.recycle();
                page.close();
            }
            renderer.close();
            return this;
        } catch (Throwable t) {
            // Checked exceptions such as IOException leave unwrapped even though the method
            // declares none.
            throw sneakyThrow(t);
        }
    }

    public ZPLPrinter printBase64Img(int x, int y, String base64String, int pageWidth) {
        return printBase64Img(x, y, base64String, pageWidth, AlgorithmType.Threshold);
    }

    public ZPLPrinter printBase64Img(int x, int y, String data, int pageWidth, AlgorithmType algorithmType) {
        String regex = "base64,";
        // Strips a data-URI prefix, keeping only what follows the first "base64,".
        if (data.contains(regex))
            data = data.split(regex)[1];

        try {
            byte[] val = Base64.decode(data, Base64.DEFAULT);
            // BitmapFactory returns null for undecodable data, which then fails inside
            // printBmpCompress and, like any exception here, is rethrown as a RuntimeException
            // carrying only the message.
            Bitmap bitmap = BitmapFactory.decodeByteArray(val, 0, val.length);
            printBmpCompress(x, y, bitmap, pageWidth, algorithmType);
        } catch (Exception e) {
            throw new RuntimeException("" + e.getMessage());
        }

        return this;
    }

    public ZPLPrinter printBase64Pdf(int x, int y, String base64String, int pageWidth) {
        return printBase64Pdf(x, y, base64String, pageWidth, AlgorithmType.Threshold);
    }

    public ZPLPrinter printBase64Pdf(int x, int y, String base64String, int pageWidth, AlgorithmType algorithmType) {
        try {
            byte[] val = Base64.decode(base64String, Base64.DEFAULT);
            // The PDF goes to a fixed cache file name that each call overwrites, and is only
            // marked for removal when the virtual machine exits.
            File file = new File(POSConnect.getAppCtx().getCacheDir(), "print.pdf");
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(val);
            fos.close();
            printPdf(x, y, file.getAbsolutePath(), pageWidth, algorithmType);
            file.deleteOnExit();
            return this;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 校准标签纸
     */
    public ZPLPrinter rfidCalibration() {
        sendLine(new StringBuilder("^HR"));
        return this;
    }

    public ZPLPrinter rfidWrite(char format, int begin, int size, char memoryBlock, String text) {
        StringBuilder sb = new StringBuilder("^RFW,");
        // Writes text to the tag using the given format, start position, size and memory block.
        sb.append(format).append(",").append(begin).append(",").append(size).append(",").append(memoryBlock).append("^FD").append(text).append("^FS");
        sendLine(sb);
        return this;
    }

    public ZPLPrinter rfidDefineFont(int x, int y, char fontName, String rotation, int sizeW, int sizeH) {
        StringBuilder sb = new StringBuilder("^FO");
        sb.append(x).append(",").append(y).append("\r\n");
        sb.append("^A").append(fontName).append(rotation).append(",");
        // Unlike addText, the size pair is always written, even when zero or negative.
        sb.append(sizeH).append(",").append(sizeW).append("\r\n");
        // ^FN1 makes this field 1, the same number rfidRead adds when isPrint is true, so read
        // data can print in this font.
        sb.append("^FN1").append("^FS");
        sendLine(sb);
        return this;
    }

    public ZPLPrinter rfidRead(char format, int begin, int size, char memoryBlock, boolean isPrint) {
        StringBuilder sb = new StringBuilder("^RFR,");
        sb.append(format).append(",").append(begin).append(",").append(size).append(",").append(memoryBlock).append("\r\n");
        if (isPrint) {
            // Without ^FN1 the read result is not tied to any printed field.
            sb.append("^FN1");
        }
        sb.append("^FS");
        sendLine(sb);
        return this;
    }

    public ZPLPrinter rfidSetPower(String read, String write) {
        sendLine(new StringBuilder("^RW").append(read).append(",").append(write));
        return this;
    }

    public ZPLPrinter rfidDefineEPC(byte... bit) {
        // An empty argument list sends nothing.
        if (bit.length == 0) {
            return this;
        }
        StringBuilder sb = new StringBuilder();
        int sum = 0;
        StringBuilder epc = new StringBuilder();
        for (byte b : bit) {
            // Signed byte values are summed into the first parameter and then listed, e.g. 16, 16,
            // 32, 32 gives "^RB96,16,16,32,32".
            sum += b;
            epc.append(b).append(",");
        }
        sb.append("^RB").append(sum).append(",").append(epc.substring(0, epc.length() - 1));
        sendLine(sb);
        return this;

    }

    public ZPLPrinter rfidSetParam(char labelType, int pos, int len, int number, char err) {
        StringBuilder sb = new StringBuilder("^RS").append(labelType).append(",").append(pos).append(",");
        // A negative len leaves that parameter empty, producing two adjacent commas.
        if (len >= 0) {
            sb.append(len).append(",");
        } else {
            sb.append(",");
        }
        sb.append(number).append(",").append(err);
        sendLine(sb);
        return this;
    }

    public void printerStatus(IStatusCallback callback) {
        printerStatus(5 * 1000, callback);
    }

    public void printerStatus(int timeout, IStatusCallback callback) {
        // After the three query bytes are sent, the reply is read with the given timeout; the
        // one-argument overload waits 5000 ms.
        sendData(new byte[]{0x1B, 0x21, 0x3F});
        connection.readData(timeout, data -> {
            byte c;
            // No reply maps to 0xff, a one-byte reply is used as is, and longer replies use their
            // second byte.
            if (data == null || data.length == 0)
                c = (byte) 0xff;
            else if (data.length == 1)
                c = data[0];
            else {
                c = data[1];
            }
            callback.receive(c);
        });
    }

    //region override
    @Override
    public ZPLPrinter sendData(byte[] data) {
        // The superclass skips the send when there is no connection, but DataNotifier is notified
        // either way; the narrower return type keeps chains typed as ZPLPrinter.
        super.sendData(data);
        DataNotifier.notifyData(data);
        return this;
    }

    @Override
    public ZPLPrinter sendData(List<byte[]> datas) {
        super.sendData(datas);
        DataNotifier.notifyData(datas);
        return this;
    }

    @Override
    protected void sendPollCommand() {
        // Called by awaitSendCompletionAndDisconnect to prompt a reply; the sequence includes the
        // same three query bytes that printerStatus sends.
        sendData(new byte[]{0x1B, 0x21, 0x65, 0x78, 0x69, 0x74, 0x0D, 0x0A, 0x7E, 0x21, 0x45, 0x1B, 0x21, 0x3F, 0x1B, 0x21, 0x44});
    }
    //endregion

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original Throwable is thrown as is and the
        // method never returns; the RuntimeException return type only lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }
}
