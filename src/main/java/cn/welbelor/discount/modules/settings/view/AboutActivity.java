/*
 * Shows the about screen. onCreate first runs initComponent, which binds the layout's four
 * TextViews and the shared CouponApplicationHelper. It then fills the version from the installed
 * app, and the title, QQ and email from values the helper already holds. No network call is made
 * here.
 */
package cn.welbelor.discount.modules.settings.view;

import android.os.Bundle;
import android.widget.TextView;

import cn.welbelor.discount.CouponActivity;
import cn.welbelor.discount.CouponApplicationHelper;
import cn.welbelor.discount.R;

import com.syledex.core.android.lang.ApplicationUtils;

public class AboutActivity extends CouponActivity{
	private TextView version;
	private TextView email;
	private TextView qq;
	private TextView title;
	private CouponApplicationHelper helper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initComponent must run first, because it sets the content view, the TextView fields and
		// helper that the setText calls below use.
		initComponent();
		
		setModuleTitle(R.string.about);
        showTopLeftButton(getResources().getString(R.string.settings_title));
        
        // The version label comes from the installed package through ApplicationUtils, not from
        // the helper.
        ApplicationUtils applicationUtils = new  ApplicationUtils(this);
        version.setText(applicationUtils.getAppVersionName());
        title.setText(helper.getAboutTitle());
        qq.setText(helper.getAboutQQ());
        email.setText(helper.getAboutEmail());
	}


	private void initComponent() {
		setContentView(R.layout.about_layout);
		version = (TextView) findViewById(R.id.version);
		title = (TextView) findViewById(R.id.contact_title);
		qq = (TextView) findViewById(R.id.contact_qq_text);
		email = (TextView) findViewById(R.id.contact_email_text);
		helper = CouponApplicationHelper.getInstance();
	}


}
