/*
 * Shows the baby's diaper state on the home screen from sensor events. Each BleEvent that passes
 * the visibility and cached checks sets `tmp`, the current status. It redraws the status icon and
 * title when that status changes, and writes temperature, humidity, urine and stool counts through
 * refreshDisplay. showTimeLength either shows how long an abnormal state has lasted or forecasts
 * the next one once the baby is back to normal. RefreshEvents reuse `tmp` for timer ticks, resume
 * refreshes, the sound toggle and baby updates. Several fields carry state between events: the
 * last drawn status, the icon-once flag, the stink override, whether the last episode was urine
 * and the lost-dialog latch.
 */
package com.calbenex.diapersapp.activity.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blakequ.bluetooth_manager_lib.connect.ConnectState;
import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.diapersapp.activity.setting.SettingActivity;
import com.calbenex.diapersapp.algorithm.AlgorithmManager;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.ActivityStatus;
import com.calbenex.diapersapp.entity.AnalysisData;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.BlueDataEntity;
import com.calbenex.diapersapp.event.BleEvent;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.metrics.DiaperMetrics;
import com.calbenex.diapersapp.util.NoticeHelper;
import com.calbenex.diapersapp.util.StatusResources;
import com.calbenex.diapersapp.service.BlueToothService;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.view.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {
    @ViewInject(id = R.id.home_iv_song, click = true)
    private ImageView mIvSong;
    @ViewInject(id = R.id.home_tv_upload_error, click = true)
    private Button mTvUploadError;
    @ViewInject(id = R.id.home_tv_temperature)
    private TextView mTvTemperature;
    @ViewInject(id = R.id.home_tv_temperature_info)
    private TextView mTvTemperatureInfo;
    @ViewInject(id = R.id.home_tv_temperature_help)
    private TextView mTvTemperatureHelp;
    @ViewInject(id = R.id.home_tv_humidity)
    private TextView mTvHumidity;
    @ViewInject(id = R.id.home_tv_urine)
    private TextView mTvUrine;
    @ViewInject(id = R.id.home_tv_urine_info)
    private TextView mTvUrineInfo;
    @ViewInject(id = R.id.home_tv_farttimes)
    private TextView mTvFartTimes;
    @ViewInject(id = R.id.home_tv_title)
    private TextView mTvTitle;
    @ViewInject(id = R.id.home_view_urine, click = true)
    private View mViewUrine;
    @ViewInject(id = R.id.home_view_fart)
    private View mViewStool;
    @ViewInject(id = R.id.home_view_timelen)
    private View mViewTimeLen;
    @ViewInject(id = R.id.home_tv_timelen)
    private TextView mTvUrineLen;
    @ViewInject(id = R.id.home_view_forecast)
    private View mViewForecast;
    @ViewInject(id = R.id.home_tv_forecast)
    private TextView mTvForecast;
    @ViewInject(id = R.id.home_gv_state)
    private GifImageView mGvImg;
    @ViewInject(id = R.id.home_tv_diaper_changed, click = true)
    private Button mTvDiaperChanged;

    @ViewInject(id = R.id.home_view_no_power)
    private View mViewNoPower;

    /**
     * True means the next CONNECTED event sets the status icon. It is cleared once that happens
     * and set again when a non-connected event brings a new status.
     */
    private boolean flag = true;


    /**
     * Status the icon and title were last drawn for by the change checks in the BleEvent handler.
     * Comparing it with `tmp` detects transitions such as abnormal to normal.
     */
    private ActivityStatus mActivityStatus = ActivityStatus.BLUETOOTH_OFF;


    /**
     * Status taken from the latest BleEvent. RefreshEvent handlers pass it to showTimeLength,
     * which picks the elapsed-time row or the forecast row from it.
     */
    private ActivityStatus tmp = ActivityStatus.BLUETOOTH_OFF;

    /**
     * Last status seen while not connected. A NORMAL connect state sets it back to null, so the
     * next non-connected event redraws the placeholder.
     */
    private ActivityStatus lastState;

    private BabyEntity babyInfo = null;
    /**
     * Set to false when an abnormal status is SHIT, so the wear-time forecast is only computed
     * after a urine episode.
     */
    private boolean lastIsUrine = true;
    /**
     * BleEvents are dropped while this is false. setUserVisibleHint keeps it current.
     */
    private boolean isVisibleToUser = false;
    /**
     * Remembers that the stink icon is showing, so the normal icon and title are restored exactly
     * once when the stink state ends.
     */
    private boolean isStinkStateFlag = false;

    /**
     * Fills the readings panel. For abnormal statuses it shows the change button and hides the
     * forecast. For normal ones it does the reverse and re-enables the button that a manual change
     * tap disabled. isNormalState only blanks the temperature fields.
     */
    private void refreshDisplay(ActivityStatus status, double temperature,
                                int humidity, int urineCapacity, int fartNums, boolean isNormalState) {

        mTvFartTimes.setText(String.valueOf(fartNums));

        if (ActivityStatus.isNotNormal(status)) {
            mTvDiaperChanged.setVisibility(View.VISIBLE);
            mViewForecast.setVisibility(View.GONE);

            // Urine statuses show both the urine row and the elapsed-time row. SHIT hides the
            // urine row. Any other abnormal status leaves both rows as they were.
            if (status == ActivityStatus.URINE_LESS
                    || status == ActivityStatus.URINE_MORE) {
                mViewUrine.setVisibility(View.VISIBLE);
                mViewTimeLen.setVisibility(View.VISIBLE);

            } else if (status == ActivityStatus.SHIT) {
                mViewUrine.setVisibility(View.GONE);

                mViewTimeLen.setVisibility(View.VISIBLE);
            }
        } else {
            mViewForecast.setVisibility(View.VISIBLE);
            mViewUrine.setVisibility(View.GONE);
            mViewTimeLen.setVisibility(View.GONE);
            mTvDiaperChanged.setEnabled(true);
            mTvDiaperChanged.setVisibility(View.GONE);
        }

        // Only the placeholder refreshes from initData and showNormalState pass true. The
        // temperature then shows "--" whatever value is passed.
        if (isNormalState) {
            mTvTemperature.setText("--");
            mTvTemperatureInfo.setText("--");
            mTvTemperatureHelp.setText("--");
        } else {
            // Readings at or below -30.0 leave the three temperature fields with their previous
            // text. Bands: 25.0 is low (≤27), 30.0 is middle (≤36), 36.5 is high.
            if (temperature > -30.0) {

                mTvTemperature.setText(AppConfig.formatTemperature(getContext(), temperature));

                if (temperature <= 27) {
                    mTvTemperatureInfo
                            .setText(getString(R.string.home_temperture_low));
                    mTvTemperatureHelp
                            .setText(getString(R.string.home_temperture_low_help));
                } else if (temperature <= 36) {
                    mTvTemperatureInfo
                            .setText(getString(R.string.home_temperture_middle));
                    mTvTemperatureHelp
                            .setText(getString(R.string.home_temperture_middle_help));
                } else {
                    mTvTemperatureInfo
                            .setText(getString(R.string.home_temperture_high));
                    mTvTemperatureHelp
                            .setText(getString(R.string.home_temperture_high_help));
                }
            }

        }

        // Humidity is truncated to int by the caller, so 0 or a negative value shows "--".
        if (humidity <= 0) {
            mTvHumidity.setText("--");
        } else {
            mTvHumidity.setText(DiaperMetrics.getHumidityLabel(getContext(), humidity));
        }

        if (status == ActivityStatus.URINE_LESS
                || status == ActivityStatus.URINE_MORE) {
            //设置尿量
            String[] volume =  DiaperMetrics.getUrineCapacityLabels(getContext(), urineCapacity);
            mTvUrine.setText(volume[0]);
            mTvUrineInfo.setText(volume[1]);
        } else {
            mTvUrine.setText("--");
            mTvUrineInfo.setText("--");
        }

    }

    /**
     * In abnormal states the minutes are the time elapsed, written to the elapsed row. In normal
     * states they are the time until the forecast event, written with "later" suffixes. A value of
     * 60 or more becomes hours with one decimal.
     */
    private void showTimeLength(ActivityStatus status, int minute) {

        if (ActivityStatus.isNotNormal(status)) {

            // Here zero or negative minutes show "--". The normal branch below only treats exactly
            // 0 that way.
            if (minute <= 0) {
                mTvUrineLen.setText("--");
                return;
            }

            if (minute >= 60) {
                // Example: 95 min gives 95/60.0 = 1.583…, which is formatted as "1.6" and parsed
                // back to 1.6 before the hour suffix is added. Locale.US keeps the decimal point a
                // dot, so parseDouble accepts it.
                double hour = Double
                        .parseDouble(String.format(Locale.US, "%.1f", minute / 60.0));
                mTvUrineLen.setText(hour + getString(R.string.hour));
            } else {
                mTvUrineLen.setText(minute + getString(R.string.minute));
            }
        } else {

            if (minute == 0) {
                mTvForecast.setText("--");
                return;
            }

            if (minute >= 60) {
                double hour = Double
                        .parseDouble(String.format(Locale.US, "%.1f", minute / 60.0));
                mTvForecast.setText(hour + getString(R.string.hour_later));
            } else {
                mTvForecast.setText(minute + getString(R.string.minute_later));
            }
        }

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // With a null parent, the root's layout params from the XML are not applied. The fragment
        // container supplies them instead.
        View rootView = inflater.inflate(R.layout.fragment_main_home, null);
        return rootView;
    }

    @Override
    public void initData() {

        // Draws placeholder readings, then restores the last forecast minutes saved under "time"
        // (0 shows "--").
        refreshDisplay(ActivityStatus.NORMAL_DAY, 0.0, 0, 0, 0, true);
        int time = PrefsUtils.getInt(getContext(), "time", 0);

        showTimeLength(ActivityStatus.NORMAL_DAY, time);

        refreshSongState();
        // A stored id of 0 means no baby is selected, so babyInfo stays null and no wear-time
        // forecast is made.
        int babyId = PrefsUtils.getInt(getContext(), "baby_id", 0);
        if (babyId != 0) {
            babyInfo = MainApplication.getInstance().getBaby(babyId);
        }
        NoticeHelper.getInstance().cancelAllNotifications();
        // If the fragment is already visible, this replays the service's last connected event so
        // real readings replace the placeholders.
        refreshStoolView();
    }

    @Override
    protected void initView(View view) {
        mTvUploadError.setVisibility(View.GONE);
        mTvDiaperChanged.setVisibility(View.GONE);
        showNormalState();
    }

    /**
     * Placeholder view: fixed first state image, a random normal-day title and "--" readings.
     */
    private void showNormalState() {
        mGvImg.setImageResource(R.drawable.ic_state_1);
        mTvTitle.setText(StatusResources.getRandomStatusTextWithDefault(getContext(),ActivityStatus.NORMAL_DAY));
        refreshDisplay(ActivityStatus.NORMAL_DAY, 0.0, 0, 0, 0, true);
    }

    @Override
    public void onMessage(TaskMessage msg, Object... params) {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_iv_song:
                // 切换音乐提醒
                boolean flag = PrefsUtils.getBoolean(getContext(),
                        "newMsgRmd");
                PrefsUtils.putBoolean(getContext(), "newMsgRmd",
                        !flag);
                if (flag) {// 关闭铃声
                    mIvSong.setImageResource(R.mipmap.ic_main_song_normal);
                    PrefsUtils.putBoolean(getContext(), "vibration", false);
                    PrefsUtils.putBoolean(getContext(), "sound", false);
                    NoticeHelper.getInstance().reset();
                } else {
                    mIvSong.setImageResource(R.mipmap.ic_main_song_active);
                    PrefsUtils.putBoolean(getContext(), "vibration", true);
                    PrefsUtils.putBoolean(getContext(), "sound", true);
                    // Turning alerts on also stops any sound or vibration that is currently
                    // playing.
                    NoticeHelper.getInstance().release();
                    NoticeHelper.getInstance().stopSoundAndVibrate();

                }
                break;

            case R.id.home_tv_diaper_changed:
                // The manual change goes to AlgorithmManager. The button stays disabled until a
                // normal-status refreshDisplay enables it again.
                AlgorithmManager.getInstance(getContext()).onChangedByHand();
                mTvDiaperChanged.setEnabled(false);

                break;
            case R.id.home_view_urine:
                // "--" is what refreshDisplay writes when no urine capacity is shown, so only then
                // does the tap offer to open settings.
                String urine = mTvUrine.getText().toString().trim();
                if (urine.equals("--")) {
                    showCapacityDialog();
                }
                break;
        }

    }

    /**
     * Brings the sound icon and NoticeHelper in line with the "newMsgRmd" preference. When it is
     * on, playback is stopped; when off, NoticeHelper is reset. The preference value is returned.
     */
    private boolean refreshSongState() {
        boolean flag = PrefsUtils.getBoolean(getContext(),"newMsgRmd");
        if (flag) {
            mIvSong.setImageResource(R.mipmap.ic_main_song_active);
            NoticeHelper.getInstance().stopSoundAndVibrate();
        } else {
            mIvSong.setImageResource(R.mipmap.ic_main_song_normal);
            NoticeHelper.getInstance().reset();

        }
        return flag;
    }

    private void showCapacityDialog() {
        ConfirmDialog dialog = ConfirmDialog.create(getActivity(), getResources().getString(R.string.setting_capacity_notice), getResources().getString(R.string.setting_capacity_notice2), getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The "setting" extra is set to true for SettingActivity.
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("setting", true);
                startActivity(intent);
                dialogInterface.dismiss();
            }
        });
        dialog.setThemeColor(R.color.common_color);
        dialog.show();
    }

    private boolean isShowOnce = true;

    /**
     * isShowOnce is cleared when the dialog appears. Further maybelost events then show nothing
     * until an event with maybelost false sets it again.
     */
    private void showDeviceLostDialog() {
        ConfirmDialog dialog = ConfirmDialog.createWithOneButton(getActivity(), getResources().
                        getString(R.string.baby_notice),
                getResources().getString(R.string.home_device_lost),
                getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                    }
                });
        dialog.setThemeColor(R.color.common_color);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                isShowOnce = false;
            }
        });
        dialog.show();
    }

    public void onEventMainThread(RefreshEvent state) {
        if (state == null) {
            return;
        }
        // Each case uses `tmp`, so timer updates land in the elapsed or forecast row depending on
        // the current status.
        switch (state.type) {
            case UPDATE_NOTICE_TIME:
                showTimeLength(tmp, 0);
                break;
            case UPDATE_URINE_TIME:
                // A negative count is shown as 0, which shows as "--".
                if (state.count >= 0) {
                    showTimeLength(tmp, state.count);
                } else {
                    showTimeLength(tmp, 0);
                }
                break;
            case SONG_SWITCH:
                refreshSongState();
                break;
            case REFRESH_STAT_DATA_RESUME:
                // On resume, a connected device in a normal state gets the day icon for hours 8 to
                // 21 inclusive, else the night icon. Example: 21:59 is hour 21, so day; 22:00 is
                // night. An abnormal icon is left as it is.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                BlueToothService service=BlueToothService.getInstance();
                if (service != null&& service.isDeviceConnected()) {
                    if (tmp == ActivityStatus.NORMAL_NIGHT
                            || tmp == ActivityStatus.NORMAL_DAY) {
                        if (hour >= 8 && hour <= 21) {
                            mGvImg.setImageResource(StatusResources.getStatusIconId(getContext(),
                                    ActivityStatus.NORMAL_DAY));
                        } else {
                            mGvImg.setImageResource(StatusResources.getStatusIconId(getContext(),
                                    ActivityStatus.NORMAL_NIGHT));
                        }
                    }
                } else {

                    // With no service or no connection, the status falls back to BLUETOOTH_OFF,
                    // and later timer updates use that too.
                    tmp = ActivityStatus.BLUETOOTH_OFF;
                    mGvImg.setImageResource(StatusResources.getStatusIconId(getContext(),
                            tmp));
                }

                // A lastTimestamp of 0 clears the stored "time" that initData shows as the
                // forecast.
                if (AppConfig.lastTimestamp == 0) {
                    PrefsUtils.putInt(getContext(), "time", 0);
                    showTimeLength(tmp, 0);
                }

                break;

            case UPDATE_BABY_INFO:

                // A null baby or an id of 0 or less clears babyInfo, which turns off the forecast
                // on the next abnormal-to-normal transition.
                BabyEntity info = (BabyEntity) state.data;
                if (info != null && info.getId() > 0) {
                    babyInfo = info;
                } else {
                    babyInfo = null;
                }
                break;

        }
    }

    public void onEventMainThread(BleEvent event) {
        if(!isVisibleToUser){
            return;
        }
        if (mGvImg == null) {
            return;
        }

        // Cached events are skipped. This also applies when refreshStoolView replays the service's
        // last event.
        if (event == null)
            return;

        if (event.cached)
            return;

        // A NORMAL connect state resets the disconnected-state memory and treats the next episode
        // as urine.
        if (event.state == ConnectState.NORMAL) {
            lastState = null;
            lastIsUrine = true;
        }

        // An event without analysis data is treated as BLUETOOTH_OFF.
        tmp = event.analysisData == null ? ActivityStatus.BLUETOOTH_OFF
                : event.analysisData.status;
        // While connected, the title is refreshed with every event, but the icon is set only once
        // per connection run, guarded by `flag`.
        if (event.state == ConnectState.CONNECTED) {
            mTvTitle.setText(StatusResources.getRandomStatusTextWithDefault(getContext(), tmp));
            if (flag) {
                flag = false;
                mGvImg.setImageResource(StatusResources
                        .getStatusIconId(getContext(), tmp));

            }

            if(event.isNoPower) {
                mViewNoPower.setVisibility(View.VISIBLE);
            } else {
                if(mViewNoPower.isShown()) {
                    mViewNoPower.setVisibility(View.GONE);
                }
            }
        } else {

            // When not connected, the placeholder is drawn only when the status differs from the
            // last one seen in that state. Setting flag makes the next connected event redraw the
            // icon.
            if (lastState != tmp) {
                flag = true;
                lastState = tmp;
                showNormalState();
            }
        }

        // The change button only makes sense for abnormal states, so it is hidden once the status
        // is normal.
        if (!ActivityStatus.isNotNormal(tmp) ) {
            if(mTvDiaperChanged.isShown()) {
                mTvDiaperChanged.setVisibility(View.GONE);
            }
        }

        // Events without sensor data can only update the icon and title on a status change.
        // Readings, transitions and the stink and lost checks are skipped.
        if (event.getData() == null) {
            if (mActivityStatus != tmp) {
                LogUtils.debug(TAG, "status changed gif changed2 "
                        + mActivityStatus + "->" + tmp);
                mGvImg.setImageResource(StatusResources
                        .getStatusIconId(getContext(), tmp));
                mTvTitle.setText(StatusResources.getRandomStatusTextWithDefault(getContext(), tmp));
                mActivityStatus = tmp;
            }
            return;
        }

        BlueDataEntity entity = event.getData();
        if (entity != null) {
            refreshDisplay(tmp, entity.getTemperature(),
                    (int) entity.humidity, (int) event.analysisData.urineCapacity,
                    event.analysisData.fartNums, false);

        }

        if ( mActivityStatus != tmp) {

            LogUtils.debug(TAG, "status changed gif changed1 "
                    + mActivityStatus + "->" + tmp);

            // When the status goes from abnormal to normal, the forecast comes from the baby's age
            // in days through DiaperMetrics.calculateWearTime. It is shown only if positive. With
            // no birthday, or when the last episode was stool, the forecast is cleared instead.
            if (ActivityStatus.isNotNormal(mActivityStatus)
                    && !ActivityStatus.isNotNormal(tmp)) {

                if (babyInfo != null && babyInfo.getBirthday() > 0
                        && lastIsUrine) {
                    int wearTime = DiaperMetrics
                            .calculateWearTime(
                                    (int) DateUtils.daysBetween(babyInfo.getBirthday(),
                                            System.currentTimeMillis()));
                    LogUtils.debug(
                            TAG,
                            "start urine notice time " + wearTime
                                    + " min");
                    if (wearTime > 0) {
                        showTimeLength(tmp, wearTime);
                    }

                } else {
                    showTimeLength(tmp, 0);
                }
            }
            mGvImg.setImageResource(StatusResources
                    .getStatusIconId(getContext(), tmp));
            mTvTitle.setText(StatusResources.getRandomStatusTextWithDefault(getContext(), tmp));
            mActivityStatus = tmp;

        }

        AnalysisData data = event.analysisData;
        // The stink state overrides the icon and title chosen above. When it ends, the status icon
        // and a new title for `tmp` are restored once.
        if (data != null && data.isStinkState) {
            isStinkStateFlag = true;
            mGvImg.setImageResource(R.drawable.ic_state_stink);
            mTvTitle.setText(getContext().getString(R.string.home_baby_stink));
        } else if (!data.isStinkState && isStinkStateFlag) {
            isStinkStateFlag = false;
            mGvImg.setImageResource(StatusResources
                    .getStatusIconId(getContext(), tmp));
            mTvTitle.setText(StatusResources.getRandomStatusTextWithDefault(getContext(), tmp));
        }

        if (ActivityStatus.isNotNormal(tmp)) {
            // A stool episode turns off the next forecast, and any other abnormal status turns it
            // on.
            lastIsUrine = data.status != ActivityStatus.SHIT;

            // Elapsed milliseconds become whole minutes, rounded down: 179999 ms gives 2 minutes.
            showTimeLength(tmp,
                    (int) (data.notNormalTimeLen / (60 * 1000)));
        } else {
            lastIsUrine = true;
        }

        // The lost-device dialog appears once per maybelost run. See isShowOnce.
        if (data != null) {
            if (!data.maybelost) {
                isShowOnce = true;
            } else {
                if (isShowOnce) {
                    showDeviceLostDialog();
                }
            }
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends this page's analytics tracking under the class name, pairing with onPageStart in
        // onResume.
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before refreshStoolView because that method and the BleEvent handler both check
        // it.
        this.isVisibleToUser=isVisibleToUser;
        refreshStoolView();

    }

    /**
     * When visible, this replays the service's last event if it was a connected one, and shows the
     * stool counter only when AppConfig.isUpgraded is true.
     */
    private void refreshStoolView(){
        if(isVisibleToUser) {
            if (BlueToothService.getInstance() != null) {
                BleEvent event = BlueToothService.getInstance().getLastEvent();
                if (event != null && event.state == ConnectState.CONNECTED) {
                    onEventMainThread(event);
                }
            }
            if (mViewStool != null) {
                mViewStool.setVisibility(AppConfig.isUpgraded(getContext())?View.VISIBLE:View.GONE);
            }
        }
    }
}
