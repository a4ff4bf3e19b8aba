/*
 * Places each added child at an absolute spot inside a FrameLayout, using top-left margins, and
 * fills rows left to right, wrapping when a child would pass the tiling width. addView measures
 * the child, takes the cursor position, then advances currentX, currentY and totalHeight.
 * removeAllViews resets that state so a new tiling can start. One selected child index is also
 * tracked separately.
 */
package com.syledex.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * This Layout position child views from left to right, and
 * from top to bottom. The tiling width is the layout's own width,
 * or the display width when that is not known yet.
 */
public class TileLayout extends FrameLayout {
    private int currentX = 0;
    private int currentY = 0;
    /**
     * Taken from the layout's own bounds on the first addView after layout, from setTilingWidth,
     * or else from the display width.
     */
    private int tilingWidth;
    /**
     * Once true, the bounds are not read again. removeAllViews resets neither this flag nor
     * tilingWidth.
     */
    private boolean widthKnown;
    /**
     * The first child's height plus the height of each child that starts a new row. For example,
     * with 100x40 children and a width of 250, the third child goes to (0,40) and the total
     * becomes 80.
     */
    private int totalHeight;
    /**
     * Index of the selected child, or -1 when none is selected.
     */
    private int singleSelection = -1;

    public TileLayout(Context context) {
	super(context);
    }

    public TileLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public TileLayout(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child) {
	super.addView(child);
	if (!widthKnown) {
	    // Positive bounds mean the layout has already been laid out, so its real width can be
	    // used.
	    if (getLeft() >= 0 && getRight() > 0) {
		tilingWidth = getRight() - getLeft();
		widthKnown = true;
	    }
	}
	// Fall back to the display width
	if (tilingWidth == 0) {
	    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	    tilingWidth = wm.getDefaultDisplay().getWidth();
	}
	
	ViewGroup.LayoutParams params = child.getLayoutParams();
	if (params == null) {
	    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		    ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	// The width is capped at the tiling width and the height is unconstrained, so each child
	// reports its natural height.
	child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(tilingWidth, MeasureSpec.AT_MOST), 0, params.width), 
		getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.height));

	int measuredWidth = child.getMeasuredWidth();
	int measuredHeight = child.getMeasuredHeight();
	
	// The first child sets the height, which also makes isTilingCompleted true.
	if (totalHeight == 0) {
	    totalHeight = measuredHeight;
	}

	// Check whether child view should be display on next line
	if (currentX + measuredWidth > tilingWidth) {
	    currentX = 0;
	    currentY += measuredHeight;
	    totalHeight += measuredHeight;
	}
	
	FrameLayout.LayoutParams layoutParams = 
		new FrameLayout.LayoutParams(measuredWidth, measuredHeight, Gravity.TOP | Gravity.LEFT);
	// With top-left gravity, these margins act as the child's absolute x and y.
	layoutParams.setMargins(currentX, currentY, 0, 0);
	child.setLayoutParams(layoutParams);
	currentX += measuredWidth;

    }

    public int getSingleSelection() {
        return singleSelection;
    }
    
    public int getTotalHeight() {
	return totalHeight;
    }
    
    public boolean isTilingCompleted() {
	return totalHeight > 0;
    }

    @Override
    public void removeAllViews() {
	super.removeAllViews();
	currentX = 0;
	currentY = 0;
	totalHeight = 0;
	singleSelection = -1;
    }

    /**
     * Selecting an unselected index moves the selection there, and selecting the same index again
     * clears it. Negative indexes are ignored. The index must name an existing child.
     */
    public void setSingleSelect(int index) {
	if (index >= 0) {
	    if (singleSelection == -1) {
		getChildAt(index).setSelected(true);
		singleSelection = index;
	    } else if (singleSelection == index) {
		getChildAt(index).setSelected(false);
		singleSelection = -1;
	    } else {
		getChildAt(singleSelection).setSelected(false);
		getChildAt(index).setSelected(true);
		singleSelection = index;
	    }
	}
    }
    
    /**
     * Set tiling width.
     * @param tilingWidth tiling width.
     */
    public void setTilingWidth(int tilingWidth) {
	// Only affects later addView calls. While widthKnown is false, measured bounds found at
	// addView replace this value.
	this.tilingWidth = tilingWidth;
    }
}
