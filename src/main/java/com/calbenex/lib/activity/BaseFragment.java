/*
 * Base for the app's fragments. Each instance is tracked in the application's component list and
 * subscribed to the default EventBus for its lifetime, and a fixed setup sequence runs when its
 * view is created. Subclasses build and fill the view; the other hooks are optional no-ops.
 */
package com.calbenex.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calbenex.lib.BaseApplication;
import com.calbenex.lib.core.ViewInjector;
import com.calbenex.lib.event.NetStateHolder;
import com.calbenex.lib.task.TaskCallback;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment implements View.OnClickListener,Initializable,TaskCallback {
    protected String TAG;
    protected View mBaseView;

    /**
     * Returns null until onCreateView has stored the root view.
     */
    public View findView(int id) {
        if (mBaseView != null) {
            return mBaseView.findViewById(id);
        }
        return null;
    }

    public void initParams() {
    }

    public void initListeners() {
    }

    @Override
    public void onClick(View v) {

    }

    protected abstract View createView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState);

    protected abstract void initView(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.runningComponents.add(this);
        // greenrobot EventBus needs at least one onEvent method on the subscriber, which
        // onEventMainThread below provides.
        EventBus.getDefault().register(this);
        TAG = this.getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The subclass inflates the view, the root is kept for findView and fields are injected.
        // Params, views, data and listeners are then set up in that order, so initView can rely on
        // injected fields.
        View view = this.createView(inflater, container, savedInstanceState);
        this.mBaseView = view;
        ViewInjector.inject(this, mBaseView);
        initParams();
        initView(view);
        initData();
        initListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.runningComponents.remove(this);
        EventBus.getDefault().unregister(this);
        // Hands the destroyed fragment to LeakCanary, which reports if the instance stays
        // reachable afterwards.
        BaseApplication.refWatcher.watch(this);
    }

    protected void openActivity(Class<?> pClass) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), pClass);
        startActivity(intent);
    }


    public Context getAppContext() {
        // Falls back to the application object when the fragment is not attached.
        if (getActivity() != null) {
            return getActivity().getApplicationContext();
        } else {
            return BaseApplication.getInstance();
        }
    }

    /**
     * Delivered on the main thread for NetStateHolder events; empty by default so subclasses can
     * override it.
     */
    public void onEventMainThread(NetStateHolder event) {

    }

}
