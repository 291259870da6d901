package net.posprinter;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.List;

import net.posprinter.command.BitmapUtils;
import net.posprinter.command.DataNotifier;
import net.posprinter.command.RasterConverter;
import net.posprinter.model.AlgorithmType;
import net.posprinter.posprinterface.IStatusCallback;
import net.posprinter.posprinterface.IStrCallback;

public class TSPLPrinter extends BasePrinter {

    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public TSPLPrinter(IDeviceConnection connection) {
        super(connection);
    }

    private void flush() {
        sendData(buffer.toByteArray());
        reset();
    }

    protected void writeInt(int ele) {
        writeBytes(buffer, encodeText(ele + ","));
    }

    protected void writeStringParam(String ele) {
        writeBytes(buffer, encodeText(ele + ","));
    }

    protected void writeIntLine(int ele) {
        writeBytes(buffer, encodeText(ele + "\r\n"));
        flush();
    }

    protected void writeStringLine(String ele) {
        writeBytes(buffer, encodeText(ele + "\r\n"));
        flush();
    }

    protected void writeKeyword(String ele) {
        writeBytes(buffer, encodeText(ele + " "));
    }

    protected void writeBytes(byte[] bytes) {
        writeBytes(buffer, bytes);
    }

    protected void reset() {
        buffer.reset();
    }

    /**
     * SIZE {width},{height}
     * @param width The label width
     * @param height The label height
     */
    public TSPLPrinter sizeInch(double width, double height) {
        writeKeyword("SIZE");
        writeStringParam(String.valueOf(width));
        writeStringLine(String.valueOf(height));
        return this;
    }

    /**
     * SIZE {width},{height}
     * @param width The label width
     * @param height The label height
     */
    public TSPLPrinter sizeMm(double width, double height) {
        writeKeyword("SIZE");
        writeStringParam(width + " mm");
        writeStringLine(height + " mm");
        return this;
    }

    /**
     * GAP {m},{n}
     *
     * @param m		Labels space
     * @param n		Shift height of gap
     */
    public TSPLPrinter gapInch(double m, double n) {
        writeKeyword("GAP");
        writeStringParam(String.valueOf(m));
        writeStringLine(String.valueOf(n));
        return this;
    }


    /**
     * GAP {m},{n}
     * @param m		Labels space
     * @param n		Shift height of gap
     */
    public TSPLPrinter gapMm(double m, double n) {
        writeKeyword("GAP");
        writeStringParam(m + " mm");
        writeStringLine(n + " mm");
        return this;
    }

    /**
     * SPEED <Speed>
     * @param speed Print speed
     */
    public TSPLPrinter speed(double speed) {
        writeKeyword("SPEED");
        writeStringLine(String.valueOf(speed));
        return this;
    }

    /**
     * DENSITY <Density>
     * @param density		Print darkness
     */
    public TSPLPrinter density(int density) {
        writeKeyword("DENSITY");
        writeIntLine(density);
        return this;
    }

    public TSPLPrinter direction(int direction) {
        return direction(direction, false);
    }

    /**
     * To set the label printing direction and mirror image current label data.<br/>
     *
     * DIRECTION {direction},{mirror}
     *
     * @param direction the label direction
     * @param isMirror whether the label is mirrored
     */
    public TSPLPrinter direction(int direction, boolean isMirror) {
        writeKeyword("DIRECTION");
        writeInt(direction);
        writeIntLine(isMirror ? 1 : 0);
        return this;
    }

    /**
     * Clear printer's image buffer.
     */
    public TSPLPrinter cls() {
        writeStringLine("CLS");
        return this;
    }

    /**
     * Draw a rectangle.
     * BOX x-start, y-start, x-end, y-end, line_thickness
     */
    public TSPLPrinter box(int x, int y, int width, int height, int thickness) {
        writeKeyword("BOX");
        writeInt(x);
        writeInt(y);
        writeInt(x + width);
        writeInt(y + height);
        writeIntLine(thickness);
        return this;
    }

    /**
     * Draw a bar.<br/>
     * BAR x-start, y-start, width, height
     * @param width	Unit in dots.
     * @param height	Unit in dots.
     */
    public TSPLPrinter bar(int x, int y, int width, int height) {
        writeKeyword("BAR");
        writeInt(x);
        writeInt(y);
        writeInt(width);
        writeIntLine(height);
        return this;
    }

    /**
     * Draw a 1-D barcode.<br/>
     * BARCODE x-start, y-start, "code type", height, human readable,
     * rotation, narrow, wide, "Content"
     *
     * @param codeType	Barcode type
     * @param height	Barcode height, unit in dots
     * @param content		Barcode content
     */
    public TSPLPrinter barcode(int x, int y, String codeType, int height, String content) {
        return barcode(x, y, codeType, height, 1, 0, content);
    }

    public TSPLPrinter barcode(int x, int y, String codeType, int height, int readable,
            int rotation, String content) {
        return barcode(x, y, codeType, height, readable, rotation, 2, 2, content);
    }

    public TSPLPrinter barcode(int x, int y, String codeType, int height, int readable,
            int rotation, int narrow, int wide, String content) {
        writeKeyword("BARCODE");
        writeInt(x);
        writeInt(y);
        writeStringParam("\"" + codeType + "\"");
        writeInt(height);
        writeInt(readable);
        writeInt(rotation);
        writeInt(narrow);
        writeInt(wide);
        writeStringLine("\"" + content + "\"");
        return this;
    }

    /**
     * Draw a text string using printer internal font.<br/>
     * TEXT x-start, y-start, "font", rotation, x-mul, y-mul, "Content"
     *
     * @param x    Position of text in x.
     * @param y    Position of text in y.
     * @param rotation  Rotation angle
     * @param xRatio   Width multiplier
     * @param yRatio   Height multiplier
     * @param font    Printer font name
     * @param content   Text Content
     */
    public TSPLPrinter text(int x, int y, String font, int rotation, int xRatio,
            int yRatio, String content) {
        writeKeyword("TEXT");
        writeInt(x);
        writeInt(y);
        writeStringParam("\"" + font + "\"");
        writeInt(rotation);
        writeInt(xRatio);
        writeInt(yRatio);
        writeStringLine("\"" + content + "\"");
        return this;
    }

    public TSPLPrinter text(int x, int y, String font, int xRatio, int yRatio,
            String content) {
        return text(x, y, font, 0, xRatio, yRatio, content);
    }

    public TSPLPrinter text(int x, int y, String font, String content) {
        return text(x, y, font, 1, 1, content);
    }

    /**
     * OFFSET {distance}
     *
     * @param offset    Offset distance in inches.
     */
    public TSPLPrinter offsetInch(double offset) {
        writeKeyword("OFFSET");
        writeStringLine(String.valueOf(offset));
        return this;
    }

    /**
     * OFFSET {distance}
     *
     * @param offset    Offset distance in mm.
     */
    public TSPLPrinter offsetMm(double offset) {
        writeKeyword("OFFSET");
        writeStringLine(offset + " mm");
        return this;
    }

    /**
     * Set the reference point.<br/>
     * REFERENCE x, y<br/>
     */
    public TSPLPrinter reference(int x, int y) {
        writeKeyword("REFERENCE");
        writeInt(x);
        writeIntLine(y);
        return this;
    }

    /**
     * To print QR Code<br/>
     * QRCODE x-start, y-start, ECC Level, cell width, mode,
     * rotation, "data string"
     * @param cellWidth Cell width
     * @param rotation  Rotation
     * @param data QR code content
     */
    public TSPLPrinter qrcode(int x, int y, int cellWidth, int rotation, String data) {
        return qrcode(x, y, "L", cellWidth, rotation, data);
    }

    public TSPLPrinter qrcode(int x, int y, String ecLevel, int cellWidth, int rotation,
            String data) {
        return qrcode(x, y, ecLevel, cellWidth, "A", rotation, data);
    }

    public TSPLPrinter qrcode(int x, int y, String ecLevel, int cellWidth, String mode,
            int rotation, String data) {
        writeKeyword("QRCODE");
        writeInt(x);
        writeInt(y);
        writeStringParam(ecLevel);
        writeInt(cellWidth);
        writeStringParam(mode);
        writeInt(rotation);
        writeStringLine("\"" + data + "\"");
        return this;
    }

    /**
     * To print QR Code<br/>
     * QRCODE x-start, y-start, ECC Level, cell width, mode,
     * rotation, model, mask, "data string"
     *
     * @param ecLevel
     * 				L: 7% data could be restored., 
	 *				M: 15% data could be restored., 
	 *				Q: 25% data could be restored., 
	 *				H: 30% data could be restored.
     * @param cellWidth Cell width
     * @param data QR code content
     */
    public TSPLPrinter qrcode(int x, int y, String ecLevel, int cellWidth, String mode,
            int rotation, String model, String mask, String data) {
        writeKeyword("QRCODE");
        writeInt(x);
        writeInt(y);
        writeStringParam(ecLevel);
        writeInt(cellWidth);
        writeStringParam(mode);
        writeInt(rotation);
        writeStringParam(model);
        writeStringParam(mask);
        writeStringLine("\"" + data + "\"");
        return this;
    }

    public void print() {
        print(1);
    }

    /**
     * PRINT <Quantity>
     * @param count number of copies
     */
    public void print(int count) {
        writeKeyword("PRINT");
        writeIntLine(count);
    }

    /**
     * FEED {length}
     */
    public TSPLPrinter feed(int length) {
        writeKeyword("FEED");
        writeIntLine(length);
        return this;
    }

    /**
     * BACKFEED {length}<br/>
     */
    public TSPLPrinter backFeed(int length) {
        writeKeyword("BACKFEED");
        writeIntLine(length);
        return this;
    }

    /**
     * FORMFEED<br/>
     */
    public TSPLPrinter formFeed() {
        writeStringLine("FORMFEED");
        return this;
    }

    /**
     * LIMITFEED {label frame length}<br/>
     * To set the maximum label frame length which the printer
     * could feed before it stops label feeding.<br/>
     * Parameter {label frame length} should be in mm<br/>
     */
    public TSPLPrinter limitFeedMm(int length) {
        writeKeyword("LIMITFEED");
        writeStringLine(length + " mm");
        return this;
    }

    /**
     * It's for Printers which use Inch as unit.
     */
    public TSPLPrinter limitFeedInch(int length) {
        writeKeyword("LIMITFEED");
        writeIntLine(length);
        return this;
    }

    /**
     * HOME<br/>
     */
    public TSPLPrinter home() {
        writeStringLine("HOME");
        return this;
    }

    /**
     * CODEPAGE {page}<br/>
     * To set character code page by code page index.<br/>
     * @see #codePage(String)
     */
    @Deprecated
    public TSPLPrinter codePage(int page) {
        return codePage(String.valueOf(page));
    }

    /**
     * To set character code page by code page name.<br/>
     */
    public TSPLPrinter codePage(String page) {
        writeKeyword("CODEPAGE");
        writeStringLine(page);
        return this;
    }

    public TSPLPrinter sound(int level, int interval) {
        writeKeyword("SOUND");
        writeInt(level);
        writeIntLine(interval);
        return this;
    }

    public TSPLPrinter bitmap(int x, int y, int mode, int printWidth, Bitmap bmp) {
        return bitmap(x, y, mode, printWidth, bmp, AlgorithmType.Threshold);
    }

    /**
     * Print Bitmap
     * For the compressed data format, see {@link #bitmapCompression(int, int, int, int, Bitmap, AlgorithmType)}
     *
     * @param x Start x position
     * @param y Start y position
     * @param printWidth  Max printable width in pixel
     */
    public TSPLPrinter bitmap(int x, int y, int mode, int printWidth, Bitmap bmp,
            AlgorithmType algorithmType) {
        Bitmap tmpBmp;
        int bmpWidth = bmp.getWidth();
        if (bmpWidth < printWidth) {
            printWidth = bmpWidth;
            tmpBmp = bmp;
        } else {
            tmpBmp = BitmapUtils.scaleToWidth(bmp, printWidth);
        }
        int w = (printWidth + 7) / 8;
        int h = tmpBmp.getHeight();

        writeKeyword("BITMAP");
        writeInt(x);
        writeInt(y);
        writeInt(w);
        writeInt(h);
        writeInt(mode);
        writeBytes(RasterConverter.toPackedBytes(tmpBmp, algorithmType, true));
        writeStringLine("");
        if (tmpBmp != bmp && (!tmpBmp.isRecycled())) {
            tmpBmp.recycle();
        }
        return this;
    }

    /**
     * Print Bitmap Compressed format
     *
     * @param x Start x position
     * @param y Start y position
     * @param printWidth  Max printable width in pixel
     */
    public TSPLPrinter bitmapCompression(int x, int y, int mode, int printWidth,
            Bitmap bmp, AlgorithmType algorithmType) {

        Bitmap tmpBmp;
        int bmpWidth = bmp.getWidth();
        if (bmpWidth < printWidth) {
            printWidth = bmpWidth;
            tmpBmp = bmp;
        } else {
            tmpBmp = BitmapUtils.scaleToWidth(bmp, printWidth);
        }
        byte[] bitmapBytes = RasterConverter.toPackedBytes(tmpBmp, algorithmType, true);
        byte[] compressedBytes = BitmapUtils.deflate(bitmapBytes);

        int w = (printWidth + 7) / 8;
        int h = tmpBmp.getHeight();

        writeKeyword("BITMAP");
        writeInt(x);
        writeInt(y);
        writeInt(w);
        writeInt(h);
        writeInt(mode);
        writeInt(compressedBytes.length);
        writeBytes(compressedBytes);

        writeStringLine("");
        if (tmpBmp != bmp && (!tmpBmp.isRecycled())) {
            tmpBmp.recycle();
        }
        return this;
    }

    public TSPLPrinter erase(int x, int y, int width, int height) {
        writeKeyword("ERASE");
        writeInt(x);
        writeInt(y);
        writeInt(width);
        writeIntLine(height);
        return this;
    }

    public TSPLPrinter reverse(int x, int y, int width, int height) {
        writeKeyword("REVERSE");
        writeInt(x);
        writeInt(y);
        writeInt(width);
        writeIntLine(height);
        return this;
    }

    public TSPLPrinter cut() {
        writeStringLine("CUT");
        return this;
    }

    public TSPLPrinter setPeel(boolean isOpen) {
        if (isOpen) {
            writeStringLine("SET PEEL ON");
        } else {
            writeStringLine("SET PEEL OFF");
        }
        return this;
    }

    public TSPLPrinter setTear(boolean isOpen) {
        if (isOpen) {
            writeStringLine("SET TEAR ON");
        } else {
            writeStringLine("SET TEAR OFF");
        }
        return this;
    }

    /**
     * Set Cutter
     * @param pieces 0: Off. <br/>
     *               -1: batch mode.<br/>
     *               Otherwise: number of pieces.<br/>
     */
    public TSPLPrinter setCutter(int pieces) {
        String setting = String.valueOf(pieces);
        if(pieces == 0) {
            setting = "OFF";
        } else if(pieces == -1) {
            setting = "BATCH";
        }
        writeStringLine("SET CUTTER " + setting);
        return this;
    }

    /**
     * Print BMP file save in flash
     * @param fileName BMP file name
     */
    public TSPLPrinter putBmp(int x, int y, String fileName) {
        writeKeyword("PUTBMP");
        writeInt(x);
        writeInt(y);
        writeStringLine("\"" + fileName + "\"");
        return this;
    }

    /**
     * BLINE m, n<br/>
     */
    public TSPLPrinter blineInch(double m, double n) {
        writeKeyword("BLINE");
        writeStringParam(String.valueOf(m));
        writeStringLine(String.valueOf(n));
        return this;
    }

    /**
     * BLINE m, n<br/>
     */
    public TSPLPrinter blineMm(double m, double n) {
        writeKeyword("BLINE");
        writeStringParam(m + " mm");
        writeStringLine(n + " mm");
        return this;
    }

    public TSPLPrinter setPrinterModel(String model) {
        writeStringLine("SET PRINTER_NAME \"" + model + "\"");
        return this;
    }

    /**
     * Reads the printer model; an empty string when nothing was received.
     */
    public void getPrinterModel(IStrCallback callback) {
        sendData(new byte[] {'~', '!', 'T'});
        connection.readData(data -> {
            if ((data != null) && data.length > 0) {
                callback.receive(new String(data));
            } else {
                callback.receive("");
            }
        });
    }

    /**
     * The printer status byte
     */
    public void printerStatus(IStatusCallback callback) {
        printerStatus(5000, callback);
    }

    /**
     * The printer status byte, -1 when nothing was received.
     * @param timeout   the timeout value to be used
     */
    public void printerStatus(int timeout, IStatusCallback callback) {
        sendData(new byte[] {0x1B, 0x21, 0x3F});
        connection.readData(timeout, data -> {
            byte status = -1;
            if (data != null && data.length != 0) {
                if (data.length == 1) {
                    status = data[0];
                } else {
                    status = data[1];
                }
            }
            callback.receive(status);

        });
    }

    @Override
    public TSPLPrinter sendData(byte[] data) {
        super.sendData(data);
        DataNotifier.notifyData(data);
        return this;
    }

    @Override
    public TSPLPrinter sendData(List<byte[]> datas) {
        super.sendData(datas);
        DataNotifier.notifyData(datas);
        return this;
    }

    @Override
    protected void sendPollCommand() {
        byte[] allCmd = new byte[] {
                0x1b, 0x21, 'e', 'x', 'i', 't', 0x0d, 0x0a,
                '~', 0x21, 'E',
                0x1b, 0x21, '?',
                0x1b, 0x21, 'D'
        };
        sendData(allCmd);
    }

}
