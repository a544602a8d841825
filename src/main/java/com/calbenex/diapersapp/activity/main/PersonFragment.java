/*
 * Shows the signed-in user and the selected baby on a profile screen, and routes taps on its rows
 * to other screens or external links. initParams loads the current user, the baby whose id is
 * stored under "baby_id" and the stored unread count, then draws them through the refresh helpers.
 * The EventBus handlers later replace userInfo or babyInfo and call the same helpers. onClick
 * reads those two fields to choose which baby screen to open.
 */
package com.calbenex.diapersapp.activity.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.BrowserActivity;
import com.calbenex.diapersapp.activity.invitation.BabyAddActivity;
import com.calbenex.diapersapp.activity.setting.BabyInfoActivity;
import com.calbenex.diapersapp.activity.setting.BabyInfoEditActivity;
import com.calbenex.diapersapp.activity.setting.SettingActivity;
import com.calbenex.diapersapp.activity.setting.UserInfoEditActivity;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.AppType;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.Relation;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.event.StatusEvent;
import com.calbenex.diapersapp.meiqia.MeiqiaUtils;
import com.calbenex.diapersapp.service.RequestService;
import com.calbenex.diapersapp.util.AppInstallChecker;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.ToastUtils;
import com.calbenex.lib.view.CircleImageView;

/**
 * 设置界面
 */
public class PersonFragment extends BaseFragment {
    @ViewInject(id = R.id.person_main_mall, click = true)
    private View mMallView;
    @ViewInject(id = R.id.person_main_question, click = true)
    private View mQuestionView;
    @ViewInject(id = R.id.person_main_info, click = true)
    private View mPersonView;
    @ViewInject(id = R.id.person_iv_head)
    private CircleImageView mPersonImg;
    @ViewInject(id = R.id.person_iv_babyhead)
    private CircleImageView mBabyImg;
    @ViewInject(id = R.id.person_tv_name)
    private TextView mTvPersonName;
    @ViewInject(id = R.id.person_tv_babyname)
    private TextView mTvBabyName;
    @ViewInject(id = R.id.person_main_baby, click = true)
    private View mBabyView;
    @ViewInject(id = R.id.person_main_setting, click = true)
    private View mSettingView;
    @ViewInject(id = R.id.person_main_service, click = true)
    private View mServiceView;
    @ViewInject(id = R.id.person_main_meiqia_tip)
    private TextView mIvNewMsgTip;
    /**
     * Current user shown in the header; if it stays null, refreshUserInfo leaves the header
     * untouched and a tap on the baby row opens the add screen.
     */
    private UserInfoEntity userInfo;
    /**
     * Selected baby; null, or an id of 0 or less, counts as no baby, which shows the placeholder
     * hint and sends a tap to the add screen.
     */
    private BabyEntity babyInfo = null;

    public static PersonFragment newInstance() {
        return new PersonFragment();
    }

    /**
     * The badge shows the count for 1 to 9 and "9+" from 10 up, so 3 shows "3" and 12 shows "9+";
     * zero or a negative count hides it.
     */
    private void showUnreadCount(int unreadCount) {
        if (unreadCount > 0) {
            mIvNewMsgTip.setVisibility(View.VISIBLE);
            if (unreadCount < 10) {
                mIvNewMsgTip.setText(unreadCount + "");
            } else {
                mIvNewMsgTip.setText("9+");
            }
        } else {
            mIvNewMsgTip.setVisibility(View.GONE);
        }
    }

    private void refreshBabyInfo() {
        // Only a positive id counts as a real baby for the name; otherwise the text is cleared and
        // the no-baby hint is shown.
        if (babyInfo != null && babyInfo.getId() > 0) {
            mTvBabyName.setText(babyInfo.getName());
            mTvBabyName.setHint("");
        } else {
            mTvBabyName.setText("");
            mTvBabyName.setHint(getString(R.string.setting_no_baby));
        }

        // The picture is loaded whenever an entity exists, even one with id 0; the built-in baby
        // drawable is used only when there is none.
        if (babyInfo != null) {
            MainApplication.getInstance().getImageLoader().displayImage(babyInfo.getHeadPic(),
                    mBabyImg, AppConfig.buildBabyOptions());
        } else {
            mBabyImg.setImageResource(R.drawable.ic_baby);
        }
    }

    private void refreshUserInfo() {
        if (userInfo != null) {
            MainApplication.getInstance().getImageLoader().displayImage(userInfo.getHeadPic(),
                    mPersonImg, AppConfig.buildAvatarOptions(getAppContext(),Relation.Default));
            mTvPersonName.setText(userInfo.getName());
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_person, null);
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    public void initParams() {
        userInfo = MainApplication.getInstance().getCurrentUser();
        int babyId = PrefsUtils.getInt(getAppContext(), "baby_id",0);
        babyInfo = MainApplication.getInstance().getBaby(babyId);
        refreshBabyInfo();
        refreshUserInfo();
        // The badge starts from the last stored unread count, and StatusEvent updates it
        // afterwards.
        showUnreadCount(PrefsUtils.getInt(getAppContext(), "meiqia_unread_msg", 0));
        // Outside the domestic build the service row, the mall row and both divider lines are
        // hidden; inside it, the NIAOLEME type hides only the mall row and its line.
        if (!AppConfig.isDomestic()) {
            mServiceView.setVisibility(View.GONE);
            mMallView.setVisibility(View.GONE);
            findView(R.id.person_line1).setVisibility(View.GONE);
            findView(R.id.person_line2).setVisibility(View.GONE);
        }else {
            if (AppConfig.getCurrentType()== AppType.NIAOLEME) {
                mMallView.setVisibility(View.GONE);
                findView(R.id.person_line1).setVisibility(View.GONE);
            }
        }
    }
    
	@Override
    public void onClick(View view) {
        // Only cases that open a plain screen set this. Chat, web page and shop cases launch on
        // their own and leave it null.
        Class<?> activity = null;
        switch (view.getId()) {
            case R.id.person_main_info:
                activity = UserInfoEditActivity.class;
                break;
            case R.id.person_main_baby:
                // Example: for a baby with id 7 and host id 5, user 5 gets the edit screen and
                // user 9 the read-only info screen; with no user loaded, the add screen opens.
                if (babyInfo != null && babyInfo.getId() > 0 && userInfo != null) {
                    if(babyInfo.getHostId()!=userInfo.getId()){
                        activity = BabyInfoActivity.class;
                    }else{
                        activity = BabyInfoEditActivity.class;
                    }
                } else {
                    activity = BabyAddActivity.class;
                }
                break;
            case R.id.person_main_setting:
                activity = SettingActivity.class;
                break;
            case R.id.person_main_service:
                // The conversation starts only when a network is available, after the client
                // details are pushed; otherwise a network-error toast appears.
                if(NetStateUtils.isNetworkAvailable(getActivity())){
                    MeiqiaUtils.updateClientInfo(getAppContext());
                    MeiqiaUtils.startConversation(getActivity());
                }else{
                    ToastUtils.show(getActivity(),getString(R.string.net_error));
                }
                break;
            case R.id.person_main_question:
                BrowserActivity.launch(getActivity(), RequestService.questionsUrl, getString(R.string.about_question), true);
                break;
            case R.id.person_main_mall:
            	if(NetStateUtils.isNetworkAvailable(getActivity())){
            		try{
            			 Intent intent = new Intent(Intent.ACTION_VIEW);
                         // Opens the shop link meant for the app with this package name when that
                         // app is installed, and the general shop URL otherwise, both through an
                         // ACTION_VIEW intent.
                         intent.setData(AppInstallChecker.isPackageAvailable(getActivity(), "com.taobao.taobao") ?
                                 Uri.parse(RequestService.taobaoShopUrl) : Uri.parse(RequestService.shopUrl));
                         startActivity(intent);                   
            		}catch(Exception e){
            			e.printStackTrace();
            		}
            	}else{
            		ToastUtils.show(getActivity(), getString(R.string.net_error));
            	}
               
                break;
        }
        if (activity != null) {
            openActivity(activity);
        }
    }

    @Override
    public void onMessage(TaskMessage msg, Object... params) {
    }

    @Override
    public void initData() {

    }


    /**
     * By EventBus naming convention this runs on the main thread once the fragment is registered;
     * the data payload is cast to the entity that matches the event type.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (event != null) {
            switch (event.type) {
                case UPDATE_USER_INFO:
                    userInfo = (UserInfoEntity) event.data;
                    refreshUserInfo();
                    break;
                case UPDATE_BABY_INFO:
                    babyInfo = (BabyEntity) event.data;
                    refreshBabyInfo();
                    break;
                case USER_SWITCH:
                    userInfo = MainApplication.getInstance().getCurrentUser();
                    refreshUserInfo();
                    break;
                default:
                    break;
            }
        }
    }

    public void onEventMainThread(StatusEvent event) {
        if (event != null) {
            // A disabled status hides the badge; otherwise the event code is used as the unread
            // count.
            showUnreadCount(event.enabled ? event.code : 0);
        }
    }
}
