/*
 * Fills a Subbranch from one JSON object through a shared parser given to the base handler,
 * copying each field only when its key exists and its string form is non-empty.
 * createNewItemInstance supplies the fresh Subbranch for each item.
 */
package cn.welbelor.discount.modules.brand.service;

import cn.welbelor.discount.modules.brand.Subbranch;
import cn.welbelor.discount.service.CouponBaseJsonResponseHandler;

import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.rpc.EntityJsonResponseHandler;

import org.json.JSONObject;

public class SubbranchResponseHandler extends
    CouponBaseJsonResponseHandler<Subbranch> {
    private static final EntityJsonResponseHandler.EntityParser<Subbranch> pojoParser = new EntityJsonResponseHandler.EntityParser<Subbranch>() {

	@Override
	public void process(JSONObject jsonObj, Subbranch pojo) throws Exception {
	    	// Logs once per parsed object, so a long list produces one debug line per branch.
	    	LogUtils.d("coupon", "subbranch response handler");
		if (jsonObj.has("id")&&isNotEmpty(jsonObj.getString("id"))) {
		    pojo.setId(jsonObj.getInt("id"));
		}
		if (jsonObj.has("brand_id")&&isNotEmpty(jsonObj.getString("brand_id"))) {
		    pojo.setBrandID(jsonObj.getInt("brand_id"));
		}
		if (jsonObj.has("area_id")&&isNotEmpty(jsonObj.getString("area_id"))) {
		    // The JSON "area_id" is stored as the branch's circle id.
		    pojo.setCircleID(jsonObj.getInt("area_id"));
		}
		if (jsonObj.has("shop_name")&&isNotEmpty(jsonObj.getString("shop_name"))) {
		    pojo.setName(jsonObj.getString("shop_name"));
		}
		if (jsonObj.has("address")&&isNotEmpty(jsonObj.getString("address"))) {
		    pojo.setAddress(jsonObj.getString("address"));
		}
		if (jsonObj.has("tel")&&isNotEmpty(jsonObj.getString("tel"))) {
		    // The telephone number stays a string, so leading zeros and separators survive.
		    pojo.setTelphoneNumber(jsonObj.getString("tel"));
		}
		if (jsonObj.has("content")&&isNotEmpty(jsonObj.getString("content"))) {
		    pojo.setContent(jsonObj.getString("content"));
		}
	}
    };

    public SubbranchResponseHandler() {
	super(pojoParser);
    }
    @Override
    protected Subbranch createNewItemInstance() {
	return new Subbranch();
    }

}
