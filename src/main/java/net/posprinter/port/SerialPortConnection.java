/*
 * Implements the port primitives for a serial device, leaving queues, threads and callbacks to
 * BasePrinterPort. openPort parses a "device path,baud rate" string, opens a SerialControl and
 * keeps its output and input streams; writeRaw and readRaw use those streams, and closePort closes
 * and drops them. Reads never block: they check available() first and report "NO DATA" when
 * nothing is buffered.
 */
package net.posprinter.port;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.posprinter.result.PortResult;
import net.posprinter.result.ResultCode;
import net.posprinter.serial.SerialControl;
import net.posprinter.command.DataNotifier;

/**
 * A implement class，primarily serves for serial port devices。
 */
public class SerialPortConnection extends BasePrinterPort {
   //串口控制类
    private SerialControl serialControl;
    private OutputStream outputStream;
    private InputStream inputStream;

    @Override
    public PortResult openPort(String info) {
        try {
            // Fields after the second are ignored; a baud rate that is not a number throws inside
            // the try and becomes OpenPortFailed with the exception message.
            String[] infos = info.split(",");
            //传入的串口连接参数错误
            if (infos.length < 2)
                return new PortResult(ResultCode.OpenPortFailed,"info Format error!");

            // 串行控制设置串口名和波特率
            File device = new File(infos[0]);
            serialControl = new SerialControl(device, Integer.parseInt(infos[1]), 0);
            //获取串口输出流
            outputStream = serialControl.getOutputStream();

            //获取输入流
            inputStream = serialControl.getInputStream();
            // Set only after both streams are obtained, so a failure partway leaves the port
            // marked closed.
            opened = true;

        } catch (Exception e) {
            DataNotifier.error("SerialPort", "OpenPort Exception:" + e.getMessage());
            e.printStackTrace();
            return new PortResult(ResultCode.OpenPortFailed,e.getMessage());
        }
        return new PortResult(ResultCode.OpenPortSuccess, "Open Serial port success !\n");
    }

    @Override
    public void closePort() {
        // Each resource is closed and set to null on its own, so closePort can run again safely
        // after a partial open or a previous close.
        if (outputStream != null) {
            opened = false;
            try {
                outputStream.close();
            } catch (IOException e) {
                DataNotifier.error("SerialPort", "ClosePort1 Exception:" + e.getMessage());
                e.printStackTrace();
            }
            outputStream = null;

        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                DataNotifier.error("SerialPort", "ClosePort2 Exception:" + e.getMessage());
                e.printStackTrace();
            }
            inputStream = null;
        }
        if (serialControl != null) {
            serialControl.close();
            serialControl = null;
        }
    }

    @Override
    public PortResult writeRaw(byte[] data,int offset,int count) {
        if (!opened)
            return new PortResult(ResultCode.WriteDataFailed,"serial port was closed !\n");
        try {
            // An IOException clears opened so later writes fail fast; BasePrinterPort turns
            // WriteDataFailed into status 4 and a close.
            outputStream.write(data,offset,count);
        } catch (IOException e) {
            DataNotifier.error("SerialPort", "Write2 Exception:" + e.getMessage());
            opened = false;
            return new PortResult(ResultCode.WriteDataFailed,e.toString());
        }
        return new PortResult(ResultCode.WriteDataSuccess, "Send " + count + " bytes .\n", count);
    }

    @Override
    public PortResult readRaw() {
        if (!opened||serialControl==null)  {
            DataNotifier.error("SerialPort","read port was close");
            return new PortResult(ResultCode.ReadDataFailed,"Serial port was close !\n");
        }
        try {
            //获取缓存数据长度
            int len = inputStream.available();
            if (len > 0) {
                //读取数据
                byte[] buffer = new byte[len];
                int readLen = inputStream.read(buffer, 0, len);
                PortResult readResult= new PortResult(ResultCode.ReadDataSuccess, "Read " + readLen + " bytes .\n", readLen);
                readResult.setData(buffer);
                return readResult;
            }
        } catch (Exception e) {
            DataNotifier.error("SerialPort", "read Exception:" + e.getMessage());
            //读取错误
            notifyFailure(e.getMessage());
            return new PortResult(ResultCode.ReadDataFailed,e.toString());
        }
        return new PortResult(ResultCode.ReadDataFailed, "NO DATA");
    }

    @Override
    public byte[] readAvailable() {
        // Returns null when closed or without a stream, and an empty array when nothing is
        // buffered or reading fails.
        if(opened&&inputStream!=null){
            try {
                //获取缓存数据长度
                int len = inputStream.available();
                if (len > 0) {
                    //读取数据
                    byte[] buffer = new byte[len];
                    inputStream.read(buffer);
                    return buffer;
                }
            }catch(IOException e){
                notifyFailure(e.getMessage());
                DataNotifier.error("SerialPort", "readAvailable Exception:" + e.getMessage());
            }
            return new byte[0];
        }
        return null;
    }
    @Override
    public void clearInput() {
        super.clearInput();
        // Reads and discards buffered input until available() reports zero.
        while(opened&&inputStream!=null){
            try {
                //获取缓存数据长度
                int len = inputStream.available();
                if (len > 0) {
                    //读取数据
                    byte[] buffer = new byte[len];
                    inputStream.read(buffer, 0, len);
                }else{
                    break;
                }
            }catch(IOException e){
                notifyFailure(e.getMessage());
                DataNotifier.error("SerialPort", "clearInput Exception:" + e.getMessage());
            }
        }
    }
    @Override
    public boolean isConnect() {
        // Unlike the base class, this reflects the real opened flag.
        return opened;
    }

    @Override
    public int getConnectType() {
        return 4;
    }

}
