/*
 * Guide page whose layout depends on whether a launchable app exists under the package name
 * com.samsung.android.sm. Its title is built from a string resource found by the brand name. Its
 * one button opens the "auto" guide.
 */
package com.calbenex.diapersapp.activity.phone;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.autostart.AutoStartHelper;
import com.calbenex.diapersapp.util.PhoneUtils;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;

public class SamsungFragment extends BaseFragment {

    @ViewInject(id = R.id.title)
    private TextView mTvTitle;
    @ViewInject(id = R.id.bt1, click = true)
    private Button mBt1;
    @ViewInject(id = R.id.image)
    private ImageView mImage;

    // 已安装 com.samsung.android.sm 时使用另一个布局
    private int getLayoutResId(){
        // getLaunchIntentForPackage returns null both when the package is absent and when it has
        // no launcher entry, so either case picks the second layout. getActivity() is read here,
        // during createView.
        if(getActivity().getPackageManager().getLaunchIntentForPackage("com.samsung.android.sm")!=null
                ){
            return 2130968655;
        }else{
            return 2130968654;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutResId(), null);
        return root;
    }

    @Override
    protected void initView(View rootView) {
        String brand = AutoStartHelper.getPhoneBrand();
        // The string is found by name: a brand "abc" gives phone_abc. getIdentifier returns 0 when
        // no resource has that name, and getString(0) then throws Resources.NotFoundException.
        int resId = getResources().getIdentifier("phone_"+brand, "string", getActivity().getPackageName());
        mTvTitle.setText(Html.fromHtml(getString(2131231146,getString(resId))));
    }

    @Override
    public void initData() {

    }

    @Override
    public void onMessage(TaskMessage message, Object... objects) {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt1:
                // Only bt1 is handled; other ids do nothing.
                PhoneUtils.openGuide(getActivity(), "auto");
                break;
        }
    }
}
