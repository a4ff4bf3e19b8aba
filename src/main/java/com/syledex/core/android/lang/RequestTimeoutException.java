/*
 * Marks a request that timed out. Each constructor forwards to the matching SystemException
 * constructor.
 */
package com.syledex.core.android.lang;

public class RequestTimeoutException extends SystemException {

    public RequestTimeoutException() {
	super();
    }
    
    public RequestTimeoutException(String msg) {
	super(msg);
    }
    
    public RequestTimeoutException(String msg, Throwable t) {
	super(msg, t);
    }
    
    public RequestTimeoutException(Throwable t) {
    	super(t);
    }
}
