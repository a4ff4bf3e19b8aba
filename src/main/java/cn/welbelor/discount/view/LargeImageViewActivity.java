/*
 * Full-screen image browser. It reads an array of image URLs and a start position from the intent
 * extras and builds one CouponImage per URL. These feed a LargeImageAdatper on a GalleryExt, which
 * then selects the requested position.
 */
package cn.welbelor.discount.view;

import android.os.Bundle;

import cn.welbelor.discount.CouponActivity;
import cn.welbelor.discount.CouponApplicationHelper;
import cn.welbelor.discount.R;

import com.syledex.core.android.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LargeImageViewActivity extends CouponActivity
{
	public static String KEY_IMAGEURL="com.syledex.coupon.imagesurl";
	public static String KEY_IMAGEPOSITION="com.syledex.coupon.imageposition";
	private GalleryExt gallery=null;
	private CouponApplicationHelper helper;
	private List<CouponImage> couponImages=new ArrayList<CouponImage>();
	private LargeImageAdatper largeImageAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.large_image_gallery_layout);
		gallery=(GalleryExt)findViewById(R.id.large_gallery);
		helper=CouponApplicationHelper.getInstance();
		setModuleTitle(R.string.coupon_images);
		showTopLeftButton();
		
		String[] images=getIntent().getStringArrayExtra(KEY_IMAGEURL);
		// With no URLs, one CouponImage without a URL is added, so the gallery shows a single
		// placeholder and starts no load.
		if (images==null||images.length==0)
		{
			CouponImage couponImage=new CouponImage();
			couponImages.add(couponImage);
		}
		else
		{
			for (int i = 0; i < images.length; i++)
			{
				CouponImage couponImage=new CouponImage();
				LogUtils.d("Coupon","Image No."+i+" image url = "+images[i]);
				couponImage.setUrl(images[i]);
				couponImages.add(couponImage);
			}
		}
		// Defaults to 0 when the extra is absent.
		int position=getIntent().getIntExtra(KEY_IMAGEPOSITION, 0);
		// The application helper's cache directory is passed down for the adapter's image loads.
		largeImageAdapter=new LargeImageAdatper(this, R.layout.large_image_adapter, couponImages, helper.getCacheDir());
		gallery.setDrawingCacheEnabled(false);
		gallery.setAdapter(largeImageAdapter);
		gallery.setSelection(position);
	}
}
