/*
 * Declares the port operations that the printers build on. Connect and close come in asynchronous
 * and blocking forms, and sends take one buffer or a list. Reads can be timed, untimed or a
 * continuous loop, and a send-result callback can be set. In transaction mode, sends are held
 * until transactionPrint sends them or clearTransaction drops them.
 */
package net.posprinter;

import java.util.List;

import net.posprinter.posprinterface.IDataCallback;
import net.posprinter.posprinterface.IStatusCallback;

/**
 * A connection to a printer, through which the printers send their commands and read replies.
 */
public interface IDeviceConnection {
    void connect(String info, IConnectListener listener);

    boolean connectSync(String info, IConnectListener listener);

    void close();

    void closeSync();

    void sendData(byte[] data);

    void sendData(List<byte[]> list);

    /**
     * Unlike the sendData overloads, this waits and returns an int.
     */
    int sendSync(byte[] data);

    void readData(int overTime, IDataCallback callback);

    void readData(IDataCallback callback);

    byte[] readSync(int overTime);

    void startReadLoop(IDataCallback callback);

    void stopReadLoop();

    void setSendCallback(IStatusCallback callback);

    void setConnectInfo(String info);

    String getConnectInfo();

    void setTransaction(boolean isTrans);

    void clearTransaction();

    boolean transactionPrint();

    boolean isConnect();

    int getConnectType();
}
