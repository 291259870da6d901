/*
 * Holds the facts a printer reports about itself. The connect type is fixed when the object is
 * built, and the text fields stay null until they are filled in.
 */
package net.posprinter.info;

/**
 * The facts a printer reports about itself.
 */
public class PrinterInfo {
    public final int connectType;
    public String extraInfo;
    public String firmwareVersion;
    public String manufacturer;
    public String serialNumber;
    public String id;
    public String modelName;

    public PrinterInfo(int connectType) {
        this.connectType = connectType;
    }
}
