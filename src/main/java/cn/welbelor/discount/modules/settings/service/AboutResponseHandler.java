/*
 * Turns one JSON object into an About entity: the superclass gets a shared parser, and
 * createNewItemInstance supplies the empty About that the parser fills. Each of the three keys is
 * copied only when present and passing isNotEmpty, so missing or empty values leave that field as
 * created.
 */
package cn.welbelor.discount.modules.settings.service;

import cn.welbelor.discount.modules.settings.About;
import cn.welbelor.discount.service.CouponBaseJsonResponseHandler;

import com.syledex.core.android.rpc.EntityJsonResponseHandler;

import org.json.JSONObject;

public class AboutResponseHandler extends CouponBaseJsonResponseHandler<About>{

	public AboutResponseHandler() {
		// pojoParser is static, so it is set when the class loads, before any constructor passes
		// it to super.
		super(pojoParser);

	}
	private static final EntityJsonResponseHandler.EntityParser<About> pojoParser = new EntityJsonResponseHandler.EntityParser<About>(){

		public void process(JSONObject jsonObject, About response) throws Exception {
			if(jsonObject.has("title") && isNotEmpty(jsonObject.getString("title"))) {
				response.setTitle(jsonObject.getString("title"));
            }
			if(jsonObject.has("qq") && isNotEmpty(jsonObject.getString("qq"))){
				response.setQq(jsonObject.getString("qq"));
			}

			// This key is matched case-sensitively as "Email", unlike the lowercase title and qq
			// keys.
			if(jsonObject.has("Email") && isNotEmpty(jsonObject.getString("Email"))){
				response.setEmail(jsonObject.getString("Email"));
            }
		}
	};

	@Override
	protected About createNewItemInstance() {
		return new About();
	}

}
