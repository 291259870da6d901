/*
 * Converts between text, bytes and hex for the command builders: hex for logs, charset encoding
 * for text in commands, and the CRC-16 trailer for ZPL Z64 data.
 */
package net.posprinter.command;

import java.io.UnsupportedEncodingException;

/**
 * Turns text and bytes into the forms that the printer commands carry.
 */
public class ByteCodec {

    /**
     * Uppercase hex, two digits a byte, no separators.
     */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xFF keeps negative bytes positive, so -1 prints as FF rather than a
            // sign-extended value.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] encodeString(String data, String charset) {
        try {
            return data.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            // Turns an unknown charset name into an unchecked exception at the call.
            throw new RuntimeException(e);
        }
    }

    /**
     * The ZPL Z64 trailer: ":" and the CRC-16 (polynomial 0x1021, start 0) of the Base64 text as
     * four hex digits.
     */
    public static byte[] checksum(byte[] base64) {
        int crc = 0;
        for (byte b : base64) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                // Shifts one bit at a time, XORing in the polynomial whenever a 1 leaves bit 15.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // The int grows past 16 bits during the loop, so it is masked here. Empty input gives
        // ":0000".
        return String.format(":%04X", crc & 0xFFFF).getBytes();
    }
}
