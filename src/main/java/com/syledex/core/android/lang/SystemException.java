/*
 * Its four constructors mirror RuntimeException's, so helpers such as md5 and the HTTP transport
 * can wrap checked exceptions without declaring them.
 */
package com.syledex.core.android.lang;

/**
 * Unchecked base exception of the library.
 */
public class SystemException extends RuntimeException {

    public SystemException() {
	super();
    }

    public SystemException(String msg) {
	super(msg);
    }

    public SystemException(String msg, Throwable t) {
	super(msg, t);
    }

    public SystemException(Throwable t) {
	super(t);
    }
}
