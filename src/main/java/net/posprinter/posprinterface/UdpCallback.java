/*
 * Callback that receives one search answer from a network printer.
 */
package net.posprinter.posprinterface;

/**
 * Receives each network printer that answered a search.
 */
public interface UdpCallback {
    void receive(byte[] mac, byte[] ip, byte[] mask, byte[] gateway, boolean dhcpOn);
}
