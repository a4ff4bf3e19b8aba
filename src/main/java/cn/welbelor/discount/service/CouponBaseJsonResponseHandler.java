/*
 * Maps error code strings returned by the server onto the response's success flag. Three codes
 * report a state rather than an error (notice on or off for a business area, discount already
 * collected), and these mark the response successful. The other listed codes mark it failed. Any
 * unlisted code goes to EntityJsonResponseHandler's own processException.
 */
package cn.welbelor.discount.service;

import com.syledex.core.android.lang.entity.Entity;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.rpc.EntityJsonResponseHandler;

public abstract class CouponBaseJsonResponseHandler<E extends Entity> extends EntityJsonResponseHandler<E> {
	
    /**
     * Each code is compared with equals against the string passed to processException, so it must
     * match the server's text exactly, including case.
     */
    private static String DATA_INSERT_EXCEPTION = "data_insert_exception";
    
    private static String DATA_UPDATE_EXCEPTION = "data_update_exception";
    
    private static String NODATA_EXCEPTION = "nodata_exception";
    
    private static String PARAM_EXCEPTION = "param_exception";
    
    private static String BA_IS_NO_EXIST_EXCEPTION = "ba_is_no_exist_exception";
    
    private static String MY_BUSINESS_AREA_IS_NOTICE = "my_business_area_is_notice";
    
    private static String MY_BUSINESS_AREA_IS_NO_NOTICE = "my_business_area_is_no_notice";
    
    private static String DISCOUNT_IS_COLLECT = "discount_is_collect";
    
    private static String NO_PUSH_DATA = "no_push_data";
    
    private static String REG_EXPECTION = "reg_exception";
    
    private static String UPGRADE_EXCEPTION = "upgrade_exception";
    
    private static String SWITCH_ACCOUNT_EXCEPTIN = "switch_account_exception";
    
    private static String PARAM_UID_IS_NULL = "param_uid_is_null";
    
    private static String CHANGE_CITY_EXCEPTION = "change_city_exception";
    
    private static String USER_INVALID_EXCEPTION = "user_invalid_exception";

    public CouponBaseJsonResponseHandler(EntityParser<E> pojoParser) {
        super(pojoParser);
    }

    @Override
    protected void processException(String e) {

        // e must be non-null, since equals is called on it; every code is logged before it is
        // classified.
        LogUtils.e("Coupon", "response error : "+e);
        
        if (e.equals(DATA_INSERT_EXCEPTION)) {
            setSuccess(false);
        }else if (e.equals(DATA_UPDATE_EXCEPTION)) {
            setSuccess(false);
        }else if (e.equals(NODATA_EXCEPTION)) {
        	setSuccess(false);
        }else if (e.equals(PARAM_EXCEPTION)) {
            setSuccess(false);
        }else if (e.equals(UPGRADE_EXCEPTION)) {
            setSuccess(false);
        }else if (e.equals(SWITCH_ACCOUNT_EXCEPTIN)) {
            setSuccess(false);
        }else if (e.equals(PARAM_UID_IS_NULL)) {
            setSuccess(false);
        }else if(e.equals(BA_IS_NO_EXIST_EXCEPTION)) {
        	setSuccess(false);
        }else if(e.equals(MY_BUSINESS_AREA_IS_NOTICE)) {
        	setSuccess(true);
        }else if(e.equals(MY_BUSINESS_AREA_IS_NO_NOTICE)) {
        	setSuccess(true);
        }else if (e.equals(DISCOUNT_IS_COLLECT)) {
        	setSuccess(true);
		}else if(e.equals(NO_PUSH_DATA)) {
			setSuccess(false);
		}else if(e.equals(REG_EXPECTION)) {
			setSuccess(false);
		}else if(e.equals(CHANGE_CITY_EXCEPTION)) {
			setSuccess(false);
		}else if(e.equals(USER_INVALID_EXCEPTION)){
			setSuccess(false);
		}else{
            super.processException(e);
        }
    }
}
