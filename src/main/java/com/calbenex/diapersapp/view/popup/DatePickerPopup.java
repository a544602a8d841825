/*
 * Shows a popup with a pickerview date-and-time wheel plus submit and cancel buttons, and reports
 * the chosen moment as a Date. The constructor inflates the layout, routes both buttons to this
 * class's onClick by their tags, and seeds the wheel with the current time. showWithDate and
 * setDate reseed the wheel from a Date, where null means now. Showing dims the host activity to
 * half alpha, and the dismiss listener restores full alpha. On submit the wheel's value is parsed
 * into a Date and passed to the registered DateSelectListener before the popup closes.
 */
package com.calbenex.diapersapp.view.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bigkoo.pickerview.lib.WheelTime;
import com.bigkoo.pickerview.lib.f;
import com.calbenex.diapersapp.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DatePickerPopup extends PopupWindow implements View.OnClickListener {
	private Activity activity;
	private DateSelectListener listener;
	private View contentView;
	private View submitButton;
	private View cancelButton;
	WheelTime wheelTime;

	public DatePickerPopup(Activity context, WheelTime.Type type) {
		super(context);
		activity = context;
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setOutsideTouchable(true);
		// A background drawable is set so that outside touches and the back key can close the
		// popup on platform versions where PopupWindow needs one for that; here it is a mostly
		// opaque black.
		this.setBackgroundDrawable(new ColorDrawable(0xe0000000));
		this.setFocusable(true);
		this.setAnimationStyle(R.style.popwin_anim_style);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Undoes the 0.5 alpha applied in showWithDate, however the popup is closed.
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});

		contentView = LayoutInflater.from(activity).inflate(R.layout.pw_time,
				null);
		submitButton = contentView.findViewById(R.id.btnSubmit);
		// These tag strings are what onClick compares against, so changing one means changing the
		// comparison there too.
		submitButton.setTag("submit");
		cancelButton = contentView.findViewById(R.id.btnCancel);
		cancelButton.setTag("cancel");
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// 时间转轮
		final View timepickerview = contentView.findViewById(R.id.timepicker);
		f widthInfo = new f(activity);
		wheelTime = new WheelTime(timepickerview, type);
		wheelTime.b = widthInfo.a();

		// 默认选中当前时间
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March arrives here as 2 and is passed on unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		wheelTime.a(year, month, day, hour, minute);

		setContentView(contentView);
	}

	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		params.alpha = alpha;
		activity.getWindow().setAttributes(params);
	}

	/**
	 * start and end are passed unchanged to static WheelTime methods, not to this popup's
	 * wheelTime instance.
	 */
	public void setYearRange(int start, int end) {
		WheelTime.a(start);
		WheelTime.b(end);
	}

	public void showWithDate(View parent, int gravity, int x, int y, Date date) {
		// The window is dimmed before showing; the dismiss listener set in the constructor brings
		// it back to 1.
		setWindowAlpha(0.5f);
		Calendar calendar = Calendar.getInstance();
		if (date == null)
			calendar.setTimeInMillis(System.currentTimeMillis());
		else
			calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		wheelTime.a(year, month, day, hour, minute);
		update();
		super.showAtLocation(parent, gravity, x, y);
	}

	public void setOnDateSelectListener(DateSelectListener l) {
		listener = l;
	}

	/**
	 * Seeds the wheel the same way showWithDate does, but does not dim the window or show the
	 * popup.
	 */
	public void setDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date == null)
			calendar.setTimeInMillis(System.currentTimeMillis());
		else
			calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		wheelTime.a(year, month, day, hour, minute);
	}

	@Override
	public void onClick(View v) {
		// Only "cancel" is tested, so any other tag, including "submit", takes the submit branch.
		String tag = (String) v.getTag();
		if (tag.equals("cancel")) {
			dismiss();
			return;
		} else {
			// With no listener, submit simply closes the popup.
			if (listener != null) {
				// If parsing fails, the stack trace is printed and the listener is not called, but
				// the popup still dismisses below.
				try {
					Date date = WheelTime.a
							.parse(wheelTime.a());
					listener.onDateSelect(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			dismiss();
			return;
		}
	}

	public interface DateSelectListener {
		void onDateSelect(Date date);
	}
}
