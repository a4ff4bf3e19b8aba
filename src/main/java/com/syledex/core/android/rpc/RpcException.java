/*
 * Signals an error reported by the remote service. JsonResponseHandler throws it from
 * processException with the server's message.
 */
package com.syledex.core.android.rpc;

import com.syledex.core.android.lang.SystemException;

public class RpcException extends SystemException {
    public RpcException() {
        super();
    }

    public RpcException(String message) {
        super(message);
    }

    public RpcException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public RpcException(Throwable throwable) {
        super(throwable);
    }
}
