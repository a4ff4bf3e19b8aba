/*
 * Binds Coupon items to list rows with a view holder: initViewHolder looks up the title and
 * duration TextViews once per row view, and fillViewHolder writes the coupon at a position into
 * them. Titles are shortened and the date range is shown only when both dates are set.
 */
package cn.welbelor.discount.modules.brand.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.welbelor.discount.R;
import cn.welbelor.discount.modules.coupon.Coupon;

import com.syledex.android.widgets.ViewHolderArrayAdpater;
import com.syledex.core.android.lang.DateTimeFormat;

import java.io.File;
import java.util.Date;
import java.util.List;

public class BrandCouponAdapter extends
        ViewHolderArrayAdpater<BrandCouponAdapter.BrandCouponViewHolder, Coupon> {

	public BrandCouponAdapter(Context context, int resource,
			List<Coupon> objects, File cacheDirectory) {
		super(context,  resource, objects);
	}

	@Override
	protected void fillViewHolder(BrandCouponViewHolder holder, int position) {
		 
		Coupon coupon = getItem(position);
		String text = coupon.getTitle();
		// Titles over 50 characters keep their first 50 plus "...", so a 60-character title shows
		// as 53 characters; one of exactly 50 is left whole.
		if (text.length() > 50) {
			text = text.substring(0, 50) + "...";
		}
		holder.title.setText(text);

		Date startDate = coupon.getStartDate();
		Date endDate = coupon.getEndDate();
		// The range appears only when both dates exist; otherwise the text is cleared so a reused
		// row does not keep an earlier coupon's dates.
		if (startDate != null && endDate != null) {
			String duration = getContext().getResources().getString(
					R.string.detail_duration,
					DateTimeFormat.formatDate(startDate),
					DateTimeFormat.formatDate(endDate));
			holder.duration.setText(duration);
		} else {
			holder.duration.setText("");
		}
	}

	@Override
	protected BrandCouponViewHolder initViewHolder(View view) {
		BrandCouponViewHolder holder = new BrandCouponViewHolder();
		holder.title = (TextView) view.findViewById(R.id.coupon_title);
		holder.duration = (TextView) view.findViewById(R.id.duration);
		return holder;
	}

    /**
     * The fields are private, yet the enclosing adapter can still set and read them because the
     * holder is a nested class.
     */
    public static class BrandCouponViewHolder extends
            ViewHolderArrayAdpater.ViewHolder {
        private TextView title;
        private TextView duration;
    }
}
