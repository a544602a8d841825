/*
 * Lets the user pick one Bluetooth device from a scanned list and stores its MAC address in the
 * "mac_address" preference. initView connects a scan filter and callbacks to the scanner so each
 * result lands in DeviceAdapter, and it reads the stored address to preselect it. Tapping a row
 * only changes the pending newBindMac and the label. Scans start from the menu once checkBluetooth
 * and checkLocationPermission pass, or when the user returns from a settings screen, and each
 * start or stop calls invalidateOptionsMenu so onCreateOptionsMenu can switch menus. The choice is
 * committed in onPause, and only when it differs from the stored value.
 */
package com.calbenex.diapersapp.activity.setting;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanFilterCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanResultCompat;
import com.blakequ.bluetooth_manager_lib.scan.d;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.adapter.DeviceAdapter;
import com.calbenex.diapersapp.algorithm.AlgorithmManager;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.util.AmapLocationHelper;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.util.ToastUtils;
import com.calbenex.lib.view.ConfirmDialog;

import de.greenrobot.event.EventBus;
import permissions.dispatcher.PermissionUtils;

import java.util.List;

public class BindDeviceActivity extends BaseActivity {

    /**
     * Both entries are checked and requested as one set with request code 0. Because
     * hasSelfPermissions is false unless every entry is granted, missing either one blocks
     * scanning.
     */
    private static final String[] PERMISSION_LIST = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,//如果设备是Android Api 23以上，需要开启位置服务，不然搜索不到蓝牙设备
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @ViewInject(id = R.id.bind_device_view)
    private LinearLayout bindView;

    @ViewInject(id = R.id.common_listview)
    private ListView mDeviceList;

    @ViewInject(id = R.id.bind_tv_mac)
    private TextView mTvMac;

    /**
     * Kept in a field so showScanFailDialog can tell whether its last dialog is still on screen
     * and skip opening another over it.
     */
    private ConfirmDialog errorDialog;//扫描设备失败的弹窗

    private com.blakequ.bluetooth_manager_lib.scan.b scanManager;//蓝牙扫描管理类
    private com.blakequ.bluetooth_manager_lib.util.a mBluetoothUtils;
    private AmapLocationHelper locationUtils;
    private DeviceAdapter mDeviceAdapter;//设备列表adapter

    /**
     * Pending choice. It starts as the stored value, or "" when nothing is stored, and it reaches
     * the preference only in onPause.
     */
    private String newBindMac;//新绑定设备的Mac

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_bind_device);
    }

    @Override
    public void initView() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.bind_device_title));
        // RESULT_OK whether or not the binding changed.
        setResult(RESULT_OK);

        locationUtils = new AmapLocationHelper(this);
        mDeviceAdapter = new DeviceAdapter(this);//设备列表初始化
        mDeviceList.setAdapter(mDeviceAdapter);

        //蓝牙扫描部分初始化
        scanManager = com.blakequ.bluetooth_manager_lib.scan.b.a(this);
        ScanFilterCompat filter = new ScanFilterCompat.a()
                .a("OnlyBaby")
                .a();
        scanManager.a(filter);//设置扫描过滤条件
        scanManager.a(new d() {
            @Override
            public void a() {//执行回调操作
                // When b() is true, onCreateOptionsMenu takes its menu_bind_device branch, so
                // rebuilding the menu here removes the progress item. When b() is false the menu
                // is left as it is.
                if (scanManager.b()) {//判断是否已停止扫描了
                    invalidateOptionsMenu();//更新menu的视图
                }
            }
        });

        scanManager.a(new com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.d() {//扫描回调接口
            @Override
            public void a(int callbackType, ScanResultCompat result) {//扫描结果回调
                super.a(callbackType, result);
                // Each result is handed straight to the adapter. Keeping the list free of repeats
                // is up to DeviceAdapter.addItem.
                mDeviceAdapter.addItem(result.a());
            }

            @Override
            public void a(List<ScanResultCompat> results) {//批量扫描结果回调
                super.a(results);
            }

            @Override
            public void a(int errorCode) {//扫描失败回调
                super.a(errorCode);
                scanManager.c();//停止扫描
                invalidateOptionsMenu();//更新menu的视图
                showScanFailDialog();
            }
        });

        mBluetoothUtils = com.blakequ.bluetooth_manager_lib.util.a.a((Context) this);

        //当前绑定的设备
        newBindMac = PrefsUtils.getString(this, "mac_address", "");
        // An empty value means nothing is bound. The adapter then gets no selection, and the label
        // shows the not_bind_device text.
        if (!StringUtils.isEmpty(newBindMac)) {//已绑定过设备
            mDeviceAdapter.setSelectedAddress(newBindMac);//设置已选中
            mTvMac.setText(newBindMac);
        } else {
            mTvMac.setText(getString(R.string.not_bind_device));
        }

        // The click changes only the label and newBindMac. Nothing is written until onPause, so
        // backing out after a tap still saves that tap.
        mDeviceAdapter.setClickListener(new DeviceAdapter.DeviceClickListener() {
            @Override
            public void onClick(String content) {
                mTvMac.setText(content);
                newBindMac = content;
            }
        });
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scanManager.a()) scanManager.c();
        //绑定的设备有改变时，保存并通知刷新
        String extMac = PrefsUtils.getString(this, "mac_address", "");
        if (!extMac.equals(newBindMac)) {
            // The algorithm manager is notified before the new address is written, while the
            // preference still holds the old one.
            AlgorithmManager.getInstance(getApplicationContext()).onHardwareChanged();
            PrefsUtils.putString(this, "mac_address", newBindMac);
            EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_BIND_DEVICE, newBindMac));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlike onPause, this calls c() without first checking a().
        scanManager.c();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 11 comes from showLocationSettingsPrompt and code 12 from
        // showLocationNotOpenDialog. resultCode and data are not read; the outcome is judged by
        // re-checking isGpsEnabled.
        if (requestCode == 11 || requestCode == 12) {
            if (AmapLocationHelper.isGpsEnabled(this)) {//位置服务打开，开启扫描
                ToastUtils.show(this, R.string.ble_location_is_open);
                scanManager.e();//扫描设备
                invalidateOptionsMenu();
            } else {//位置服务没打开，提示
                // A failure after code 11 opens showLocationNotOpenDialog, whose button starts the
                // settings screen again with code 12. A failure after code 12 only shows a toast,
                // so the dialogs end after one retry.
                if (requestCode == 11) showLocationNotOpenDialog();//如果是扫描过程中打开的位置开关，提示用户位置服务必须开开启
                else
                    ToastUtils.show(this, R.string.ble_location_not_open_notice);//如果在菜单中搜索失败打开了位置开关，直接提示用户位置服务
            }
        } else {//打开蓝牙设置页的状态检测
            // Every other request code lands here. checkBluetooth shows its own dialog on failure.
            // This branch starts a scan without running checkLocationPermission.
            if (!checkBluetooth()) return;
            scanManager.e();//扫描设备
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first leaves only the items of the branch chosen below.
        menu.clear();

        // The progress branch is taken only when a() is true and b() is false. Its menu_refresh
        // item gets an indeterminate progress layout as its action view and is forced into the
        // action bar.
        if (scanManager.a() && !scanManager.b()) {//当前扫描开启并且当前没停止扫描
            getMenuInflater().inflate(R.menu.menu_bind_refresh_device, menu);
            //动画填充部分的代码
            final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            refreshItem.setActionView(R.layout.actionbar_progress_indeterminate);
            refreshItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {//当前扫描停止，或者已经停止
            getMenuInflater().inflate(R.menu.menu_bind_device, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_scan:
                // Each check shows its own dialog or permission request before returning false, so
                // the scan is simply not started.
                if (!checkBluetooth()) return super.onOptionsItemSelected(item);//检测蓝牙状态，若未开启，则提示
                if (!checkLocationPermission()) return super.onOptionsItemSelected(item);//检测位置权限，包括6.0 的GPS检测

                scanManager.e();//扫描设备
                invalidateOptionsMenu();//更新menu视图
                break;

            case R.id.menu_stop:
                scanManager.c();
                invalidateOptionsMenu();//更新menu视图
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 检测权限，需要敏感权限：位置权限
     */
    private boolean checkLocationPermission() {
        // Below API 23 this goes straight to the final true. At 23 and above there are two gates:
        // the permissions first, then the device location service.
        if (Build.VERSION.SDK_INT >= 23 && !PermissionUtils.hasSelfPermissions((Context) this, PERMISSION_LIST)) {//SDK>=23 且没有位置权限
            LogUtils.debug(TAG, "ScanDevice: If SDK>=23, not location permission");
            if (!PermissionUtils.shouldShowRequestPermissionRationale(this, PERMISSION_LIST)) {//不需要显示权限说明时，引导到设置页
                showLocationPermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this, PERMISSION_LIST, 0);
            }
            // This returns false even after the system request has been made, so the user has to
            // tap scan again once permission is granted.
            return false;
        }

        //API 23以上获取位置权限成功
        if (Build.VERSION.SDK_INT >= 23 && !AmapLocationHelper.isGpsEnabled(this)) {//判断当前的位置服务有没开启，没开启则提示
            LogUtils.debug(TAG, "If SDK>=23, current SDK=" + Build.VERSION.SDK_INT + ", Location info not open and can not scan any device!");
            showLocationSettingsPrompt();
            return false;
        }

        return true;
    }

    /**
     * 打开权限设置界面
     */
    private void showLocationPermissionDialog() {
        // The second button opens this app's details screen, built from "package:" plus the
        // package name. It is started without a request code, so onActivityResult is not involved
        // on return.
        ConfirmDialog dialog = ConfirmDialog.create(this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.open_location_permission),
                getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, getResources().getString(R.string.open_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                        dialogInterface.dismiss();
                    }
                });
        dialog.setThemeColor(R.color.common_color);
        dialog.show();
    }

    /**
     * 蓝牙未打开提示
     */
    private void showBluetoothNotOpenDialog() {
        // Cancel only closes the dialog and leaves the scanner idle. The other button passes this
        // activity to mBluetoothUtils.a.
        ConfirmDialog dialog = ConfirmDialog.create(this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.ble_not_open),
                getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, getResources().getString(R.string.ble_open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mBluetoothUtils.a(BindDeviceActivity.this);
                        dialogInterface.dismiss();
                    }
                });
        dialog.setThemeColor(R.color.common_color);
        dialog.show();
    }

    /**
     * 不支持蓝牙提示
     */
    private void showBluetoothNotSupportDialog() {
        // Only one button is offered. checkBluetooth will fail the same way on every later
        // attempt.
        ConfirmDialog dialog = ConfirmDialog.createWithOneButton(this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.ble_not_support),
                getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        dialog.setThemeColor(R.color.common_color);
        dialog.show();
    }

    /**
     * 扫描过程中由于位置开关没打开，提示
     */
    private void showLocationSettingsPrompt() {
        // Cancel here does not end the flow. It opens showLocationNotOpenDialog as a second
        // prompt. The open button starts location settings with code 11.
        ConfirmDialog dialog = ConfirmDialog.create(BindDeviceActivity.this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.ble_location_not_open_notice),
                getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showLocationNotOpenDialog();
                        dialogInterface.dismiss();
                    }
                }, getResources().getString(R.string.ble_location_open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(locationIntent, 11);
                        dialogInterface.dismiss();
                    }
                });
        dialog.setThemeColor(R.color.common_color);
        dialog.show();
    }

    /**
     * 位置服务没打开提示
     */
    private void showLocationNotOpenDialog() {
        // The open button uses code 12, which onActivityResult handles by showing only a toast if
        // location is still off.
        ConfirmDialog dialog = ConfirmDialog.create(this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.ble_location_not_open),
                getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, getResources().getString(R.string.ble_location_open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(locationIntent, 12);
                        dialogInterface.dismiss();
                    }
                });
        dialog.setThemeColor(R.color.common_color);
        dialog.show();
    }

    /**
     * 显示扫描设备失败的弹出窗
     */
    private void showScanFailDialog() {
        // Guard against stacking. A new dialog is built only when there is none yet or the last
        // one has been dismissed.
        if (errorDialog != null && errorDialog.isShowing()){
            return;
        }

        errorDialog = ConfirmDialog.createWithOneButton(this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.home_scan_device_fail),
                getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Dismisses through the field, that is, the most recently created dialog.
                        errorDialog.dismiss();
                    }
                });
        errorDialog.setThemeColor(R.color.common_color);
        errorDialog.show();
    }

    /**
     * 检测蓝牙
     */
    private boolean checkBluetooth() {
        // Support is checked before enabled state, so each call shows at most one dialog.
        if (!com.blakequ.bluetooth_manager_lib.util.a.b(this)) {
            showBluetoothNotSupportDialog();
            return false;
        } else if (!mBluetoothUtils.b()) {
            showBluetoothNotOpenDialog();
            return false;
        }
        return true;
    }
}
