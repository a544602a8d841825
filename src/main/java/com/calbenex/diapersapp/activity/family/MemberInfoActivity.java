/*
 * Shows one family member, passed in as the serialisable "user" extra, and lets the current user
 * act on that membership. `initData` compares the logged-in user's id with the baby's host id and
 * the member's id. A host viewing another member gets a drop button, and a non-host viewing
 * themselves gets a quit button. `onClick` repeats the same checks to open the matching confirm
 * dialog, which sends the request. `onMessage` handles the quit (task 10) and remove (task 15)
 * replies, posts refresh events, and closes the screen only after a success. `onEventMainThread`
 * also closes the screen when `MsgUtils.isQuitGroupSelf` accepts an incoming message.
 */
package com.calbenex.diapersapp.activity.family;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.SimpleResultEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.entity.message.BabyState;
import com.calbenex.diapersapp.entity.message.MsgType;
import com.calbenex.diapersapp.event.MsgEvent;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.util.MsgUtils;
import com.calbenex.diapersapp.view.DialogHelper;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.view.CircleImageView;
import com.calbenex.lib.view.ConfirmDialog;

import de.greenrobot.event.EventBus;

public class MemberInfoActivity extends BaseActivity {

	private BabyEntity babyInfo;
	private UserInfoEntity userInfo;
	/**
	 * Id of the logged-in user, taken from the "id" preference in `initData`. It stays 0 when
	 * there is no member extra, and then `onClick` does nothing.
	 */
	private int userId = 0;

	@ViewInject(id = R.id.family_mem_iv_head)
	private CircleImageView mIvHead;
	@ViewInject(id = R.id.family_mem_tv_username)
	private TextView mTvName;
	@ViewInject(id = R.id.family_mem_tv_relation)
	private TextView mTvRelation;
	@ViewInject(id = R.id.family_mem_tv_phone)
	private TextView mTvPhone;
	@ViewInject(id = R.id.family_mem_bt_exit, click = true)
	private Button mBtExit;
	@ViewInject(id = R.id.family_mem_tv_admin)
	private TextView mTvAdmin;

	@Override
	public void initData() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(getString(R.string.family_memberinfo));

		userInfo = (UserInfoEntity) getIntent().getSerializableExtra("user");

		if (userInfo != null) {
			MainApplication.getInstance().getImageLoader().displayImage(userInfo.getHeadPic(), mIvHead,
					AppConfig.buildAvatarOptions(MemberInfoActivity.this, userInfo.getRelation()));
			mTvName.setText(userInfo.getName());
			mTvName.setEnabled(false);
			mTvRelation.setText(userInfo.getRelation().getString(MemberInfoActivity.this));

			// An 11-character phone shows its first three and last four characters with "****"
			// between, so 13812345678 becomes 138****5678. Otherwise a non-empty email is shown,
			// and with neither the phone line is left as the layout has it.
			if (!StringUtils.isEmpty(userInfo.getPhone()) && userInfo.getPhone().length() == 11) {
				mTvPhone.setVisibility(View.VISIBLE);
				String phone = userInfo.getPhone();
				String temp1 = phone.substring(0, 3);
				String temp2 = phone.substring(phone.length() - 4, phone.length());
				mTvPhone.setText(temp1 + "****" + temp2);
			} else if (!StringUtils.isEmpty(userInfo.getEmail())) {
				mTvPhone.setVisibility(View.VISIBLE);
				mTvPhone.setText(userInfo.getEmail());
			}

			userId = PrefsUtils.getInt(MemberInfoActivity.this, "id", 0);
			babyInfo = MainApplication.getInstance().getBaby(userInfo.getBabyId());
			// The admin label is hidden first and shown only when this member is the baby's host.
			mTvAdmin.setVisibility(View.GONE);
			if (babyInfo != null) {
				// A host sees the drop button on other members but not on themselves. A non-host
				// sees the exit button only on their own page.
				if (babyInfo.getHostId() == userId) {
					if (userId != userInfo.getId()) {
						mBtExit.setVisibility(View.VISIBLE);
						mBtExit.setText(getString(R.string.baby_drop));
					}
				} else {
					if (userId == userInfo.getId()) {
						mBtExit.setVisibility(View.VISIBLE);
					}
				}

				if (babyInfo.getHostId() == userInfo.getId()) {
					mTvAdmin.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.family_mem_bt_exit : {
				if (userInfo != null) {
					// These checks repeat the ones in `initData`, so a tap opens only the dialog
					// that matches the visible button. babyInfo is not checked for null here.
					if (babyInfo.getHostId() == userId) {
						if (userId != userInfo.getId()) {
							showDropMemberDialog(babyInfo.getId(), userInfo.getId());
						}
					} else {
						if (userId == userInfo.getId()) {
							showQuitDialog();
						}
					}
				}
			}
				break;
		}
	}

	/**
	 * Confirming sends the remove request and shows a loading dialog; the reply comes back to
	 * `onMessage` as task 15.
	 */
	private void showDropMemberDialog(final int babyId, final int memberId) {
		ConfirmDialog confirmDialog = ConfirmDialog.create(this,
				getResources().getString(R.string.baby_notice),
				getResources().getString(R.string.baby_drop_notice),
				getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getResources().getString(R.string.baby_drop_mem), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RequestHelper.removeFamilyMember(MemberInfoActivity.this, babyId, memberId);
						DialogHelper.showLoadingDialog(MemberInfoActivity.this, getString(R.string.request_data_loading));
						dialog.dismiss();
					}
				});
		confirmDialog.setThemeColor(R.color.common_color);
		confirmDialog.show();
	}

	/**
	 * Resets the local state after leaving. It clears the picked baby id, cancels pending tasks,
	 * posts a baby-info refresh, and saves the current user with no relation and baby id 0.
	 * `getCurrentUser` must return a user, because its result is used without a check.
	 */
	private void quitBabyGroup() {
		PrefsUtils.putInt(getApplicationContext(), "baby_id", 0);
		MainApplication.getInstance().cancelTasks();
		EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_BABY_INFO, null));
		UserInfoEntity info = MainApplication.getInstance().getCurrentUser();
		info.setRelation(null);
		info.setBabyId(0);
		MainApplication.getInstance().saveUserInfo(info);
	}

	private void showQuitDialog() {
		ConfirmDialog confirmDialog = ConfirmDialog.create(this,
				getResources().getString(R.string.baby_notice),
				getResources().getString(R.string.baby_quit_notice),
				getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getResources().getString(R.string.baby_quit), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The quit reply comes back to `onMessage` as task 10.
						RequestHelper.quitFamily(MemberInfoActivity.this);
						DialogHelper.showLoadingDialog(MemberInfoActivity.this, getString(R.string.request_data_loading));
						dialog.dismiss();
					}
				});
		confirmDialog.setThemeColor(R.color.common_color);
		confirmDialog.show();
	}

	@Override
	public void onMessage(TaskMessage msg, Object... params) {
		super.onMessage(msg, params);
		// Runs for every result, closing the loading dialog opened by either confirm dialog.
		DialogHelper.dismissLoadingDialog();
		switch (msg.resultCode) {
			// request succeeded
			case 1000 : {
				switch (msg.taskId) {
					// quit the baby's family
					case 10 : {
						SimpleResultEntity result = (SimpleResultEntity) msg.result;
						if (result != null && result.isResultOk()) {
							// The quit message is saved before `quitBabyGroup` clears the baby id
							// and the user's relation.
							MsgUtils.saveBabyStateMsg(MemberInfoActivity.this, BabyState.DEFAULT, MsgType.TYPE_QUIT_GROUP);
							// 清除babyId,更新UserInfo的Relation
							quitBabyGroup();
							EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_FAMILY, 1));
							DialogHelper.showToast(MemberInfoActivity.this, R.string.baby_quit_success);
						} else {
							if (!StringUtils.isEmpty(msg.errorMsg)) {
								DialogHelper.showToast(MemberInfoActivity.this, msg.errorMsg);
							} else {
								DialogHelper.showToast(MemberInfoActivity.this, R.string.baby_quit_fail);
							}
							// A failed reply returns early, so the screen stays open and the user
							// can try again.
							return;
						}
					}
						break;
					// remove a member from the family
					case 15 : {
						SimpleResultEntity result = (SimpleResultEntity) msg.result;
						if (result != null && result.isResultOk()) {
							DialogHelper.showToast(MemberInfoActivity.this, R.string.baby_drop_success);
							EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_FAMILY));
							MsgUtils.saveQuitGroupMsg(MemberInfoActivity.this, userInfo);
						} else {
							DialogHelper.showToast(MemberInfoActivity.this, R.string.baby_drop_fail);
							return;
						}
					}
						break;
					// Replies to any other task return without closing the screen.
					default :
						return;
				}
			}
				break;
			default : {
				// Any result code other than 1000 shows the server's message or the quit-failed
				// text, whichever request was sent.
				if (!StringUtils.isEmpty(msg.errorMsg)) {
					DialogHelper.showToast(MemberInfoActivity.this, msg.errorMsg);
				} else {
					DialogHelper.showToast(MemberInfoActivity.this, R.string.baby_quit_fail);
				}
				return;
			}
		}
		// Reached only after a successful quit or removal.
		finish();
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_member_info);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home : {
				finish();
			}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * `EventBus` calls this on the main thread for each posted `MsgEvent`. Only `GET_MSG_DATA`
	 * events are checked, and the screen closes when the message at event.index is accepted by
	 * `isQuitGroupSelf`.
	 */
	public void onEventMainThread(MsgEvent event) {
		if (event != null) {
			switch (event.type) {
				case GET_MSG_DATA : {
					if (MsgUtils.isQuitGroupSelf(MemberInfoActivity.this, event.getSendMsg(), event.index)) {
						finish();
					}
				}
					break;
			}
		}
	}
}
