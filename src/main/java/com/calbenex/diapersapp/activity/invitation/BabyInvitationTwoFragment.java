/*
 * Step two of the invitation flow: it shows the baby found in step one, lets the user pick their
 * relation from a popup, and sends a join request. setBabyInfo stores the baby and refills the
 * views through initData. submitJoin, called from the activity's menu, sends the join with the
 * last argument false. When a task-9 reply fails with the error text "isFroce", a confirm dialog
 * resends the same join with true. On success the baby and user are saved locally and the activity
 * finishes.
 */
package com.calbenex.diapersapp.activity.invitation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.Relation;
import com.calbenex.diapersapp.entity.SimpleResultEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.entity.message.BabyState;
import com.calbenex.diapersapp.entity.message.MsgType;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.diapersapp.util.MsgUtils;
import com.calbenex.diapersapp.view.DialogHelper;
import com.calbenex.diapersapp.view.popup.OptionsPickerPopup;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.view.CircleImageView;
import com.calbenex.lib.view.ConfirmDialog;

import de.greenrobot.event.EventBus;

/**
 * 添加宝宝页(步骤2)
 * 
 */
public class BabyInvitationTwoFragment extends BaseFragment {

	@ViewInject(id = R.id.register_iv_head)
	private CircleImageView mIvHead;
	@ViewInject(id = R.id.register_sex_male)
	private TextView mTvMale;
	@ViewInject(id = R.id.register_sex_female)
	private TextView mTvFemale;
	@ViewInject(id = R.id.register_et_age)
	private TextView mEtAge;
	@ViewInject(id = R.id.register_et_username)
	private TextView mTvUserName;

	@ViewInject(id = R.id.register_et_relation, click = true)
	private TextView mTvRelation;

	/**
	 * Built in initView from the relation_name string array. The chosen row index becomes
	 * babyRelation through Relation.getRelation.
	 */
	private OptionsPickerPopup relationPopup;

	/**
	 * Stays null until the user picks a relation, and submitJoin refuses to send while it is null.
	 */
	private Relation babyRelation;

	private BabyEntity mBabyInfo;

	/**
	 * Kept so the relation popup has a view to anchor to at the bottom of the screen.
	 */
	private View rootView;

	@Override
	protected void initView(View view) {
		// 宝宝关系选择
		relationPopup = new OptionsPickerPopup(getActivity());
		String[] relations = getResources().getStringArray(R.array.relation_name);

		relationPopup.setPickerData(relationPopup.toList(relations));// 加入选择集合
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frament_baby_invitation_two, null);
		return rootView;
	}

	@Override
	public void initListeners() {
		relationPopup
				.setOnOptionsSelectListener(new OptionsPickerPopup.OnOptionsSelectListener() {

					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						// Only the first wheel's index is used. The second and third are ignored.
						babyRelation = Relation.getRelation(options1);
						mTvRelation
								.setText(Relation.getRelation(getActivity(),
										babyRelation));
					}

				});
	}

	@Override
	public void initData() {
		// When there is no baby or its id is 0, the views are left unchanged.
		if (mBabyInfo != null && mBabyInfo.getId() != 0) {
			// A true getSex highlights the male label in common_color and dims the female label.
			// False does the reverse.
			if (mBabyInfo.getSex()) {
				mTvMale.setTextColor(getResources().getColor(R.color.common_color));
				mTvFemale.setTextColor(getResources().getColor(R.color.text_content));
			} else {
				mTvMale.setTextColor(getResources().getColor(R.color.text_content));
				mTvFemale.setTextColor(getResources().getColor(R.color.common_color));
			}
			mEtAge.setText(DateUtils.formatDate(mBabyInfo.getBirthday()));

			mTvUserName.setText(mBabyInfo.getName());

			MainApplication.getInstance()
					.getImageLoader().displayImage(mBabyInfo.getHeadPic(), mIvHead,
							AppConfig.buildBabyOptions());
		}
	}

	/**
	 * Called by BabyInvitationActivity.showPage(1) right after the step-one lookup, so the
	 * injected views must already exist.
	 */
	public void setBabyInfo(BabyEntity babyInfo) {
		mBabyInfo = babyInfo;
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_et_relation:// 选择宝宝关系
			relationPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			break;
		}
	}

	@Override
	public void onMessage(TaskMessage msg, Object... args) {
		DialogHelper.dismissLoadingDialog();
		// Any non-1000 result shows the generic join failure, whatever the task id.
		if (msg.resultCode != 1000) {
			DialogHelper.showToast(getActivity(),
					R.string.baby_valide_join_fail);
			return;
		}
		if (msg.taskId == 9) {
			SimpleResultEntity data = (SimpleResultEntity) msg.result;
			// On success the order is: save the baby locally, post the family refresh with 2,
			// record a join-group message, toast, then finish the activity.
			if (data != null && data.isResultOk()) {
				// 保存家庭信息
				saveBabyInfo();
				EventBus.getDefault().post(
						new RefreshEvent(RefreshEvent.Type.UPDATE_FAMILY, 2));
				MsgUtils.saveBabyStateMsg(getActivity(), BabyState.DEFAULT,
						MsgType.TYPE_JOIN_GROUP);
				DialogHelper.showToast(getActivity(),
						getString(R.string.baby_valide_join_success));
				getActivity().finish();
			} else {
				// The exact text "isFroce" opens the confirm dialog. Any other error text is shown
				// as a toast as it stands.
				if (!StringUtils.isEmpty(msg.errorMsg) && msg.errorMsg.equals("isFroce")) {// 显示依然加入选项
					showJoinConfirmDialog();
				} else {
					DialogHelper.showToast(getActivity(), msg.errorMsg);
				}
			}
		}
	}

	public void submitJoin() {
		// The relation is checked first. With a relation chosen but no baby set, nothing happens.
		if (babyRelation == null) {
			DialogHelper.showToast(getActivity(),
					R.string.setting_user_not_relation);
		} else if (mBabyInfo != null) {
			RequestHelper.joinFamily(BabyInvitationTwoFragment.this,
					mBabyInfo.getId(), mBabyInfo.getInviteCode(),
					babyRelation.getInfo(), false);
			DialogHelper.showLoadingDialog(getActivity(),
					getString(R.string.request_data_loading));
		}
	}

	private void showJoinConfirmDialog() {
		// Cancel only dismisses the dialog. Confirm resends the join with the last argument true,
		// shows the loading dialog, then dismisses.
		ConfirmDialog dialog = ConfirmDialog.create(getActivity(), getResources()
				.getString(R.string.baby_notice), getString(R.string.baby_link_confuse),
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}, getResources().getString(R.string.baby_join_new_family),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reuses mBabyInfo and babyRelation from the first attempt, which
						// submitJoin required to be set.
						RequestHelper.joinFamily(BabyInvitationTwoFragment.this,
								mBabyInfo.getId(), mBabyInfo.getInviteCode(),
								babyRelation.getInfo(), true);
						DialogHelper.showLoadingDialog(getActivity(),
								getString(R.string.request_data_loading));
						dialog.dismiss();
					}

				});
		dialog.setThemeColor(R.color.common_color);
		dialog.show();
	}

	/**
	 * 保存宝宝信息
	 */
	private void saveBabyInfo() {
		// The id written as "baby_id" is the key that FamilyGroupJoinActivity and
		// FamilyGroupLoadingFragment read back to find the current baby.
		MainApplication.getInstance().getBabyDao().insert(mBabyInfo);

		PrefsUtils.putInt(getAppContext(), "baby_id",
				mBabyInfo.getId());
		MainApplication.getInstance().cancelTasks();
		EventBus.getDefault()
				.post(new RefreshEvent(RefreshEvent.Type.UPDATE_BABY_INFO,
						mBabyInfo));

		// 保存多余宝宝家庭的用户信息
		UserInfoEntity userInfo = MainApplication.getInstance().getCurrentUser();
		// The current user is given the chosen relation and the new baby id, then saved through
		// the application.
		userInfo.setRelation(babyRelation.getInfo());
		userInfo.setBabyId(mBabyInfo.getId());
		MainApplication.getInstance().saveUserInfo(
				userInfo);
	}

}
