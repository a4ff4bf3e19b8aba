/*
 * Base Activity that runs background work through SafeAsyncTask and routes failures to overridable
 * handlers. The caller supplies an AsyncWorker: its execute is the task's call, and the value it
 * returns is handed to callback in onSuccess. When showIndicator is true, a progress dialog
 * managed under SHOW_ASYNC_PROGRESS_DIALOG is shown before the work and dismissed on success or on
 * exception. handleException sorts exceptions into timeout, network, RPC and unknown hooks, which
 * are empty here for subclasses to fill.
 */
package com.syledex.android.mvc;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.Log;

import com.syledex.core.android.lang.RequestTimeoutException;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.rpc.RpcException;

import java.net.ConnectException;

public class KaKaDroidActivity extends Activity {
	
	/*用于Dialog显示进度*/
	public static final int SHOW_ASYNC_PROGRESS_DIALOG = -1;

	// 异步处理的回调接口
	public interface AsyncWorker<T> {
		/**
		 * The returned value is exactly what onSuccess passes to callback.
		 */
		T execute() throws Exception;

		void callback(T result) throws Exception;
	}
	
	private static final String TAG = KaKaDroidActivity.class.getName();

	// 异步Command的后台处理方法，并不在UI线程中执行
	protected final <T> void executeTask(final AsyncWorker<T> worker) {
		// The one-argument form always shows the progress indicator.
		executeTask(worker, true);
	}

	// 异步CommandWithIndicator的后台处理方法，自动显示/隐藏进度条，结束后会在UI线程中执行callback方法
	protected final <T> void executeTask(final AsyncWorker<T> worker,
			final boolean showIndicator) {
		new SafeAsyncTask<T>() {

			@Override
			protected void onException(Exception e) {
				if (showIndicator) {
					hideProcessingIndicator();
				}
				// The dialog is dismissed before the exception is classified, so it is gone
				// whichever handler runs.
				handleException(e);
			}

			@Override
			protected void onPreExecute() {
				if (showIndicator) {
					Log.d(TAG, "Async work is processing.");
					showProcessingIndicator();
				}
			};

			@Override
			public T call() throws Exception {
				return worker.execute();
			}

			@Override
			protected void onSuccess(T result) throws Exception {
				if (showIndicator) {
					Log.d(TAG, "Async work done");
					hideProcessingIndicator();
				}
				// By this point the indicator has already been hidden, so callback runs without
				// the dialog showing.
				worker.callback(result);
			}

		}.execute();
	}

	// 处理已知异常
	protected final void handleException(Exception e) {
		// The checks run in order, so a RequestTimeoutException counts as a timeout even if it
		// wraps a ConnectException. For ConnectException, only the direct cause is examined and
		// deeper causes are not.
		if (e instanceof RequestTimeoutException) {
			showRequestTimeoutTip();
		} else if (e instanceof ConnectException
				|| e.getCause() instanceof ConnectException) {
			showNetworkUnavailableTip();
		} else if (e instanceof RpcException) {
			handleRpcException((RpcException) e);
		} else { // 其他异常, 交给子类自行处理
			// Only this branch logs the exception; the known types go straight to their tips.
			LogUtils.e(TAG, e.toString(), e);
			handleUnknownException(e);
		}
	}

	/**
	 * 请求超时的提示信息
	 */
	protected void showRequestTimeoutTip() {

	}

	/**
	 * 网络不通的提示信息
	 */
	protected void showNetworkUnavailableTip() {

	}

	/**
	 * 处理未捕获的异常
	 * 
	 * @param e
	 */
	protected void handleUnknownException(Exception e) {

	}

	/**
	 * 处理Rpc异常
	 * 
	 * @param e
	 */
	protected void handleRpcException(RpcException e) {

	}
	
	// 显示请求处理指示器,默认实现为使用progressDialog显示
	protected void showProcessingIndicator() {
		// On first use for this id, showDialog obtains the dialog from onCreateDialog; later calls
		// reuse the same instance.
		showDialog(SHOW_ASYNC_PROGRESS_DIALOG);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity keeps the created dialog for this id, so createAsyncProgressDialog runs only on
		// first display. It builds the dialog without showing it.
		return id == SHOW_ASYNC_PROGRESS_DIALOG ? createAsyncProgressDialog() : super.onCreateDialog(id);
	}
	
	/**
	 * Override this to supply a different indicator dialog; the message here is the fixed text
	 * "Loading".
	 */
	protected Dialog createAsyncProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading");
		return progressDialog;
	}
	
	// 隐藏请求处理指示器
	protected void hideProcessingIndicator() {
		// dismissDialog expects this id to have been shown already; executeTask pairs each hide
		// with an earlier show when showIndicator is true.
		dismissDialog(SHOW_ASYNC_PROGRESS_DIALOG);
	}

}
