/*
 * Shows a remote device's live diaper readings, received as JSON messages on a subscription, while
 * this fragment is the visible tab. Becoming visible starts the heartbeat task and a 10-second
 * timeout, and hiding or destroying the fragment stops them. The listener parses each payload,
 * keeps only newer messages from the sender it locked onto first, and hands them to mHandler,
 * which draws the readings, stores the status in AppConfig and triggers notices. Timeouts, lost
 * connections, network loss and a missing baby each push a synthetic disconnected state through
 * the same handler and open one shared disconnect dialog.
 */
package com.calbenex.diapersapp.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.BrowserActivity;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.ActivityStatus;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.message.RemoteSyncMsgEntity;
import com.calbenex.diapersapp.entity.message.SyncState;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.metrics.DiaperMetrics;
import com.calbenex.diapersapp.mqtt.HeartbeatTask;
import com.calbenex.diapersapp.mqtt.MqttTaskListener;
import com.calbenex.diapersapp.service.RequestService;
import com.calbenex.diapersapp.util.NoticeHelper;
import com.calbenex.diapersapp.util.StatusResources;
import com.calbenex.diapersapp.view.DialogHelper;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.event.NetStateHolder;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.view.ConfirmDialog;

import de.greenrobot.event.EventBus;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import pl.droidsonroids.gif.GifImageView;

/**
 * 首页远程同步界面
 */
public class RemoteSyncFragment extends BaseFragment {
    @ViewInject(id = R.id.home_tv_title)
    private TextView mTvTitle;
    @ViewInject(id = R.id.home_tv_name)
    private TextView mTvName;
    @ViewInject(id = R.id.home_tv_capacity)
    private TextView mTvCapacity;
    @ViewInject(id = R.id.home_tv_temperature)
    private TextView mTvTemperature;
    @ViewInject(id = R.id.home_tv_humidity)
    private TextView mTvHumidity;
    @ViewInject(id = R.id.home_gv_state)
    private GifImageView mGvImg;
    @ViewInject(id = R.id.home_bt_disconnect, click = true)
    private Button mBtQuit;
    /**
     * Timestamp of the last accepted message; only messages with a larger time are shown.
     * startHeartbeat resets it to 0 so a new session accepts its first message.
     */
    private long lastMsgTime = 0L;
    private HeartbeatTask heartbeatTask;
    //用户id
    private int userId = 0;
    /**
     * True from startHeartbeat until the first message with a nonzero id sets userId; after that,
     * messages must match that id.
     */
    private boolean isFirst = false;
    /**
     * Set by any arriving message and cleared only by stopHeartbeat; the timeout reports no
     * connection only while it is false.
     */
    private boolean isReceiveMessage = false;
    /**
     * Mirrors setUserVisibleHint. It decides whether the heartbeat starts or stops, whether the
     * dialog may show and whether messages go to NoticeHelper.
     */
    private boolean isVisiable = false;
    private ConfirmDialog disconnectDialog;
    /**
     * Wall-clock time of the last accepted message; it decides when messages from another sender
     * mean the locked sender has gone quiet.
     */
    private long lastUpdateTime = 0;
    /**
     * State of the previously handled message, null until the first one, kept so recovery from an
     * abnormal state can be detected.
     */
    private SyncState lastState;

    /**
     * Built with only a callback, so it runs on the looper of the thread that constructs the
     * fragment; real and synthetic disconnected entities are both drawn here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            RemoteSyncMsgEntity entity = (RemoteSyncMsgEntity) msg.obj;
            showSyncState(entity);
            AppConfig.currentStatus = entity.getActivityStatus();

            if (isVisiable) {
                NoticeHelper.getInstance().onRemoteSyncMsg(entity);
            }
            //状态从异常恢复正常时提示一次
            if (lastState!=null && lastState != entity.getState()
                    && SyncState.isNotNormalState(lastState) && SyncState.isNormalState(entity.getState())) {
                // Example: a previous state that isNotNormalState followed by one that
                // isNormalState plays the sound once. A first message, while lastState is still
                // null, or a repeat of the same state plays nothing.
                NoticeHelper.getInstance().playRingtoneUri(AppConfig.getLaunchImageUri(getAppContext()));
            }
            // Recorded after the check so that the comparison uses the state from before this
            // message.
            lastState = entity.getState();
            return true;
        }
    });

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Fires 10 seconds after startHeartbeat. If no message has arrived by then, the
            // loading dialog closes and the not-connected dialog opens.
            if (!isReceiveMessage) {
                DialogHelper.dismissLoadingDialog();
                showDisconnectDialog(R.string.home_remote_not_connect);
            }
        }
    };

    private void showSyncState(RemoteSyncMsgEntity entity) {
        // Skips drawing while the injected views are still null.
        if (mTvTemperature == null) {
            return;
        }
        // A reading of 0 is treated as no data and shown as "--", for temperature here and for
        // humidity below.
        if (entity.getTemperature() == 0) {
            mTvTemperature.setText("--");
        } else {
            mTvTemperature.setText(entity.getTemperature() + "℃");
        }
        if (entity.getHumidity() != 0) {
            mTvHumidity.setText(DiaperMetrics.getHumidityLabel(getAppContext(), entity.getHumidity()));
        } else {
            mTvHumidity.setText("--");
        }
        // A positive capacity outside the SHIT state shows the first label for URINE or
        // URINE_MORE, "0ml" for CHANGE_DIAPER or NOT_INSTALL, and "--" otherwise. With no capacity
        // or in SHIT, a zero temperature shows "--" and any other shows "0ml", so SHIT with
        // capacity 200 and temperature 36 shows "0ml".
        boolean isShowZero = false;
        if (entity.getState() == SyncState.SHIT) {
            isShowZero = true;
        }
        if (entity.getCapacity() > 0 && !isShowZero) {
            String[] data = DiaperMetrics.getUrineCapacityLabels(getAppContext(), (int) entity.getCapacity());
            if (entity.getState() == SyncState.URINE_MORE || entity.getState() == SyncState.URINE) {
                mTvCapacity.setText(data[0]);
            } else if (entity.getState() == SyncState.CHANGE_DIAPER || entity.getState() == SyncState.NOT_INSTALL) {
            	mTvCapacity.setText("0ml");
            } else {
            	mTvCapacity.setText("--");
            }
        } else if ((entity.getTemperature() == 0)) {
            mTvCapacity.setText("--");
        } else {
        	mTvCapacity.setText("0ml");
        }
        ActivityStatus status = entity.getActivityStatus();
        mGvImg.setImageResource(StatusResources.getStatusDrawableId(getAppContext(), status));
        // BLUETOOTH_OFF gets a fixed disconnect title; every other status draws a random text for
        // that status.
        if (status == ActivityStatus.BLUETOOTH_OFF) {
            mTvTitle.setText(getAppContext().getString(R.string.home_remote_disconnect_device));
        } else {
            mTvTitle.setText(StatusResources.getRandomStatusText(getAppContext(), status));
        }
        mTvName.setText(getAppContext().getString(R.string.home_remote_from, entity.getName()));
    }

    private void showDisconnectDialog(@StringRes int id) {
        if (getActivity() == null) {
            return;
        }
        // The dialog is built once and reused; later calls only replace its content text.
        if (disconnectDialog == null) {
            disconnectDialog = ConfirmDialog.create(getActivity(),getActivity().getResources().getString(R.string.home_remote_disconnect),
                    getActivity().getResources().getString(id),getActivity().getResources().getString(R.string.home_remote_help),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The help button opens the questions page. Both buttons then dismiss
                            // the dialog and post HOME_TAB_SWITCH with 0, the same event the
                            // disconnect button sends.
                            BrowserActivity.launch(getActivity(),RequestService.questionsUrl,getString(R.string.about_question),true);
                            disconnectDialog.dismiss();
                            EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.HOME_TAB_SWITCH,0));
                        }
                    },getActivity().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            disconnectDialog.dismiss();
                            EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.HOME_TAB_SWITCH,0));
                        }
                    });
            disconnectDialog.setThemeColor(R.color.common_color);
        }
        disconnectDialog.setContent(getActivity().getResources().getString(id));
        // The dialog shows only while the tab is visible and not already showing, so repeated
        // disconnect reports do not stack dialogs.
        if (!disconnectDialog.isShowing() && isVisiable) {
            disconnectDialog.show();
        }
    }

    private void startHeartbeat() {
        // Reset so that the first message of this session passes the time check.
        lastMsgTime = 0L;
        DialogHelper.showLoadingDialog(getActivity(),MainApplication.getInstance().getString(R.string.home_remote_connect));
        // Removing the old callback first leaves only one pending timeout when the tab is shown
        // repeatedly.
        mHandler.removeCallbacks(timeoutTask);
        mHandler.postDelayed(timeoutTask, 10000);
        isFirst = true;
        // The task and its listener are created once and reused by later starts; each start
        // subscribes and starts the task again.
        if (heartbeatTask == null) {
            heartbeatTask = new HeartbeatTask(getAppContext());
            heartbeatTask.setListener(new MqttTaskListener() {
                @Override
                public void onMessage(String topic, MqttMessage message) {
                    // Any message counts as contact, even one the filters below drop, so the
                    // timeout stays quiet.
                    isReceiveMessage = true;
                    DialogHelper.dismissLoadingDialog();
                    if(disconnectDialog!=null&&disconnectDialog.isShowing()){
                        disconnectDialog.dismiss();
                    }
                    RemoteSyncMsgEntity entity = RemoteSyncMsgEntity.jsonToMessage(new String(message.getPayload()));
                    // The first parsed message with a nonzero id fixes which sender is followed
                    // until the next start; messages with id 0 leave isFirst set.
                    if (isFirst && entity != null) {
                        if(entity.getId() != 0){
                        isFirst = false;
                        userId = entity.getId();
                        }
                    }
                    // Example: with userId 12 and lastMsgTime 500, a message from 12 at time 600
                    // is shown and raises lastMsgTime to 600, while one from 12 at time 400 is
                    // dropped.
                    if (entity != null && entity.getTime() > lastMsgTime
                            && userId == entity.getId()) {
                        lastUpdateTime = System.currentTimeMillis();
                        lastMsgTime = entity.getTime();
                        Message msg = new Message();
                        msg.obj = entity;
                        mHandler.sendMessage(msg);
                    }else if(entity != null && userId != entity.getId()){
                        long occTime = System.currentTimeMillis() - lastUpdateTime;
                        if(occTime >= 60000L){
                            LogUtils.debug(TAG,"disconnect! current connect to user:"+userId+" is timeout!");
                            sendDisconnectedState();
                            showDisconnectDialog(R.string.home_remote_disconnect_content);
                        }
                    }
                }

                @Override
                public void onTimeout(String topic, boolean isTargetSensor) {
                    // Only timeouts for the target sensor report a disconnect; other timeouts are
                    // ignored.
                    if (isTargetSensor) {
                        sendDisconnectedState();
                        showDisconnectDialog(R.string.home_remote_disconnect_content);
                    }
                }

                @Override
                public void onConnectionLost(Throwable cause) {
                    DialogHelper.dismissLoadingDialog();
                    sendDisconnectedState();
                    showDisconnectDialog(R.string.home_remote_disconnect_content);
                }
            });
        }
        heartbeatTask.subscribe();
        heartbeatTask.start();
        // Posts REMOTE_SCREEN with 1 after subscribing and starting; stopHeartbeat posts the same
        // type with 0.
        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.REMOTE_SCREEN,1));
    }

    private void stopHeartbeat() {
        NoticeHelper.getInstance().reset();
        // Clearing these makes the next start wait again for a first message and lets its timeout
        // fire.
        isFirst = false;
        isReceiveMessage = false;
        if (heartbeatTask != null) {
            heartbeatTask.unsubscribeTopic();
            heartbeatTask.stop();
        }
        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.REMOTE_SCREEN,0));
    }

    private void sendDisconnectedState() {
        // Uses the id stored under "id" (0 if absent) and an empty name, and sends the entity
        // through mHandler so the disconnected view and lastState update as for a real message.
        int id = PrefsUtils.getInt(getAppContext(), "id", 0);
        RemoteSyncMsgEntity entity = new RemoteSyncMsgEntity(id,
                SyncState.DISCONNECTED.state, "");
        Message msg = new Message();
        msg.obj = entity;
        mHandler.sendMessage(msg);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_sync, null);
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    public void initParams() {
        // The screen starts in the disconnected view until live data arrives.
        sendDisconnectedState();
    }

    @Override
    public void onMessage(TaskMessage msg, Object... params) {
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_bt_disconnect:
                EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.HOME_TAB_SWITCH,0));
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // setUserVisibleHint can arrive before attach, when getActivity is null and nothing
        // starts; this starts the heartbeat once attached if the tab is already visible.
        if (isVisiable) {
            startHeartbeat();
        }
    }

    @Override
    public void onDestroy() {
        // Removing the pending timeout keeps it from opening a dialog after destroy. The heartbeat
        // is stopped only when visible, which is the state in which it was started.
        mHandler.removeCallbacks(timeoutTask);
        if (isVisiable) {
            stopHeartbeat();
        }
        super.onDestroy();
    }

    public void onEventMainThread(RefreshEvent event) {
        if (event != null) {
            switch (event.type) {
                case UPDATE_BABY_INFO:
                    BabyEntity babyEntity = (BabyEntity) event.data;
                    // A missing baby, or one with id 0, leaves nothing to follow, so the
                    // disconnected state and the not-connected dialog are shown.
                    if (babyEntity == null || babyEntity.getId() == 0) {
                        sendDisconnectedState();
                        showDisconnectDialog(R.string.home_remote_not_connect);
                    }
                    break;
                case USER_SWITCH:
                    if (isVisiable) {
                        if(heartbeatTask!=null){
                        	// event.count carries the previous baby id: its topic is left for the
                        	// current baby's. The sender filter field userId is not changed here.
                        	int userId = event.count;
                            heartbeatTask.changeTopic(heartbeatTask.getBabyTopic(userId));
                        }
                        // Posted after any topic change, and only while the tab is visible.
                        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.HOME_TAB_SWITCH,0));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onEventMainThread(NetStateHolder stateHolder) {
        // Losing the network shows the disconnected state with a network-error message. Regaining
        // it only closes the dialog and does not restart the heartbeat.
        if (!NetStateUtils.isNetworkAvailable(getAppContext())) {
            sendDisconnectedState();
            showDisconnectDialog(R.string.net_error);
        } else {
            if (disconnectDialog != null && disconnectDialog.isShowing()) {
                disconnectDialog.dismiss();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisiable = isVisibleToUser;
        // Remote mode in AppConfig follows this tab's visibility.
        AppConfig.isRemoteMode = isVisibleToUser;
        if(getActivity()!=null){
            if (isVisibleToUser) {
                startHeartbeat();
            } else if (isResumed()) {
                stopHeartbeat();
            }
        }
    }
}
