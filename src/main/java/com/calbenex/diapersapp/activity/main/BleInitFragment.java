/*
 * Drives the connect page of the home pager. It shows connection state through a status text and a
 * looping frame animation with an auto-scrolling background. A tap on the round button either
 * connects to a stored address or starts a device search. Taps are gated by isCanChanged and a
 * countdown timer, whose finish re-enables the button. BleEvents from the service set
 * mConnectState and the text through updateStateText, and RefreshEvents can start a first-time
 * search or show an error. The animation only runs while the parent BleStateFragment is on page 0.
 */
package com.calbenex.diapersapp.activity.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.blakequ.bluetooth_manager_lib.connect.ConnectState;
import com.blakequ.bluetooth_manager_lib.device.BluetoothLeDevice;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanFilterCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanResultCompat;
import com.blakequ.bluetooth_manager_lib.scan.d;
import com.blakequ.bluetooth_manager_lib.util.a;
import com.calbenex.diapersapp.R;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.event.BleEvent;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.service.BlueToothService;
import com.calbenex.diapersapp.view.AutoScrollHorizontalScrollView;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.CountdownTimer;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleInitFragment extends BaseFragment {

    @ViewInject(id = R.id.main_ble_view)
    private View mFrame;
    @ViewInject(id = R.id.main_ble_tv_info)
    private TextView mTvInfo;
    @ViewInject(id = R.id.main_ble_bt_button)
    private ImageView mIvButton;
    @ViewInject(id = R.id.main_ble_iv_state)
    private ImageView mIvState;
    @ViewInject(id = R.id.main_ble_scrollView)
    private AutoScrollHorizontalScrollView scrollView;

    /**
     * Devices found in the current search, keyed by address, so repeated reports of one address
     * replace a single entry. The scan callback creates the map on first use, and each new search
     * clears it.
     */
    Map<String, BluetoothLeDevice> mDevices;

    private CountdownTimer countDownTimer;
    private a bleUtils;

    /**
     * Counts NORMAL reports since the last CONNECTED one; drives the repeated-failure text shown
     * every AppConfig.disconnectLimit reports.
     */
    private int disconnectTimes = 0;
    /**
     * Button gate: false from a tap until the countdown finishes or resetCountDown runs. Taps in
     * between only play the press animation and post CHECK_PERMISSION.
     */
    private boolean isCanChanged = true;
    /**
     * Last state taken from a BleEvent. CONNECTING blocks a new connect attempt until the
     * countdown finish sets it back to NORMAL.
     */
    private ConnectState mConnectState = ConnectState.NORMAL;
    private AnimationDrawable animationDrawable;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ble_init, null);
    }

    @Override
    public void initData() {
        // Created here because initListeners attaches its listener to it and the click handler
        // restarts it; both need it set first.
        countDownTimer = new CountdownTimer(5 * 1000, 1000);
        bleUtils = a.a(getAppContext());

        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_main_bottom_bg);
        scrollView.setShowContent(bg);
        scrollView.setSpeed(AutoScrollHorizontalScrollView.Speed.fast);
        scrollView.setShowWay(AutoScrollHorizontalScrollView.ShowWay.cycle);
        scrollView.setup();
        // The scroll is set up but stopped, so the background only moves together with the frame
        // animation in startAnimation.
        scrollView.stopScroll();
        scrollView.setAutoPlay(true);

        // The cast requires the state image's drawable to be an AnimationDrawable. Turning off
        // one-shot makes it loop until stopAnimation.
        animationDrawable = (AnimationDrawable) mIvState.getDrawable();
        animationDrawable.setOneShot(false);

        mIvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateButtonPress();
                EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.CHECK_PERMISSION));

                // Only the first tap in a countdown window connects. The timer restart begins a
                // new window from that tap.
                if (isCanChanged) {
                    isCanChanged = false;
                    connectDevice();

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer.start();
                    }
                }
            }
        });

        // Start connection service
        BlueToothService.startService(getAppContext(), "com.calbenex.blutooth.le.ACTION_BLE_STATE");
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    public void onMessage(TaskMessage msg, Object... objects) {

    }

    @Override
    public void initListeners() {
        countDownTimer.setListener(new CountdownTimer.TickListener() {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Re-enables the button once the countdown finishes.
                isCanChanged = true;

                // Only CONNECTING is reset; a CONNECTED or NORMAL state reported in the meantime
                // is kept.
                if (mConnectState == ConnectState.CONNECTING) {
                    mConnectState = ConnectState.NORMAL;
                }
            }
        });
    }

    /**
     * For CONNECTED, dataError wins over isNoPower, and only a connection without either flag
     * starts the animation.
     */
    public synchronized void updateStateText(ConnectState connectState, boolean isSyncMoudle, boolean isNoPower,
                                             boolean dataError) {
        switch (connectState) {
            case CONNECTED:
                disconnectTimes = 0;
                if (dataError) {
                    stopAnimation();
                    mTvInfo.setText(getString(R.string.home_bluetooth_data_error));
                } else if (isNoPower) {
                    stopAnimation();
                    mTvInfo.setText(getString(R.string.home_bluetooth_no_power));
                } else {
                    startAnimation();
                    mTvInfo.setText(getString(R.string.main_ble_sync));
                }
                break;
            case CONNECTING:
                startAnimation();
                mTvInfo.setText(getString(R.string.main_ble_connecting));
                break;
            case NORMAL:
                // The count goes up before the check, so the first NORMAL report counts as 1. If
                // the limit were 3, the 3rd, 6th and 9th reports would show
                // home_scan_device_fail2, as long as both earlier checks pass.
                disconnectTimes++;
                stopAnimation();

                if (!a.b(getAppContext())) {
                    mTvInfo.setText(getString(R.string.ble_not_support));
                } else if (!bleUtils.b()) {
                    mTvInfo.setText(getString(R.string.main_ble_close));
                } else if (disconnectTimes > 0 && disconnectTimes % AppConfig.disconnectLimit == 0) {
                    mTvInfo.setText(getString(R.string.home_scan_device_fail2));
                } else {
                    mTvInfo.setText(getString(R.string.main_ble_init));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when a.b(...) and bleUtils.b() both return true. Otherwise it sets a text,
     * also calls bleUtils.a(getActivity()) in the second case, and restarts the countdown with the
     * button re-enabled.
     */
    public boolean checkBleAvailable() {
        if (!a.b(getAppContext())) {
            mTvInfo.setText(getString(R.string.main_ble_not_support));
        } else {
            if (bleUtils.b()) {
                return true;
            } else {
                mTvInfo.setText(getString(R.string.main_ble_close));

                bleUtils.a(getActivity());
            }
        }

        resetCountDown(false);
        return false;
    }

    /**
     * Picks the device whose f() value is largest. Strict > keeps the first one found on ties, and
     * an empty map gives null. For example, values -70 and -55 return the address of the -55
     * device.
     */
    public String getStrongestDeviceMac() {
        if (mDevices == null) {
            return null;
        }

        String strongestMac = null;
        int strongestRssi = Integer.MIN_VALUE;
        for (BluetoothLeDevice bluetoothLeDevice : mDevices.values()) {
            if (bluetoothLeDevice.f() > strongestRssi) {
                strongestRssi = bluetoothLeDevice.f();
                strongestMac = bluetoothLeDevice.e().getAddress();
            }
        }

        return strongestMac;
    }

    /**
     * Re-enables the button at once but still restarts the timer, so its later finish only resets
     * a CONNECTING state.
     */
    private void resetCountDown(boolean isCheckedFail) {
        isCanChanged = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.start();
        }

        if (isCheckedFail) {
            stopAnimation();
        }
    }

    private void stopAnimation() {
        // The scroll is only stopped together with a running drawable, which keeps the two in
        // step.
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
            scrollView.stopScroll();
        }
    }

    private void startAnimation() {
        // Keeps the animation off while another page of the parent pager is showing.
        if (!isCurrentPage()) {
            return;
        }

        if (animationDrawable != null && !animationDrawable.isRunning()) {
            animationDrawable.start();
            scrollView.startScroll();
        }
    }

    private boolean isCurrentPage() {
        // With no parent the page counts as current. With a parent, it must be a BleStateFragment
        // or the cast fails.
        return getParentFragment() == null ||
                ((BleStateFragment) getParentFragment()).currentPage == 0;
    }

    private void connectDevice() {
        if (!checkBleAvailable()) {
            stopAnimation();
            return;
        }

        BlueToothService service = BlueToothService.getInstance();
        // Only acts when the service exists and has no connected device. When a device is already
        // connected, nothing happens and isCanChanged stays false until the countdown finishes.
        if (service != null && !service.isDeviceConnected()) {
            if (mConnectState == ConnectState.CONNECTING) {
                ToastUtils.show(getAppContext(), getString(R.string.main_ble_connecting2));
                return;
            }

            // A stored address skips the search and connects directly; the search callback in
            // startScan writes this key.
            String macAddress = PrefsUtils.getString(getAppContext(), "mac_address");
            if (!StringUtils.isEmpty(macAddress)) {
                BlueToothService.startServiceWithAddress(getActivity(), "com.calbenex.blutooth.le.ACTION_BLE_CONNECT",
                        macAddress);
            } else {
                startScan();
            }

            startAnimation();
        } else if (service == null) {
            // With no service instance, the button is re-enabled at once instead of waiting for
            // the countdown.
            isCanChanged = true;
            stopAnimation();
        }
    }

    private void startScan() {
        final com.blakequ.bluetooth_manager_lib.scan.b scanManager =
                com.blakequ.bluetooth_manager_lib.scan.b.a(getAppContext());
        // When scanManager.a() returns true, only a toast is shown and the earlier results are
        // kept.
        if (scanManager.a()) {
            ToastUtils.show(getActivity(), R.string.home_searching_device);
            return;
        }

        if (mDevices != null) {
            // Drops the previous search's devices so getStrongestDeviceMac only sees this run.
            mDevices.clear();
        }

        scanManager.a(new com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanFilterCompat.a().a("OnlyBaby").a());
        scanManager.a(new d() {
            @Override
            public void a() {
                // With no device found, the view updates go through runOnUiThread, and the failure
                // text only replaces the checkBleAvailable text when that check passes. Otherwise
                // the best address is saved under "mac_address", so later taps connect to it
                // directly.
                if (mDevices == null || mDevices.size() <= 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetCountDown(true);
                            if (checkBleAvailable()) {
                                mTvInfo.setText(getString(R.string.home_scan_device_fail));
                            }
                        }
                    });
                } else {
                    String macAddress = getStrongestDeviceMac();
                    LogUtils.debug(TAG, "First bind device " + macAddress);
                    if (!StringUtils.isEmpty(macAddress)) {
                        PrefsUtils.put(getAppContext(), "mac_address", macAddress);
                        BlueToothService.startServiceWithAddress(getActivity(),
                                "com.calbenex.blutooth.le.ACTION_BLE_CONNECT", macAddress);
                    }
                }
            }
        });

        scanManager.a(new com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.d() {
            @Override
            public void a(int errorCode) {
                super.a(errorCode);
                // On an error code, calls the super handler and then scanManager.c().
                scanManager.c();
            }

            @Override
            public void a(List<ScanResultCompat> results) {
                super.a(results);
            }

            @Override
            public void a(int callbackType, ScanResultCompat result) {
                super.a(callbackType, result);
                if (mDevices == null) {
                    mDevices = new HashMap<>();
                }
                // Keys the device from result.a() by the result.b() address, which are the values
                // getStrongestDeviceMac compares.
                mDevices.put(result.b().getAddress(), result.a());
            }
        });

        scanManager.e();

        // Animation and text are set after scanManager.e(), showing the searching state until the
        // callback reports.
        startAnimation();
        mTvInfo.setText(getString(R.string.home_searching_device));
    }

    public void onEventMainThread(final RefreshEvent event) {
        if (event != null) {
            switch (event.type) {
                // Starts a search even when an address is already stored, unlike a button tap.
                case FIRST_BIND_DEVICE:
                    startScan();
                    break;
                case APP_VERSION_ERROR:
                    stopAnimation();
                    mTvInfo.setText(getString(R.string.home_hengan_not_support_title));
                    break;
                case HOME_TAB_INDEX:
                    // Each tab change here is counted as another NORMAL report toward the
                    // disconnectLimit text.
                    if (!bleUtils.b()) {
                        updateStateText(ConnectState.NORMAL, false, false, false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void onEventMainThread(final BleEvent bleEvent) {
        // Stored before the text update, so a tap that follows sees the same state.
        mConnectState = bleEvent.state;

        // The second argument is true only when analysisData exists and is marked as offline data.
        updateStateText(bleEvent.state, bleEvent.analysisData != null && bleEvent.analysisData.isOffLineData,
                bleEvent.isNoPower, bleEvent.isDataError);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Stops on any hidden change, including becoming visible; later state updates or
        // setUserVisibleHint restart it.
        stopAnimation();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        BlueToothService service = BlueToothService.getInstance();

        // Only a visible page with a connected device animates; every other case stops the
        // animation.
        if (isVisibleToUser && service != null && service.isDeviceConnected()) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    private void animateButtonPress() {
        ViewPropertyAnimator animator = mFrame.animate();
        // Shrinks the frame to 95% over 200 ms, then brings it back to full size over 200 ms with
        // ease-in-out.
        animator.scaleY(0.95f).scaleX(0.95f).setDuration(200L).withEndAction(new Runnable() {
            @Override
            public void run() {
                mFrame.animate().scaleY(1.0f).scaleX(1.0f)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(200L);
            }
        });
    }
}
