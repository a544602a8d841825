/*
 * Runs the app's main screen: a bottom navigation bar switches among four tab fragments that share
 * one container, and the toolbar title and options menu follow the selected tab. Setup is split
 * between initView, which wires the tab listener, restores fragments by tag and applies the launch
 * flag, and initData, which loads the saved baby, starts location and sync work, sends several
 * server requests and schedules first-run guides. Server replies come back through onMessage keyed
 * by task id, app-wide changes arrive as EventBus events in the onEventMainThread overloads, and
 * guide messages land in handleMessage. These entry points share the current tab, remote state and
 * loaded baby fields, while baby_id, is_back and the guide flags are kept in preferences.
 */
package com.calbenex.diapersapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.blakequ.bluetooth_manager_lib.util.a;
import com.igexin.sdk.PushManager;
import com.mob.tools.utils.h;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.family.FamilyActivity;
import com.calbenex.diapersapp.activity.find.BabyUrineMsgFragment;
import com.calbenex.diapersapp.activity.invitation.BabyAddActivity;
import com.calbenex.diapersapp.activity.main.BleStateFragment;
import com.calbenex.diapersapp.activity.main.PersonFragment;
import com.calbenex.diapersapp.activity.setting.BabyInfoActivity;
import com.calbenex.diapersapp.activity.setting.BindDeviceActivity;
import com.calbenex.diapersapp.activity.setting.SettingActivity;
import com.calbenex.diapersapp.activity.share.ShareActivity;
import com.calbenex.diapersapp.activity.start.LoginActivity;
import com.calbenex.diapersapp.activity.statistics.StatisticsFragment;
import com.calbenex.diapersapp.algorithm.AlgorithmManager;
import com.calbenex.diapersapp.autostart.AutoStartHelper;
import com.calbenex.diapersapp.db.dao2.PushContentDao;
import com.calbenex.diapersapp.entity.AppType;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.SimpleResultEntity;
import com.calbenex.diapersapp.entity.VersionEntity;
import com.calbenex.diapersapp.entity.push.PushContentEntity;
import com.calbenex.diapersapp.event.MsgEvent;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.event.StatusEvent;
import com.calbenex.diapersapp.util.AmapLocationHelper;
import com.calbenex.diapersapp.util.HomeWatcher;
import com.calbenex.diapersapp.util.MsgUtils;
import com.calbenex.diapersapp.util.NoticeHelper;
import com.calbenex.diapersapp.service.AppUpgradeService;
import com.calbenex.diapersapp.service.BlueToothService;
import com.calbenex.diapersapp.service.SynchService;
import com.calbenex.diapersapp.view.AlertDialogs;
import com.calbenex.diapersapp.view.WebViewDialog;
import com.calbenex.diapersapp.view.guide.ShareGuidePopup;
import com.calbenex.diapersapp.view.guide.FamilyGuidePopup;
import com.calbenex.diapersapp.view.guide.BleGuidePopup;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.meiqia.MeiqiaUtils;
import com.calbenex.lib.BaseApplication;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.ListUtil;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.util.ToastUtils;
import com.calbenex.lib.view.CircleImageView;
import com.calbenex.lib.view.ConfirmDialog;
import com.calbenex.diapersapp.request.RequestHelper;
import com.alderia.view.BottomNavigationView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements Handler.Callback {

    /**
     * 标签切换
     */
    @ViewInject(id = R.id.bnv_main)
    private BottomNavigationView bottomNav;

    /**
     * 宝宝头像
     */
    @ViewInject(id = R.id.civ_baby_head, click = true)
    private CircleImageView babyHead;

    /**
     * 页面标题
     */
    @ViewInject(id = R.id.tv_page_name)
    private TextView pageName;

    /**
     * 主界面 标题栏
     */
    @ViewInject(id = R.id.tl_main)
    Toolbar toolbar;

    /**
     * 各标签页的Fragment
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Stays null until onCreateOptionsMenu stores it; until then updateMenu returns at once, so a
     * tab switch made before the menu exists only gets its menu when onCreateOptionsMenu calls
     * updateMenu(currentTab).
     */
    private Menu optionsMenu;

    /**
     * 蓝牙管理
     */
    private a bleManager;

    /**
     * Created and started in initData; it is kept in a field but not read again anywhere in this
     * class.
     */
    private AmapLocationHelper locationHelper;

    /**
     * 宝宝信息
     */
    private BabyEntity baby = null;
    /**
     * Kept as fields so the button listeners and onDestroy can reach the dialog; each show method
     * except showVersionErrorDialog replaces its field with a new dialog on every call.
     */
    private ConfirmDialog bleOpenDialog, noticeDialog, dropFamilyDialog, versionErrorDialog;
    /**
     * 首页标签状态，决定首页菜单
     */
    private int remoteState = 0;

    /**
     * 记录当前选中所在index
     */
    private int currentTab = -1;
    /**
     * Titles indexed by tab position 0 to 3; switchTab reads pageNames[id] for the toolbar title,
     * so the array resource needs an entry for each tab.
     */
    private String[] pageNames;

    /**
     * Assigned in initData; showPushDialog and the push-content reply in onMessage both rely on it
     * being set by then.
     */
    private PushContentDao pushContentDao;

    /**
     * 按Home键监听
     */
    private HomeWatcher bleHelper;
    /**
     * Home and recent-apps presses both set is_back, which onStart later consumes to post a
     * statistics refresh when the user returns to the screen.
     */
    private HomeWatcher.HomeListener backListener = new HomeWatcher.HomeListener() {
        @Override
        public void onHomePressed() {
            PrefsUtils.putBoolean(getApplicationContext(), "is_back", true);
        }

        @Override
        public void onRecentAppsPressed() {
            PrefsUtils.putBoolean(getApplicationContext(), "is_back", true);
        }
    };

    /**
     * 获取对应位置的Fragment，不存在时创建
     */
    private Fragment getFragment(int index) {
        // The list must already hold four slots, possibly null, which restoreFragments adds in
        // initView; calling this before that, or with an index above 3, throws
        // IndexOutOfBoundsException.
        Fragment fragment = fragments.get(index);
        // A null slot means no fragment was restored or created yet for this tab; index 3 and any
        // other value fall to the last branch.
        if (fragment == null) {//fragment 不存在
            if (index == 0) {
                fragment = BleStateFragment.newInstance();
            } else if (index == 1) {
                fragment = StatisticsFragment.newInstance();
            } else if (index == 2) {
                fragment = BabyUrineMsgFragment.newInstance();
            } else {
                fragment = PersonFragment.newInstance();
            }
            // Removing and then inserting at the same index replaces the slot in place, so list
            // positions keep matching tab positions, for example index 2 always holds the third
            // tab's fragment.
            fragments.remove(index);
            fragments.add(index, fragment);
        }
        return fragment;
    }

    /**
     * 显示升级提示
     *
     * @param version
     */
    private void showUpdateDialog(final VersionEntity version) {
        // Cancel stores the offered version code under update_time and only dismisses; confirm
        // resets update_time to 0 and starts AppUpgradeService with the server's download URL.
        ConfirmDialog confirmDialog = ConfirmDialog.create(this, getResources().getString(R.string.version_dialog_title),
                version.getDescript(), getResources().getString(R.string.version_check_update_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefsUtils.putInt(getApplicationContext(), "update_time", version.getVersionCode());
                        dialog.dismiss();
                    }
                }, getResources().getString(R.string.version_check_update),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefsUtils.putInt(getApplicationContext(), "update_time", 0);
                        AppUpgradeService.start(getApplicationContext(), version.getUrl());
                        dialog.dismiss();
                    }
                });
        confirmDialog.setThemeColor(R.color.common_color);
        confirmDialog.show();
    }

    /**
     * Shows server push content as HTML with a single confirm button; the dialog closes only
     * through that button.
     */
    private void showPushDialog(final PushContentEntity content) {
        final WebViewDialog webView = new WebViewDialog(this, true);
        webView.setTitleAndButton(content.getTitle(), getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty URL skips the browser, but the next show time below is still written,
                // so confirming always reschedules the item using calNextShowTime.
                if (!StringUtils.isEmpty(content.getUrl())) {
                    BrowserActivity.launch(MainActivity.this, content.getUrl(), content.getTitle(), false, false);
                }
                pushContentDao.setNextShowTime(content.getId(), content.calNextShowTime());
                webView.dismiss();
            }
        });
        webView.loadHtml(content.getContent());
        webView.show();
    }

    /**
     * 切换Tab
     *
     * @param id
     */
    private void switchTab(int id) {
        // Reselecting the visible tab does nothing, and a negative id is ignored; currentTab
        // starts at -1, so the first valid selection always proceeds.
        if (currentTab != id && id >= 0) { //选中的不是当前页
            FragmentTransaction trasaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = getFragment(id);
            // With currentTab at -1 nothing is on screen yet, so the first tab appears without the
            // close transition.
            if (currentTab != -1) {
                trasaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            }
            // Both branches hide the previous tab rather than removing it, so tab fragments keep
            // their state and views while the user moves between tabs.
            if (fragment.isAdded()) { //fragment 已经存在于容器中
                if (currentTab >= 0) {
                    trasaction.hide(getFragment(currentTab));
                }
                trasaction.show(fragment);
            } else { //Fragment 还未添加到容器中
                if (currentTab >= 0) {
                    trasaction.hide(getFragment(currentTab));
                }
                // The tag is the tab index as a string; restoreFragments looks fragments up by the
                // tags "0" to "3", so this scheme must stay in step with it.
                trasaction.add(R.id.fl_main, fragment, String.valueOf(id));
            }
            trasaction.commit();
            // The menu and title are updated before currentTab changes, so updateMenu works from
            // the new id passed in, not from the field.
            updateMenu(id);
            pageName.setText(pageNames[id]);
            currentTab = id;
        }
    }

    /**
     * Rebuilds the toolbar menu for tab id: tab 0 picks one of two menus from remoteState, tabs 1
     * and 2 may also start a guide while their guide flag is still true, and any other id,
     * including -1, gets the settings menu.
     */
    private void updateMenu(int id) {
        if (optionsMenu == null) {
            return;
        }
        optionsMenu.clear();
        if (id == 0) { //蓝牙状态Fragment
            // Any positive remoteState, set by HOME_TAB_INDEX events, selects the menu variant
            // without the remote action, while 0 keeps the full home menu.
            if (remoteState > 0) {
                getMenuInflater().inflate(R.menu.menu_main_care_no_remote, optionsMenu);
            } else {
                getMenuInflater().inflate(R.menu.menu_main_care, optionsMenu);
            }
        } else if (id == 1) { //统计Fragment
            getMenuInflater().inflate(R.menu.menu_statistics_share, optionsMenu);
            if (PrefsUtils.getBoolean(getApplicationContext(), "guide_two", true))
                h.a(1, this);
        } else if (id == 2) { //亲友
            getMenuInflater().inflate(R.menu.menu_baby_family, optionsMenu);
            if (PrefsUtils.getBoolean(getApplicationContext(), "guide_three", true))
                h.a(2, this);
            // Opening tab 2 clears its unread badge; the UNREAD_MSG_NUM handler below skips badge
            // updates while this tab is selected, so the count does not reappear.
            bottomNav.hideBadge(2);
        } else { //我的Fragment
            getMenuInflater().inflate(R.menu.menu_person_settings, optionsMenu);
        }
    }

    /**
     * Runs on the main thread for message events, as the EventBus method name requests; a null
     * event is ignored.
     */
    public void onEventMainThread(MsgEvent event) {
        if (event != null) {
            switch (event.type) {
                case GET_CLIENTID:
                    RequestHelper.bindClientId(this, event.text);
                    break;
                case UNREAD_MSG_NUM:
                    int number = event.index;
                    // The badge on tab 2 is left untouched while that tab is open; otherwise a
                    // count of 0 hides it and any other count, for example 5, shows 5 in red.
                    if (currentTab != 2) {
                        if (number == 0) {
                            bottomNav.hideBadge(2);
                        } else {
                            bottomNav.showBadge(2, number, Color.RED);
                        }
                    }
                    break;
                case GET_MSG_DATA:
                    // When the incoming message shows that the current user has left the family
                    // group, a one-button notice is shown.
                    boolean isUserQuit = MsgUtils.isQuitGroupSelf(this, event.getSendMsg(), event.index);
                    if (isUserQuit) {
                        showDropFamilyDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles app-wide refresh events on the main thread; types not listed fall through to default
     * and are ignored.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (event != null) {
            switch (event.type) {
                case UPDATE_BABY_INFO://更新宝宝信息
                    // A null payload is allowed: the head falls back to the default icon, and the
                    // baby detail is still fetched if a baby id is saved.
                    baby = (BabyEntity) event.data;
                    if (baby != null) {
                        refreshBabyHead();
                        // A profile without an invite code is treated as incomplete, so the full
                        // baby detail is fetched again from the server.
                        if (StringUtils.isEmpty(baby.getInviteCode())) {
                            RequestHelper.getBabyDetail(this, null);
                        }
                    } else {
                        refreshBabyHead();
                        if (PrefsUtils.getInt(getApplicationContext(), "baby_id", 0) != 0) {
                            RequestHelper.getBabyDetail(this, null);
                        }
                    }
                    break;
                case LOGIN_NOTICE://推送初始化
                    PushManager.getInstance().initialize(getApplicationContext(), null);
                    break;
                case LOGIN_OUT://退出登陆
                    // Marks the app inactive and asks the Bluetooth service to disconnect before
                    // opening the login screen; onResume sets the app active again if this
                    // activity returns to the front.
                    MainApplication.setActive(false);
                    BlueToothService.startService(this, "com.calbenex.blutooth.le.ACTION_BLE_DISCONNECT");
                    goToLogin();
                    break;
                case BLE_DISCONNECTED://蓝牙断开
                    // A remoteState of 2 suppresses the disconnect notice; any other value, 0 or
                    // 1, shows it.
                    if (remoteState != 2) {
                        showBleDisconnectedDialog();
                    }
                    break;
                case ADD_MOMENT:
                    showAddBabyDialog();
                    break;
                case HOME_TAB_INDEX://首页状态变化时，更新ToolBar
                    // The state is stored even when another tab is open, so the next switch to tab
                    // 0 already builds the matching menu.
                    remoteState = event.count;
                    if (currentTab == 0) { //当前处于首页
                        updateMenu(currentTab);
                    }
                    break;
                case UPDATE_BIND_DEVICE: //更新该APP绑定设备
                    // Reconnecting only happens when the Bluetooth checks in isBluetoothReady
                    // pass; otherwise a dialog is shown instead.
                    connectSavedDevice(); //连接保存的设备
                    break;
                case APP_VERSION_ERROR:
                    if (!AppConfig.isRemoteMode) {//防止连接之后弹出提示
                        showVersionErrorDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A status event with enabled true shows event.code in red on tab 3's badge; disabled hides
     * that badge.
     */
    public void onEventMainThread(StatusEvent event) {
        if (event != null) {
            if (event.enabled) {
                bottomNav.showBadge(3, event.code, Color.RED);
            } else {
                bottomNav.hideBadge(3);
            }
        }
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initData() {
        // Marks the app active, starts push and location services and uploads pending messages
        // before the baby profile is loaded.
        MainApplication.setActive(true);
        PushManager.getInstance().initialize(getApplicationContext(), null);
        locationHelper = new AmapLocationHelper(getApplicationContext());
        locationHelper.startLocation();
        //上传消息
        SynchService.startAction(this, "upload");
        MsgUtils.getInstance().uploadUnsentMsgs();
        //宝宝信息
        int babyId = PrefsUtils.getInt(this, "baby_id", 0);
        // A saved baby id of 0 means no baby is set up yet, so the add-baby screen opens on top of
        // this one.
        if (babyId != 0) {
            baby = MainApplication.getInstance().getBaby(babyId);
            if (baby != null) { //已经加载宝宝信息
                MainApplication.getInstance().getImageLoader().displayImage(baby.getHeadPic(), babyHead,
                        AppConfig.buildBabyOptions());
            }
        } else {
            openActivity(BabyAddActivity.class);
        }

        // The HomeWatcher is only created here, so onStart and onStop, which register and
        // unregister it, depend on initData having run first.
        bleHelper = new HomeWatcher(this);
        //初始化蓝牙管理者
        bleManager = a.a((Context) this);
        // Runs whether or not a baby was found, so the head always shows either the baby's picture
        // or the default icon.
        refreshBabyHead();

        RequestHelper.uploadDeviceInfo(this);

        // The baby detail is requested on every start, even when a cached profile was loaded
        // above; the reply arrives in onMessage.
        RequestHelper.getBabyDetail(this, null);

        RequestHelper.uploadLocation(this);

        RequestHelper.uploadUserConfig(this);

        RequestHelper.sendConditionToServer(this, this);//上传广告条件

        RequestHelper.checkAppVersion(this); //检查升级

        // first2 defaults to true and is cleared straight away, so the auto-start settings screen
        // is offered only on the first start, and only when AppConfig.isDomestic() holds.
        if (PrefsUtils.getBoolean(this, "first2", true)) {
            PrefsUtils.putBoolean(this, "first2", false);
            if (AppConfig.isDomestic()) {
                AutoStartHelper.openAutoStartSetting(this);
            }
        }
        // The guide flags are cleared by the popup dismiss listeners in handleMessage, so each
        // check stays true until its popup has been dismissed once; the second branch also needs
        // the installed versionCode to equal 147.
        if (PrefsUtils.getBoolean(this, "guide_one", true))
            h.a(0, 1000L, this);
        else if (PrefsUtils.getBoolean(this, "guide_one_v", true)
                && BaseApplication.versionCode == 147)
            h.a(3, 1000L, this);
        pushContentDao = MainApplication.getInstance().getPushContentDao();
        MeiqiaUtils.fetchUnreadMessages(this);

        // An unread count saved earlier shows at once on tab 3's badge, before the fetch above can
        // update it through a StatusEvent.
        int unreadMsg = PrefsUtils.getInt(this, "meiqia_unread_msg", 0);
        if (unreadMsg > 0) {
            bottomNav.showBadge(3, unreadMsg, Color.RED);
        }
    }

    /**
     * Sets the toolbar as the action bar with an empty title, because the page title is shown in
     * pageName instead.
     */
    @Override
    public void initView() {
        super.initView();
        setSupportActionBar(toolbar);
        setTitle("");
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Any item id other than the first three nav items maps to tab 3.
                int pos = 3;
                if (item.getItemId() == R.id.main_nav_one) {
                    pos = 0;
                } else if (item.getItemId() == R.id.main_nav_two) {
                    pos = 1;
                } else if (item.getItemId() == R.id.main_nav_three) {
                    pos = 2;
                }
                switchTab(pos);
                return true;
            }
        });
        // Page names must be loaded before restoreFragments and handleLaunchFlag, since the
        // initial tab selection may call switchTab, which reads pageNames.
        pageNames = getResources().getStringArray(R.array.main_page_names);
        //恢复所有Fragment
        restoreFragments();
        handleLaunchFlag();
    }

    private void handleLaunchFlag() {
        // A missing extra counts as launchFlagHome and opens the home tab; launchFlagDisconnected resets notices but
        // leaves the tab unchanged.
        int flag = getIntent().getIntExtra("flag", AppConfig.launchFlagHome);
        // A message-push launch opens tab 2 and the default opens tab 0; the disconnected flag
        // only resets the notice helper.
        if (flag == AppConfig.launchFlagMessages) { //处理宝宝尿量消息推送
            bottomNav.setSelected(2);
        } else if (flag == AppConfig.launchFlagDisconnected) {
            NoticeHelper.getInstance().reset();
        } else {
            bottomNav.setSelected(0);
        }
    }

    /**
     * 重新加载所有Fragment
     */
    private void restoreFragments() {
        Fragment fragment;
        // One lookup per tab index, 0 to 3; null results are still added so that list position i
        // always belongs to tab i.
        for (int i = 0; i < 4; i++) {
            fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            fragments.add(fragment);
            if (fragment != null) {
                // Restored fragments are hidden so none stays visible until switchTab shows the
                // selected one; commitAllowingStateLoss lets this commit run even if the state has
                // already been saved.
                getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * 跳转登录界面
     */
    private void goToLogin() {
        Intent intent;
        // Picks the domestic or the overseas login screen from AppConfig; both receive the same
        // login extra of 1.
        if (AppConfig.isDomestic()) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, com.calbenex.diapersapp.activity.start.oversea.LoginActivity.class);
        }
        intent.putExtra("login", 1);
        startActivity(intent);
    }

    /**
     * The confirm button opens the system location settings with request code 12, which
     * onActivityResult handles without showing this dialog again.
     */
    public void showLocationDialog() {
        AlertDialogs.createTwoButtonDialog(this, R.string.ble_location_not_open, R.string.ble_location_open, R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which1) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 12);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which1) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onMessage(TaskMessage msg, Object... obj) {
        super.onMessage(msg, obj);
        //只处理结果码为1000的任务
        if (msg.resultCode != 1000) {
            return;
        }
        switch (msg.taskId) {
            case 60:
                VersionEntity versionEntity = (VersionEntity) msg.result;
                if (versionEntity != null) {
                    int cur_version = BaseApplication.versionCode;
                    int server_version = versionEntity.getVersionCode();
                    // Only a strictly newer server build prompts; for example, installed 146 and
                    // server 147 shows the dialog, while 147 and 147 does nothing.
                    if (server_version > cur_version) {
                        showUpdateDialog(versionEntity);
                    }
                }
                break;
            case 62:
                SimpleResultEntity result = (SimpleResultEntity) msg.result;
                // Upload failures for the config, channel and location tasks are only logged;
                // nothing is retried or shown to the user.
                if (result == null || !result.isResultOk()) {
                    LogUtils.error(TAG, "upload user config fail " + msg.errorMsg);
                }
                break;
            case 120:
                SimpleResultEntity channelResult = (SimpleResultEntity) msg.result;
                if (channelResult == null || !channelResult.isResultOk()) {
                    LogUtils.error(TAG, "upload user channel fail " + msg.errorMsg);
                }
                break;
            case 152:
                SimpleResultEntity locationResult = (SimpleResultEntity) msg.result;
                if (locationResult == null || !locationResult.isResultOk()) {
                    LogUtils.error(TAG, "upload user location fail " + msg.errorMsg);
                }
                break;
            case 200:
                List<PushContentEntity> pushList = (List<PushContentEntity>) msg.result;
                // Incoming items are saved and stale ones removed before querying, so findDue sees
                // only the current server list.
                if (!ListUtil.isEmpty(pushList)) {
                    pushContentDao.insertAll(pushList);
                    pushContentDao.removeStale(pushList);
                    List<PushContentEntity> showList = pushContentDao.findDue();
                    if (!ListUtil.isEmpty(showList)) {
                        for (int i = 0; i < showList.size(); i++) {
                            PushContentEntity contentEntity = showList.get(i);
                            // Only the first due item is shown; each other due item has its own
                            // next show time moved back one hour, 3,600,000 ms, so an item due at
                            // 10:00 becomes due at 11:00 and several dialogs never open at once.
                            if (i == 0) {
                                showPushDialog(contentEntity);
                            } else {
                                pushContentDao.setNextShowTime(contentEntity.getId(), contentEntity.getNextShowTime() + 60 * 60 * 1000L);
                            }
                        }
                    }
                }
                break;
            case 8:
                BabyEntity newBaby = (BabyEntity) msg.result;
                // Only a baby with a non-zero id is stored, made current and announced by event;
                // the field and head below are updated in every case, so a null or id 0 result
                // leaves the default icon.
                if (newBaby != null && newBaby.getId() != 0) {
                    MainApplication.getInstance().getBabyDao().insert(newBaby);
                    PrefsUtils.putInt(this, "baby_id", newBaby.getId());
                    MainApplication.getInstance().cancelTasks();
                    // This activity also receives this event, which assigns the same baby again
                    // and may fetch its detail if it has no invite code.
                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_BABY_INFO, newBaby));
                }
                baby = newBaby;
                refreshBabyHead();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every guide highlights a circle at the right end of the toolbar: for a 1080 by 168
        // toolbar the centre is at 996, 84 with radius 84.
        View target = toolbar;
        // what 0 and 3 show the home guide, 1 the share guide and 2 the family guide; any other
        // value is ignored.
        switch (msg.what) {
            case 1: //显示分享引导
                ShareGuidePopup shareGuidePopup = new ShareGuidePopup(this);
                shareGuidePopup.setHighlightCircle(
                        target.getWidth() - target.getHeight() / 2,
                        target.getHeight() / 2, target.getHeight() / 2);
                shareGuidePopup.showGuide();
                shareGuidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clearing guide_two here stops updateMenu from starting the share guide
                        // again on later visits to tab 1.
                        PrefsUtils.putBoolean(getApplicationContext(), "guide_two", false);
                    }
                });
                break;
            case 2: //显示设置亲友引导
                FamilyGuidePopup familyGuidePopup = new FamilyGuidePopup(this);
                familyGuidePopup.setHighlightCircle(
                        target.getWidth() - target.getHeight() / 2,
                        target.getHeight() / 2, target.getHeight() / 2);
                familyGuidePopup.showGuide();
                familyGuidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        PrefsUtils.putBoolean(getApplicationContext(), "guide_three", false);
                    }
                });
                break;
            case 0: //显示首页引导
                BleGuidePopup guidePopup = new BleGuidePopup(this);
                guidePopup.setHighlightCircle(
                        target.getWidth() - target.getHeight() / 2,
                        target.getHeight() / 2, target.getHeight() / 2);
                guidePopup.showGuide();
                guidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Dismissing the first home guide also clears guide_one_v, so the repeat
                        // guide for build 147 is not shown afterwards.
                        PrefsUtils.putBoolean(getApplicationContext(), "guide_one", false);
                        PrefsUtils.putBoolean(getApplicationContext(), "guide_one_v", false);
                    }
                });
                break;
            case 3: //新版本再次显示首页引导
                BleGuidePopup guidePopup2 = new BleGuidePopup(this);
                guidePopup2.setHighlightCircle(
                        target.getWidth() - target.getHeight() / 2,
                        target.getHeight() / 2, target.getHeight() / 2);
                guidePopup2.showGuide();
                guidePopup2.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        PrefsUtils.putBoolean(getApplicationContext(), "guide_one_v", false);
                    }
                });
                break;
            default:
                break;
        }
        // Returning false reports the message as not consumed by this callback.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_baby_head:
                // A baby with a positive id opens its info screen; otherwise the tap leads to
                // adding a baby.
                if (baby != null && baby.getId() > 0) {
                    openActivity(BabyInfoActivity.class);
                } else {
                    openActivity(BabyAddActivity.class);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 刷新宝宝头像
     */
    private void refreshBabyHead() {
        // Needs both a loaded baby and a positive id; anything else falls back to the default baby
        // icon.
        if (baby != null && baby.getId() > 0) {
            MainApplication.getInstance().getImageLoader().displayImage(baby.getHeadPic(), babyHead,
                    AppConfig.buildBabyOptions());
        } else {
            babyHead.setImageResource(R.drawable.ic_baby);
        }
    }

    private void showBleNotSupportDialog() {
        // The only button dismisses the dialog, finishes this activity and exits the application.
        ConfirmDialog dialog = ConfirmDialog.createWithOneButton(this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.ble_not_support), getResources().getString(R.string.ble_exit_app),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                        MainApplication.exit(getApplicationContext());
                    }
                });
        dialog.setThemeColor(R.color.common_color);
        dialog.show();
    }

    private void showVersionErrorDialog() {
        // Built once and reused, and shown only when not already visible, so repeated
        // APP_VERSION_ERROR events do not stack dialogs.
        if (versionErrorDialog == null) {
            versionErrorDialog = ConfirmDialog.create(this, getResources().getString(R.string.baby_notice),
                    Html.fromHtml(getResources().getString(R.string.home_hengan_not_support)),
                    getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BlueToothService.startService(getApplication(), "com.calbenex.blutooth.le.ACTION_BLE_DISCONNECT");
                            versionErrorDialog.dismiss();
                        }
                    }, getResources().getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Opens the download link of the other app type: the current type
                                // selects the default link and any other type selects the
                                // alternate link.
                                Uri uri = AppConfig.getCurrentType() == AppType.HENGAN ?
                                        Uri.parse(AppConfig.getDownloadUrl(AppType.DEFAULT)) :
                                        Uri.parse(AppConfig.getDownloadUrl(AppType.HENGAN));
                                intent.setData(uri);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            versionErrorDialog.setThemeColor(R.color.common_color);
        }
        if (!versionErrorDialog.isShowing()) {
            versionErrorDialog.show();
        }
    }

    private void showBleDisconnectedDialog() {
        // Its single button closes the notice, cancels notification 23 and resets the notice
        // helper.
        noticeDialog = ConfirmDialog.createWithOneButton(this, getResources().getString(R.string.baby_notice),
                getResources().getString(R.string.home_scan_device_fail2),
                getResources().getString(R.string.main_close_remind), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        noticeDialog.dismiss();
                        NoticeHelper.getInstance().cancelNotification(23);
                        NoticeHelper.getInstance().reset();
                    }
                });
        noticeDialog.setThemeColor(R.color.common_color);
        noticeDialog.show();
    }

    /**
     * Offers to add a baby; this is the response to ADD_MOMENT, which the remote menu action posts
     * when no baby id is saved.
     */
    private void showAddBabyDialog() {
        ConfirmDialog addBabyDialog = ConfirmDialog.create(this, getResources().getString(R.string.baby_notice),
                getResources().getString(R.string.home_remote_not_baby), getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getResources().getString(R.string.stat_baby_add),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openActivity(BabyAddActivity.class);
                    }
                });
        addBabyDialog.setThemeColor(R.color.common_color);
        addBabyDialog.show();
    }

    private void showDropFamilyDialog() {
        dropFamilyDialog = ConfirmDialog.createWithOneButton(this, getResources().getString(R.string.baby_notice),
                getResources().getString(R.string.main_drop_family), getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dropFamilyDialog.dismiss();
                    }
                });
        dropFamilyDialog.setThemeColor(R.color.common_color);
        dropFamilyDialog.show();
    }

    /**
     * 弹出打开蓝牙弹框
     */
    private void showBleNotOpenDialog() {
        // The open button runs a call on the Bluetooth manager created in initData before
        // dismissing, so this dialog must not be shown before initData.
        bleOpenDialog = ConfirmDialog.create(this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.ble_not_open), getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bleOpenDialog.dismiss();
                    }
                }, getResources().getString(R.string.ble_open),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bleManager.a(MainActivity.this);
                        bleOpenDialog.dismiss();
                    }
                });
        bleOpenDialog.setThemeColor(R.color.common_color);
        bleOpenDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2001 reconnects the saved device only on RESULT_OK; 11 and 12 both recheck GPS after the
        // user returns.
        switch (requestCode) {
            case 2001:
                if (resultCode == RESULT_OK) {
                    connectSavedDevice();
                }
                break;
            case 11:
            case 12:
                if (AmapLocationHelper.isGpsEnabled(this)) {
                    ToastUtils.show(this, R.string.ble_location_is_open);
                } else if (requestCode == 11) {
                    showLocationDialog();
                } else {
                    ToastUtils.show(this, R.string.ble_location_not_open_notice);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 连接SharePreference中保存的设备
     */
    private void connectSavedDevice() {
        // Nothing happens unless isBluetoothReady passes; when it fails, it has already shown its
        // dialog.
        if (isBluetoothReady()) {
            String macAddress = PrefsUtils.getString(getApplicationContext(), "mac_address");
            // A saved MAC address is passed to the Bluetooth service with the connect action; an
            // empty one posts FIRST_BIND_DEVICE so another screen can start binding.
            if (!StringUtils.isEmpty(macAddress))
                BlueToothService.startServiceWithAddress(getApplicationContext(), "com.calbenex.blutooth.le.ACTION_BLE_CONNECT", macAddress);
            else { //本地没有保存绑定信息，去绑定设备
                EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.FIRST_BIND_DEVICE));
            }
        }
    }

    /**
     * 判断蓝牙是否启用
     *
     * @return 支持且已启用时为true
     */
    private boolean isBluetoothReady() {
        // Returns true only when both checks pass; a failed first check shows the exit dialog, a
        // failed second check shows the enable dialog, and both cases return false.
        if (!a.b(this)) {
            showBleNotSupportDialog();
        } else if (!bleManager.b()) { //如果蓝牙未启用，请求启用蓝牙
            showBleNotOpenDialog();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing, and sets is_back so
        // onStart posts a statistics refresh on return; every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            a.b(this);
            moveTaskToBack(true);
            PrefsUtils.putBoolean(getApplicationContext(), "is_back", true);
            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets handleLaunchFlag read its flag; otherwise getIntent would
        // still return the one that first started the activity.
        setIntent(intent);
        handleLaunchFlag();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Once the menu exists, it is built for whatever tab is already selected.
        this.optionsMenu = menu;
        updateMenu(currentTab);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch that breaks picks the screen opened at the end; the remote action and
        // unknown items return early without opening anything.
        Class clazz;
        switch (item.getItemId()) {
            case R.id.mennu_action_bind: //绑定设备菜单
                clazz = BindDeviceActivity.class;
                break;
            case R.id.menu_action_share:
                clazz = ShareActivity.class;
                break;
            case R.id.mennu_action_remote:
                int babyId = PrefsUtils.getInt(getApplicationContext(), "baby_id", 0);
                // The remote action needs a network connection; with a saved baby it posts
                // HOME_TAB_SWITCH with value 2, and without one ADD_MOMENT, which this activity
                // answers with the add-baby dialog.
                if (NetStateUtils.isNetworkAvailable(this)) {
                    if (babyId != 0) {
                        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.HOME_TAB_SWITCH, 2));
                    } else {
                        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.ADD_MOMENT));
                    }
                } else {
                    ToastUtils.show(this, getString(R.string.net_error));
                }
                return true;
            case R.id.menu_action_setting: //设置菜单
                clazz = SettingActivity.class;
                break;
            case R.id.menu_action_baby_family:
                // The family menu opens the family screen only for a loaded baby with a positive
                // id, otherwise the add-baby screen.
                boolean hasBaby = (baby != null && baby.getId() > 0);
                clazz = hasBaby ? FamilyActivity.class : BabyAddActivity.class;
                break;
            default:
                return true;
        }
        openActivity(clazz);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the app active again on each return, since LOGIN_OUT sets it inactive.
        MainApplication.setActive(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // is_back is consumed here, so the refresh event is posted at most once per return from
        // the background.
        if (PrefsUtils.getBoolean(this, "is_back", false)) {
            PrefsUtils.putBoolean(this, "is_back", false);
            EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.REFRESH_STAT_DATA_RESUME));
        }
        // Registration here pairs with unregister in onStop, so Home and recent-apps presses are
        // only watched while the activity is started.
        bleHelper.setListener(backListener);

        bleHelper.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        bleHelper.unregister();
        // Algorithm parameters are saved every time the screen stops, including when Back sends
        // the task to the background.
        AlgorithmManager.getInstance(getApplicationContext()).saveParams();
    }

    @Override
    public boolean allowsBackNavigation() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the open-Bluetooth and disconnect dialogs are dismissed here; each field holds only
        // the dialog it was last given.
        if (bleOpenDialog != null) {
            bleOpenDialog.dismiss();
        }
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
    }
}
