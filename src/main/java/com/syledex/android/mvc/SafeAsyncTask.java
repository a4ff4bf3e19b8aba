/*
 * The exception field carries a failure from the background thread to onPostExecute on the UI
 * thread. A task that completes ends in onSuccess, in onException, or in both when onSuccess
 * throws. A cancelled task calls neither, because AsyncTask skips onPostExecute after cancel.
 */
package com.syledex.android.mvc;

import android.os.AsyncTask;

import java.util.concurrent.Callable;

/**
 * AsyncTask whose background work is call(). onPreExecute, onSuccess and onException run on the
 * UI thread; an exception from call() or onSuccess goes to onException.
 */
public abstract class SafeAsyncTask<ResultT> extends AsyncTask<Void, Void, ResultT> implements Callable<ResultT> {

	private Exception exception;

	@Override
	protected final ResultT doInBackground(Void... params) {
		try {
			return call();
		} catch (Exception e) {
			exception = e;
			// A null result alone cannot signal failure, since call() may itself return null;
			// onPostExecute checks the exception instead.
			return null;
		}
	}

	@Override
	protected final void onPostExecute(ResultT result) {
		if (exception == null) {
			try {
				onSuccess(result);
			} catch (Exception e) {
				exception = e;
			}
		}
		if (exception != null) {
			onException(exception);
		}
	}

	protected void onSuccess(ResultT result) throws Exception {
	}

	protected void onException(Exception e) {
	}
}
