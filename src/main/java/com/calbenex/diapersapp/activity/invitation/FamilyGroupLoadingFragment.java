/*
 * Shows a loading state, fetches the family member list, and decides from it where the user goes.
 * A task-11 reply with at most one member opens BabyInvitationActivity and finishes the host
 * activity. A reply with more members switches FamilyGroupJoinActivity to the host or member page.
 * A failed or empty reply puts the empty view into NOT_NORMAL, and tapping the view sends the
 * request again.
 */
package com.calbenex.diapersapp.activity.invitation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.entity.UserInfoListEntity;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.view.EmptyView;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.ToastUtils;

/**
 * 加入已有家庭-初始加载模式
 * 
 */
public class FamilyGroupLoadingFragment extends BaseFragment {

	@ViewInject(id = R.id.common_emptyview)
	private EmptyView mEmptyView;

	private UserInfoEntity userInfo;
	private BabyEntity babyInfo;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_family_group_loading, null);
	}

	@Override
	protected void initView(View view) {
		// Set in initView so the loading state shows before initData sends the request.
		mEmptyView.setCurrentState(EmptyView.STATE.LOADING, "");
	}

	@Override
	public void initListeners() {
		mEmptyView.setOnEmptyViewClickListener(new EmptyView.onEmptyViewClickListener() {

			@Override
			public void onEmptyViewClick(EmptyView.STATE currentState) {
				// Any tap resends the member request, whatever state the view is in.
				RequestHelper.getFamilyMembers(FamilyGroupLoadingFragment.this);
			}
		});
	}

	@Override
	public void initData() {
		// These must be loaded before a reply arrives, because showHostOrMemberPage reads them. A
		// missing "baby_id" falls back to 0.
		userInfo = MainApplication.getInstance().getCurrentUser();
		int babyId = PrefsUtils.getInt(getActivity(),
				"baby_id", 0);
		babyInfo = MainApplication.getInstance().getBaby(babyId);
		RequestHelper.getFamilyMembers(FamilyGroupLoadingFragment.this);
	}

	@Override
	public void onMessage(TaskMessage msg, Object... args) {
		// Clears any pending toast before the new state is shown.
		ToastUtils.cancel();
		if (msg.resultCode != 1000) {
			mEmptyView.setCurrentState(EmptyView.STATE.NOT_NORMAL, R.string.group_join_fail);
			return;
		}
		if (msg.taskId == 11) {
			UserInfoListEntity data = (UserInfoListEntity) msg.result;
			if (data != null && data.getUserList() != null) {
				// A list of 0 or 1 entries leads to the code-entry flow. For example, a list of 3
				// goes on to the page choice.
				if (data.getUserList().size() <= 1) {
					openActivity(BabyInvitationActivity.class);
					getActivity().finish();
				} else {// 依据角色进入相关页面
					showHostOrMemberPage();
				}
			} else {
				// A null result or a null user list is shown as the same join failure.
				mEmptyView.setCurrentState(EmptyView.STATE.NOT_NORMAL, R.string.group_join_fail);
			}
		}
	}

	/**
	 * Must be attached to FamilyGroupJoinActivity because of the cast. The host (hostId equal to
	 * the stored "id") gets page 0 and anyone else page 1. If the user or baby is missing, nothing
	 * changes.
	 */
	private void showHostOrMemberPage() {
		if (userInfo != null) {
			int userId = PrefsUtils.getInt(getActivity(),
					"id", 0);
			if (babyInfo != null) {
				int hostId = babyInfo.getHostId();
				if (hostId == userId) {
					((FamilyGroupJoinActivity) getActivity()).showPage(0);
				} else {
					((FamilyGroupJoinActivity) getActivity()).showPage(1);
				}
			}
		}
	}

}
