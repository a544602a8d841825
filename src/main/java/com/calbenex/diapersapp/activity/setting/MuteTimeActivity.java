/*
 * Lets the user turn a quiet period on or off and choose its start and end times, all kept in
 * preferences under "mute", "mute_start" and "mute_end". initData loads these values. If a time is
 * stored as 0 it writes a default of 23:00 or 09:00 today, and it builds two hour-and-minute
 * picker popups. initListeners then wires the switch and both pickers, so it must run after
 * initData has created the popups. Tapping a time row opens its popup at the current value, and
 * each pick updates the field, the preference and the label together.
 */
package com.calbenex.diapersapp.activity.setting;

import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bigkoo.pickerview.lib.WheelTime;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.diapersapp.view.SlideSwitch;
import com.calbenex.diapersapp.view.popup.DatePickerPopup;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.util.PrefsUtils;

import java.util.Date;

/**
 * 屏蔽时段(勿扰模式)
 */
public class MuteTimeActivity extends BaseActivity {

  @ViewInject(id = R.id.setting_switch1)
  private SlideSwitch mSwitch;
  @ViewInject(id = R.id.setting_tv_mute_start)
  private TextView mTvStartTime;
  @ViewInject(id = R.id.setting_tv_mute_end)
  private TextView mTvEndTime;
  @ViewInject(id = R.id.setting_mute_start, click = true)
  private View startTimeView;
  @ViewInject(id = R.id.setting_mute_end, click = true)
  private View endTimeView;
  @ViewInject(id = R.id.setting_mute_time_view)
  private View muteView;

  private DatePickerPopup timeStartPop;
  private DatePickerPopup timeEndPop;

  /**
   * Epoch milliseconds. Only the hour and minute matter for the labels, because formatTime reads
   * just those fields back out.
   */
  private long startTime;
  private long endTime;

  private View rootView;

  // 默认未开启
  private boolean isMute = false;

  @Override
  public void initData() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(getString(R.string.setting_notice_time));
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // get status of mute
    isMute = PrefsUtils.getBoolean(this, "mute", false);
    startTime = PrefsUtils.getLong(this, "mute_start", 0L);
    // A stored 0 means no time has been saved yet, so the default is written back at once and
    // later visits read it from preferences.
    if (startTime == 0L) {
      startTime = todayAt(23, 0);
      PrefsUtils.putLong(this, "mute_start", startTime);
    }
    endTime = PrefsUtils.getLong(this, "mute_end", 0L);
    if (endTime == 0L) {
      endTime = todayAt(9, 0);
      PrefsUtils.putLong(this, "mute_end", endTime);
    }
    mSwitch.setState(isMute);
    // Only the enabled case changes visibility here; when muting is off, the layout's own
    // visibility stays in place.
    if (isMute) {
      muteView.setVisibility(View.VISIBLE);
    }
    mTvStartTime.setText(formatTime(startTime));
    mTvEndTime.setText(formatTime(endTime));

    timeStartPop = new DatePickerPopup(this, WheelTime.Type.HOURS_MINS);
    timeStartPop.setDate(new Date(startTime));
    timeEndPop = new DatePickerPopup(this, WheelTime.Type.HOURS_MINS);
    timeEndPop.setDate(new Date(endTime));
  }
    /**
     * Sets the hour and minute on the current instant and keeps today's date and the current
     * seconds and milliseconds. For example, todayAt(23, 0) called at 14:05:37 gives today at
     * 23:00:37.
     */
    private long todayAt(int hour, int min) {
      java.util.Calendar c = java.util.Calendar.getInstance();
      c.set(java.util.Calendar.HOUR_OF_DAY, hour);
      c.set(java.util.Calendar.MINUTE, min);
      return c.getTimeInMillis();
    }

    private String formatTime(long time) {
      java.util.Calendar c = java.util.Calendar.getInstance();
      c.setTimeInMillis(time);
      int hour = c.get(java.util.Calendar.HOUR_OF_DAY);
      int minute = c.get(java.util.Calendar.MINUTE);
      // In the domestic config, a day-part label is prefixed and afternoon and night times are
      // built by hand in 12-hour form. Hours 0–5 count as dawn and 6–12 as morning, so noon is
      // morning. For example, 15:07 gives the afternoon label plus "03:07", and 20:05 gives the
      // night label plus "08:05". Any other config uses DateUtils.formatTime alone.
      if (AppConfig.isDomestic()) {
        StringBuilder sb = new StringBuilder();
        if (hour >= 0 && hour < 6) {
          sb.append(getString(R.string.setting_time_dawn)).append(DateUtils.formatTime(time));
        } else if (hour >= 6 && hour <= 12) {
          sb.append(getString(R.string.setting_time_morning)).append(DateUtils.formatTime(time));
        } else if (hour > 12 && hour < 18) {
          // For hours 13–17, Calendar.HOUR is 1–5, so the fixed leading zero always yields two
          // digits.
          sb.append(getString(R.string.setting_time_afternoon))
              .append("0")
              .append(c.get(java.util.Calendar.HOUR))
              .append(":");
          if (minute < 10) {
            sb.append("0");
          }
          sb.append(minute);
        } else {
          sb.append(getString(R.string.setting_time_night));
          // For hours 18–21, Calendar.HOUR is 6–9 and needs the zero. For hours 22–23 it is
          // already 10–11.
          if (hour < 22) {
            sb.append("0");
          }
          sb.append(c.get(java.util.Calendar.HOUR)).append(":");
          if (minute < 10) {
            sb.append("0");
          }
          sb.append(minute);
        }
        return sb.toString();
      }
      return DateUtils.formatTime(time);
    }

  @Override
  public void initListeners() {
    // The switch only writes the flag and shows or hides the time rows; the stored start and end
    // times are kept while muting is off.
    mSwitch.setSlideListener(
        new SlideSwitch.SlideListener() {
          @Override
          public void onSwitchOn() {
            PrefsUtils.putBoolean(MuteTimeActivity.this, "mute", true);
            muteView.setVisibility(View.VISIBLE);
          }

          @Override
          public void onSwitchOff() {
            PrefsUtils.putBoolean(MuteTimeActivity.this, "mute", false);
            muteView.setVisibility(View.GONE);
          }
        });

    timeStartPop.setOnDateSelectListener(
        new DatePickerPopup.DateSelectListener() {
          @Override
          public void onDateSelect(Date date) {
            // Replacing the field makes the next showWithDate open the popup at the value just
            // picked.
            startTime = date.getTime();
            // save start time
            PrefsUtils.putLong(MuteTimeActivity.this, "mute_start", startTime);
            mTvStartTime.setText(formatTime(startTime));
          }
        });

    timeEndPop.setOnDateSelectListener(
        new DatePickerPopup.DateSelectListener() {
          @Override
          public void onDateSelect(Date date) {
            endTime = date.getTime();
            // save end time
            PrefsUtils.putLong(MuteTimeActivity.this, "mute_end", endTime);
            mTvEndTime.setText(formatTime(endTime));
          }
        });
  }

  @Override
  public void initContentView() {
    rootView =
            View.inflate(this, R.layout.activity_mute_time, null);
    setContentView(rootView);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.setting_mute_start:
        // Both popups are anchored to the root view inflated in initContentView, so that method
        // must run before any click.
        timeStartPop.showWithDate(rootView, Gravity.BOTTOM, 0, 0, new Date(startTime));
        break;
      case R.id.setting_mute_end:
        timeEndPop.showWithDate(rootView, Gravity.BOTTOM, 0, 0, new Date(endTime));
        break;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home/up button closes the screen, but the item is still passed on to the superclass.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }
}
