/*
 * Converts one JSON config entry into a SystemConfig. The static parser is shared by every
 * instance, and createNewItemInstance supplies the empty object it fills. A field is copied only
 * when its key exists and the value passes isNotEmpty.
 */
package cn.welbelor.discount.modules.settings.service;

import cn.welbelor.discount.modules.settings.SystemConfig;
import cn.welbelor.discount.service.CouponBaseJsonResponseHandler;

import com.syledex.core.android.rpc.EntityJsonResponseHandler;

import org.json.JSONObject;

public class SystemConfigResponseHandler extends CouponBaseJsonResponseHandler<SystemConfig>{

	public SystemConfigResponseHandler() {
		super(parser);
	}
	private static final EntityJsonResponseHandler.EntityParser<SystemConfig> parser = new EntityJsonResponseHandler.EntityParser<SystemConfig>(){

		public void process(JSONObject jsonObject, SystemConfig response) throws Exception {
			// The JSON key field is stored through setType, so the entry's key is read back later
			// as its type.
			if(jsonObject.has("key") && isNotEmpty(jsonObject.getString("key"))) {
				response.setType(jsonObject.getString("key"));
            }
			
			if(jsonObject.has("value") && isNotEmpty(jsonObject.getString("value"))) {
				response.setValue(jsonObject.getString("value"));
            }
			
		}
	};

	@Override
	protected SystemConfig createNewItemInstance() {
		return new SystemConfig();
	}
}
