/*
 * Callback through which a connection reports a status code, the connect info it concerns and a
 * message.
 */
package net.posprinter;

/**
 * Receives the connection status: 0 connected, -1 connect failed, 3 not connected on send,
 * 4 a read or write failed and the port closed.
 */
public interface IConnectListener {
    void onStatus(int code, String connectInfo, String msg);
}
