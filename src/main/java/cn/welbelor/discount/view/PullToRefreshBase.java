/*
 * Every touch passes through dispatchTouchEvent before the list gets it, so pulling does not block
 * normal scrolling. Only setState writes the state field, and it keeps the indicators' visibility
 * and text in step with it. ACTION_DOWN records the start point and whether the list sits at an
 * edge, each ACTION_MOVE recomputes the state from the distance travelled since then, and
 * ACTION_UP or ACTION_CANCEL either starts refreshing or resets. Once refreshing, gestures no
 * longer change the state until onRefreshComplete resets it.
 */
package cn.welbelor.discount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welbelor.discount.R;

/**
 * A list that refreshes when pulled down at its top and loads more when pulled up at its bottom.
 * The pull-down indicator is the header given to the subclass (a list row), the pull-up one a
 * footer below the list. A pull past the threshold and released starts refreshing and calls the
 * listener; onRefreshComplete ends it.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener2 {

		public void onPullDownToRefresh();

		public void onPullUpToRefresh();
	}

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	// Pull distance in dp that starts a refresh on release.
	private static final int PULL_THRESHOLD_DIP = 60;

	private int state = STATE_RESET;
	/**
	 * Direction of the current or last pull; it chooses between footer and header and between the
	 * push and pull labels, and it keeps its value through a reset.
	 */
	private boolean pullingUp;
	/**
	 * Taken at ACTION_DOWN only, so a gesture that starts in the middle of the list never becomes
	 * a pull, even if it scrolls to the edge.
	 */
	private boolean readyForPullDown;
	private boolean readyForPullUp;
	private float downY;
	private final int threshold;
	private boolean disableScrollingWhileRefreshing;
	private OnRefreshListener2 onRefreshListener;

	private View header;
	private View footer;

	protected T refreshableView;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Example: a density of 1.5 gives 90 px and a density of 2 gives 120 px; the cast
		// truncates any fraction.
		threshold = (int) (PULL_THRESHOLD_DIP * getResources().getDisplayMetrics().density);

		header = inflateIndicator(context);
		footer = inflateIndicator(context);
		// Uses the same layout as the header, with its arrow turned 180 degrees so it points the
		// other way.
		footer.findViewById(R.id.pull_to_refresh_image).setRotation(180);

		refreshableView = createRefreshableView(context, header);
		// A height of 0 with weight 1 lets the list take all the space the footer leaves over.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Creates the list and puts the pull-down indicator into it as its header.
	 */
	protected abstract T createRefreshableView(Context context, View header);

	private View inflateIndicator(Context context) {
		// Inflating against this with attachToRoot false gives the view LinearLayout params
		// without adding it; the caller decides where it goes.
		View indicator = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		indicator.setVisibility(GONE);
		return indicator;
	}

	private void showIndicator(View indicator, int textId) {
		boolean refreshing = state == STATE_REFRESHING;
		((TextView) indicator.findViewById(R.id.pull_to_refresh_text)).setText(textId);
		indicator.findViewById(R.id.pull_to_refresh_progress).setVisibility(refreshing ? VISIBLE : GONE);
		indicator.findViewById(R.id.pull_to_refresh_image).setVisibility(refreshing ? GONE : VISIBLE);
		indicator.setVisibility(VISIBLE);
	}

	private void setState(int newState) {
		state = newState;
		if (state == STATE_RESET) {
			header.setVisibility(GONE);
			footer.setVisibility(GONE);
			return;
		}
		int textId;
		if (state == STATE_REFRESHING) {
			textId = R.string.pull_to_refresh_refreshing_label;
		} else if (state == STATE_RELEASE_TO_REFRESH) {
			textId = R.string.pull_to_refresh_release_label;
		} else {
			textId = pullingUp ? R.string.pull_to_refresh_push_label : R.string.pull_to_refresh_pull_label;
		}
		(pullingUp ? header : footer).setVisibility(GONE);
		// Only the indicator for the current direction stays visible; the other one was hidden
		// just before. This matters when a short list is ready at both ends and the drag changes
		// direction.
		showIndicator(pullingUp ? footer : header, textId);
	}

	private boolean isReadyForPullDown() {
		View first = refreshableView.getChildAt(0);
		// An empty list counts as being at the top; otherwise row 0 must be showing, with its top
		// not above the top of the list.
		return first == null || (refreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
	}

	private boolean isReadyForPullUp() {
		int count = refreshableView.getChildCount();
		// With no children this is getChildAt(-1), which returns null, so an empty list counts as
		// being at the bottom.
		View last = refreshableView.getChildAt(count - 1);
		return last == null || (refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
				&& last.getBottom() <= refreshableView.getHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (state == STATE_REFRESHING) {
			// With scrolling disabled, the event is consumed and never reaches the list; otherwise
			// the list scrolls, but no new pull can start.
			return disableScrollingWhileRefreshing || super.dispatchTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			readyForPullDown = isReadyForPullDown();
			readyForPullUp = isReadyForPullUp();
			break;
		case MotionEvent.ACTION_MOVE:
			float distance = event.getY() - downY;
			// Example with a 90 px threshold on a long list at its top: moving 50 px down gives
			// STATE_PULL, 100 px gives STATE_RELEASE_TO_REFRESH, and dragging back above the start
			// point resets.
			if (readyForPullDown && distance > 0 || readyForPullUp && distance < 0) {
				pullingUp = distance < 0;
				setState(Math.abs(distance) > threshold ? STATE_RELEASE_TO_REFRESH : STATE_PULL);
			} else if (state != STATE_RESET) {
				setState(STATE_RESET);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled like UP, so a cancelled gesture that went past the threshold still
			// starts a refresh.
			if (state == STATE_RELEASE_TO_REFRESH) {
				setState(STATE_REFRESHING);
				if (onRefreshListener != null) {
					if (pullingUp) {
						onRefreshListener.onPullUpToRefresh();
					} else {
						onRefreshListener.onPullDownToRefresh();
					}
				}
			} else if (state != STATE_RESET) {
				setState(STATE_RESET);
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2 listener) {
		onRefreshListener = listener;
	}

	/**
	 * Shows the pull-down indicator as refreshing, as if the list had been pulled down.
	 * 
	 * @param doScroll scroll to the top of the list, where the indicator is
	 * @param notifyListener also call the listener's onPullDownToRefresh
	 */
	public void setRefreshing(boolean doScroll, boolean notifyListener) {
		pullingUp = false;
		setState(STATE_REFRESHING);
		if (doScroll) {
			refreshableView.setSelection(0);
		}
		if (notifyListener && onRefreshListener != null) {
			onRefreshListener.onPullDownToRefresh();
		}
	}

	public boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	public void onRefreshComplete() {
		setState(STATE_RESET);
	}

	/**
	 * When set, the list does not scroll while refreshing.
	 */
	public void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
		this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}
}
