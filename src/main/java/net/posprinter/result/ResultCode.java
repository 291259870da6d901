/*
 * Names the outcomes of opening a port and of writing and reading data, including the case where
 * opening has to wait for a permission request.
 */
package net.posprinter.result;

public enum ResultCode {
    OpenPortSuccess,
    OpenPortFailed,
    OpenPortRequestPermission,
    WriteDataSuccess,
    WriteDataFailed,
    ReadDataSuccess,
    ReadDataFailed
}
