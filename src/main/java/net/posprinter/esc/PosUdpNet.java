/*
 * Finds network printers and changes their network settings with UDP broadcasts on port 9300. Both
 * the search and the set-up run on POSConnect's single background thread, so they queue behind,
 * and hold up, other work there. Search answers are parsed into MAC, IP, mask, gateway and a DHCP
 * flag, then handed to the callback on the main thread. The set-up is sent once and no reply is
 * awaited.
 */
package net.posprinter.esc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import net.posprinter.POSConnect;
import net.posprinter.command.DataNotifier;
import net.posprinter.posprinterface.UdpCallback;

/**
 * Finds and sets up network printers over UDP port 9300 of the broadcast address, which the system
 * property "posprinter.udp.broadcast" sets (255.255.255.255 by default).
 * <p>
 * The wire format is this library's own:
 * <ul>
 * <li>search: the one byte 01; each printer answers to the sender;</li>
 * <li>answer: 02, MAC (6 bytes), IP (4), mask (4), gateway (4), DHCP (1: 01 on, 00 off);</li>
 * <li>set-up: 03 and the same 19 bytes as an answer; the printer with that MAC takes the rest.</li>
 * </ul>
 */
public class PosUdpNet {
    public static final int PORT = 9300;
    private static final int SEARCH_MILLIS = 2000;

    private static void broadcast(DatagramSocket socket, byte[] packet) throws IOException {
        // Reads the property on every send, so a change takes effect on the next search or set-up.
        InetAddress address = InetAddress.getByName(System.getProperty("posprinter.udp.broadcast", "255.255.255.255"));
        // Without SO_BROADCAST the send to a broadcast address would fail.
        socket.setBroadcast(true);
        socket.send(new DatagramPacket(packet, packet.length, address, PORT));
    }

    /**
     * Asks the printers to answer, and hands each answer that comes within two seconds to the
     * callback on the main executor.
     */
    public void searchNetDevice(UdpCallback callback) {
        POSConnect.backgroundThreadExecutor.execute(() -> {
            // The socket is closed when the try block ends, including after the timeout that ends
            // a search.
            try (DatagramSocket socket = new DatagramSocket()) {
                broadcast(socket, new byte[]{0x01});
                long end = System.currentTimeMillis() + SEARCH_MILLIS;
                while (System.currentTimeMillis() < end) {
                    // Waits only for the time left in the two seconds. Math.max keeps it at least
                    // 1 because a timeout of 0 would mean waiting forever.
                    socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                    DatagramPacket packet = new DatagramPacket(new byte[64], 64);
                    // When the time runs out, receive throws SocketTimeoutException, which leaves
                    // the loop through the catch; that is the normal end of a search.
                    socket.receive(packet);
                    byte[] d = Arrays.copyOf(packet.getData(), packet.getLength());
                    // Packets that are not exactly 20 bytes or that do not start with 02 are
                    // skipped silently.
                    if (d.length == 20 && d[0] == 0x02) {
                        // d is a new array for each packet, so each posted callback keeps its own
                        // answer even while later packets arrive.
                        POSConnect.mainThreadExecutor.execute(() -> callback.receive(Arrays.copyOfRange(d, 1, 7),
                                Arrays.copyOfRange(d, 7, 11), Arrays.copyOfRange(d, 11, 15),
                                Arrays.copyOfRange(d, 15, 19), d[19] == 0x01));
                    }
                }
            } catch (SocketTimeoutException e) {
                DataNotifier.debug("PosUdpNet", "search ended");
            } catch (IOException e) {
                DataNotifier.error("PosUdpNet", "search failed: " + e.getMessage());
            }
        });
    }

    /**
     * Sets the IP, mask, gateway and DHCP of the printer with the given MAC.
     */
    public void udpNetConfig(byte[] mac, byte[] ip, byte[] mask, byte[] gateway, boolean dhcpOn) {
        // The packet is built on the caller's thread, and the field lengths are not checked, so a
        // MAC other than 6 bytes or addresses other than 4 would shift the fields.
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(0x03);
        packet.writeBytes(mac);
        packet.writeBytes(ip);
        packet.writeBytes(mask);
        packet.writeBytes(gateway);
        packet.write(dhcpOn ? 0x01 : 0x00);
        POSConnect.backgroundThreadExecutor.execute(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                // Errors are only logged; the caller is not told whether any printer took the
                // set-up.
                broadcast(socket, packet.toByteArray());
            } catch (IOException e) {
                DataNotifier.error("PosUdpNet", "set-up failed: " + e.getMessage());
            }
        });
    }
}
