/*
 * Builds string-valued parameter maps from int arguments and hands them to inherited request
 * helpers, each call with a fresh BrandResponseHandler that turns the response into Brand objects.
 * List reads go through query, single records through getDetail, and follow-style updates through
 * sendPostRequest, whose boolean is returned unchanged. Keys differ by endpoint: the user id is
 * sent as "uid" for some calls and as "id" for others, and boolean flags become "1" or "0". The
 * brand-list cache period is supplied by overriding getCachePeriodInMinutes.
 */
package cn.welbelor.discount.modules.brand.service;

import cn.welbelor.discount.Constants;
import cn.welbelor.discount.ServiceURLs;
import cn.welbelor.discount.modules.brand.Brand;
import cn.welbelor.discount.service.CouponBaseServiceImpl;

import com.syledex.core.android.rpc.RpcBaseServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandServiceImpl extends CouponBaseServiceImpl<Brand> implements
		BrandService {

    /**
     * Overrides the base hook with the brand-list period; queryCollection instead passes the
     * follow-list period as an explicit argument.
     */
    @Override
    protected int getCachePeriodInMinutes() {
        return Constants.CACHE_PERIODMINUTE_BRANDLIST;
    }

    /**
     * Each int is sent as its decimal string, so page 2 and city 10 become "2" and "10".
     */
    @Override
	public List<Brand> query(int page,int sex,int uid,int city_id) {
		BrandResponseHandler responseHandler = new BrandResponseHandler();
		Map<String, String> param = new HashMap<String, String>();
		param.put("page", String.valueOf(page));
		param.put("sex", String.valueOf(sex));
		param.put("uid", String.valueOf(uid));
		param.put("city_id", String.valueOf(city_id));
		return query(ServiceURLs.BRAND.QUERY_BRAND_URL, param,
				responseHandler);
	}
	
	@Override
	public List<Brand> queryHotBrand() {
		BrandResponseHandler responseHandler = new BrandResponseHandler();
		// A null map is passed because the hot-brand endpoint takes no parameters.
		return query(ServiceURLs.BRAND.QUERY_HOT_BRAND_URL, null,
				responseHandler);
	}
	
	
	@Override
	public Brand getBrand(int id, int uid) {
		BrandResponseHandler responseHandler = new BrandResponseHandler();
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", String.valueOf(id));
		param.put("uid", String.valueOf(uid));
		Brand result =  getDetail(ServiceURLs.BRAND.GET_BRAND_URL, param,
				responseHandler);
        // Records on the brand whether getCacheFile() is non-null after the request.
        result.setReadCache(this.getCacheFile() != null);
        return result;
	}

    @Override
    public List<Brand> queryCollection(int userid, int page) {
        BrandResponseHandler responseHandler = new BrandResponseHandler();
        Map<String, String> param = new HashMap<String, String>();
        param.put("page", String.valueOf(page));
        param.put("id", String.valueOf(userid));
        // The user id goes under "id", not "uid". The READ_CACHE_ONLY_OFFLINE strategy and the
        // follow-list period are passed through to the base query.
        return query(ServiceURLs.BRAND.QUERY_FAVORITE_BRAND_URL, param,responseHandler,RpcBaseServiceImpl.ReadCacheStrategy.READ_CACHE_ONLY_OFFLINE,Constants.CACHE_PERIODMINUTE_FOLLOWLIST);
    }
	
    @Override
    public boolean updateBrandToMyNotice(int uid,int b_id, boolean isNotice) {
        BrandResponseHandler responseHandler = new BrandResponseHandler();
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", String.valueOf(uid));
        param.put("b_id", String.valueOf(b_id));
        param.put("is_fav",isNotice?"1":"0");
        return sendPostRequest(ServiceURLs.BRAND.UPDATE_BRAND_TO_MY_NOTICE_URL, param, responseHandler);
    }

    @Override
    public List<Brand> queryMarket(int page, int city, int user_id) {
        BrandResponseHandler responseHandler = new BrandResponseHandler();
        Map<String, String> param = new HashMap<String, String>();
        param.put("page", String.valueOf(page));
        param.put("city_id", String.valueOf(city));
        param.put("uid", String.valueOf(user_id));
        return query(ServiceURLs.BRAND.QUERY_MARKET_URL, param,
                responseHandler);
    }

    @Override
    public Brand getMarket(int marketID, int cityId) {
        BrandResponseHandler responseHandler = new BrandResponseHandler();
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", String.valueOf(marketID));
        return getDetail(ServiceURLs.BRAND.GET_MARKET_URL, param,
                responseHandler);
    }

    @Override
    public boolean updateToMyNotice(int id, int b_id,
                                    boolean isNotice) {
        BrandResponseHandler responseHandler = new BrandResponseHandler();
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", String.valueOf(id));
        // The second argument is sent under "ba_id", not the "b_id" key that updateBrandToMyNotice
        // uses.
        param.put("ba_id", String.valueOf(b_id));
        param.put("is_fav",isNotice?"1":"0");
        return sendPostRequest(ServiceURLs.BRAND.UPDATE_TO_MY_NOTICE_URL, param, responseHandler);
    }

    @Override
    public boolean UpdateRecommendBrandNotice(int id, int city_id, String b_ids) {
        BrandResponseHandler responseHandler = new BrandResponseHandler();
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", String.valueOf(id));
        param.put("city_id", String.valueOf(city_id));
        // b_ids is passed through exactly as given, so the caller must supply it already in the
        // form the endpoint expects.
        param.put("brand_ids",b_ids);
        return sendPostRequest(ServiceURLs.BRAND.UPDATE_RECOMMEND_BRAND_NOTICE_URL, param, responseHandler);
    }
}
