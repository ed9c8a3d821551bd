/*
 * Template for the app's screens. onCreate hides the window title, stores the activity as
 * mContext, and calls initSettings and initContext before the framework's own onCreate; onResume
 * then calls the resume hook. Subclasses build their views in initContext through the overridden
 * setContentView, which wires a shared back button, hides it, and shows initTitle's text in the
 * layout's title view.
 */
package com.lanmebex.weizhang.frame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanmebex.weizhang.R;

public abstract class BaseActivity extends Activity {
	private String title = ""; // 标题

	protected static boolean isSearchPage = false;

	protected static boolean isFirstTime = false;
	protected static final int ERROR = 3587;// 错误
	protected static final int OK = 225;// 成功
	protected static final int EXCEPTION = 224; // 程序异常

	protected Context mContext; // 上下文

	protected static boolean isForResult;

	/**
	 * requestWindowFeature has to come before any content view is set, so it runs ahead of
	 * initContext, where subclasses call setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 取消标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置上下文
		mContext = this;
		// 设置公有配置
		initSettings();
		// 初始化页面内容
		initContext();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到当前页面时刷新信息
		resume();
	}

	/**
	 * 设置公用的配置
	 */
	public void initSettings() {

	}

	/**
	 * 设置上下文
	 */
	public abstract void initContext();

	/**
	 * 用于刷新界面...
	 */
	public void resume() {

	}

	/**
	 * 设置内容页面
	 */
	@Override
	public void setContentView(int layoutResID) {

		// The layout must contain views with the ids backBtn and topTitile, because both are
		// looked up right after inflation, here and in setTitle.
		super.setContentView(layoutResID);
		// 初始化返回按钮
		ImageButton backBtn = (ImageButton) this.findViewById(R.id.backBtn);
		// A click sends a full back key down/up pair through the activity and then finishes it.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_BACK));
				finish();
			}
		});
		// 初始化布局标题
		this.setTitle(initTitle());
		backBtn.setVisibility(View.GONE);// 隐藏掉退回按钮
	}

	/**
	 * 初始化页面标题...
	 */
	public abstract String initTitle();

	/**
	 * 设置标题
	 */
	@Override
	public void setTitle(CharSequence strTitle) {
		// The window title bar was removed in onCreate, so the text goes to the layout's own
		// topTitile view instead.
		TextView titleText = (TextView) this.findViewById(R.id.topTitile);
		titleText.setText(strTitle);
	}

}
