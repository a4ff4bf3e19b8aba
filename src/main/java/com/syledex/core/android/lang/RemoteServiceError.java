/*
 * Carries the class name and message of an error reported by a remote service. getMessage returns
 * this class's own field, which is null unless set through a constructor or setMessage.
 */
package com.syledex.core.android.lang;

public class RemoteServiceError extends SystemException {
    private String exceptionClass;
    private String message;
    
    public RemoteServiceError() {
	
    }
    
    public RemoteServiceError(String exceptionClass) {
	this.exceptionClass = exceptionClass;
    }
    
    public RemoteServiceError(String exceptionClass, String message) {
	this.exceptionClass = exceptionClass;
	this.message = message;
    }
    
    public String getExceptionClass() {
        return exceptionClass;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setExceptionClass(String exceptionClass) {
        this.exceptionClass = exceptionClass;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
