/*
 * Guide page shared by brands that need only the auto-start step. Its title text and its picture
 * are both looked up by resource name from the device brand. Its one button opens the "auto" guide
 * through PhoneUtils.openGuide.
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

public class SingleAutoFragment extends BaseFragment {

    @ViewInject(id = R.id.title)
    private TextView mTvTitle;
    @ViewInject(id = R.id.bt1,click = true)
    private Button mBt1;
    @ViewInject(id = R.id.image)
    private ImageView mImage;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(2130968651,null);
        return root;
    }

    @Override
    protected void initView(View rootView) {
        String brand = AutoStartHelper.getPhoneBrand();
        // The name is "phone_" plus the brand, so a brand "abc" gives the string resource
        // phone_abc. A name with no resource yields 0.
        int resId = getResources().getIdentifier("phone_"+brand, "string", getActivity().getPackageName());
        mTvTitle.setText(Html.fromHtml(getString(2131231146,getString(resId))));
        // The drawable is looked up the same way, as ic_adapter_ plus the brand. A 0 id from a
        // missing name leaves the ImageView with no image.
        int imageId = getResources().getIdentifier("ic_adapter_"+brand,"drawable",getActivity().getPackageName());
        mImage.setImageResource(imageId);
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
            case R.id.bt1:
                // Only bt1 is wired to a case.
                PhoneUtils.openGuide(getActivity(),"auto");
                break;
        }
    }
}
