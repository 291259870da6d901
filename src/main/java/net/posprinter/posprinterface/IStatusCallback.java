/*
 * Callback that receives an int status code.
 */
package net.posprinter.posprinterface;

public interface IStatusCallback {
    void receive(int status);
}
