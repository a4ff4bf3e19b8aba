/*
 * Lists a coupon's partner shops, passed in as a parcelable list, by inflating one row per partner
 * into a LinearLayout. Tapping the top part of a row opens the map at that partner's coordinates,
 * and tapping the bottom part opens the dialer with its phone number; both return early when the
 * values are missing.
 */
package cn.welbelor.discount.modules.coupon.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welbelor.discount.CouponActivity;
import cn.welbelor.discount.R;
import cn.welbelor.discount.modules.brand.view.SubbranchMapActivity;
import cn.welbelor.discount.modules.coupon.CouponPartner;

import com.syledex.core.android.lang.StringUtils;

import java.util.ArrayList;

public class CouponDetailPartnerActivity extends CouponActivity{

	public LinearLayout partnerLi; 
	
	/**
	 * Intent extra key that CouponDetailActivity uses to pass the partner list.
	 */
	public static String KEY_PARTNERLIST = "com.haibao.coupon.partnerlist"; 

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponent();
		setModuleTitle(R.string.coupon_detail_partner);
		showTopLeftButton();
		ArrayList<CouponPartner> cpList = getIntent().getParcelableArrayListExtra(KEY_PARTNERLIST);
		// A missing or empty list leaves the screen with only its title.
		if (cpList == null || cpList.size() <=0 ) {
			return;
		}
		// The loop variable is final so that each row's listeners capture their own partner.
		for (final CouponPartner couponPartner : cpList) {
			View view = View.inflate(getBaseContext(), R.layout.coupon_detail_item_layout, null);
			TextView areaTv = (TextView) view.findViewById(R.id.coupon_detail_item_tv);
			TextView addrTv = (TextView) view.findViewById(R.id.coupon_detail_item_addr);
			TextView telTv = (TextView) view.findViewById(R.id.coupon_detail_item_tel);
			areaTv.setText(couponPartner.getArea());
			addrTv.setText(couponPartner.getAddress());
			telTv.setText(couponPartner.getTel());
			View toprel = view.findViewById(R.id.coupon_detail_item_toprel);
			View bottomrel = view.findViewById(R.id.coupon_detail_item_bottomrel);
			toprel.setOnClickListener(new android.view.View.OnClickListener(){

				@Override
				public void onClick(View v) {
					mapSearch(couponPartner.getLongitude() ,couponPartner.getLatitude());
				}});
			bottomrel.setOnClickListener(new android.view.View.OnClickListener(){
				@Override
				public void onClick(View v) {
					callPhone(couponPartner.getTel());
				}});
			partnerLi.addView(view);
		}
	}
	
	private void initComponent() {
		this.setContentView(R.layout.coupon_detail_partner_layout);
		partnerLi = (LinearLayout) findViewById(R.id.coupon_detail_partner_li);
	}
	
	/**
	 * Uses the same longitude_key and latitude_key extras as the detail screen.
	 */
	public void mapSearch(String longitude,String latitude) {
		if (StringUtils.isEmpty(longitude) || StringUtils.isEmpty(latitude)) {
			return;
		}
		Intent intent = new Intent(this, SubbranchMapActivity.class);
		Bundle b = new Bundle();
		b.putString("longitude_key", longitude);
		b.putString("latitude_key", latitude);
		intent.putExtras(b);
		this.startActivity(intent);
	}
	
	/**
	 * Opens the dialer with the number filled in, without placing the call.
	 */
	public void callPhone(String telphoneNumber) {
		if (telphoneNumber == null || "".equals(telphoneNumber)) {
			return;
		}
		Uri uri = Uri.parse("tel:" + telphoneNumber);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(intent);
	}
}
