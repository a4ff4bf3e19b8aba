/*
 * Runs registered initialization components one after another during startup, each on its own
 * AsyncTask. A subclass adds components with addInitializationComponent and then calls
 * initApplication. Each component's performInitialization runs in the background, and its result
 * is handled in onPostExecute: true advances currentIndex and starts the next component, while
 * false calls breakInitChain and stops. The empty protected hooks let subclasses react to each
 * stage and to exceptions.
 */
package com.syledex.android.mvc;

import android.app.Activity;
import android.os.AsyncTask;

import com.syledex.android.app.view.AppInitializationComponent;
import com.syledex.core.android.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 实现了启动过程中依次执行注册的初始化组件
 *
 */
public class DefaultSplashActivity extends Activity {

	private static final String TAG = DefaultSplashActivity.class.getName();
	
	/**
	 * 注册的初始化组件
	 */
	private List<AppInitializationComponent> components = new ArrayList<AppInitializationComponent>();
	
	/**
	 * 当前正在初始化的组件的下标
	 */
	private int currentIndex = 0;
	
	
	/**
	 * 添加初始化组件到队列中
	 */
	protected void addInitializationComponent(final AppInitializationComponent component){
		// List order is run order, and the size is checked only after each task finishes, so a
		// component added before the last task ends is still reached.
		components.add(component);
	}
	
	
	/**
	 * 启动初始化组件
	 */
	protected void initApplication(){
		// An empty list does nothing, so initializationCompleted is never called for it. The chain
		// starts from currentIndex rather than from a literal 0.
		if(components.size() > 0){
			startComponentInitialization(components.get(this.currentIndex));
		}
	}
	
	private void startComponentInitialization(final AppInitializationComponent component){
		// The hook runs on the calling thread before the task is queued.
		initializingComponent(component);
		new InitComponentTask(component).execute();
	}
	
	/**
	 * 处理未知的异常
	 */
	protected void handleUnknownException(Exception e){
		
	}
	
	/**
	 * 正在初始化组件
	 * @param component
	 */
	protected void initializingComponent(final AppInitializationComponent component){
		
	}
	
	/**
	 * 组件初始化完毕
	 */
	protected void initializationComponentDone(final AppInitializationComponent component){
		
	}

	/**
	 * 组件初始化执行队列已完毕
	 */
	protected void initializationCompleted(){
		
	}
	
	/**
	 * 初始化组件工作线程
	 *
	 */
	private class InitComponentTask extends AsyncTask<Void, Void, Boolean>{

		private AppInitializationComponent component ;

		public InitComponentTask(final AppInitializationComponent component) {
			this.component = component;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			try {
				// An exception here is passed to handleUnknownException on this worker thread and
				// then treated as a false result, which ends the chain.
				return this.component.performInitialization();
			} catch (Exception e) {
				DefaultSplashActivity.this.handleUnknownException(e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				LogUtils.d(TAG, "Current component #" + currentIndex + " has been initialiezd." );
				// Runs for every finished component, whether it succeeded or not, before the chain
				// decides whether to continue.
				DefaultSplashActivity.this.initializationComponentDone(this.component);
				if(result){
					// Example: with three components, success at index 2 raises currentIndex to 3,
					// which equals the size, so initializationCompleted runs instead of a fourth
					// task.
					DefaultSplashActivity.this.currentIndex++;
					if(DefaultSplashActivity.this.currentIndex < DefaultSplashActivity.this.components.size()){
						LogUtils.d(TAG, "Init the next component #" + currentIndex );
						DefaultSplashActivity.this.startComponentInitialization(DefaultSplashActivity.this.components.get(DefaultSplashActivity.this.currentIndex));
					}else{
						DefaultSplashActivity.this.initializationCompleted();
						LogUtils.d(TAG, "All components have been initialized." );
					}
				}else{
					// After a false result no later component starts and initializationCompleted
					// is not called.
					this.component.breakInitChain();
				}
			} catch (Exception e) {
				DefaultSplashActivity.this.handleUnknownException(e);
			}
			
		}
		
		
		
		
	}
}
