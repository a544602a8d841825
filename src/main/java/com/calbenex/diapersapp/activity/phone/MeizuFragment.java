/*
 * Guide page with an HTML-formatted title and two buttons. Both buttons open the same "auto" guide
 * through PhoneUtils.openGuide.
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

public class MeizuFragment extends BaseFragment {

    @ViewInject(id = R.id.title)
    private TextView mTvTitle;
    @ViewInject(id = R.id.bt1,click = true)
    private Button mBt1;
    @ViewInject(id = R.id.bt2,click = true)
    private Button mBt2;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(2130968653,null);
        return root;
    }

    @Override
    protected void initView(View rootView) {
        // Same title pattern as the other guide pages: a shared format string filled with a
        // page-specific string, then rendered as HTML.
        mTvTitle.setText(Html.fromHtml(getString(2131231146,getString(2131231065))));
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
        switch (view.getId()){
            // bt1 falls through into bt2's case, so both buttons behave identically.
            case R.id.bt1:
            case R.id.bt2:
                PhoneUtils.openGuide(getActivity(), "auto");
                break;
        }
    }
}
