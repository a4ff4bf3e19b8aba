package com.syledex.android.app.view;

/**
 * 启动过程中的一个初始化步骤, 由DefaultSplashActivity依次执行
 */
public interface AppInitializationComponent {

	/**
	 * 初始化时显示的提示信息
	 */
	String getDescription();

	/**
	 * 在后台线程中执行初始化, 返回false时中断初始化队列
	 */
	boolean performInitialization();

	/**
	 * 初始化队列被本组件中断后在UI线程中调用
	 */
	void breakInitChain();
}
