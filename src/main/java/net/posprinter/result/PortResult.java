/*
 * Carries the outcome of one port operation: a ResultCode, a message and a byte count that are
 * fixed at construction, plus data that is attached afterwards for reads.
 */
package net.posprinter.result;

/**
 * The result of a port operation: its code, a message, the byte count and, for reads, the data.
 */
public class PortResult {
    private final ResultCode code;
    private final String message;
    private final int length;
    /**
     * Not final: setData fills it in after construction, and it stays null otherwise.
     */
    private byte[] data;

    public PortResult(ResultCode code, String message) {
        // Results with no byte count record a length of 0.
        this(code, message, 0);
    }

    public PortResult(ResultCode code, String message, int length) {
        this.code = code;
        this.message = message;
        this.length = length;
    }

    public ResultCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
