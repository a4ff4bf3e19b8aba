/*
 * Turns server JSON objects into Brand entities for the base JSON handler. That handler gets a
 * fresh Brand from createNewItemInstance and fills it through the static pojoParser. The parser
 * copies each scalar field only when its key is present and its string form is non-empty, splits
 * pipe-joined image URLs into CouponImage entries, and builds nested coupons and circles from
 * discount_list and area_list. Keys are read in a fixed order, so when two keys fill one field,
 * the later key wins.
 */
package cn.welbelor.discount.modules.brand.service;

import cn.welbelor.discount.R;
import cn.welbelor.discount.modules.brand.Brand;
import cn.welbelor.discount.modules.brand.Circle;
import cn.welbelor.discount.modules.coupon.Coupon;
import cn.welbelor.discount.service.CouponBaseJsonResponseHandler;
import cn.welbelor.discount.view.CouponImage;

import com.syledex.core.android.rpc.EntityJsonResponseHandler;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandResponseHandler extends CouponBaseJsonResponseHandler<Brand>{

	public BrandResponseHandler() {
		// pojoParser is a static field, so it is already initialized when any constructor runs,
		// even though it is declared below.
		super(pojoParser);
	}
	
	@Override
	protected Brand createNewItemInstance() {
		return new Brand();
	}
	
	/**
	 * Any getInt, getLong or getJSONArray failure, such as "hot":"abc", throws out of process, and
	 * no later field is read.
	 */
	private final static EntityJsonResponseHandler.EntityParser<Brand> pojoParser = new EntityJsonResponseHandler.EntityParser<Brand>() {
		@Override
		public void process(JSONObject json, Brand p) throws Exception {
			
			// id is read first, so the circle entries below can take p.getId() as their brand id.
			if (json.has("id") && isNotEmpty(json.getString("id"))) {
				p.setId(json.getInt("id"));
			}
			if (json.has("ba_id") && isNotEmpty(json.getString("ba_id"))) {
				p.setBaId(json.getInt("ba_id"));
			}
			
			if (json.has("brand_name") && isNotEmpty(json.getString("brand_name"))) {
				p.setName(json.getString("brand_name"));
			}
			
			// Markets and areas reuse the name field; when both brand_name and area_name are
			// present, area_name overwrites it.
			if (json.has("area_name") && isNotEmpty(json.getString("area_name"))) {
				p.setName(json.getString("area_name"));
			}
			
			if (json.has("small_logo") && isNotEmpty(json.getString("small_logo"))) {
				p.setLogoSmallImg(json.getString("small_logo"));
			}
			
			if (json.has("sex_type") && isNotEmpty(json.getString("sex_type"))) {
				p.setSexType(json.getInt("sex_type"));
			}
			
			if (json.has("hot") && isNotEmpty(json.getString("hot"))) {
				p.setFansCount(json.getInt("hot"));
			}
			
			// rank is read after hot, so {"hot":5,"rank":9} ends with fansCount 9.
			if (json.has("rank") && isNotEmpty(json.getString("rank"))) {
				p.setFansCount(json.getInt("rank"));
			}
			
			if (json.has("sort") && isNotEmpty(json.getString("sort"))) {
				p.setSort(json.getInt("sort"));
			}
			if (json.has("imgs") && isNotEmpty(json.getString("imgs"))) {
				// The argument is a regex, so the pipe is escaped: "a.jpg|b.jpg" gives two images,
				// "a||b" gives three with an empty middle URL, and a trailing "|" adds nothing
				// because split drops trailing empty strings.
				String[] split = json.getString("imgs").split("\\|");
				for (int i = 0; i < split.length; i++) {
					CouponImage couponImage = new CouponImage();
					couponImage.setUrl(split[i]);
					// Each image gets the gallery drawable as its local placeholder id.
					couponImage.setLocalId(R.drawable.ic_gallery);
					p.addBrandImage(couponImage);
				}
			}
			
			if (json.has("desp") && isNotEmpty(json.getString("desp"))) {
				p.setDetail(json.getString("desp"));
			}
			// content is read after desp, so it wins when both are present.
			if (json.has("content") && isNotEmpty(json.getString("content"))) {
				p.setDetail(json.getString("content"));
			}
			if (json.has("is_recommend") && isNotEmpty(json.getString("is_recommend"))) {
				// parseBoolean returns true only for "true" in any case, so "1" becomes false.
				p.setRecommend(Boolean.parseBoolean(json.getString("is_recommend")));
			}
			if (json.has("status") && isNotEmpty(json.getString("status"))) {
				p.setStatus(json.getInt("status"));
			}
			if (json.has("create_time") && isNotEmpty(json.getString("create_time"))) {
				// Seconds are multiplied by 1000 into milliseconds and done as a long, so
				// 1400000000 becomes 1400000000000 with no int overflow.
				p.setCreateTime(new Date(json.getLong("create_time") * 1000));
			}
			if (json.has("is_notice") && isNotEmpty(json.getString("is_notice"))) {
				// Only 1 counts as followed; 0, 2 or any other integer gives false.
				p.setFollow(json.getInt("is_notice")==1);
			}
			
			// A literal "false" value skips the list; any other non-array value makes getJSONArray
			// throw.
			if (json.has("discount_list") 
					&& isNotEmpty(json.getString("discount_list"))
					&& !"false".equals(json.getString("discount_list"))) {
				JSONArray jArray = json.getJSONArray("discount_list");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					Coupon coupon = parserCouponList(jObject);
					if (coupon != null) {
						p.addCoupon(coupon);
					}
				}
			}
			if (json.has("area_list")
					&& isNotEmpty(json.getString("area_list"))
					&& !"false".equals(json.getString("area_list"))) {
				JSONArray jArray = json.getJSONArray("area_list");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					Circle circle = new Circle();
					if(jObject.has("id") && isNotEmpty(jObject.getString("id"))) {
						circle.setId(jObject.getInt("id"));
					}
					if(jObject.has("ba_id") && isNotEmpty(jObject.getString("ba_id"))) {
						circle.setBaId(jObject.getInt("ba_id"));
					}
					// Taken from the parent brand, not from the JSON item, so it is the id read
					// above, or the entity default if the parent had no id.
					circle.setBrandID(p.getId());
					if(jObject.has("name") && isNotEmpty(jObject.getString("name"))) {
						circle.setName(jObject.getString("name"));
					}
					if(jObject.has("is_notice") && isNotEmpty(jObject.getString("is_notice"))) {
						// Same rule as the brand: only is_notice 1 marks the circle as followed.
						circle.setFollow(jObject.getInt("is_notice")==1);
					}
					p.addCircle(circle);
				}
			}
		}
	};

	/**
	 * Builds a Coupon from one discount_list item, using the same present-and-non-empty rule for
	 * every key. Coordinates stay as strings, and the promotion and creation times convert from
	 * seconds to milliseconds. Images use the launcher drawable as placeholder. The coupon is
	 * returned even when no key matched, with only its defaults set.
	 */
	private static Coupon parserCouponList(JSONObject json) throws Exception {
		Coupon coupon = new Coupon();
		if (json.has("id") && isNotEmpty(json.getString("id"))) {
			coupon.setId(json.getInt("id"));
		}
		
		if (json.has("small_logo") && isNotEmpty(json.getString("small_logo"))) {
			coupon.setMerchantImgUrl(json.getString("small_logo"));
		}
		
		if (json.has("brand_id") && isNotEmpty(json.getString("brand_id"))) {
			coupon.setBrandID(json.getInt("brand_id"));
		}
		if (json.has("brand_name") && isNotEmpty(json.getString("brand_name"))) {
			coupon.setBrandName(json.getString("brand_name"));
		}

		if (json.has("title") && isNotEmpty(json.getString("title"))) {
			coupon.setTitle(json.getString("title"));
		}
		if (json.has("content") && isNotEmpty(json.getString("content"))) {
			coupon.setDetail(json.getString("content"));
		}
		
		if (json.has("discounting") && isNotEmpty(json.getString("discounting"))) {
			coupon.setDiscount(json.getString("discounting"));
		}
		if (json.has("rate") && isNotEmpty(json.getString("rate"))) {
			// getInt throws when rate holds a non-integer string such as "8.5".
			coupon.setRate(json.getInt("rate"));
		}
		if (json.has("shop_name") && isNotEmpty(json.getString("shop_name"))) {
			coupon.setShopName(json.getString("shop_name"));
		}
		if (json.has("tel") && isNotEmpty(json.getString("tel"))) {
			coupon.setTelNumber(json.getString("tel"));
		}
		if (json.has("address") && isNotEmpty(json.getString("address"))) {
			coupon.setAddress(json.getString("address"));
		}

		if (json.has("longitude") && isNotEmpty(json.getString("longitude"))) {
			coupon.setLongitude(json.getString("longitude"));
		}
		if (json.has("latitude") && isNotEmpty(json.getString("latitude"))) {
			coupon.setLatitude(json.getString("latitude"));
		}
		if (json.has("start_promotion_time")
				&& isNotEmpty(json.getString("start_promotion_time"))) {
			coupon.setStartDate(new Date(json
					.getLong("start_promotion_time") * 1000));
		}

		if (json.has("end_promotion_time")
				&& isNotEmpty(json.getString("end_promotion_time"))) {
			coupon.setEndDate(new Date(json.getLong("end_promotion_time") * 1000));
		}

		if (json.has("imgs") && isNotEmpty(json.getString("imgs"))) {
			String[] split = json.getString("imgs").split("\\|");
			for (int i = 0; i < split.length; i++) {
				CouponImage couponImage = new CouponImage();
				couponImage.setUrl(split[i]);
				couponImage.setLocalId(R.drawable.ic_launcher);
				coupon.addCouponImage(couponImage);
			}
		}
		
		if (json.has("status") && isNotEmpty(json.getString("status"))) {
			coupon.setStatus(json.getInt("status"));
		}
		if (json.has("create_time") && isNotEmpty(json.getString("create_time"))) {
			coupon.setCreateTime(new Date(json.getLong("create_time")*1000));
		}

		return coupon;
	}

}
