/*
 * Guide page with an HTML-formatted title built from a fixed string argument. Its one button opens
 * the "auto" guide through PhoneUtils.openGuide.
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

public class SmartisanFragment extends BaseFragment {

    @ViewInject(id = R.id.title)
    private TextView mTvTitle;
    @ViewInject(id = R.id.bt1, click = true)
    private Button mBt1;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(2130968656, null);
        return root;
    }

    @Override
    protected void initView(View rootView) {
        // The shared format string is filled with a fixed second string and rendered as HTML.
        mTvTitle.setText(Html.fromHtml(getString(2131231146, getString(2131231069))));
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
        // Only bt1 is injected with click handling, so it is the only case.
        switch (view.getId()) {
            case R.id.bt1:
                PhoneUtils.openGuide(getActivity(), "auto");
                break;
        }
    }
}
