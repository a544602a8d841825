/*
 * Edits alert preferences: vibration, sound, screen notice and "notice_shit" each map to one slide
 * switch. There is also a master switch stored as "newMsgRmd", a chosen sound name and uri, and a
 * repeat count "sound_num". initData copies preferences into the switches and labels, and
 * initListeners writes each change back. The master switch cascades: turning it off clears all
 * four switches, and turning it on restores vibration and sound only when their stored flags
 * agree. onResume resets the master from the system notification state, and onDestroy recomputes
 * "newMsgRmd" from the vibration and sound flags before posting a refresh event.
 */
package com.calbenex.diapersapp.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.setting.ringtone.SoundSelectActivity;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.util.NoticeHelper;
import com.calbenex.diapersapp.view.SlideSwitch;
import com.calbenex.diapersapp.view.popup.RingtoneTimesDialog;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.diapersapp.util.FileUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 通知声音及震动设置
 */
public class RingtoneSetActivity extends BaseActivity {

  @ViewInject(id = R.id.setting_switch)
  private SlideSwitch mAllSwitch;
  @ViewInject(id = R.id.setting_switch1)
  private SlideSwitch mSwitch1;
  @ViewInject(id = R.id.setting_switch2)
  private SlideSwitch mSwitch2;
  @ViewInject(id = R.id.setting_switch3)
  private SlideSwitch mSwitch3;
  @ViewInject(id = R.id.setting_switch4)
  private SlideSwitch mSwitch4;
  @ViewInject(id = R.id.setting_tv_sound_name)
  private TextView mTvSound;
  @ViewInject(id = R.id.setting_sound_info, click = true)
  private View mSelfSound;
  @ViewInject(id = R.id.setting_vir_notice, click = true)
  private View mNoticeVir;
  @ViewInject(id = R.id.setting_sound_notice, click = true)
  private View mNoticeSound;
  @ViewInject(id = R.id.setting_vir_shit, click = true)
  private View mNoticeShit;

  @ViewInject(id = R.id.setting_ringtone_switch, click = true)
  private View mNoticeSwitch;
  @ViewInject(id = R.id.setting_ringtone_tv_switch)
  private TextView mTvSwitch;

  @ViewInject(id = R.id.setting_ringtone_tv_times)
  private TextView mTvTimes;

  @ViewInject(id = R.id.setting_ringtone_flag, click = true)
  private View mSwitchLayout;
  @ViewInject(id = R.id.setting_ringtone_times, click = true)
  private View mNoticeTimes;
  @ViewInject(id = R.id.setting_screen_notice, click = true)
  private View mScreenNotice;

  /**
   * Created in initData and given its listener in initListeners, so initData must run first.
   */
  private RingtoneTimesDialog mTimesDialog;

  /**
   * Runs after vibration or sound is switched off, and does nothing if the master is already off.
   * When both are now off, the master is turned off, the closed label and row are shown, and
   * "newMsgRmd" is set to false. The screen and fourth switches are not considered. For example,
   * with vibration already off, turning sound off turns the master off.
   */
  private void updateAllSwitch() {
    if (!mAllSwitch.getState()) {
      return;
    }

    boolean allOff = false;
    if (!mSwitch1.getState() && !mSwitch2.getState()) {
      allOff = true;
    }

    if (allOff) {
      mTvSwitch.setText(Html.fromHtml(getString(R.string.close)));
      mSwitchLayout.setVisibility(View.VISIBLE);
      mAllSwitch.setState(false);
      PrefsUtils.putBoolean(this, "newMsgRmd", false);
    }
  }

  // 是否声音和震动同时开启or同时关闭
  private boolean isSoundAndVibeSynced() {
    // Both flags default to true when unset, so a fresh install counts as in sync. Vibration true
    // with sound false gives false.
    boolean vibFlag = PrefsUtils.getBoolean(this, "vibration", true);
    boolean soundFlag = PrefsUtils.getBoolean(this, "sound", true);

    if (vibFlag && soundFlag) {
      return true;
    } else if (!vibFlag && !soundFlag) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void initData() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(getString(R.string.setting_ringtone_type));
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // The fourth row, tied to "notice_shit", appears only when AppConfig.isUpgraded is true.
    if (AppConfig.isUpgraded(this)) {
      mNoticeShit.setVisibility(View.VISIBLE);
    } else {
      mNoticeShit.setVisibility(View.GONE);
    }

    mTimesDialog = new RingtoneTimesDialog(this);

    // Vibration and sound default to on, while screen notice and the fourth switch default to off.
    // These match the defaults read in isSoundAndVibeSynced and onDestroy.
    mSwitch1.setState(PrefsUtils.getBoolean(this, "vibration", true));
    mSwitch2.setState(PrefsUtils.getBoolean(this, "sound", true));
    mSwitch3.setState(PrefsUtils.getBoolean(this, "notice_screen", false));
    mSwitch4.setState(PrefsUtils.getBoolean(this, "notice_shit", false));

    String soundName = PrefsUtils.getString(this, "sound_name", "");
    // An empty stored name leaves the label with its layout text.
    if (!StringUtils.isEmpty(soundName)) {
      // A stored default in either spelling is shown as the current locale's default_sound string.
      if (soundName.equals("Default") || soundName.equals("默认")) {
        mTvSound.setText(getString(R.string.default_sound));
      } else {
        Uri uri = Uri.parse(PrefsUtils.getString(RingtoneSetActivity.this, "sound_uri", ""));
        // a local sound file that no longer exists falls back to the default sound
        if (uri.toString().startsWith("file") && !FileUtils.isFileExist(uri.getPath())) {
          PrefsUtils.putString(this, "sound_uri", AppConfig.getPoopUri(this).toString());
          PrefsUtils.putString(this, "sound_name", getString(R.string.default_sound));
          mTvSound.setText(getString(R.string.default_sound));
        } else {
          mTvSound.setText(soundName);
        }

      }
    }

    // A count of 0 shows the default_sound text; any other count shows the number itself, so 3
    // shows "3".
    int times = PrefsUtils.getInt(this, "sound_num", 0);
    if (times == 0) {
      mTvTimes.setText(getString(R.string.default_sound));
    } else {
      mTvTimes.setText(String.valueOf(times));
    }

  }

  @Override
  public void initListeners() {
    mTimesDialog.setOnItemClickListener(
        (parent, view, position, id) -> {
          mTimesDialog.setSelection(position);
          PrefsUtils.putInt(this, "sound_num", position);
          mTimesDialog.dismiss();
          mTvTimes.setText(mTimesDialog.getItemText(position));
        });
    mSwitch1.setSlideListener(
        new SlideSwitch.SlideListener() {
          @Override
          public void onSwitchOn() {
            PrefsUtils.putBoolean(RingtoneSetActivity.this, "vibration", true);
          }

          @Override
          public void onSwitchOff() {
            PrefsUtils.putBoolean(RingtoneSetActivity.this, "vibration", false);
            updateAllSwitch();
          }
        });

    mSwitch2.setSlideListener(
        new SlideSwitch.SlideListener() {
          @Override
          public void onSwitchOn() {
            PrefsUtils.putBoolean(RingtoneSetActivity.this, "sound", true);
          }

          @Override
          public void onSwitchOff() {
            PrefsUtils.putBoolean(RingtoneSetActivity.this, "sound", false);
            updateAllSwitch();
          }
        });

    mSwitch3.setSlideListener(
        new SlideSwitch.SlideListener() {
          @Override
          public void onSwitchOn() {
            PrefsUtils.putBoolean(RingtoneSetActivity.this, "notice_screen", true);
          }

          @Override
          public void onSwitchOff() {
            PrefsUtils.putBoolean(RingtoneSetActivity.this, "notice_screen", false);
          }
        });

    mSwitch4.setSlideListener(
        new SlideSwitch.SlideListener() {
          @Override
          public void onSwitchOn() {
            PrefsUtils.putBoolean(RingtoneSetActivity.this, "notice_shit", true);
          }

          @Override
          public void onSwitchOff() {
            PrefsUtils.putBoolean(RingtoneSetActivity.this, "notice_shit", false);
          }
        });

    mAllSwitch.setSlideListener(
        new SlideSwitch.SlideListener() {
          @Override
          public void onSwitchOn() {
            // Vibration and sound are switched back on only when their stored flags agree. With
            // vibration on and sound off, both keep their current states.
            if (RingtoneSetActivity.this.isSoundAndVibeSynced()) {
              mSwitch1.setState(true);
              mSwitch2.setState(true);
            }
            mSwitchLayout.setVisibility(View.GONE);
            mTvSwitch.setText(Html.fromHtml(getString(R.string.open)));
            PrefsUtils.putBoolean(RingtoneSetActivity.this, "newMsgRmd", true);
          }

          @Override
          public void onSwitchOff() {
            // Turning the master off sets all four switches off and shows the closed row and
            // label.
            mSwitch1.setState(false);
            mSwitch2.setState(false);
            mSwitch3.setState(false);
            mSwitch4.setState(false);

            mSwitchLayout.setVisibility(View.VISIBLE);
            mTvSwitch.setText(Html.fromHtml(getString(R.string.close)));
            PrefsUtils.putBoolean(RingtoneSetActivity.this, "newMsgRmd", false);
          }
        });
  }

  @Override
  public void initContentView() {
    setContentView(R.layout.activity_setting_ringtone);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the label is updated here. The request code is not checked because request 0 is the
    // only one started.
    if (resultCode == Activity.RESULT_OK && data != null) {
      mTvSound.setText(data.getStringExtra("name"));
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.setting_sound_info:
        startActivityForResult(new Intent(this, SoundSelectActivity.class), 0);
        break;
      case R.id.setting_ringtone_switch:
        // Tapping the row flips the master switch to the opposite of its current state.
        if (mAllSwitch.getState()) {
          mAllSwitch.setState(false);
        } else {
          mAllSwitch.setState(true);
        }
        break;
      case R.id.setting_ringtone_times:
        // The dialog opens with the stored count preselected, defaulting to position 0.
        int times = PrefsUtils.getInt(this, "sound_num", 0);
        mTimesDialog.showWithSelection(times);
        break;
      case R.id.setting_screen_notice:
        if (mSwitch3.getState()) {
          mSwitch3.setState(false);
        } else {
          mSwitch3.setState(true);
        }
        break;
      case R.id.setting_vir_notice:
        if (mSwitch1.getState()) {
          mSwitch1.setState(false);
        } else {
          mSwitch1.setState(true);
        }
        break;
      case R.id.setting_sound_notice:
        if (mSwitch2.getState()) {
          mSwitch2.setState(false);
        } else {
          mSwitch2.setState(true);
        }
        break;
      case R.id.setting_vir_shit:
        if (mSwitch4.getState()) {
          mSwitch4.setState(false);
        } else {
          mSwitch4.setState(true);
        }
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    boolean vib = PrefsUtils.getBoolean(this, "vibration", true);
    boolean sound = PrefsUtils.getBoolean(this, "sound", true);

    // "newMsgRmd" is recomputed as vibration OR sound, which overrides the master switch's last
    // write. For example, vibration true and sound false stores true.
    if (vib || sound) {
      PrefsUtils.putBoolean(getApplicationContext(), "newMsgRmd", true);
    } else {
      PrefsUtils.putBoolean(getApplicationContext(), "newMsgRmd", false);
    }

    // Posted after the preference write, so handlers of this event read the final "newMsgRmd"
    // value.
    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.SONG_SWITCH));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(getClass().getName());
    MobclickAgent.onPause(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(getClass().getName());
    MobclickAgent.onResume(this);

    // On every resume, the master switch and its row follow NoticeHelper.isNoticeEnabled, not the
    // stored "newMsgRmd".
    if (!NoticeHelper.isNoticeEnabled(this)) {
      mTvSwitch.setText(Html.fromHtml(getString(R.string.close)));
      mSwitchLayout.setVisibility(View.VISIBLE);
      mAllSwitch.setState(false);
    } else {
      mTvSwitch.setText(Html.fromHtml(getString(R.string.open)));
      mSwitchLayout.setVisibility(View.GONE);
      mAllSwitch.setState(true);
    }
  }
}
