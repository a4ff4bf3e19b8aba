/*
 * Fills rows of ImageViews (gallery_image) from CouponImage items. A row whose item already holds
 * a bitmap shows it directly. Otherwise the row shows the ic_gallery placeholder and, when a URL
 * exists, starts the base class's positionSafedAsyncLoadImage with the cache folder.
 * positionSafedImageLoaded shows the result and stores it on the item, so later fills of that
 * position skip loading.
 */
package cn.welbelor.discount.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import cn.welbelor.discount.R;

import com.syledex.android.widgets.ViewHolderArrayAdpater;

import java.io.File;
import java.util.List;

public class CouponImagesAdapter extends ViewHolderArrayAdpater<CouponImagesAdapter.ImageViewHolder, CouponImage>
{
	private File cacheFolder;
	public static class ImageViewHolder extends ViewHolderArrayAdpater.ViewHolder
	{
		private ImageView image;
	}
	
	public CouponImagesAdapter(Context context, int textViewResourceId, List<CouponImage> objects,File cacheFolder)
	{
		super(context, textViewResourceId, objects);
		this.cacheFolder=cacheFolder;
	}

	@Override
	protected void fillViewHolder(ImageViewHolder holder, int position)
	{
		CouponImage couponImage=getItem(position);
		Bitmap bitmap=couponImage.getBitmap();
      	if(bitmap==null)
      	{
      		holder.image.setImageResource(R.drawable.ic_gallery);
      		String imgUrl=couponImage.getUrl();
      		// Items with no URL keep the placeholder and start no load.
      		if(imgUrl!=null)
      		{
      			positionSafedAsyncLoadImage(imgUrl, holder,cacheFolder);
      		}
      	}
      	else
      	{
      		holder.image.setImageBitmap(bitmap);
      	}
	}

	@Override
	protected ImageViewHolder initViewHolder(View view)
	{
		ImageViewHolder holder=new ImageViewHolder();
		holder.image=(ImageView)view.findViewById(R.id.gallery_image);
		return holder;
	}

	@Override
	protected void positionSafedImageLoaded(ImageViewHolder holder,Bitmap bitmap)
	{
		holder.image.setImageBitmap(bitmap);
		// The item is looked up by the holder's position, and fillViewHolder checks its bitmap
		// first.
		getItem(holder.getPosition()).setBitmap(bitmap);
	}
}
