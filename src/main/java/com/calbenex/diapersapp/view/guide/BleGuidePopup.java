/*
 * Shows a full-screen, focusable popup with the BLE connection guide layout, whose
 * GuideBackgroundView dims the screen around a circle set through setHighlightCircle. showGuide
 * anchors it at the bottom of the activity's root view, and a tap on the layout's dismiss control
 * closes it.
 */
package com.calbenex.diapersapp.view.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.calbenex.diapersapp.R;

public class BleGuidePopup extends PopupWindow implements OnClickListener{
	
	private GuideBackgroundView backgroundView;
	private Activity activity;
	
	@SuppressLint("NewApi")
	public BleGuidePopup(Activity activity){
		super(activity);
		this.activity = activity;
		
		// Inflated without a parent because the popup window hosts it; the layout must hold
		// guide_bgview for setHighlightCircle to work.
		View view = LayoutInflater.from(activity).inflate(R.layout.include_ble_connect_guide, null);
		backgroundView = (GuideBackgroundView) view.findViewById(R.id.guide_bgview);
		// Clicks go to onClick below, which dismisses only for this id.
		view.findViewById(R.id.guide_ble_dismiss).setOnClickListener(this);
         //设置内容视图  
        this.setContentView(view);  
        //设置宽  
        this.setWidth(LayoutParams.MATCH_PARENT);  
        //设置高  
        this.setHeight(LayoutParams.MATCH_PARENT);  
        //设置弹出窗体外部可触摸  
        this.setOutsideTouchable(true);  
          
         //实例化一个透明的ColorDrawable  
        ColorDrawable dw = new ColorDrawable(0);  
        //设置弹出窗体的背景  
        this.setBackgroundDrawable(dw);  
          
        //设置弹出窗体可获取焦点  
        this.setFocusable(true);  
          
        //设置软键盘模式  
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	public void showGuide() {  
        // Any exception from showing, for example when the activity window cannot take a popup, is
        // printed rather than thrown to the caller.
        try {  
    
            //显示窗口  
            super.showAtLocation(activity.getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }  
	
	public void setHighlightCircle(int x, int y, int radius){
		// Coordinates and radius go straight to the background view, so they are in its pixel
		// space; that view redraws itself.
		backgroundView.setCirclePos(x, y, radius);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_ble_dismiss:
			dismiss();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * showGuide calls the superclass method directly, so it does not pass through this override.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}
}
