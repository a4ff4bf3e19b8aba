/*
 * Supplies a plain ListView to PullToRefreshBase and puts the pull-down indicator inside it as its
 * first row.
 */
package cn.welbelor.discount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. Its first row is the refresh header, so adapter item i is at list
 * position i + 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, View header) {
		ListView listView = new ListView(context);
		// The header collapses to nothing while hidden and is not clickable.
		FrameLayout headerRow = new FrameLayout(context);
		headerRow.addView(header);
		// Added before any adapter is set, because ListView before API level 19 rejects
		// addHeaderView after setAdapter.
		listView.addHeaderView(headerRow, null, false);
		return listView;
	}
}
