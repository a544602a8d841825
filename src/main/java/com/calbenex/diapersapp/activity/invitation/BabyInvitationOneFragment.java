/*
 * Step one of the invitation flow: it reads the typed code, requests the baby's details, and
 * handles the task-8 reply. When the result code is 1000 and the baby's id is above 0, it stores
 * the baby on the hosting BabyInvitationActivity, moves that activity to page 1 and posts a family
 * refresh event. Otherwise it shows a toast, preferring the server's error text. The casts require
 * BabyInvitationActivity as host.
 */
package com.calbenex.diapersapp.activity.invitation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.view.DialogHelper;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.StringUtils;

import de.greenrobot.event.EventBus;

/**
 * 添加宝宝页(步骤1)
 * 
 */
public class BabyInvitationOneFragment extends BaseFragment {

	@ViewInject(id = R.id.baby_et_code)
	private EditText mEtInputCode;
	/**
	 * click = true routes taps on this button to onClick below.
	 */
	@ViewInject(id = R.id.baby_bt_valid, click = true)
	private Button mBtValide;

	private String code;

	@Override
	protected void initView(View view) {

	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frament_baby_invitation_one, null);
		return view;
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baby_bt_valid:
			submitCode();
			break;
		}
	}

	@Override
	public void onMessage(TaskMessage msg, Object... args) {
		// Every reply dismisses the dialog opened in submitCode, whatever its task id or result.
		DialogHelper.dismissLoadingDialog();
		// A non-1000 result shows the failure toast only for task 8. Other task ids return
		// silently.
		if (msg.resultCode != 1000) {
			if (msg.taskId == 8) {
				DialogHelper.showToast(getActivity(),
						R.string.baby_valide_fail);
			}
			return;
		}
		if (msg.taskId == 8) {
			BabyEntity data = (BabyEntity) msg.result;
			// An id of 0 or below is treated as no baby found, the same as a null result.
			if (data != null && data.getId() > 0) {
				((BabyInvitationActivity) getActivity()).babyEntity = data;
				((BabyInvitationActivity) getActivity()).showPage(1);
				EventBus.getDefault().post(
						new RefreshEvent(RefreshEvent.Type.UPDATE_FAMILY));
			} else {
				if (StringUtils.isEmpty(msg.errorMsg)) {
					DialogHelper.showToast(getActivity(),
							R.string.baby_valide_fail2);
				} else {
					DialogHelper.showToast(getActivity(), msg.errorMsg);
				}
			}
		}
	}

	public void submitCode() {
		// The text is trimmed, so input of only spaces becomes empty. In that case no request is
		// sent and no dialog is shown.
		code = mEtInputCode.getText().toString().trim();
		if (!StringUtils.isEmpty(code)) {
			RequestHelper.getBabyDetail(this, code);
			DialogHelper.showLoadingDialog(getActivity(),
					getString(R.string.request_data_loading));
		}
	}

}
