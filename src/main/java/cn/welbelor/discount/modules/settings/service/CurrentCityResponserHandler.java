/*
 * Parses the current-city reply, whose keys differ from the city list: city_name and p_city_name
 * fill the same name and pName fields that CityResponseHandler uses, and status fills the status
 * field. No coordinates are read. Each key is copied only when present and passing isNotEmpty.
 */
package cn.welbelor.discount.modules.settings.service;

import cn.welbelor.discount.modules.settings.City;
import cn.welbelor.discount.service.CouponBaseJsonResponseHandler;

import com.syledex.core.android.rpc.EntityJsonResponseHandler;

import org.json.JSONObject;

public class CurrentCityResponserHandler extends CouponBaseJsonResponseHandler<City>{

	
	public CurrentCityResponserHandler() {
		// pojoParser is static, so it is initialised at class load, before this constructor reads
		// it.
		super(pojoParser);
	}

	private static final EntityJsonResponseHandler.EntityParser<City> pojoParser = new EntityJsonResponseHandler.EntityParser<City>(){

		@Override
		public void process(JSONObject jsonObject, City response) throws Exception {
			if(jsonObject.has("city_name") && isNotEmpty(jsonObject.getString("city_name"))) {
				response.setName(jsonObject.getString("city_name"));
            }
			
			if(jsonObject.has("p_city_name") && isNotEmpty(jsonObject.getString("p_city_name"))) {
				response.setpName(jsonObject.getString("p_city_name"));
            }
			if(jsonObject.has("status") && isNotEmpty(jsonObject.getString("status"))) {
				response.setStatus(jsonObject.getString("status"));
            }
		}
	};

	@Override
	protected City createNewItemInstance() {
		return new City();
	}
}
