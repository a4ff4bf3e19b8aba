/*
 * Contract for fetching one About entity holding the app's about content.
 */
package cn.welbelor.discount.modules.settings.service;

import cn.welbelor.discount.modules.settings.About;

public interface AboutService {

	 About getAbout();
}
