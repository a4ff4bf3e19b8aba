/*
 * Remote call whose connection timeout is always 30 seconds, because setConnectionTimeout discards
 * its argument and passes defaultRemoteTimeout instead.
 */
package cn.welbelor.discount.service;

import com.syledex.core.android.rpc.DefaultRemoteServiceCall;

public class CouponRemoteServiceCall extends DefaultRemoteServiceCall {
    
    private static int  defaultRemoteTimeout = 30 * 1000;
    
    @Override
    public void setConnectionTimeout(int timeout) {
        super.setConnectionTimeout(defaultRemoteTimeout);
    }
}
