/*
 * Sends page, brand id and area id as decimal strings to the branch-list endpoint and parses each
 * returned item with a new SubbranchResponseHandler.
 */
package cn.welbelor.discount.modules.brand.service;

import cn.welbelor.discount.ServiceURLs;
import cn.welbelor.discount.modules.brand.Subbranch;
import cn.welbelor.discount.service.CouponBaseServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubbranchServiceImpl extends CouponBaseServiceImpl<Subbranch>
	implements SubbranchService {

    @Override
    public List<Subbranch> query(int page, int b_id, int area_id) {
	SubbranchResponseHandler responseHandler = new SubbranchResponseHandler();
	Map<String, String> param = new HashMap<String, String>();
	param.put("page", String.valueOf(page));
	// The brand id is sent under "b_id", the key updateBrandToMyNotice also uses.
	param.put("b_id", String.valueOf(b_id));
	param.put("area_id", String.valueOf(area_id));
	return query(ServiceURLs.SUBBRANCH.QUERY_SUBBRANCH_URL, param,
		responseHandler);
    }

}
