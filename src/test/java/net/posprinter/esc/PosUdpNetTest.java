package net.posprinter.esc;

import static net.posprinter.StubPrinter.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.atomic.AtomicReference;

import net.posprinter.POSConnect;
import net.posprinter.POSPrinter;
import net.posprinter.StubPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PosUdpNetTest {

    @Test
    public void searchFindsThePrinterAndConfigSetsIt() throws Exception {
        POSConnect.appCtx = null;
        // With appCtx cleared, as if init never ran, the search throws NullPointerException.
        assertThrows(NullPointerException.class, () -> POSPrinter.searchNetDevice((m, i, k, g, d) -> { }));
        // Must be set before the search so that the broadcast goes to the local stub.
        System.setProperty("posprinter.udp.broadcast", "127.0.0.1");
        StubPrinter printer = new StubPrinter("python3", "stubs/net_printer.py");
        try {
            POSConnect.init(RuntimeEnvironment.getApplication());
            AtomicReference<String> found = new AtomicReference<>();
            UdpSearch search = new UdpSearch(found);
            POSPrinter.searchNetDevice(search);
            assertEquals("192.168.1.100/255.255.255.0/192.168.1.1 dhcp", await(found));
            assertArrayEquals(new byte[]{0x00, 0x11, 0x22, 0x33, 0x44, 0x55}, search.mac);

            POSPrinter.udpNetConfig(search.mac, new byte[]{10, 0, 0, 7}, new byte[]{(byte) 255, 0, 0, 0},
                    new byte[]{10, 0, 0, 1}, false);
            found.set(null);
            POSPrinter.searchNetDevice(search);
            assertEquals("10.0.0.7/255.0.0.0/10.0.0.1 static", await(found));
        } finally {
            printer.stop();
        }
    }

    private static class UdpSearch implements net.posprinter.posprinterface.UdpCallback {
        private final AtomicReference<String> found;
        private byte[] mac;

        UdpSearch(AtomicReference<String> found) {
            this.found = found;
        }

        @Override
        public void receive(byte[] mac, byte[] ip, byte[] mask, byte[] gateway, boolean dhcpOn) {
            this.mac = mac;
            found.set(dotted(ip) + "/" + dotted(mask) + "/" + dotted(gateway) + (dhcpOn ? " dhcp" : " static"));
        }

        private static String dotted(byte[] address) {
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                // & 0xFF reads each byte as unsigned, so (byte) 255 prints as 255 rather than -1.
                sb.append(sb.length() > 0 ? "." : "").append(b & 0xFF);
            }
            return sb.toString();
        }
    }
}
