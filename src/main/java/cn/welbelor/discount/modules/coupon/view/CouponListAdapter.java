/*
 * Binds Coupon items to list rows through a view-holder pattern. initViewHolder looks up a row's
 * child views once. fillViewHolder then writes the coupon's shortened title, shop name, discount
 * badge, remaining-days text and brand image into them. When a coupon has no brand bitmap, an
 * asynchronous load from its merchant URL is started, and positionSafedImageLoaded receives the
 * result, shows it and keeps it on the coupon. Remaining days are counted from the moment the
 * adapter was created.
 */
package cn.welbelor.discount.modules.coupon.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welbelor.discount.R;
import cn.welbelor.discount.modules.coupon.Coupon;
import cn.welbelor.discount.utils.CouponUtils;

import com.syledex.android.widgets.ViewHolderArrayAdpater;
import com.syledex.core.android.lang.StringUtils;
import com.syledex.core.android.log.LogUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

/** 优惠券列表的自定义Adapter */
public class CouponListAdapter extends
		ViewHolderArrayAdpater<CouponListAdapter.CouponViewHolder, Coupon> {

	private static final String TAG = CouponListAdapter.class.getName();

	/**
	 * Directory handed to the asynchronous image loader for downloaded brand images.
	 */
	private File cacheFolder;

	public CouponListAdapter(Context context, int resourceId,
			List<Coupon> objects, File cacheFolder) {
		super(context, resourceId, objects);
		this.cacheFolder = cacheFolder;
	}

	/** 优惠券Item的View容器，包含优惠券内部信息，包括品牌图片 */
	public static class CouponViewHolder extends ViewHolder {

		private TextView couponTitle;

		private TextView couponArea;

		private ImageView discountImage;

		private TextView couponRemainText;

		private ImageView brandImage;

	}

	/**
	 * Set once at construction, so remaining days are measured from when the adapter was built,
	 * not from each bind.
	 */
	private Date now = new Date();

	/**
	 * Field initializers run after the superclass constructor, so getContext() already returns the
	 * context passed in.
	 */
	private String couponEndTodayStr = getContext().getResources().getString(
			R.string.coupon_end_today);

	@Override
	protected CouponViewHolder initViewHolder(final View view) {
		CouponViewHolder holder = new CouponViewHolder();

		holder.couponTitle = (TextView) view.findViewById(R.id.coupon_title);
		holder.couponArea = (TextView) view.findViewById(R.id.coupon_area);
		holder.discountImage = (ImageView) view
				.findViewById(R.id.discount_image);
		holder.brandImage = (ImageView) view
				.findViewById(R.id.coupon_brand_image);
		holder.couponRemainText = (TextView) view
				.findViewById(R.id.coupon_remain_text);

		return holder;
	}

	@Override
	protected void fillViewHolder(CouponViewHolder holder, int position) {
		Coupon coupon = getItem(position);

		String title = coupon.getTitle();
		// 标题超过14个字符时截断
		if (title.length() > 14) {
			title = title.substring(0, 14) + "...";
		}

		holder.couponTitle.setText(title);

		holder.couponArea.setText(coupon.getShopName());

		holder.discountImage.setImageResource(getDiscountDrawableResourceId(
				coupon.getDiscount(), getContext()));

		// Every branch sets the text, because a recycled row would otherwise keep the previous
		// coupon's remaining-days text.
		if (coupon.getEndDate() != null) {
			long leftDay = CouponUtils.calculateDayDiffs(now,
					coupon.getEndDate());
			if (leftDay == 0) {
				SpannableStringBuilder remainStr = new SpannableStringBuilder(
						couponEndTodayStr);
				remainStr.setSpan(new ForegroundColorSpan(Color.RED), 0,
						couponEndTodayStr.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.couponRemainText.setText(remainStr);
			} else if (leftDay > 0) {
				String leftDayText = "剩余 " + leftDay + " 天";
				SpannableStringBuilder remainStr = new SpannableStringBuilder(
						leftDayText);
				// For "剩余 5 天" the digit sits at index 3 and "天" at 5, so the span runs from 3 to
				// 4 and covers "5". For 12 days it runs from 3 to 5 and covers the whole "12"
				// without the trailing space.
				remainStr.setSpan(new RelativeSizeSpan(1.05f), 3,
						leftDayText.indexOf("天") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				remainStr.setSpan(new ForegroundColorSpan(Color.RED), 3,
						leftDayText.indexOf("天") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				remainStr.setSpan(new StyleSpan(Typeface.BOLD), 3,
						leftDayText.indexOf("天") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.couponRemainText.setText(remainStr);
			} else {
				holder.couponRemainText.setText(R.string.coupon_already_finish);
			}

		} else {
			holder.couponRemainText.setText("");
		}

		Bitmap bitmap = coupon.getBitmap();
		// Without a kept bitmap the loading placeholder is shown first, replacing any brand image
		// a recycled row still holds. It stays there when the coupon has no merchant URL.
		if (bitmap == null) {
			// 加载网络图片
			holder.brandImage.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.ic_loading));
			String imgUrl = coupon.getMerchantImgUrl();
			if (StringUtils.isNotEmpty(imgUrl)) {
				positionSafedAsyncLoadImage(imgUrl, holder, cacheFolder);
			}
		} else {
			holder.brandImage.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void positionSafedImageLoaded(CouponViewHolder holder,
			Bitmap bitmap) {
		holder.brandImage.setImageBitmap(bitmap);
		// Storing the bitmap on the coupon lets fillViewHolder use it directly next time. Any
		// exception here is only logged, and the image already set stays shown.
		try {
			// 将bitmap放内存
			getItem(holder.getPosition()).setBitmap(bitmap);
		} catch (Exception e) {
			LogUtils.e(TAG, e.getMessage());
		}
	}

	public static final String DISCOUNT_IMAGE_DRAWABLE_RESOURCE_ID_TEMPLATE = "ic_discount_%s";

	/**
	 * Builds a drawable name from the discount string, e.g. "8" gives "ic_discount_8", and
	 * resolves it in this app's package. getIdentifier returns 0 when no drawable has that name.
	 */
	private int getDiscountDrawableResourceId(String discount, Context context) {
		Resources resources = context.getResources();
		return resources.getIdentifier(String.format(
				DISCOUNT_IMAGE_DRAWABLE_RESOURCE_ID_TEMPLATE, discount),
				"drawable", context.getPackageName());
	}

}
