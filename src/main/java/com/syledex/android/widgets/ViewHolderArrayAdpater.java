/*
 * Base adapter that inflates its row layout once per new row, keeps a subclass holder in the row's
 * tag, and has the subclass fill that holder for each position. The holder records the position it
 * currently shows. The deprecated helpers use it to drop image loads that finish after the row has
 * been reused for another position.
 */
package com.syledex.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.syledex.core.android.lang.AsyncImageLoader;

import java.io.File;
import java.util.List;

public abstract class ViewHolderArrayAdpater<V extends ViewHolderArrayAdpater.ViewHolder, T> extends ArrayAdapter<T> {
    private int layoutResId;

    /**
     * Called on every getView, for both new and recycled rows.
     */
    protected abstract void fillViewHolder(V holder, int position);

    /**
     * Called only when a row is inflated. The returned holder is reused for that row afterwards.
     */
    protected abstract V initViewHolder(View view);
    
    public static class ViewHolder {
	private int position;

	public int getPosition() {
	    return position;
	}

	public void setPosition(int position) {
	    this.position = position;
	}
    }

    public ViewHolderArrayAdpater(Context context, int layoutResId, List<T> dataList) {
	super(context, layoutResId, dataList);
	this.layoutResId = layoutResId;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
	V holder;
	if (convertView == null) {
	    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
		    Context.LAYOUT_INFLATER_SERVICE);
	    convertView = inflater.inflate(layoutResId, null);
	    holder = initViewHolder(convertView);
	    convertView.setTag(holder);
	} else {
	    // Any recycled row came through the branch above, which stored a holder of type V in its
	    // tag.
	    holder = (V) convertView.getTag();
	}
	// Set before filling, so loads started in fillViewHolder are matched against the current
	// position.
	holder.setPosition(position);
	fillViewHolder(holder, position);
	return convertView;
    }

    @Deprecated
    protected void positionSafedImageLoaded(V holder, Bitmap bitmap) {
	
    }
    
    @Deprecated
    protected void positionSafedAsyncLoadImage(String imageUrl, V holder) {
	positionSafedAsyncLoadImage(imageUrl, holder, null);
    }
    
    @Deprecated
    protected void positionSafedAsyncLoadImage(String imageUrl, V holder, File cacheDir) {
	// The position captured at request time is passed back to the callback when the load ends.
	AsyncImageLoader.asyncLoadImage(imageUrl, holder.getPosition(),
    		new PositionSafeImageCallback(holder), cacheDir);
    }

    @Deprecated
    private class PositionSafeImageCallback extends AsyncImageLoader.AsyncImageLoaderCallback {
	private V holder;

	public PositionSafeImageCallback(V holder) {
	    this.holder = holder;
	}

	@Override
	public void imageLoaded(int position, Bitmap bitmap) {
	    // A reused row now shows another position, so the stale result is dropped. A null bitmap
	    // still reaches positionSafedImageLoaded.
	    if (position == holder.getPosition()) {
		positionSafedImageLoaded(holder, bitmap);
	    }
	}
    }
}
