/*
 * Integer codes naming exception kinds; all are negative except the no-internet code, 1.
 */
package com.alsavan.library.data;

public class ExceptionCodes {
    public static final int JSON_CODE = -10,
            IOE_CODE = -11,
            UNSUPPORTED_CODE = -12,
            NULLPOINTER_CODE = -13,
            XMPP_CODE = -14,
            NO_INTERNET_CODE = 1;
}
