/*
 * Fills a Coupon from one JSON object through a single static parser handed to the base handler,
 * with createNewItemInstance supplying the blank Coupon. A field is copied only when its key
 * exists and isNotEmpty accepts its string form, so absent or empty values leave the Coupon's
 * defaults. Numeric and time fields are read with getInt or getLong, so a non-numeric string
 * throws out of process. Image URLs come from one pipe-separated string, and partner shops come
 * from a nested array.
 */
package cn.welbelor.discount.modules.coupon.service;

import cn.welbelor.discount.R;
import cn.welbelor.discount.modules.coupon.Coupon;
import cn.welbelor.discount.modules.coupon.CouponPartner;
import cn.welbelor.discount.service.CouponBaseJsonResponseHandler;
import cn.welbelor.discount.view.CouponImage;

import com.syledex.core.android.rpc.EntityJsonResponseHandler;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponResponseHandler extends CouponBaseJsonResponseHandler<Coupon> {
	/**
	 * Static and stateless, so one parser serves every handler instance.
	 */
	private static EntityJsonResponseHandler.EntityParser<Coupon> parser = new EntityJsonResponseHandler.EntityParser<Coupon>() {
		@Override
		public void process(JSONObject jsonObject, Coupon coupon) throws Exception {
			// The emptiness check reads the value as a string; getInt then parses it, so "12"
			// becomes 12 but "abc" throws JSONException.
			if (jsonObject.has("id") && isNotEmpty(jsonObject.getString("id"))) {
				coupon.setId(jsonObject.getInt("id"));
			}
			if (jsonObject.has("small_logo") && isNotEmpty(jsonObject.getString("small_logo"))) {
				coupon.setMerchantImgUrl(jsonObject.getString("small_logo"));
			}
			if (jsonObject.has("brand_id") && isNotEmpty(jsonObject.getString("brand_id"))) {
				coupon.setBrandID(jsonObject.getInt("brand_id"));
			}
			if (jsonObject.has("brand_name") && isNotEmpty(jsonObject.getString("brand_name"))) {
				coupon.setBrandName(jsonObject.getString("brand_name"));
			}
			if (jsonObject.has("title") && isNotEmpty(jsonObject.getString("title"))) {
				coupon.setTitle(jsonObject.getString("title"));
			}
			if (jsonObject.has("content") && isNotEmpty(jsonObject.getString("content"))) {
				coupon.setDetail(jsonObject.getString("content"));
			}
			if (jsonObject.has("discounting") && isNotEmpty(jsonObject.getString("discounting"))) {
				coupon.setDiscount(jsonObject.getString("discounting"));
			}
			if (jsonObject.has("rate") && isNotEmpty(jsonObject.getString("rate"))) {
				coupon.setRate(jsonObject.getInt("rate"));
			}
			if (jsonObject.has("shop_name") && isNotEmpty(jsonObject.getString("shop_name"))) {
				coupon.setShopName(jsonObject.getString("shop_name"));
			}
			if (jsonObject.has("tel") && isNotEmpty(jsonObject.getString("tel"))) {
				coupon.setTelNumber(jsonObject.getString("tel"));
			}
			if (jsonObject.has("address") && isNotEmpty(jsonObject.getString("address"))) {
				coupon.setAddress(jsonObject.getString("address"));
			}
			if (jsonObject.has("longitude") && isNotEmpty(jsonObject.getString("longitude"))) {
				coupon.setLongitude(jsonObject.getString("longitude"));
			}
			if (jsonObject.has("latitude") && isNotEmpty(jsonObject.getString("latitude"))) {
				coupon.setLatitude(jsonObject.getString("latitude"));
			}
			if (jsonObject.has("start_promotion_time")
					&& isNotEmpty(jsonObject.getString("start_promotion_time"))) {
				// Server times are in seconds; getLong returns a long, so the product stays in
				// long, e.g. 1400000000 becomes 1400000000000 milliseconds.
				coupon.setStartDate(new Date(jsonObject.getLong("start_promotion_time") * 1000));
			}
			if (jsonObject.has("end_promotion_time")
					&& isNotEmpty(jsonObject.getString("end_promotion_time"))) {
				coupon.setEndDate(new Date(jsonObject.getLong("end_promotion_time") * 1000));
			}
			if (jsonObject.has("is_collect") && isNotEmpty(jsonObject.getString("is_collect"))) {
				// Only the value 1 marks a favorite; 0 or any other number sets false.
				coupon.setFavorite(jsonObject.getInt("is_collect") == 1);
			}
			if (jsonObject.has("imgs") && isNotEmpty(jsonObject.getString("imgs"))) {
				// split takes a regex, so the pipe is escaped; "a.jpg|b.jpg" yields two images,
				// each appended through addCouponImage with the launcher drawable as its local id.
				String[] imgs = jsonObject.getString("imgs").split("\\|");
				for (int i = 0; i < imgs.length; i++) {
					CouponImage couponImage = new CouponImage();
					couponImage.setUrl(imgs[i]);
					couponImage.setLocalId(R.drawable.ic_launcher);
					coupon.addCouponImage(couponImage);
				}
			}
			if (jsonObject.has("status") && isNotEmpty(jsonObject.getString("status"))) {
				coupon.setStatus(jsonObject.getInt("status"));
			}
			if (jsonObject.has("create_time") && isNotEmpty(jsonObject.getString("create_time"))) {
				coupon.setCreateTime(new Date(jsonObject.getLong("create_time") * 1000));
			}
			if (jsonObject.has("discount_shop")
					&& isNotEmpty(jsonObject.getString("discount_shop"))) {
				coupon.setDiscountShop(jsonObject.getString("discount_shop"));
			}
			// A literal "false" in place of the array is skipped; any other non-array value makes
			// getJSONArray throw.
			if (jsonObject.has("discount_shop_list")
					&& isNotEmpty(jsonObject.getString("discount_shop_list"))
					&& !"false".equals(jsonObject.getString("discount_shop_list"))) {
				JSONArray jArray = jsonObject.getJSONArray("discount_shop_list");
				ArrayList<CouponPartner> cpList = new ArrayList<CouponPartner>();
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					CouponPartner couponPartner = new CouponPartner();
					// Partners follow the same key-and-non-empty rule, and each array element is
					// added even if none of its fields are set.
					if (jObject.has("area") && isNotEmpty(jObject.getString("area"))) {
						couponPartner.setArea(jObject.getString("area"));
					}
					if (jObject.has("tel") && isNotEmpty(jObject.getString("tel"))) {
						couponPartner.setTel(jObject.getString("tel"));
					}
					if (jObject.has("address") && isNotEmpty(jObject.getString("address"))) {
						couponPartner.setAddress(jObject.getString("address"));
					}
					if (jObject.has("longitude") && isNotEmpty(jObject.getString("longitude"))) {
						couponPartner.setLongitude(jObject.getString("longitude"));
					}
					if (jObject.has("latitude") && isNotEmpty(jObject.getString("latitude"))) {
						couponPartner.setLatitude(jObject.getString("latitude"));
					}
					cpList.add(couponPartner);
				}
				coupon.setDiscountShopList(cpList);
			}
		}
	};

	public CouponResponseHandler() {
		super(parser);
	}

	/**
	 * Supplies the empty Coupon that the parser's process method fills.
	 */
	@Override
	protected Coupon createNewItemInstance() {
		return new Coupon();
	}
}
