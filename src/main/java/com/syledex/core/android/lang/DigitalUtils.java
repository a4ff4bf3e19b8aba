/*
 * Hex MD5 helper in which any failure, including a null value, comes out as a SystemException.
 */
package com.syledex.core.android.lang;

import java.security.MessageDigest;

public class DigitalUtils {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits.
     */
    public static String md5(String value) {
	try {
	    byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
	    StringBuilder hex = new StringBuilder();
	    for (byte b : digest) {
		// & 0xff turns a negative byte into the range 0 to 255, so -1 prints as ff rather than
		// ffffffff.
		hex.append(String.format("%02x", b & 0xff));
	    }
	    return hex.toString();
	} catch (Exception e) {
	    throw new SystemException(e);
	}
    }
}
