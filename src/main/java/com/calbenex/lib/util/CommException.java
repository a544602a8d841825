/*
 * An exception that carries an integer error code. The code is -1 when the constructor is given no
 * code.
 */
package com.calbenex.lib.util;

public class CommException extends Exception {
    private int errorCode;

    public CommException(String err) {
        super(err);
        errorCode = -1;
    }

    public CommException(String err, int ec) {
        super(err);
        errorCode = -1;
        errorCode = ec;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
