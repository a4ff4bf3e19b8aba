/*
 * Works like the small-image adapter, for full-size images in a Gallery held by R.id.large_image.
 * Each fill stretches the ImageView to fill its cell. It then shows the item's bitmap, or the
 * large_gallery_bg placeholder while positionSafedAsyncLoadImage fetches the URL into the cache
 * folder. positionSafedImageLoaded keeps the loaded bitmap on the item, so that position later
 * shows it without a new load.
 */
package cn.welbelor.discount.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.welbelor.discount.R;

import com.syledex.android.widgets.ViewHolderArrayAdpater;

import java.io.File;
import java.util.List;

public class LargeImageAdatper extends ViewHolderArrayAdpater<LargeImageAdatper.ImageViewHolder,CouponImage>
{
	private File cacheFolder;
	
	public static class ImageViewHolder extends ViewHolderArrayAdpater.ViewHolder
	{
		private ImageView image;
	}
	
	public LargeImageAdatper(Context context, int textViewResourceId, List<CouponImage> objects,File cacheFolder)
	{
		super(context, textViewResourceId, objects);
		this.cacheFolder=cacheFolder;
	}

	@Override
	protected void fillViewHolder(ImageViewHolder holder, int position)
	{
		CouponImage couponImage=getItem(position);
        // Gallery.LayoutParams is used because the view sits inside a Gallery; the params are set
        // again on every fill, including reused views.
        holder.image.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));//image用fill_parent
		Bitmap bitmap=couponImage.getBitmap();
      	if(bitmap==null)
      	{
      		holder.image.setImageResource(R.drawable.large_gallery_bg);
      		String imgUrl=couponImage.getUrl();
      		if(imgUrl!=null)
      		{
      			// Only items with a URL trigger a load; others keep the placeholder.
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
		holder.image=(ImageView)view.findViewById(R.id.large_image);
		return holder;
	}

	@Override
	protected void positionSafedImageLoaded(ImageViewHolder holder,Bitmap bitmap)
	{
		holder.image.setImageBitmap(bitmap);
		// The bitmap is kept on the item at the holder's position, which fillViewHolder checks
		// before loading.
		getItem(holder.getPosition()).setBitmap(bitmap);
	}
}
