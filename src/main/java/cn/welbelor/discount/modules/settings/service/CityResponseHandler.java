/*
 * Maps one city object from the city list reply onto a City: name, pname, latitude and longitude
 * are each copied only when the key exists and its string passes isNotEmpty. The static parser is
 * shared by every instance, and createNewItemInstance gives the superclass the empty City to fill.
 */
package cn.welbelor.discount.modules.settings.service;

import cn.welbelor.discount.modules.settings.City;
import cn.welbelor.discount.service.CouponBaseJsonResponseHandler;

import com.syledex.core.android.rpc.EntityJsonResponseHandler;

import org.json.JSONObject;

public class CityResponseHandler extends CouponBaseJsonResponseHandler<City>{

	public CityResponseHandler() {
		// parser is static, so it is already set when the constructor hands it to super.
		super(parser);
	}
	private static final EntityJsonResponseHandler.EntityParser<City> parser = new EntityJsonResponseHandler.EntityParser<City>(){

		public void process(JSONObject jsonObject, City response) throws Exception {
			if(jsonObject.has("name") && isNotEmpty(jsonObject.getString("name"))) {
				response.setName(jsonObject.getString("name"));
            }
			
			// pname is stored through setpName; CityListAdapter's filter matches typed text
			// against it as well as against the name.
			if(jsonObject.has("pname") && isNotEmpty(jsonObject.getString("pname"))) {
				response.setpName(jsonObject.getString("pname"));
            }
			if(jsonObject.has("latitude") && isNotEmpty(jsonObject.getString("latitude"))) {
				response.setLatitude(jsonObject.getString("latitude"));
            }
			if(jsonObject.has("longitude") && isNotEmpty(jsonObject.getString("longitude"))) {
				response.setLongitude(jsonObject.getString("longitude"));
            }
		}
	};

	@Override
	protected City createNewItemInstance() {
		return new City();
	}
}
