/*
 * Collects receipt table rows and sends each one as space-padded fixed columns followed by a line
 * feed. Column widths count bytes in the given charset, not characters.
 */
package net.posprinter.model;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.IDeviceConnection;

/**
 * A receipt table: column widths in single-byte characters, and rows of cells.
 */
public class PTable {
    private final int[] widths;
    private final List<String[]> rows = new ArrayList<>();

    public PTable(int... widths) {
        // The widths array is kept as passed, not copied.
        this.widths = widths;
    }

    public PTable addRow(String... cells) {
        // Returns this so that rows can be chained.
        rows.add(cells);
        return this;
    }

    /**
     * Sends each row, every cell padded with spaces to its column, then LF.
     */
    public void print(IDeviceConnection connection, String charset) throws UnsupportedEncodingException {
        for (String[] row : rows) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            // A row may not have more cells than there are widths; the extra cell's widths[i]
            // would throw.
            for (int i = 0; i < row.length; i++) {
                byte[] cell = row[i].getBytes(charset);
                line.writeBytes(cell);
                // Padding counts encoded bytes, so a Han character taking two bytes fills two
                // columns. A cell longer than its width is not cut and pushes the later columns
                // right; "ab" in a width of 6 gets 4 spaces.
                for (int n = cell.length; n < widths[i]; n++) {
                    line.write(' ');
                }
            }
            line.write('\n');
            // Sends each row on its own, so rows sent before a failure stay sent.
            connection.sendData(line.toByteArray());
        }
    }
}
