package com.calbenex.lib.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.calbenex.diapersapp.R;
import com.calbenex.lib.BaseApplication;
import com.calbenex.lib.core.ViewInjector;
import com.calbenex.lib.event.NetStateHolder;
import com.calbenex.lib.task.TaskCallback;
import com.calbenex.lib.task.TaskMessage;

import de.greenrobot.event.EventBus;

/**
 * Activity基类：模板方法初始化，控件注入，任务回调，EventBus注册
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, Initializable, TaskCallback {
	protected String TAG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = this.getClass().getName();
		// Pairs with the removals in onDestroy; BaseApplication.finishAll walks runningComponents.
		BaseApplication.activityStack.add(this);
		BaseApplication.runningComponents.add(this);
		EventBus.getDefault().register(this);
		// The content view is set first, so the injected fields are ready for the other hooks,
		// which run in the order of BaseFragment.
		initContentView();
		ViewInjector.inject(this, getWindow().getDecorView());
		initParams();
		initView();
		initData();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.activityStack.remove(this);
		BaseApplication.runningComponents.remove(this);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 设置布局(setContentView)
	 */
	public void initContentView() {
	}

	public void initParams() {
	}

	public void initView() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void onMessage(TaskMessage msg, Object... params) {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Whether the action bar's home (up) button closes the activity.
	 */
	public boolean allowsBackNavigation() {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && allowsBackNavigation()) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The icon of a field's error, with the bounds that TextView.setError needs to draw it.
	 */
	protected Drawable errorIcon() {
		Drawable icon = getResources().getDrawable(R.drawable.ic_information);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		return icon;
	}

	protected void openActivity(Class<?> pClass) {
		Intent intent = new Intent();
		intent.setClass(this, pClass);
		startActivity(intent);
	}

	/**
	 * Empty default for subclasses to override on connectivity changes. It also gives EventBus the
	 * event method that register needs.
	 */
	public void onEventMainThread(NetStateHolder event) {
	}
}
