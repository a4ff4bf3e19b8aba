/*
 * Fetches About by passing the about-content URL, no request parameters and a new
 * AboutResponseHandler to the inherited getDetail, which returns the parsed entity.
 */
package cn.welbelor.discount.modules.settings.service;

import cn.welbelor.discount.ServiceURLs;
import cn.welbelor.discount.modules.settings.About;
import cn.welbelor.discount.service.CouponBaseServiceImpl;

public class AboutServiceImpl extends CouponBaseServiceImpl<About>implements AboutService{

	@Override
	public About getAbout() {
		AboutResponseHandler responseHandler =new  AboutResponseHandler();
		return getDetail(ServiceURLs.SETTINGS.GET_ABOUT_CONTENT_URL, null, responseHandler);
	}

}
