/*
 * Presents a picker of string options in a focusable popup over an activity and reports the chosen
 * indices through OnOptionsSelectListener. showAtLocation dims the activity window to half
 * opacity, and the dismiss listener restores full opacity. The picker is built in the constructor
 * and filled later through setPickerData. Submit passes the current items to the listener before
 * dismissing, while cancel only dismisses.
 */
package com.calbenex.diapersapp.view.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.calbenex.diapersapp.R;

import java.util.ArrayList;

public class OptionsPickerPopup extends PopupWindow implements View.OnClickListener {
	private Activity activity;
    private OnOptionsSelectListener listener;
    com.bigkoo.pickerview.lib.h pickerView;
    private View contentView;
    private View submitButton;
    private View cancelButton;

	public OptionsPickerPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		/** 设置 可以获取集点 */
		setFocusable(true);

		/** 设置 pop_up 的 动画效果 */
		setAnimationStyle(R.style.popwin_anim_style);

		/** 设置 popup 背景 色调 */
		ColorDrawable dw = new ColorDrawable(0xe0000000);
		setBackgroundDrawable(dw);

		// 设置外部可点击
		setOutsideTouchable(true);

		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Runs on whatever closes the popup, buttons or outside touch, so the dimming from
		// showAtLocation is undone each time.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
		
		// 初始化弹出窗口 内容视图
		contentView = LayoutInflater.from(activity).inflate(R.layout.pw_options, null);
        submitButton = contentView.findViewById(R.id.btnSubmit);
        // These tags are what onClick switches on.
        submitButton.setTag("submit");
        cancelButton = contentView.findViewById(R.id.btnCancel);
        cancelButton.setTag("cancel");
		
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // 初始化 pickerview
        View optionspicker = contentView.findViewById(R.id.optionspicker);
        com.bigkoo.pickerview.lib.f pbuilder = new com.bigkoo.pickerview.lib.f(activity);
        pickerView = new com.bigkoo.pickerview.lib.h(optionspicker);
        pickerView.a = pbuilder.a();
        
		setContentView(contentView);
	}
	
	/**
	 * 设置窗体透明度
	 */
	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}
	
	/**
	 * Copies the array into a new list, but returns null rather than an empty list when the array
	 * is null or has no entries.
	 */
	public ArrayList<String> toList(String[] s){
		if(s == null || s.length == 0){
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for(int i = 0; i < s.length; i++){
			list.add(s[i]);
		}
		return list;
	}
	
    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }
    
    public void setPickerData(ArrayList<String> options1Items){
        // Only one list of options is passed, and the other two arguments are null.
        pickerView.a(options1Items, null, null, false);
    }

	@Override
	public void onClick(View v) {
		// Any tag other than cancel, here the submit button, takes the select branch.
		String tag = (String) v.getTag();
        if (tag.equals("cancel")) {
            dismiss();
            return;
        } else {
            if (listener != null) {
                // Only the first three entries of the returned array are read, and they are passed
                // on in order.
                int[] optionsCurrentItems = pickerView.a();
                listener.onOptionsSelect(optionsCurrentItems[0], optionsCurrentItems[1], optionsCurrentItems[2]);
            }
            dismiss();
            return;
        }
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Only this show method is overridden to dim, but dismissal always sets full opacity.
		setWindowAlpha(0.5F);
		super.showAtLocation(parent, gravity, x, y);
	}

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
