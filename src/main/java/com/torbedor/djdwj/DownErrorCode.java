/*
 * Error codes sent to JS as "code". When there is no exception message, str is sent as "reason".
 */
package com.torbedor.djdwj;

public enum DownErrorCode{
    Error_DownLoad(0, "Error_DownLoad"),
    Error_CheckZipMd5(1, "Error_CheckZipMd5"),
    Error_UnZip(2, "Error_UnZip");
    public int value;
    public String str;
    DownErrorCode(int v, String s) {
        this.value = v;
        this.str = s;
    }
}
