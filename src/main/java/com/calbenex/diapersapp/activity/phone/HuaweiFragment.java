/*
 * One page of the phone-settings guide. It shows an HTML-formatted title and two buttons. Each
 * button opens a guide through PhoneUtils.openGuide, the first with the key "auto" and the second
 * with "other".
 */
package com.calbenex.diapersapp.activity.phone;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.util.PhoneUtils;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;

public class HuaweiFragment extends BaseFragment {

    /**
     * The fields are bound by the ViewInject annotation. click = true marks the buttons whose taps
     * arrive in onClick.
     */
    @ViewInject(id = R.id.title)
    private TextView mTvTitle;
    @ViewInject(id = R.id.bt1,click = true)
    private Button mBt1;
    @ViewInject(id = R.id.bt2,click = true)
    private Button mBt2;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(2130968652,null);
        return root;
    }

    @Override
    protected void initView(View rootView) {
        // A format string resource gets a second string resource as its argument. Html.fromHtml
        // then turns the markup in the result into styled text.
        mTvTitle.setText(Html.fromHtml(getString(2131231146,getString(2131231064))));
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
        // Ids other than the two buttons match no case and do nothing.
        switch (view.getId()){
            case R.id.bt1:
                PhoneUtils.openGuide(getActivity(), "auto");
                break;
            case R.id.bt2:
                PhoneUtils.openGuide(getActivity(), "other");
                break;
        }
    }
}
