/*
 * Callback that receives the facts a printer reported.
 */
package net.posprinter.posprinterface;

import net.posprinter.info.PrinterInfo;

public interface IInfoCallback {
    /**
     * @param info the printer's facts, null when a query got no reply
     */
    void receive(PrinterInfo info);
}
