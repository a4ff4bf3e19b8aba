/*
 * Fills a Circle from one JSON object through a single shared parser handed to the base handler,
 * while createNewItemInstance supplies the empty Circle for it to fill. A field is copied only
 * when its key exists and its string form is non-empty, so absent or blank values leave the
 * Circle's defaults.
 */
package cn.welbelor.discount.modules.brand.service;

import cn.welbelor.discount.R;
import cn.welbelor.discount.modules.brand.Circle;
import cn.welbelor.discount.service.CouponBaseJsonResponseHandler;
import cn.welbelor.discount.view.CouponImage;

import com.syledex.core.android.rpc.EntityJsonResponseHandler;

import org.json.JSONObject;

public class CircleResponseHandler extends
		CouponBaseJsonResponseHandler<Circle> {
	/**
	 * The parser keeps no state of its own, so one static instance is shared by every handler.
	 */
	private static final EntityJsonResponseHandler.EntityParser<Circle> pojoParser = new EntityJsonResponseHandler.EntityParser<Circle>() {

		@Override
		public void process(JSONObject jsonObj, Circle pojo) throws Exception {
			
			// Presence is tested through getString, but numeric fields are read with getInt, so a
			// non-numeric value throws out of process.
			if (jsonObj.has("ba_id")&&isNotEmpty(jsonObj.getString("ba_id"))) {
				pojo.setBaId(jsonObj.getInt("ba_id"));
			}
			
			if (jsonObj.has("area_name")&&isNotEmpty(jsonObj.getString("area_name"))) {
				pojo.setName(jsonObj.getString("area_name"));
			}
			
			if (jsonObj.has("type")&&isNotEmpty(jsonObj.getString("type"))) {
				pojo.setType(jsonObj.getInt("type"));
			}
			if (jsonObj.has("city_id")&&isNotEmpty(jsonObj.getString("city_id"))) {
				pojo.setCityId(jsonObj.getInt("city_id"));
			}
			if (jsonObj.has("rank")&&isNotEmpty(jsonObj.getString("rank"))) {
				pojo.setRank(jsonObj.getInt("rank"));
			}

			if (jsonObj.has("imgs")&&isNotEmpty(jsonObj.getString("imgs"))) {
				// The pipe is escaped because split takes a regex; "a.jpg|b.jpg" yields two
				// CouponImage entries, each with the gallery drawable as its local id.
				String[] picStrings = jsonObj.getString("imgs").split("\\|");
				for (int i = 0; i < picStrings.length; i++) {
					CouponImage couponImage = new CouponImage();
					couponImage.setUrl(picStrings[i]);
					couponImage.setLocalId(R.drawable.ic_gallery);
					pojo.addImage(couponImage);
				}
			}
			
			if (jsonObj.has("content")&&isNotEmpty(jsonObj.getString("content"))) {
				pojo.setContent(jsonObj.getString("content"));
			}
			
			if (jsonObj.has("small_logo")&&isNotEmpty(jsonObj.getString("small_logo"))) {
				pojo.setSmallLogo(jsonObj.getString("small_logo"));
			}
			
			if (jsonObj.has("is_notice")&&isNotEmpty(jsonObj.getString("is_notice"))) {
				// Only the value 1 marks the circle as followed; any other integer sets follow to
				// false.
				pojo.setFollow(jsonObj.getInt("is_notice")==1);
			}
		}
	};

	public CircleResponseHandler() {
		super(pojoParser);
	}
	@Override
	protected Circle createNewItemInstance() {
		return new Circle();
	}

}
