/*
 * Lets a member leave the family group. Both buttons open the same confirmation dialog, and
 * "continue" shows a loading dialog and calls RequestHelper.quitFamily with this fragment.
 * onMessage handles the TaskMessage results. On success it records a quit-group state message,
 * clears the stored baby binding, posts refresh events, opens the screen chosen by flag and
 * finishes the host activity. flag is the only state that the click handler and the result handler
 * share.
 */
package com.calbenex.diapersapp.activity.invitation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.setting.BabyInfoEditActivity;
import com.calbenex.diapersapp.entity.SimpleResultEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.entity.message.BabyState;
import com.calbenex.diapersapp.entity.message.MsgType;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.util.MsgUtils;
import com.calbenex.diapersapp.view.DialogHelper;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.view.ConfirmDialog;

import de.greenrobot.event.EventBus;

public class FamilyGroupMemberFragment extends BaseFragment {

    @ViewInject(id = R.id.baby_add_tv_info)
    private TextView mTvInfo;
    @ViewInject(id = R.id.baby_add_bt_add, click = true)
    private Button mTvAdd;
    @ViewInject(id = R.id.baby_add_bt_code, click = true)
    private Button mTvCode;

    /**
     * Records which button started the quit. After a successful quit, 0 opens BabyInfoEditActivity
     * and 1 opens BabyInvitationActivity.
     */
    private int flag = 0;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_baby_add, null);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initView(View view) {
        mTvInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMessage(TaskMessage msg, Object... objects) {
        // Closes the loading dialog shown on "continue" first, so it goes away on every result,
        // including failures.
        DialogHelper.dismissLoadingDialog();
        // Any result code other than 1000 stops here with the failure toast, whatever the task id.
        if (msg.resultCode != 1000) {
            DialogHelper.showToast(getActivity(), R.string.baby_quit_fail);
            return;
        }

        // Only task id 10 is acted on; results for other ids only close the dialog.
        if (msg.taskId == 10) {
            SimpleResultEntity result = (SimpleResultEntity) msg.result;
            if (result != null && result.isResultOk()) {
                MsgUtils.saveBabyStateMsg(getActivity(), BabyState.DEFAULT, MsgType.TYPE_QUIT_GROUP);

                DialogHelper.showToast(getActivity(), R.string.baby_quit_success);
                // Runs before the UPDATE_FAMILY event is posted and the next activity is opened,
                // so the stored baby id is already 0 by then.
                clearBabyBinding();
                EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_FAMILY, 5));

                // For example, a tap on baby_add_bt_code sets flag to 1, so BabyInvitationActivity
                // opens here.
                openActivity(flag == 0 ? BabyInfoEditActivity.class : BabyInvitationActivity.class);
                // The host activity is finished after the next one is opened, which keeps it out
                // of the back stack.
                getActivity().finish();
            } else {
                DialogHelper.showToast(getActivity(), R.string.baby_quit_fail);
            }
        }
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baby_add_bt_add:
                // Setting flag after the dialog opens is still in time, because quitFamily only
                // runs once the user taps "continue".
                showConfirmDialog();
                flag = 0;
                break;
            case R.id.baby_add_bt_code:
                showConfirmDialog();
                flag = 1;
                break;
        }
    }


    private void showConfirmDialog() {
        ConfirmDialog dialog = ConfirmDialog.create(getActivity(), getResources().getString(R.string.baby_notice),
                getResources().getString(R.string.group_join_switch2),
                getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses the dialog: no request is sent and flag keeps its
                        // new value.
                        dialog.dismiss();
                    }
                }, getResources().getString(R.string.continues), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogHelper.showLoadingDialog(getActivity(), getString(R.string.request_data_loading));

                        // Passes this fragment, whose onMessage handles the TaskMessage results.
                        RequestHelper.quitFamily(FamilyGroupMemberFragment.this);

                        dialog.dismiss();
                    }
                });

        dialog.setThemeColor(R.color.common_color);
        dialog.show();
    }

    private void clearBabyBinding() {
        // Writes 0 under "baby_id" instead of removing the key.
        PrefsUtils.put(getAppContext(), "baby_id", 0);
        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_BABY_INFO, null));

        // The cached user is changed in memory and then saved, so the relation and baby id are
        // cleared in both places.
        UserInfoEntity user = MainApplication.getInstance().getCurrentUser();
        user.setRelation(null);
        user.setBabyId(0);
        MainApplication.getInstance().saveUserInfo(user);
    }

}
