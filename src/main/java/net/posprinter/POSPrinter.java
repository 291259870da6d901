package net.posprinter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.posprinter.port.BasePrinterPort;
import net.posprinter.info.PrinterInfo;
import net.posprinter.command.BitmapUtils;
import net.posprinter.command.DataNotifier;
import net.posprinter.command.PrinterCommands;
import net.posprinter.command.RasterConverter;
import net.posprinter.esc.PosUdpNet;
import net.posprinter.model.AlgorithmType;
import net.posprinter.model.PTable;
import net.posprinter.posprinterface.IDataCallback;
import net.posprinter.posprinterface.IInfoCallback;
import net.posprinter.posprinterface.IStatusCallback;
import net.posprinter.posprinterface.UdpCallback;

public class POSPrinter extends BasePrinter {
    /**
     * Construction method
     *
     * @param printerPort Port class object
     */
    public POSPrinter(IDeviceConnection printerPort) {
        super(printerPort);
    }

    /**
     * Reports null, empty and multi-byte replies through the callback.
     *
     * @return true if the reply is a single byte that the caller has to evaluate
     */
    private boolean handleStatusReply(byte[] result, IStatusCallback callBack) {
        if (result == null) {
            callBack.receive(-3);
            return false;
        }
        if (result.length == 0) {
            callBack.receive(-4);
            return false;
        }
        if (result.length > 1) {
            int retVal = result[0] + (result[1] << 8);
            if (result.length > 2) {
                retVal += (result[2] << 16);
            }
            if (result.length > 3) {
                retVal += (result[3] << 24);
            }
            callBack.receive(retVal);
            return false;
        }
        return true;
    }

    /**
     * Query paper roll status, internal implementation logic
     */
    private void queryPaperRollStatus(final IStatusCallback callBack) {
        printerCheck(4, 2000, result -> {
            if (!handleStatusReply(result, callBack)) {
                return;
            }
            int ret = result[0];
            if (ret < 0) {
                callBack.receive(ret);
                return;
            }
            if ((ret & (0x0C)) > 0) {
                callBack.receive(12);
            } else {
                callBack.receive(0);
            }
        });
    }

    private String sendAndReadString(byte[] cmd, IInfoCallback callBack) {
        connection.sendSync(cmd);
        byte[] data = connection.readSync(2000);
        if (data == null || data.length <= 0) {
            POSConnect.mainThreadExecutor.execute(() -> callBack.receive(null));
            return null;
        }
        return new String(data);
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.max(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    @Override
    protected void sendPollCommand() {
        if (connection == null) return;
        byte[] cmd = new byte[3];
        cmd[0] = 0x10;
        cmd[1] = 0x04;
        cmd[2] = 0x01;
        connection.sendSync(cmd);
    }

    ///////////////////////////////////////// UDP Configuration /////////////////////////////////////////

    public static PosUdpNet posUdpNet = new PosUdpNet();

    /**
     * Search for network connected devices
     * <p>
     * Search network devices, and return device information through the callback.
     * You must first initialize POSConnect, pass in Context, and then use this method.
     **/
    public static void searchNetDevice(UdpCallback callBack) {
        if (POSConnect.appCtx != null) {
            posUdpNet.searchNetDevice(callBack);
        } else {
            throw new NullPointerException("Please call init method first");
        }
    }

    /**
     * Set the network parameters of a network connected printer
     *
     * @param mac     MAC address of the network device
     * @param ip      IP address to set
     * @param mask    subnet mask to set
     * @param gateway gateway address to set
     * @param dhcpOn  whether DHCP is enabled
     **/
    public static void udpNetConfig(byte[] mac, byte[] ip, byte[] mask, byte[] gateway, boolean dhcpOn) {
        posUdpNet.udpNetConfig(mac, ip, mask, gateway, dhcpOn);
    }

    ///////////////////////////////////////// Port Method /////////////////////////////////////////

    /**
     * Printed string, does not include the newline character
     *
     * @param string string for printing
     */
    public POSPrinter printString(String string) {
        byte[] data = encodeText(string);
        sendData(data);
        return this;
    }

    /**
     * Print fixed size string
     *
     * @param text   string for printing
     * @param sizein text size
     */
    public POSPrinter printTextSize(String text, int sizein) {
        printText(text, 0, 0, sizein);
        return this;
    }

    /**
     * Print string with Attribute，does not include the newline character
     *
     * @param textIn     string for printing
     * @param attributes Attribute
     */
    public POSPrinter printTextAttribute(String textIn, int attributes) {
        printText(textIn, 0, attributes, 0);
        return this;
    }

    /**
     * Print string with alignment，does not include the newline character
     *
     * @param textIn      string for printing
     * @param alignmentIn alignment
     */
    public POSPrinter printTextAlignment(String textIn, int alignmentIn) {
        printText(textIn, alignmentIn, 0, 0);
        return this;
    }

    /**
     * Print string, does not include the newline character
     *
     * @param textIn     string for printing
     * @param alignmentIn alignment
     * @param attributes Attribute
     * @param sizein     text size
     */
    public POSPrinter printText(String textIn, int alignmentIn, int attributes, int sizein) {
        List<byte[]> data = new ArrayList<>();
        byte[] commandBuffer;
        commandBuffer = PrinterCommands.selectAlignment(alignmentIn);//Alignment
        data.add(commandBuffer);
        if ((attributes & 1) > 0) {
            commandBuffer = PrinterCommands.setBold(1);//Bold
            data.add(commandBuffer);
        }
        if ((attributes & (1 << 3)) > 0) {
            commandBuffer = PrinterCommands.setUnderline(1);//underline
            data.add(commandBuffer);
        }
        if ((attributes & (1 << 4)) > 0) {
            commandBuffer = PrinterCommands.setReverse(1);//inverse
            data.add(commandBuffer);
        }

        if ((attributes & (1 << 8)) > 0) {
            commandBuffer = PrinterCommands.setCharWidthMode(2);
            data.add(commandBuffer);
        } else if ((attributes & (1 << 7)) > 0) {
            commandBuffer = PrinterCommands.setCharWidthMode(1);
            data.add(commandBuffer);
        }

        commandBuffer = PrinterCommands.setCharSize(sizein);
        data.add(commandBuffer);

        commandBuffer = encodeText(textIn);
        data.add(commandBuffer);

        // Reset the styles to their defaults
        commandBuffer = PrinterCommands.selectAlignment(0);
        data.add(commandBuffer);

        commandBuffer = PrinterCommands.setBold(0);
        data.add(commandBuffer);
        commandBuffer = PrinterCommands.setUnderline(0);
        data.add(commandBuffer);
        commandBuffer = PrinterCommands.setReverse(0);
        data.add(commandBuffer);
        commandBuffer = PrinterCommands.setCharWidthMode(0);
        data.add(commandBuffer);
        commandBuffer = PrinterCommands.setCharSize(0);
        data.add(commandBuffer);
        sendData(data);
        return this;
    }


    /**
     * Print bitmap
     *
     * @param imagePath  image path
     * @param alignment  Alignment
     * @param imageWidth Image width
     */
    public POSPrinter printBitmap(String imagePath, int alignment, int imageWidth) {
        return printBitmap(imagePath, alignment, imageWidth, 0);
    }

    /**
     * Print bitmap
     *
     * @param imagePath  image path
     * @param alignment  Alignment
     * @param imageWidth Image width
     * @param printModel Print mode
     */
    public POSPrinter printBitmap(String imagePath, int alignment, int imageWidth, int printModel) {
        return printBitmap(imagePath, alignment, imageWidth, printModel, AlgorithmType.None);
    }

    /**
     * Print bitmap
     *
     * @param imagePath              image path
     * @param alignment              Alignment
     * @param imageWidth             Image width
     * @param printModel             Print mode
     * @param algorithmType Enum of AlgorithmType Dithered etc.
     */
    public POSPrinter printBitmap(String imagePath, int alignment, int imageWidth, int printModel, AlgorithmType algorithmType) {
        BitmapFactory.Options params = new BitmapFactory.Options();
        Bitmap bitmap;
        params.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(imagePath, params);
        int width = params.outWidth;
        int height = params.outHeight;
        if (width > imageWidth) {
            int heightH = height * imageWidth * 2 / width;
            params.inJustDecodeBounds = false;
            params.inSampleSize = calculateInSampleSize(params, imageWidth * 2, heightH);
            bitmap = BitmapFactory.decodeFile(imagePath, params);
            printBitmap(bitmap, alignment, imageWidth, printModel, algorithmType);
        } else {
            bitmap = BitmapFactory.decodeFile(imagePath);
            printBitmap(bitmap, alignment, imageWidth, printModel, algorithmType);
        }
        return this;
    }

    /**
     * Print bitmap
     *
     * @param bitmap     Bitmap
     * @param alignment  Alignment
     * @param imageWidth Image width
     */
    public POSPrinter printBitmap(Bitmap bitmap, int alignment, int imageWidth) {
        return printBitmap(bitmap, alignment, imageWidth, 0);
    }

    /**
     * Print bitmap
     *
     * @param bitmap     Bitmap
     * @param alignment  Alignment
     * @param imageWidth Image width
     * @param printModel Print mode
     */
    public POSPrinter printBitmap(Bitmap bitmap, int alignment, int imageWidth, int printModel) {
        return printBitmap(bitmap, alignment, imageWidth, printModel, AlgorithmType.None);
    }

    /**
     * Print bitmap
     *
     * @param bitmapIn               Bitmap
     * @param alignmentIn            Alignment
     * @param imageWidth             Image width
     * @param modeIn                 Print mode
     * @param algorithmType Enum of AlgorithmType Dithered etc.
     */
    public POSPrinter printBitmap(Bitmap bitmapIn, int alignmentIn, int imageWidth, int modeIn, AlgorithmType algorithmType) {
        byte[] cmd;
        Bitmap srcBmp = BitmapUtils.scaleToWidth(bitmapIn, imageWidth);
        List<byte[]> data = new ArrayList<>();

        cmd = PrinterCommands.selectAlignment(alignmentIn);//Alignment
        data.add(cmd);

        List<Bitmap> bitmaps = BitmapUtils.splitIntoStrips(312, srcBmp);
        for (int i = 0; i < bitmaps.size(); i++) {
            byte[] raster = RasterConverter.buildRasterCommand(modeIn, bitmaps.get(i), algorithmType);
            data.add(raster);
            if (!bitmaps.get(i).isRecycled()) {
                bitmaps.get(i).recycle();
            }
        }
        if (srcBmp != bitmapIn) {
            if (!srcBmp.isRecycled()) {
                srcBmp.recycle();
            }
        }

        cmd = PrinterCommands.selectAlignment(0);
        data.add(cmd);

        sendData(data);
        return this;
    }

    /**
     * Print double color Bitmap
     *
     * @param bitmapIn     Bitmap
     * @param alignmentIn    Alignment
     * @param imageWidth   Image width
     * @param printModeIn  Print mode
     * @param twoColorMode color mode
     */
    public POSPrinter printTwoColorBitmap(Bitmap bitmapIn, int alignmentIn, int imageWidth, int printModeIn, int twoColorMode) {
        byte[] cmd;
        Bitmap srcBmp = BitmapUtils.scaleToWidth(bitmapIn, imageWidth);
        List<byte[]> data = new ArrayList<byte[]>();

        cmd = PrinterCommands.selectAlignment(alignmentIn);//Alignment
        data.add(cmd);

        List<Bitmap> bitmaps = BitmapUtils.splitIntoStrips(312, srcBmp);
        for (int i = 0; i < bitmaps.size(); i++) {
            byte[] raster = RasterConverter.buildTwoColorRasterCommand(printModeIn, bitmaps.get(i), twoColorMode);
            data.add(raster);
            if (!bitmaps.get(i).isRecycled()) {
                bitmaps.get(i).recycle();
            }
        }
        if (srcBmp != bitmapIn) {
            if (!srcBmp.isRecycled()) {
                srcBmp.recycle();
            }
        }

        cmd = PrinterCommands.selectAlignment(0);
        data.add(cmd);

        sendData(data);
        return this;
    }

    /**
     * Print two color mode open/close switch
     *
     * @param isOpen Open/close，true open，false close
     **/
    public POSPrinter setTwoColorMode(boolean isOpen) {
        byte[] cmd = new byte[3];
        cmd[0] = 0x1b;
        cmd[1] = 0x19;
        if (isOpen) {
            cmd[2] = 0x01;
        } else {
            cmd[2] = 0x00;
        }
        sendData(cmd);
        return this;
    }

    /**
     * Print bar code
     *
     * @param codeData codedata
     * @param codeType code type
     */
    public POSPrinter printBarCode(String codeData, int codeType) {
        return printBarCode(codeData, codeType, 162);
    }

    /**
     * Print bar code
     *
     * @param codeData         codedata
     * @param codeType         Bar code formats
     * @param barCodeHeightIn  bar code height
     */
    public POSPrinter printBarCode(String codeData, int codeType, int barCodeHeightIn) {
        return printBarCode(codeData, codeType, 3, barCodeHeightIn, 1);
    }

    /**
     * Print bar code
     *
     * @param codeData codedata
     * @param codeType code type
     * @param widthIn   row width
     * @param heightIn bar code height
     * @param isCenter alignment
     */
    public POSPrinter printBarCode(String codeData, int codeType, int widthIn, int heightIn, int isCenter) {
        return printBarCode(codeData, codeType, widthIn, heightIn, isCenter, 2);
    }

    /**
     * Print bar code
     *
     * @param codeData   code data
     * @param codeType   code type
     * @param widthIn     row width
     * @param heightIn   bar code height
     * @param isCenter   alignment
     * @param fontPosition position of the human readable text
     **/
    public POSPrinter printBarCode(String codeData, int codeType, int widthIn, int heightIn, int isCenter, int fontPosition) {
        List<byte[]> list = new ArrayList<>();

        byte[] cmd;
        cmd = PrinterCommands.selectAlignment(isCenter);//Alignment
        list.add(cmd);

        cmd = PrinterCommands.setHriPosition(fontPosition);
        list.add(cmd);

        cmd = PrinterCommands.setBarcodeWidth(widthIn);
        list.add(cmd);
        cmd = PrinterCommands.setBarcodeHeight(heightIn);
        list.add(cmd);

        cmd = PrinterCommands.barcode(codeType, codeData.length(), codeData, charSet);
        list.add(cmd);

        cmd = PrinterCommands.selectAlignment(0);
        list.add(cmd);

        sendData(list);
        return this;
    }

    /**
     * Print one blank line
     **/
    public POSPrinter feedLine() {
        return feedLine(1);
    }

    /**
     * Feed paper
     *
     * @param lines Number of lines
     **/
    public POSPrinter feedLine(int lines) {
        byte[] buffer = new byte[lines];
        Arrays.fill(buffer, (byte) 0x0A);
        sendData(buffer);
        return this;
    }

    /**
     * Feed paper
     *
     * @param dotLine Number of dots
     **/
    public POSPrinter feedDot(int dotLine) {
        byte[] buffer = PrinterCommands.feedDots(dotLine);
        sendData(buffer);
        return this;
    }

    /**
     * Send a status query to the printer and read the reply
     *
     * @param cmd      status type to query
     * @param waitTime read timeout
     * @param callBack receives the reply
     */
    public void printerCheck(int cmd, int waitTime, IDataCallback callBack) {
        if (connection == null) return;
        sendData(PrinterCommands.queryStatus(cmd));
        connection.readData(waitTime, callBack);
    }

    /**
     * Ping the printer
     * <p>
     * Reports a negative error code, 1 to 6 for the first set status flag, or 0.
     */
    public void pingPrinter(final IStatusCallback callBack) {
        printerStatusII(new IStatusCallback() {
            @Override
            public void receive(int code) {
                if (code < 0) {
                    callBack.receive(code);
                    return;
                }

                if ((code & 0x01) > 0) {
                    callBack.receive(0x01);
                } else if ((code & 0x02) > 0) {
                    callBack.receive(0x02);
                } else if ((code & (0x04)) > 0) {
                    callBack.receive(0x03);
                } else if ((code & (0x20)) > 0) {
                    callBack.receive(0x04);
                } else if ((code & (0x40)) > 0) {
                    callBack.receive(0x05);
                } else if ((code & (0x80)) > 0) {
                    callBack.receive(0x06);
                } else {
                    callBack.receive(0x00);
                }
            }
        });
    }

    /**
     * Get the printer status
     */
    public void printerStatus(final IStatusCallback callBack) {
        printerCheck(2, 5000, result -> {
            if (!handleStatusReply(result, callBack)) {
                return;
            }
            int ret = result[0];
            if (ret < 0) {
                callBack.receive(ret);
                return;
            }
            if ((ret & (0x08)) > 0) {
                callBack.receive(8);
            } else if ((ret & (0x04)) > 0) {
                callBack.receive(16);
            } else if ((ret & (0x20)) > 0) {
                callBack.receive(1);
            } else if ((ret & (0x40)) > 0) {
                callBack.receive(64);
            } else if ((ret & (0x10)) > 0 && (ret & (0x02)) > 0) {
                queryPaperRollStatus(callBack);
            } else {
                callBack.receive(-1);
            }
        });
    }

    /**
     * Detect the printer status
     * <p>
     * Reports -3 when nothing was read, -4 for a short reply, otherwise a set of status bit flags.
     **/
    public void printerStatusII(final IStatusCallback callBack) {
        POSConnect.backgroundThreadExecutor.execute(() -> {
            // Clear pending input before querying
            if (connection instanceof BasePrinterPort) {
                ((BasePrinterPort) connection).clearInput();
            }

            byte[] cmd = new byte[]{0x1F, 0x1B, 0x1F, 0x53};
            sendData(cmd);

            byte[] data = connection.readSync(3000);

            int status = 0;
            if (data == null) {
                status = -3;
            } else {
                if (data.length <= 4) {
                    status = -4;
                } else {
                    if ((data[0] & 0x10) == 0) {
                        status |= 0x01;
                    }

                    if ((data[1] & 0x80) == 0) {
                        status |= 0x02;
                    }

                    if ((data[1] & (0x24)) > 0) {
                        status |= 0x04;
                    }

                    if ((data[1] & (0x02)) > 0) {
                        status |= 0x08;
                    }

                    if ((data[1] & (0x10)) == 0) {
                        status |= 0x10;
                    }

                    if ((data[1] & (0x40)) > 0) {
                        status |= 0x20;
                    }

                    if ((data[2] & (0x08)) > 0) {
                        status |= 0x40;
                    }

                    if ((data[3] & (0x04)) > 0) {
                        status |= 0x80;
                    }
                }
            }

            int finalStatus = status;
            POSConnect.mainThreadExecutor.execute(() -> callBack.receive(finalStatus));
        });
    }

    /**
     * Print QR code
     *
     * @param codeData data
     */
    public POSPrinter printQRCode(String codeData) {
        return printQRCode(codeData, 1);
    }

    /**
     * Print QR code
     *
     * @param codeData code_data
     * @param isCenter alignment
     */
    public POSPrinter printQRCode(String codeData, int isCenter) {
        return printQRCode(codeData, 8, isCenter);
    }

    /**
     * Print QR code
     *
     * @param codeData   code_data
     * @param moduleSize module size
     * @param isCenter   alignment
     */
    public POSPrinter printQRCode(String codeData, int moduleSize, int isCenter) {
        return printQRCode(codeData, moduleSize, 0x30, isCenter);
    }

    /**
     * Send data, then query the printer and report whether it answered.
     *
     * @param datas    The data to be sent
     * @param callBack receives 1 if the printer replied, otherwise 0
     */
    public void sendData(byte[] datas, IStatusCallback callBack) {
        POSConnect.backgroundThreadExecutor.execute(() -> {
            connection.sendSync(datas);
            connection.sendSync(new byte[]{0x10, 0x04, 0x01});
            byte[] data = connection.readSync(2000);
            POSConnect.mainThreadExecutor.execute(() -> {
                if (data != null && data.length > 0) {
                    callBack.receive(1);
                } else {
                    callBack.receive(0);
                }
            });
        });
    }

    /**
     * Print QR code
     *
     * @param codeDataIn   code_data
     * @param moduleSize  module size
     * @param qrlevel     error correction level
     * @param isCenter     alignment
     */
    public POSPrinter printQRCode(String codeDataIn, int moduleSize, int qrlevel, int isCenter) {
        List<byte[]> list = new ArrayList<>();

        byte[] cmd;
        cmd = PrinterCommands.selectAlignment(isCenter);//Alignment
        list.add(cmd);

        cmd = PrinterCommands.qrCode(moduleSize, qrlevel, codeDataIn, charSet);
        list.add(cmd);
        cmd = PrinterCommands.selectAlignment(0);
        list.add(cmd);

        sendData(list);
        return this;
    }

    /**
     * Cut paper
     */
    public POSPrinter cutPaper() {
        cutPaper(1);
        return this;
    }

    /**
     * Cut paper
     *
     * @param mode cut mode
     */
    public POSPrinter cutPaper(int mode) {
        byte[] buf = PrinterCommands.cutPaper(mode);
        sendData(buf);
        return this;
    }


    /**
     * Cut half way and feed the paper
     *
     * @param feedSize feed distance
     **/
    public POSPrinter cutHalfAndFeed(int feedSize) {
        byte[] buf = PrinterCommands.cutAndFeed(66, feedSize);
        sendData(buf);
        return this;
    }

    /**
     * Send cash box command to port and check status.
     * @param callBack 1 or 0 depending on the cash box bit, -1 if no valid reply was read
     */
    public void cashBoxCheck(final IStatusCallback callBack) {
        printerCheck(1, 5000, result -> {
            if (result != null && result.length == 1) {
                if ((result[0] & (0x04)) > 0) {
                    callBack.receive(1);
                } else {
                    callBack.receive(0);
                }
            } else {
                callBack.receive(-1);
            }
        });
    }

    /**
     * Pop the cash box.
     *
     * @param safeId  cash box pin
     **/
    public POSPrinter openCashBox(int safeId) {
        openCashBox(safeId, 30, 255);
        return this;
    }

    /**
     * Pop the cash box.
     */
    public POSPrinter openCashBox(int safeid, int ontime, int offtime) {
        byte[] buf = PrinterCommands.openCashBox(safeid, ontime, offtime);
        sendData(buf);
        return this;
    }


    /**
     * Set the printable area in page mode
     **/
    public POSPrinter setPrintArea(int x, int y, int width, int height) {
        int xL = x % 256;
        int xH = x / 256;
        if (xH > 0xff) {
            xH = 0xff;
        }
        int yL = y % 256;
        int yH = y / 256;
        if (yH > 0xff) {
            yH = 0xff;
        }
        int dxL = width % 256;
        int dxH = width / 256;
        if (dxH > 0xff) {
            dxH = 0xff;
        }
        int dyL = height % 256;
        int dyH = height / 256;
        if (dyH > 0xff) {
            dyH = 0xff;
        }

        byte[] buf = PrinterCommands.setPrintArea(xL, xH, yL, yH, dxL, dxH, dyL, dyH);
        sendData(buf);
        return this;
    }

    /**
     * Set printable area in page mode
     **/
    public POSPrinter setPrintArea(int w, int h) {
        setPrintArea(0, 0, w, h);
        return this;
    }

    /**
     * Switch to page model or stand model
     *
     * @param isOpen Open or close page model ,true for open，false for close.
     **/
    public POSPrinter setPageModel(boolean isOpen) {
        if (isOpen) {
            byte[] buf = PrinterCommands.enterPageMode();
            sendData(buf);
        } else {
            byte[] buf = PrinterCommands.enterStandardMode();
            sendData(buf);
        }
        return this;
    }

    /**
     * Set printing density
     *
     * @param density Value in 1-8
     */
    public void setDensity(byte density) {
        if (density < 1) {
            density = 1;
        }
        if (density > 8) {
            density = 8;
        }
        byte[] buf = new byte[6];
        buf[0] = 31;
        buf[1] = 27;
        buf[2] = 31;
        buf[3] = 19;
        buf[4] = 20;
        buf[5] = density;
        sendData(buf);
    }

    /**
     * Print out page model data.
     **/
    public POSPrinter printPageModelData() {
        byte[] buf = PrinterCommands.printPageData();
        sendData(buf);
        return this;
    }

    /**
     * Set print direction
     *
     * @param direction print direction
     */
    public POSPrinter setPrintDirection(int direction) {
        byte[] buf = PrinterCommands.setPrintDirection(direction);
        sendData(buf);
        return this;
    }


    /**
     * Move to the absolute horizontal position
     *
     * @param position move to the stated position
     */
    public POSPrinter setAbsoluteHorizontal(int position) {
        int nL = (position) % 256; // low byte
        int nH = (position) / 256; // high byte

        if (nH > 255)
            nH = 255;
        byte[] buf = PrinterCommands.setAbsoluteHorizontal(nL, nH);
        sendData(buf);
        return this;
    }

    /**
     * Move to the relative horizontal position
     *
     * @param location Move the stated location
     */
    public POSPrinter setRelativeHorizontal(int location) {
        int nL = location % 256; // low byte
        int nH = location / 256; // high byte
        if (nH > 255)
            nH = 255;
        byte[] buf = PrinterCommands.setRelativeHorizontal(nL, nH);
        sendData(buf);
        return this;
    }

    /**
     * Move to the absolute vertical position
     *
     * @param position Move the stated position
     */
    public POSPrinter setAbsoluteVertical(int position) {
        int nL = position % 256; // low byte
        int nH = position / 256; // high byte
        if (nH > 255)
            nH = 255;
        byte[] buf = PrinterCommands.setAbsoluteVertical(nL, nH);
        sendData(buf);
        return this;
    }

    /**
     * Move to the relative vertical position
     *
     * @param location Move the stated location
     */
    public POSPrinter setRelativeVertical(int location) {
        int nl = location % 256; // low byte
        int nh = location / 256; // high byte
        if (nh > 255)
            nh = 255;

        byte[] buf = PrinterCommands.setRelativeVertical(nl, nh);
        sendData(buf);
        return this;
    }

    /**
     * Set text style
     *
     * @param attr   0x01 Bold
     *               0x08 Underline
     *               0x10 Invert
     *               0x80, 0x100 Width
     * @param isize: text size
     **/
    public POSPrinter setTextStyle(int attr, int isize) {

        List<byte[]> list = new ArrayList<>();

        byte[] cmd;
        if ((attr & 1) > 0) {
            cmd = PrinterCommands.setBold(1);//Bold
            list.add(cmd);
        } else {
            cmd = PrinterCommands.setBold(0);
            list.add(cmd);
        }
        if ((attr & (1 << 3)) > 0) {
            cmd = PrinterCommands.setUnderline(1);//underline
            list.add(cmd);
        } else {
            cmd = PrinterCommands.setUnderline(0);//underline
            list.add(cmd);
        }
        if ((attr & (1 << 4)) > 0) {
            cmd = PrinterCommands.setReverse(1);//white and black reverse
            list.add(cmd);
        } else {
            cmd = PrinterCommands.setReverse(0);//white and black reverse
            list.add(cmd);
        }

        if ((attr & (1 << 8)) > 0) {
            cmd = PrinterCommands.setCharWidthMode(2);
            list.add(cmd);
        } else if ((attr & (1 << 7)) > 0) {
            cmd = PrinterCommands.setCharWidthMode(1);
            list.add(cmd);
        } else {
            cmd = PrinterCommands.setCharWidthMode(0);
            list.add(cmd);
        }

        cmd = PrinterCommands.setCharSize(isize);//size
        list.add(cmd);

        sendData(list);

        return this;
    }

    /**
     * Set the print alignment
     *
     * @param alignment alignment
     **/
    public POSPrinter setAlignment(int alignment) {
        byte[] buf = PrinterCommands.selectAlignment(alignment);
        sendData(buf);
        return this;
    }


    /**
     * Download NV bitmap to printer
     *
     * @param imagePaths Bitmap paths, separated by commas
     * @param printWidth Print number of width
     */
    public POSPrinter downloadNVImage(String imagePaths, int printWidth) {
        return downloadNVImage(imagePaths, printWidth, AlgorithmType.None);
    }

    /**
     * Download NV bitmap to printer
     *
     * @param imagePaths             Bitmap paths, separated by commas
     * @param printWidth             Print number of width
     * @param algorithmType Enum of AlgorithmType Dithered etc.
     */
    public POSPrinter downloadNVImage(String imagePaths, int printWidth, AlgorithmType algorithmType) {
        String[] paths = imagePaths.split(",");
        List<Bitmap> listPaths = new ArrayList<>();
        for (String path : paths) {
            BitmapFactory.Options params = new BitmapFactory.Options();
            params.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, params);
            int width = params.outWidth;
            int height = params.outHeight;
            int heightH = height * printWidth * 2 / width;
            params.inJustDecodeBounds = false;
            params.inSampleSize = calculateInSampleSize(params, printWidth * 2, heightH);
            listPaths.add(BitmapFactory.decodeFile(path, params));
        }
        downloadNVImage(listPaths, printWidth, algorithmType);
        return this;
    }

    /**
     * Download NV bitmap to printer
     *
     * @param bitmaps    Bitmap list
     * @param printWidth Print number of width
     */
    public POSPrinter downloadNVImage(List<Bitmap> bitmaps, int printWidth) {
        return downloadNVImage(bitmaps, printWidth, AlgorithmType.None);
    }

    /**
     * Download NV bitmap to printer
     *
     * @param bitmaps                Bitmap list
     * @param printWidth             Print number of width
     * @param algorithmType Enum of AlgorithmType Dithered etc.
     */
    public POSPrinter downloadNVImage(List<Bitmap> bitmaps, int printWidth, AlgorithmType algorithmType) {
        byte[] buf = PrinterCommands.downloadNVImage(bitmaps, printWidth, algorithmType);
        sendData(buf);
        return this;
    }

    /**
     * Clear the NV bitmap of printer
     **/
    public POSPrinter clearNVImage() {
        byte[] buf = new byte[15];
        buf[0] = 0x1C;
        buf[1] = 0x71;
        buf[2] = 0x01;
        buf[3] = 0x01;
        buf[4] = 0x00;

        buf[5] = 0x01;
        buf[6] = 0x00;
        buf[7] = 0x00;
        buf[8] = 0x00;
        buf[9] = 0x00;
        buf[10] = 0x00;
        buf[11] = 0x00;
        buf[12] = 0x00;
        buf[13] = 0x00;
        buf[14] = 0x00;

        sendData(buf);
        return this;
    }

    /**
     * Print the NV bitmap of printer
     *
     * @param num  image index
     * @param mode print mode
     **/
    public POSPrinter printNVImage(int num, int mode) {
        byte[] buf = PrinterCommands.printNVImage(num, mode);
        sendData(buf);
        return this;
    }

    /**
     * Initialize printer
     */
    public POSPrinter initializePrinter() {
        byte[] buf = PrinterCommands.initialize();
        sendData(buf);
        return this;
    }

    /**
     * Print bitmap bytes in the given bitmap mode.
     */
    @Deprecated()
    public POSPrinter selectBitmapModel(int model, byte[] nL_nH) {
        int size = nL_nH.length;
        if (model == 32 || model == 33) {
            size = size / 3;
        }

        byte[] buf = PrinterCommands.selectBitmapModel(model, size % 256, size / 256, nL_nH);
        sendData(buf);
        return this;
    }

    /**
     * Print a bitmap in the given bitmap mode
     *
     * @param imageWidth  width the bitmap is scaled to
     */
    public POSPrinter selectBitmapModel(int model, int imageWidth, Bitmap bmp) {
        Bitmap srcBmp = BitmapUtils.scaleToWidth(bmp, imageWidth);

        byte[] buf;
        int byteUnit = 8;
        if (model == 32 || model == 33) {
            byteUnit = 24;
        }

        List<Bitmap> bitmaps = BitmapUtils.splitIntoStrips(byteUnit, srcBmp);
        buf = new byte[]{0x1B, 0x2A, (byte) model, (byte) (imageWidth % 256), (byte) (imageWidth / 256)};
        List<byte[]> data = new ArrayList<>();
        data.add(new byte[]{0x1B, 0x33, 0x00});

        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            data.add(buf);
            if (model == 32 || model == 33) {
                data.add(RasterConverter.packColumnBytes(bitmap, imageWidth));
            } else {
                data.add(RasterConverter.packRowBytes(bitmap, imageWidth));
            }
            data.add(new byte[]{0x0A});
        }

        buf = new byte[]{0x1B, 0x32};
        data.add(buf);

        sendData(data);
        return this;
    }

    /**
     * Sets the distance between lines
     *
     * @param space -1, default line space; otherwise the line space to set.
     */
    public POSPrinter setLineSpacing(int space) {
        if (space == -1) {
            byte[] buf = PrinterCommands.defaultLineSpacing();// default line spacing
            sendData(buf);
        } else {
            byte[] buf = PrinterCommands.setLineSpacing(space);// Set line spacing
            sendData(buf);
        }
        return this;
    }

    /**
     * Upside-down mode
     *
     * @param enable true:enable, false:disable
     */
    public POSPrinter setTurnUpsideDownMode(boolean enable) {
        int mode = enable ? 1 : 0;
        byte[] buf = PrinterCommands.setUpsideDown(mode);
        sendData(buf);
        return this;
    }

    /**
     * Select code page
     *
     * @param page Code page
     */
    public POSPrinter selectCodePage(int page) {
        byte[] buf = PrinterCommands.selectCodePage(page);
        sendData(buf);
        return this;
    }

    /**
     * Select default code page
     *
     * @param page code page
     */
    public POSPrinter selectDefaultCodePage(int page) {
        byte[] buf = PrinterCommands.selectDefaultCodePage(page);
        sendData(buf);
        return this;
    }

    /**
     * Select character library
     *
     * @param id font
     */
    public POSPrinter selectCharacterFont(int id) {
        byte[] buf = PrinterCommands.selectFont(id);
        sendData(buf);
        return this;
    }

    /**
     * @param isOpen true/false Open or close the Chinese character mode
     */
    public void setChineseModel(boolean isOpen) {
        int mode = isOpen ? 0x80 : 0x88;
        byte[] buf = PrinterCommands.setChineseMode(mode);
        sendData(buf);
    }

    /**
     * Set the right spacing of the character
     *
     * @param space spacing
     */
    public POSPrinter setCharRightSpace(byte space) {
        byte[] buf = PrinterCommands.setCharRightSpace(space);
        sendData(buf);
        return this;
    }

    /**
     * Open/Close auto printing return status
     *
     * @param statusInt return status setting
     */
    public POSPrinter openOrCloseAutoReturnPrintState(int statusInt) {
        byte[] buf = PrinterCommands.setAutoStatusBack(statusInt);
        sendData(buf);
        return this;
    }


    public POSPrinter printTable(PTable table) {
        try {
            table.print(connection, charSet);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    /**
     * Send the query command, then read for a period of time.
     * <p>
     * After the first read it waits 50ms. If nothing was received and the wait time is
     * longer than 1000ms, the query is sent and read up to two more times.
     *
     * @param waitMillis waiting for time
     */
    public boolean waitSendResultSync(int waitMillis) {
        DataNotifier.log("waitSendResultSync1 start");

        sendPollCommand();
        int readMillis = waitMillis;
        if (waitMillis > 1000) {
            readMillis = waitMillis / 3;
        }
        byte[] result = connection.readSync(readMillis);

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        if (result != null && result.length > 0) {
            DataNotifier.log("printSync true");
            return true;
        }

        if (waitMillis > 1000) {
            DataNotifier.log("waitSendResultSync 2");
            sendPollCommand();
            result = connection.readSync(readMillis);
            if (result != null && result.length > 0) {
                DataNotifier.log("printSync true");
                return true;
            }

            DataNotifier.log("waitSendResultSync 3");
            sendPollCommand();
            result = connection.readSync(readMillis);
            if (result != null && result.length > 0) {
                DataNotifier.log("printSync true");
                return true;
            }
        }

        DataNotifier.log("printSync fail");
        return false;
    }

    // REMARK: Send Data -------------------------------------------------------

    /**
     * Send the data into the printer.
     *
     * @param data The data to be sent
     */
    @Override
    public POSPrinter sendData(byte[] data) {
        super.sendData(data);
        return this;
    }

    //*************************** PDF417


    /**
     * Print PDF417
     *
     * @param data content of the PDF417 code
     */
    public POSPrinter printPDF417(String data) {
        return printPDF417(data, 3, 3, 0, 0, 0x30, 0, 0);
    }

    /**
     * Print PDF417
     *
     * @param data       content of the PDF417 code
     * @param moduleSize module width, 0x02 - 0x08
     * @param yRatio     row height, 0x02 - 0x08
     * @param columnNumber number of columns, 0 or 0x03 - 0x1e
     * @param rowNumber  number of rows, 0 or 0x03 - 0x5a
     * @param errorCorrectionMode  0x30 or 0x31
     * @param errorCorrectionLevel error correction value
     * @param alignment  Alignment
     **/
    public POSPrinter printPDF417(String data, int moduleSize, int yRatio, int columnNumber, int rowNumber,
                                  int errorCorrectionMode, int errorCorrectionLevel, int alignment) {
        if (moduleSize < 0x02) {
            moduleSize = 0x02;
        }
        if (moduleSize > 0x08) {
            moduleSize = 0x08;
        }

        if (yRatio < 0x02) {
            yRatio = 0x02;
        }
        if (yRatio > 0x08) {
            yRatio = 0x08;
        }
        if (columnNumber < 0x03) {
            columnNumber = 0;
        }
        if (columnNumber > 0x1e) {
            columnNumber = 30;
        }

        if (rowNumber < 0x03) {
            if (rowNumber != 0) {
                rowNumber = 0x03;
            }
        }
        if (rowNumber > 0x5a) {
            rowNumber = 90;
        }

        if (errorCorrectionMode < 0x30) {
            errorCorrectionMode = 0x30;
        }
        if (errorCorrectionMode > 0x31) {
            errorCorrectionMode = 0x31;
        }

        if (errorCorrectionLevel < 0x00) {
            errorCorrectionLevel = 0x00;
        }

        if (errorCorrectionMode == 0x30) {
            if (errorCorrectionLevel > 0x08) {
                errorCorrectionLevel = 0x08;
            }
            errorCorrectionLevel += 0x30;
        } else {
            if (errorCorrectionLevel > 0x28) {
                errorCorrectionLevel = 0x28;
            }
        }

        byte[] moduleWidth = new byte[8];
        moduleWidth[0] = 0x1D;
        moduleWidth[1] = 0x28;
        moduleWidth[2] = 0x6B;
        moduleWidth[3] = 0x03;
        moduleWidth[4] = 0x00;

        moduleWidth[5] = 0x30;
        moduleWidth[6] = 0x43;
        moduleWidth[7] = (byte) moduleSize;

        byte[] yRatios = new byte[8];
        yRatios[0] = 0x1D;
        yRatios[1] = 0x28;
        yRatios[2] = 0x6B;
        yRatios[3] = 0x03;
        yRatios[4] = 0x00;
        yRatios[5] = 0x30;
        yRatios[6] = 0x44;
        yRatios[7] = (byte) yRatio;

        byte[] column = new byte[8];
        column[0] = 0x1D;
        column[1] = 0x28;
        column[2] = 0x6B;
        column[3] = 0x03;
        column[4] = 0x00;
        column[5] = 0x30;
        column[6] = 0x41;
        column[7] = (byte) columnNumber;

        byte[] rows = new byte[8];
        rows[0] = 0x1D;
        rows[1] = 0x28;
        rows[2] = 0x6B;
        rows[3] = 0x03;
        rows[4] = 0x00;
        rows[5] = 0x30;
        rows[6] = 0x42;
        rows[7] = (byte) rowNumber;

        byte[] securityLevel = new byte[9];
        securityLevel[0] = 0x1D;
        securityLevel[1] = 0x28;
        securityLevel[2] = 0x6B;
        securityLevel[3] = 0x04;
        securityLevel[4] = 0x00;
        securityLevel[5] = 0x30;
        securityLevel[6] = 0x45;
        securityLevel[7] = (byte) errorCorrectionMode;
        securityLevel[8] = (byte) errorCorrectionLevel;

        byte[] str = new byte[8];
        str[0] = 0x1D;
        str[1] = 0x28;
        str[2] = 0x6B;
        str[3] = 0x00;  // length low byte, set below
        str[4] = 0x00;  // length high byte, set below
        str[5] = 0x30;
        str[6] = 0x50;
        str[7] = 0x30;

        byte[] cmd = new byte[8];
        cmd[0] = 0x1D;
        cmd[1] = 0x28;
        cmd[2] = 0x6B;
        cmd[3] = 0x03;
        cmd[4] = 0x00;
        cmd[5] = 0x30;
        cmd[6] = 0x51;
        cmd[7] = 0x30;

        try {
            byte[] pData = data.getBytes(charSet);// variable length
            int sLen = pData.length + 3; // 3 = cn+fn+m
            int hLen = sLen / 256; // high byte
            int lLen = sLen % 256; // low byte
            str[3] = (byte) lLen; // get L
            str[4] = (byte) hLen; // H

            setAlignment(alignment);
            sendData(column); // Number of columns
            sendData(rows); // Number of rows

            sendData(moduleWidth); // Each module width

            sendData(yRatios); // Vertical magnification

            sendData(securityLevel); // Secure level

            sendData(str); // Use to store PDF417 symbol data

            sendData(pData); // Symbol Data

            sendData(cmd); // Print cmd

            if (alignment != 0) setAlignment(0);
            return this;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public POSPrinter sendData(List<byte[]> dataList) {
        super.sendData(dataList);
        DataNotifier.notifyData(dataList);
        return this;
    }

    /**
     * Begin or end transaction-printing.
     *
     * @param state true: Begin transaction-printing
     *              false: End the transaction-printing
     */
    public void setTransaction(boolean state) {
        connection.setTransaction(state);
    }

    /**
     * Clear and end the transaction-printing.
     */
    public void clearTransaction() {
        connection.clearTransaction();
        connection.setTransaction(false);
    }


    /**
     * Print the data sent during the transaction-printing.
     *
     * @param callback receives 1 if the printer replied afterwards, otherwise 0
     */
    public void transactionPrint(final IStatusCallback callback) {
        POSConnect.backgroundThreadExecutor.execute(() -> {
            // Clear pending input before printing
            ((BasePrinterPort) connection).clearInput();

            connection.transactionPrint();

            byte[] cmd = new byte[]{0x10, 0x04, 0x01};
            connection.sendSync(cmd);
            byte[] data = connection.readSync(5000);

            POSConnect.mainThreadExecutor.execute(() -> {
                if (data != null && data.length > 0) {
                    callback.receive(1);
                } else {
                    callback.receive(0);
                }
            });
        });
    }

    /**
     * To get the printer's information.
     *
     * @param callback the data returning here, null if a query got no reply
     * @see "PrinterInfo"
     */
    public void getPrinterInfo(final IInfoCallback callback) {
        POSConnect.backgroundThreadExecutor.execute(() -> {
            // Clear pending input before querying
            ((BasePrinterPort) connection).clearInput();

            PrinterInfo info = new PrinterInfo(connection.getConnectType());
            byte[] cmd = new byte[]{0x1D, 0x49, 0x45};
            String ret = sendAndReadString(cmd, callback);
            if (ret == null) {
                return;
            }
            info.extraInfo = ret;

            cmd = new byte[3];
            cmd[0] = 0x1D;
            cmd[1] = 0x49;
            cmd[2] = 65;
            ret = sendAndReadString(cmd, callback);
            if (ret == null) {
                return;
            }
            info.firmwareVersion = ret;

            cmd = new byte[3];
            cmd[0] = 0x1D;
            cmd[1] = 0x49;
            cmd[2] = 66;
            ret = sendAndReadString(cmd, callback);
            if (ret == null) {
                return;
            }
            info.manufacturer = ret;

            cmd = new byte[3];
            cmd[0] = 0x1D;
            cmd[1] = 0x49;
            cmd[2] = 68;
            ret = sendAndReadString(cmd, callback);
            if (ret == null) {
                return;
            }
            info.serialNumber = ret;
            info.id = ret;

            cmd = new byte[3];
            cmd[0] = 0x1D;
            cmd[1] = 0x49;
            cmd[2] = 67;
            ret = sendAndReadString(cmd, callback);
            if (ret == null) {
                return;
            }
            info.modelName = ret;

            POSConnect.mainThreadExecutor.execute(() -> callback.receive(info));
        });
    }

    //*************************** WiFi/Bluetooth Set Command

    /**
     * Configure wifi network
     *
     * @param staip    :the printer's ip
     * @param stamask  :printer's subnet mask
     * @param staway   :printer's gateway
     * @param ssid    : ssid name
     * @param wifipwd  : wifi password
     * @param lancrypt : encryption type
     **/
    public void wifiConfig(byte[] staip, byte[] stamask, byte[] staway, String ssid, String wifipwd, byte lancrypt) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        writeBytes(os, new byte[]{0x1F, 0x1B, 0x1F, 0x57});
        writeBytes(os, staip); // station ip
        writeBytes(os, stamask); // station mask
        writeBytes(os, staway); // station way
        os.write(lancrypt); // lancrypt
        writeBytes(os, encodeText(ssid));
        os.write(0x00);
        if (!TextUtils.isEmpty(wifipwd)) {
            writeBytes(os, encodeText(wifipwd));
        }
        os.write(0x00);
        sendData(os.toByteArray());
    }

    /**
     * Set wifi's IP
     */
    public void setIp(byte[] staip) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        byte[] cmd = new byte[]{0x1F, 0x1B, 0x1F, 0x22};
        writeBytes(os, cmd); // ip setup command
        writeBytes(os, staip); // ip

        sendData(os.toByteArray());
    }

    /**
     * Set wifi's mask
     */
    public void setMask(byte[] stamask) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] cmd = new byte[]{0x1F, 0x1B, 0x1F, (byte) 0xB0};
        writeBytes(os, cmd); // mask setup command
        writeBytes(os, stamask); // mask

        sendData(os.toByteArray());

    }

    /**
     * Set wifi's gateway
     */
    public void setGateway(byte[] staway) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] cmd = new byte[]{0x1F, 0x1B, 0x1F, (byte) 0xB1};
        writeBytes(os, cmd); // gateway setup command
        writeBytes(os, staway); // gateway

        sendData(os.toByteArray());
    }

    /**
     * Set wifi's net
     */
    public void setNetAll(byte[] ipstr, byte[] maskstr, byte[] gatestr, boolean isDynamic) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] ips = new byte[]{0x1F, 0x1B, 0x1F, (byte) 0x91, 0x00, 0x49, (byte) 0xFA};
        writeBytes(os, ips); // ip setup command
        byte mode = (byte) (isDynamic ? 0x01 : 0x00);
        os.write(mode); // DHCP is open or not
        os.write(0x5A);
        writeBytes(os, ipstr); // ip

        writeBytes(os, maskstr); // mask

        writeBytes(os, gatestr); // gateway

        sendData(os.toByteArray());
    }

    /**
     * Configure bluetooth
     *
     * @param btname bluetooth name
     * @param pin    bluetooth pin
     */
    public void setBluetooth(String btname, String pin) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] cmd = new byte[]{0x1F, 0x1B, 0x1F, 0x62, 0x74, 0x73, 0x0D, 0x0A, 0x41, 0x54, 0x2B, 0x4E, 0x41, 0x4D, 0x45};
        writeBytes(os, cmd); // Bluetooth setup command
        if (!TextUtils.isEmpty(btname)) {
            byte[] names = encodeText(btname);
            writeBytes(os, names); // bluetooth name
        }

        byte[] pinCmd = new byte[]{0x0D, 0x0A, 0x41, 0x54, 0x2B, 0x50, 0x49, 0x4E};
        writeBytes(os, pinCmd); // pin command

        if (!TextUtils.isEmpty(pin)) {
            byte[] pins = encodeText(pin);
            writeBytes(os, pins); // bluetooth pin
        }

        byte[] terminator = new byte[]{0x0D, 0x0A, 0x0D, 0x0A, 0x00, 0x00};
        writeBytes(os, terminator); // terminator

        sendData(os.toByteArray());
    }


    /**
     * Get printer serial number
     *
     * @param callback return sn
     **/
    public void getSerialNumber(IDataCallback callback) {
        if (connection == null) return;
        byte[] cmd = new byte[]{0x1D, 0x49, 0x44};
        sendData(cmd);
        connection.readData(3000, callback);
    }
}
