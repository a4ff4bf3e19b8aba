/*
 * Shows the follow menu layout as a screen of its own; its unFollowBrand click handler closes it.
 */
package cn.welbelor.discount.modules.brand.view;

import android.os.Bundle;
import android.view.View;

import cn.welbelor.discount.CouponActivity;
import cn.welbelor.discount.R;

public class FollowMenuActivity extends CouponActivity {

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_menu_layuot);
	}

	public void followBrand(View v){

	}

	public void unFollowBrand(View v){
		finish();
	}

}
