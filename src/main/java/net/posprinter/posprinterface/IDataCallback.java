/*
 * Callback that receives raw bytes read from a printer.
 */
package net.posprinter.posprinterface;

public interface IDataCallback {
    void receive(byte[] data);
}
