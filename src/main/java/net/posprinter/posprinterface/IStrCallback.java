/*
 * Callback that receives a string.
 */
package net.posprinter.posprinterface;

public interface IStrCallback {
    void receive(String s);
}
