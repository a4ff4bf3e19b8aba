/*
 * Base class for the app's screens. It finds the title and top-bar views by id on first use, keeps
 * them, and shows them or sets their text. It attaches an exception listener on resume and removes
 * it on pause, so ExceptionEvents reach handleException only while the screen is in the
 * foreground. A screen marked first-level by setFirstLevelActivity asks for confirmation before
 * the back key closes it, and saves the notice model when it is destroyed. It turns off the
 * parent's loading indicator, and on a timeout or network failure it shows a toast and then calls
 * the onConnectionFailed hook.
 */
package cn.welbelor.discount;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.welbelor.discount.cache.UserNoticeModel;
import cn.welbelor.discount.event.CouponEventManager;
import cn.welbelor.discount.event.EventListener;
import cn.welbelor.discount.utils.CouponUtils;

import com.syledex.android.mvc.KaKaDroidActivity;
import com.mobclick.android.MobclickAgent;

public abstract class CouponActivity extends KaKaDroidActivity {
	
	/**
	 * Defaults to false, and is set through setFirstLevelActivity. It decides both the exit
	 * confirmation in onBackPressed and the notice save in onDestroy.
	 */
	private boolean firstLevelActivity = false; //是否为第一级Activity
	
	/**
	 * These views start null and are filled by findViewById on first use. If the layout has no
	 * view with that id, the field stays null, the next call looks again, and the setter does
	 * nothing.
	 */
	private TextView moduleTextView; //页面标题
	private Button topLeftButton; //顶部的左按钮
	private Button topRightButton; //顶部的右按钮
	private RadioButton topLeftRadioButton; //顶部的左单选按钮
	private RadioButton topRightRadioButton;
	
	protected CouponEventManager globalEventManager = CouponEventManager.getInstance();
	/**
	 * Taken from UserNoticeModel.getInstance in onCreate. It is written to the database only by a
	 * first-level screen in onDestroy.
	 */
	private UserNoticeModel noticeModel;
	
	/**
	 * Passes the event's exception to handleException from the parent class. It is registered only
	 * between onResume and onPause.
	 */
	private EventListener<ExceptionEvent> exceptionEventListener = new EventListener<ExceptionEvent>() {
		@Override
		public void onEvent(ExceptionEvent event) {
			handleException(event.getException());
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noticeModel = UserNoticeModel.getInstance();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session that onPause ends, then attaches the exception listener for
		// as long as this screen is in the foreground.
		MobclickAgent.onResume(this);
		//注册系统事件和相关监听器
		globalEventManager.registerObserver(ExceptionEvent.class,exceptionEventListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics session and detaches the same listener instance, so a paused screen
		// does not handle exceptions.
		MobclickAgent.onPause(this);
		//注销已注册的系统事件和相关监听器
		globalEventManager.unregisterObserver(ExceptionEvent.class,exceptionEventListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a first-level screen saves the notice model, so nested screens never write it when
		// they close.
		if (firstLevelActivity) {
			CouponUtils.saveNoticeToDB(this, noticeModel);
		}
	}
	
	/**
	 *	子类通过调用此函数通知本父类为第一层Activity
	 * @param firstLevelActivity : 一般在OnCreate函数中调用即可
	 */
	protected void setFirstLevelActivity(boolean firstLevelActivity) {
		this.firstLevelActivity = firstLevelActivity;
	}
	
	/**
	 * 设置当前页面的标题
	 * @param resourceId ： 标题字符串的资源id
	 */
	protected void setModuleTitle(int resourceId) {
		// The field is assigned whatever findViewById returns, so a null result leads to another
		// lookup on the next call.
		if (moduleTextView == null) {
			moduleTextView = (TextView) findViewById(R.id.module_title_text_view);
		}
		if (moduleTextView!=null) {
			moduleTextView.setText(resourceId);
		}
	}
	
	/**
	 * 设置当前页面的标题
	 * @param text : 标题字符串
	 */
	protected void setModuleTitle(String text) {
		if (moduleTextView == null) {
			moduleTextView = (TextView) findViewById(R.id.module_title_text_view);
		}
		if (moduleTextView!=null) {
			moduleTextView.setText(text);
		}
	}
	
	/**
	 * 子类通过调用显示顶部的左按钮，在默认情况下顶部左按钮不可见
	 */
	protected void showTopLeftButton() {
		if (topLeftButton == null) {
			topLeftButton = (Button) findViewById(R.id.top_left_btton);
		}
		if (topLeftButton != null) {
			topLeftButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 子类通过调用显示顶部的左按钮，在默认情况下顶部左按钮不可见
	 * @param text ： 为左按钮按设置自定义的文本显示
	 */
	protected void showTopLeftButton(String text) {
		if (topLeftButton == null) {
			topLeftButton = (Button) findViewById(R.id.top_left_btton);
		}
		if (topLeftButton != null) {
			topLeftButton.setVisibility(View.VISIBLE);
			// A null text still shows the button and keeps the text from the layout.
			if (text != null) {
				topLeftButton.setText(text);
			}
		}
	}
	
	/**
	 * 子类通过调用显示顶部的右按钮，并自定义右按钮的文本显示， 
	 * 在默认情况下顶部右按钮不可见，可通过showTopRightButton来显示
	 * @param text ： 为右按钮按设置自定义的文本显示
	 */
	protected void showTopRightButton(String text) {
		if (topRightButton == null) {
			topRightButton = (Button) findViewById(R.id.top_right_button);
		}
		if (topRightButton != null) {
			topRightButton.setVisibility(View.VISIBLE);
			if (text != null) {
				topRightButton.setText(text);
			}
		}
	}
	
	/**
	 * 子类通过调用显示顶部的右按钮，并自定义右按钮的文本显示
	 */
	protected void showTopRightButton(int resourceId) {
		if (topRightButton == null) {
			topRightButton = (Button) findViewById(R.id.top_right_button);
		}
		if (topRightButton != null) {
			topRightButton.setVisibility(View.VISIBLE);
			topRightButton.setText(resourceId);
		}
	}
	
	/**
	 * 子类设置顶部左侧单选按钮
	 * @param text : 为左单选按钮自定义的文本显示
	 */
	protected void setTopLeftRadioButton(String text) {
		if (topLeftRadioButton == null) {
			topLeftRadioButton = (RadioButton) findViewById(R.id.top_left_radio);
		}
		if (topLeftRadioButton != null) {
			topLeftRadioButton.setText(text);
		}
	}
	
	/**
	 * 子类设置顶部左侧单选按钮
	 * @param resourceId : 为左单选按钮自定义的文本显示
	 */
	protected void setTopLeftRadioButton(int  resourceId) {
		if (topLeftRadioButton == null) {
			topLeftRadioButton = (RadioButton) findViewById(R.id.top_left_radio);
		}
		if (topLeftRadioButton != null) {
			topLeftRadioButton.setText(resourceId);
		}
	}
	
	/**
	 * 子类设置顶部右侧单选按钮
	 * @param text : 为右单选按钮自定义的文本显示
	 */
	protected void setTopRightRadioButton(String text) {
		if (topRightRadioButton == null) {
			topRightRadioButton = (RadioButton) findViewById(R.id.top_right_radio);
		}
		if (topRightRadioButton != null) {
			topRightRadioButton.setText(text);
		}
	}
	
	/**
	 * 子类设置顶部右侧单选按钮
	 * @param resourceId : 为右单选按钮自定义的文本显示
	 */
	protected void setTopRightRadioButton(int resourceId) {
		if (topRightRadioButton == null) {
			topRightRadioButton = (RadioButton)findViewById(R.id.top_right_radio);
		}
		if (topRightRadioButton != null) {
			topRightRadioButton.setText(resourceId);
		}
	}
	
	/**
	 * 顶部左按钮的点击处理函数
	 * @param view : 左按钮点击的View
	 */
	public void topLeftButtonClicked(View view) {
		// By default the left button closes this screen. A subclass can override this to do
		// something else.
		finish();
	}
	
	/**
	 * 这儿覆盖父类函数，不显示默认的Loading动画
	 */
	@Override
	protected void showProcessingIndicator() {
	}
	
	/**
	 * 这里覆盖父类函数，不处理默认Loading动画的隐藏
	 */
	@Override
	protected void hideProcessingIndicator() {
	}
	
	@Override
	protected void showRequestTimeoutTip() {
		makeToast(getString(R.string.request_timeout));
		// Called after the toast so a subclass can end its query state here, just as it does for
		// other failures.
		onConnectionFailed();
	}
	
	@Override
	protected void showNetworkUnavailableTip() {
		makeToast(getString(R.string.connect_exception));
		onConnectionFailed();
	}
	
	/**
	 * Called after the tip for a timeout or an unreachable server. A list screen ends its query
	 * here as it does for any other failure.
	 */
	protected void onConnectionFailed() {
	}
	
	protected void makeToast(String msg) {
		// The toast is centered on the screen, not shown at the default bottom position.
		Toast toast = Toast.makeText(this, msg, 1000);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	@Override
	public void onBackPressed() {
		// A nested screen goes back as normal. A first-level screen shows a dialog instead. Cancel
		// has a null listener and only dismisses the dialog.
		if (!firstLevelActivity) {
			super.onBackPressed();
		}else {
			//当为一级页面时点Back按钮弹出退出确认对话框
			new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon36)
				.setTitle(R.string.exit_tip_zht)
				.setMessage(R.string.exit_msg_zht)
				.setPositiveButton(getString(R.string.ok_zht), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishing leads to onDestroy, which saves the notice model because this
						// screen is first-level.
						finish();
					}
				})
				.setNegativeButton(getString(R.string.cancel_zht), null)
				.show();
		}
	}
}
