/*
 * Binds each Brand to a grid cell that shows its logo and a check mark mirroring the brand's
 * follow flag. fillViewHolder shows the bitmap already held by the Brand, or else a loading
 * placeholder, and passes the small-logo URL to the base class's loader. positionSafedImageLoaded
 * stores the loaded bitmap back on the Brand so later binds skip the load. Tapping a cell flips
 * the Brand's follow flag and its check mark through the holder kept as the layout's tag.
 */
package cn.welbelor.discount.modules.welcome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.welbelor.discount.R;
import cn.welbelor.discount.modules.brand.Brand;

import com.syledex.android.widgets.ViewHolderArrayAdpater;

import java.io.File;
import java.util.List;

public class RecommendBrandAdapter extends ViewHolderArrayAdpater<RecommendBrandAdapter.RecommendBrandAdapterViewHolder, Brand>
		implements View.OnClickListener {
	/**
	 * Handed to the base class's image loader on every load request.
	 */
	private File cacheFolder;

	public RecommendBrandAdapter(Context context, int textViewResourceId, List<Brand> objects, File cacheDir) {
		super(context, textViewResourceId, objects);
		cacheFolder = cacheDir;
	}

	@Override
	public void onClick(View v) {
		// The tag is set in fillViewHolder, so this works only for a cell that has been bound.
		RecommendBrandAdapterViewHolder vh = (RecommendBrandAdapterViewHolder) v.getTag();
		Brand brand = vh.brand;
		// Mutates the Brand object held in the activity's shared list, which is how the activity
		// later reads the user's choices.
		if (brand.isFollow()) {
			vh.checked.setVisibility(View.INVISIBLE);
			brand.setFollow(false);
		} else {
			vh.checked.setVisibility(View.VISIBLE);
			brand.setFollow(true);
		}
	}

	/* (non-Javadoc)
	 * @see com.syledex.android.widgets.ViewHolderArrayAdpater#fillViewHolder(com.syledex.android.widgets.ViewHolderArrayAdpater.ViewHolder, int)
	 */
	@Override
	protected void fillViewHolder(RecommendBrandAdapterViewHolder holder, int position) {
		Brand item = getItem(position);
		// Re-tagged on every bind because recycled cells get a new holder brand.
		holder.recommendLayout.setTag(holder);
		holder.brand = item;

		Bitmap bitmap = item.getBitmap();

		if (bitmap == null) {
			String image = item.getLogoSmallImg();
			// The placeholder covers a recycled cell's previous logo until the new one arrives; a
			// null URL leaves it as is.
			holder.brandImage.setImageResource(R.drawable.ic_loading);
			if (image != null) {
				positionSafedAsyncLoadImage(image, holder, cacheFolder);
			}
		} else {
			holder.brandImage.setImageBitmap(bitmap);
		}
		// Both branches are set because a recycled cell keeps its last visibility.
		if (item.isFollow()) {
			holder.checked.setVisibility(View.VISIBLE);
		} else {
			holder.checked.setVisibility(View.INVISIBLE);
		}
	}

	/* (non-Javadoc)
	 * @see com.syledex.android.widgets.ViewHolderArrayAdpater#initViewHolder(android.view.View)
	 */
	@Override
	protected RecommendBrandAdapterViewHolder initViewHolder(View v) {
		RecommendBrandAdapterViewHolder vh = new RecommendBrandAdapterViewHolder();
		vh.recommendLayout = (RelativeLayout) v.findViewById(R.id.recommendLayout);
		// The adapter itself handles clicks for every cell.
		vh.recommendLayout.setOnClickListener(this);
		vh.brandImage = (ImageView) v.findViewById(R.id.brand_image);
		vh.checked = (ImageView) v.findViewById(R.id.checked_image);
		return vh;
	}

	/* (non-Javadoc)
	 * @see com.syledex.android.widgets.ViewHolderArrayAdpater#positionSafedImageLoaded(com.syledex.android.widgets.ViewHolderArrayAdpater.ViewHolder, android.graphics.Bitmap)
	 */
	@Override
	protected void positionSafedImageLoaded(RecommendBrandAdapterViewHolder holder, Bitmap bitmap) {
		holder.brandImage.setImageBitmap(bitmap);
		// Caching on the Brand lets fillViewHolder take the bitmap branch next time.
		holder.brand.setBitmap(bitmap);
	}

	public class RecommendBrandAdapterViewHolder extends com.syledex.android.widgets.ViewHolderArrayAdpater.ViewHolder {
		private RelativeLayout recommendLayout;
		private ImageView brandImage;
		private ImageView checked;
		private Brand brand;
	}

}
