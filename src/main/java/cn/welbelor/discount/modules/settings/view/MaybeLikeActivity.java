/*
 * Screen that only shows a fixed layout, with its module title and a top-left button labelled with
 * the settings title; it loads no data.
 */
package cn.welbelor.discount.modules.settings.view;

import android.os.Bundle;

import cn.welbelor.discount.CouponActivity;
import cn.welbelor.discount.R;

/** 猜你喜欢 */
public class MaybeLikeActivity extends CouponActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_recommend_app_layout);
		setModuleTitle(R.string.setting_maybelike);
		showTopLeftButton(getResources().getString(R.string.settings_title));
	}
}
