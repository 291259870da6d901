/*
 * Wraps an IDeviceConnection so printer subclasses can encode text in a chosen charset and push
 * bytes to the device, each send returning the printer for chaining. Sends are skipped when the
 * connection is null. awaitSendCompletionAndDisconnect runs on POSConnect's background executor,
 * calling the subclass hook sendPollCommand and reading the port until a reply arrives, then
 * closes the connection.
 */
package net.posprinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import net.posprinter.port.BasePrinterPort;
import net.posprinter.command.ByteCodec;
import net.posprinter.command.DataNotifier;

public class BasePrinter {
    protected IDeviceConnection connection;
    /**
     * Used by encodeText; subclasses may replace it in their constructor, and setCharSet changes
     * it for all later text.
     */
    protected String charSet = "GBK";

    public BasePrinter(IDeviceConnection connection) {
        this.connection = connection;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    public BasePrinter sendData(byte[] data) {
        if (connection == null) {
            return this;
        }
        connection.sendData(data);

        return this;
    }

    public BasePrinter sendData(List<byte[]> datas) {
        if (connection == null) {
            return this;
        }
        // Each array is logged as hex, then the whole list goes to the connection in one call.
        for (byte[] datum : datas) {
            DataNotifier.logMessage(ByteCodec.toHex(datum));
        }
        connection.sendData(datas);
        return this;
    }

    protected byte[] encodeText(String data) {
        return ByteCodec.encodeString(data, charSet);
    }

    protected void writeBytes(ByteArrayOutputStream buffer, byte[] data) {
        try {
            buffer.write(data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void awaitSendCompletionAndDisconnect() {
        // Polls the printer at growing intervals until it answers, then closes the connection
        POSConnect.backgroundThreadExecutor.execute(() -> {
            // Only a BasePrinterPort can clear and read input, so other connection types end the
            // task at once; clearing first keeps a stale reply from counting as an answer.
            if (connection == null || !(connection instanceof BasePrinterPort)) {
                return;
            }
            ((BasePrinterPort) connection).clearInput();
            int nPause = 0;
            int maxWaitTime = 0;
            while (true) {
                // nPause counts one-second waits and resets at each poll while maxWaitTime steps
                // 0, 2, 7, 15, then stays 60, so polls go out at about 0, 2, 9 and 24 seconds,
                // then every 60.
                if (nPause == maxWaitTime) {
                    nPause = 0;
                    sendPollCommand();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    if (maxWaitTime == 0) {
                        maxWaitTime = 2;
                    } else {
                        if (maxWaitTime == 2) {
                            maxWaitTime = 7;
                        } else if (maxWaitTime == 7) {
                            maxWaitTime = 15;
                        } else {
                            maxWaitTime = 60;
                        }
                    }
                }
                byte[] buffer = ((BasePrinterPort) connection).readAvailable();
                // A null read ends the loop and logs failure without closing; an empty array means
                // no reply yet.
                if (buffer == null) {
                    break;
                }
                if (buffer.length > 0) {
                    DataNotifier.logMessage("awaitSendCompletionAndDisconnectSync end");
                    connection.closeSync();
                    return;
                }
                DataNotifier.logMessage("awaitSendCompletionAndDisconnectSync wait:" + nPause);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                nPause++;
            }
            DataNotifier.logMessage("awaitSendCompletionAndDisconnectSync fail");
        });

    }

    /**
     * Does nothing here; subclasses override it with the bytes that make their printer answer.
     */
    protected void sendPollCommand() {

    }
}
