/*
 * Shows the invite screen for the baby picked by the "baby_id" preference, or opens the add-baby
 * screen and closes if none is picked. `initData` fills in the invite code, sizes the family
 * picture, makes the help text a link, and asks the server for the invitation URL, which
 * `onMessage` caches. Each share icon goes through `onClick`, which builds an invite link from the
 * baby's invite code and passes it on. WeChat, QQ and Twitter go through ShareSDK in
 * `shareToPlatform`; Facebook goes through its own share dialog; the message and more icons use
 * system intents. ShareSDK results come back through the `PlatformActionListener` methods and are
 * relayed via `UIHandler` to `handleMessage`, which shows the outcome and closes the loading
 * dialog that `shareToPlatform` opened.
 */
package com.calbenex.diapersapp.activity.family;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.mob.tools.utils.UIHandler;
import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.BrowserActivity;
import com.calbenex.diapersapp.activity.invitation.BabyAddActivity;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.SimpleResultEntity;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.service.RequestService;
import com.calbenex.diapersapp.util.AppInstallChecker;
import com.calbenex.diapersapp.util.LinkSpan;
import com.calbenex.diapersapp.util.StatusResources;
import com.calbenex.diapersapp.view.DialogHelper;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.DensityUtils;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.util.ToastUtils;

import java.util.HashMap;

public class InvitationActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {

	/**
	 * Invitation URL, read from the "invation_url" preference in `initData` and replaced when task
	 * 12 succeeds; `onClick` builds its own link in a local variable of the same name.
	 */
	private String url;
	/**
	 * Baby looked up from the "baby_id" preference; it stays null if the application has no entry
	 * for that id, and then `onClick` shares nothing.
	 */
	private BabyEntity babyInfo;

	@ViewInject(id = R.id.family_tv_code)
	private TextView mTvCode;
	@ViewInject(id = R.id.family_img)
	private ImageView mIvFamily;
	@ViewInject(id = R.id.share_invite_cn)
	private View mViewCn;
	@ViewInject(id = R.id.share_invite_en)
	private View mViewEn;
	@ViewInject(id = R.id.share_help)
	private TextView mTvHelp;

	@ViewInject(id = R.id.share_invite_iv_wechat, click = true)
	private ImageView mIvWechat;
	@ViewInject(id = R.id.share_invite_iv_qq, click = true)
	private ImageView mIvQQ;
	@ViewInject(id = R.id.share_invite_iv_facebook, click = true)
	private ImageView mIvFacebook;
	@ViewInject(id = R.id.share_invite_iv_twitter, click = true)
	private ImageView mIvTwitter;
	@ViewInject(id = R.id.share_invite_iv_message, click = true)
	private ImageView mIvMessage;
	@ViewInject(id = R.id.share_invite_iv_message2, click = true)
	private ImageView mIvMessage2;
	@ViewInject(id = R.id.share_invite_iv_more, click = true)
	private ImageView mIvMore1;
	@ViewInject(id = R.id.share_invite_iv_more2, click = true)
	private ImageView mIvMore2;

	/**
	 * Share codes are 1 QQ, 2 WeChat, 3 Facebook and 4 Twitter. A picture starting with "http" is
	 * sent as an image URL, and anything else as a local file path. Any other type leaves plat
	 * null, and the exception that follows is caught and shown as the share-failed toast, like any
	 * other failure in this block.
	 */
	private void shareToPlatform(String newsContent, String headPic, int type, String url) {
		try {
			ShareSDK.initSDK(getApplicationContext());
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setText(newsContent);
			sp.setUrl(url);
			sp.setTitle(getString(R.string.share_invation_title, getString(R.string.app_name)));
			sp.setTitleUrl(url);
			if (!StringUtils.isEmpty(headPic)) {
				if (headPic.startsWith("http")) {
					sp.setImageUrl(headPic);
				} else {
					sp.setImagePath(headPic);
				}
			}

			Platform plat = null;
			if (type == 1) {
				plat = ShareSDK.getPlatform(QQ.NAME);
				sp.setShareType(2);
			} else if (type == 2) {
				plat = ShareSDK.getPlatform(Wechat.NAME);
				sp.setShareType(Platform.SHARE_WEBPAGE);
			} else if (type == 3) {
				plat = ShareSDK.getPlatform(Facebook.NAME);
				sp.setShareType(2);
			} else if (type == 4) {
				plat = ShareSDK.getPlatform(Twitter.NAME);
				sp.setShareType(2);
			}
			// Registering this activity routes the platform's result to `onComplete`, `onError` or
			// `onCancel` below.
			plat.setPlatformActionListener(this);
			// 第一个参数表示可以使用SSO, false表示不使用sso
			plat.SSOSetting(false);
			plat.share(sp);
			// The dialog shown here is closed by `handleMessage` after a callback, or by
			// `onResume` when the user comes back to this screen.
			DialogHelper.showLoadingDialog(InvitationActivity.this, getString(R.string.share_sharing));
		} catch (Exception e) {
			DialogHelper.showToast(InvitationActivity.this, getString(R.string.share_fail));
		}
	}

	/**
	 * Shares through the Facebook SDK's own `ShareDialog` instead of ShareSDK. The picture is
	 * attached only when it is an http URL, so a cached local file is left out. headPic must not
	 * be null, because `startsWith` is called on it directly.
	 */
	private void shareToFacebook(String title, String text, String headPic, String url) {

		ShareLinkContent.Builder shareBuilder = new ShareLinkContent.Builder().setContentTitle(title)
				.setContentDescription(text).setContentUrl(Uri.parse(url));
		if (headPic.startsWith("http")) {
			shareBuilder.setImageUrl(Uri.parse(headPic));
		}
		ShareLinkContent shareLinkContent = shareBuilder.build();
		// When the dialog cannot be shown, a toast with the Facebook name string is shown and
		// nothing is shared.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareDialog.show(InvitationActivity.this, shareLinkContent);
		} else {
			ToastUtils.show(InvitationActivity.this,
					InvitationActivity.this.getResources().getString(R.string.name_sharesdk_facebook));

		}

	}

	@Override
	public void initData() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(getString(R.string.family_add_member));
		// Builds that are not domestic hide the Chinese share row and show the English one
		// instead.
		if (!AppConfig.isDomestic()) {
			mViewCn.setVisibility(View.GONE);
			mViewEn.setVisibility(View.VISIBLE);
		}

		// A value of 0 means no baby is picked. The early return keeps the rest of setup from
		// running for an activity that is already finishing.
		int babyId = PrefsUtils.getInt(this, "baby_id", 0);
		if (babyId == 0) {
			this.openActivity(BabyAddActivity.class);
			this.finish();
			return;
		}
		// `getBaby` can return null, and then the code text keeps whatever the layout holds.
		babyInfo = MainApplication.getInstance().getBaby(babyId);
		if (babyInfo != null) {
			mTvCode.setText(Html.fromHtml(getString(R.string.family_invitation_code, babyInfo.getInviteCode())));
		}
		// Makes the picture a square whose side is the screen width minus 100dp. For example, a
		// 1080px-wide screen at 3x density loses 300px, giving 780×780.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIvFamily.getLayoutParams();
		int screenWidth = DensityUtils.getScreenWidth(InvitationActivity.this);
		int marginSize = DensityUtils.dip2px(getApplicationContext(), 100.0F);
		params.width = screenWidth - marginSize;
		params.height = params.width;
		params.height = params.width;
		mIvFamily.setLayoutParams(params);

		// The link span covers the whole help text, so a tap anywhere on it opens the help page.
		// `LinkMovementMethod` is what lets the `TextView` pass taps to the span.
		SpannableString sp = new SpannableString(mTvHelp.getText());
		LinkSpan span1 = new LinkSpan(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrowserActivity.launch(InvitationActivity.this, RequestService.groupHelpUrl,
						getString(R.string.join_family_help), true);
			}
		});
		sp.setSpan(span1, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTvHelp.setText(sp);
		mTvHelp.setMovementMethod(LinkMovementMethod.getInstance());

		// The cached URL is used until `getDownloadUrl` replies; that reply arrives in `onMessage`
		// as task 12.
		url = PrefsUtils.getString(this, "invation_url", "");
		RequestHelper.getDownloadUrl(this);
	}

	@Override
	public void onMessage(TaskMessage msg, Object... params) {
		super.onMessage(msg, params);
		// Runs for every task result, because `shareToPlatform` may have left a loading dialog
		// open.
		DialogHelper.dismissLoadingDialog();
		switch (msg.resultCode) {
			// request succeeded
			case 1000 :
				switch (msg.taskId) {
					// invitation url
					case 12 : {
						SimpleResultEntity result = (SimpleResultEntity) msg.result;
						if (result != null && result.isResultOk()) {
							String url_str = result.getMessage();
							PrefsUtils.putString(this, "invation_url", url_str);
							this.url = url_str;
						}
					}
						break;
				}
				break;
		}
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_invation_mem);
	}

	@Override
	public void onClick(View v) {
		String headPic;
		// When there is no baby or no head picture, the launcher icon is cached as a file and its
		// path is used as the share picture.
		if (babyInfo == null || (babyInfo != null && StringUtils.isEmpty(babyInfo.getHeadPic()))) {
			headPic = StatusResources.getCachedDrawableFile(InvitationActivity.this, "launcher.png",
					R.mipmap.ic_launcher);
		} else {
			headPic = babyInfo.getHeadPic();
		}
		// Every share needs the invite code, so nothing happens without a baby; headPic is worked
		// out first but then goes unused.
		if (babyInfo == null) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		// Produces inviteUrl followed by "inviteCode=" plus the code, "&" and the common request
		// parameters. For a code of X12, the middle part reads "inviteCode=X12&".
		builder.append(RequestService.inviteUrl).append("inviteCode=").append(babyInfo.getInviteCode()).append("&")
				.append(RequestService.getCommonParams());
		String url = builder.toString();
		String newsContent = getString(R.string.share_invation_content, babyInfo.getName(), babyInfo.getInviteCode(),
				url);
		switch (v.getId()) {
			case R.id.share_invite_iv_wechat : {
				// Only WeChat is checked for installation first. A missing QQ or Twitter client
				// shows up through `onError` instead.
				if (AppInstallChecker.isWeChatInstalled(this)) {
					shareToPlatform(newsContent, headPic, 2, url);
				} else {
					DialogHelper.showToast(this, getString(R.string.uninstall_wechat));
				}
			}
				break;
			case R.id.share_invite_iv_qq : {
				shareToPlatform(newsContent, headPic, 1, url);
			}
				break;
			case R.id.share_invite_iv_facebook : {
				String string = getResources().getString(R.string.app_name);
				// The Facebook SDK is initialised before `shareToFacebook` builds its content and
				// checks `ShareDialog.canShow`.
				FacebookSdk.sdkInitialize(getApplicationContext());
				shareToFacebook(string, newsContent, headPic, url);
			}
				break;
			case R.id.share_invite_iv_twitter : {
				// Twitter gets a shorter text made from the invite code and link only, without the
				// baby's name.
				newsContent = getString(R.string.share_invation_content_twitter, babyInfo.getInviteCode(), url);
				shareToPlatform(newsContent, headPic, 4, url);
			}
				break;
			case R.id.share_invite_iv_message2 :
			case R.id.share_invite_iv_message : {
				try {
					// Opens the SMS app with the text prefilled through the "sms_body" extra. If
					// no app takes the intent, the exception is caught and only its stack trace is
					// printed.
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.putExtra("sms_body", newsContent);
					sendIntent.setType("vnd.android-dir/mms-sms");
					startActivity(sendIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case R.id.share_invite_iv_more2 :
			case R.id.share_invite_iv_more : {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, newsContent);
				intent.setType("text/plain");
				// A chooser lets any app that accepts plain text receive the invite.
				startActivity(Intent.createChooser(intent, getResources().getText(R.string.share)));
			}
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_join_family, menu);
		MenuItem item = menu.findItem(R.id.menu_family_join);
		// Forces the join item to always show in the action bar instead of the overflow menu.
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_family_join : {
				// Opens the same help page as the link in the help text.
				BrowserActivity.launch(this, RequestService.groupHelpUrl, getString(R.string.join_family_help), true);
			}
				break;
			case android.R.id.home : {
				finish();
			}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears a sharing dialog left open by `shareToPlatform` when the user comes back, whether
		// or not a callback arrived.
		DialogHelper.dismissLoadingDialog();
	}

	/**
	 * Sharesdk相关回调
	 */
	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		// The `what` codes sent to `handleMessage` are 0 for success, 1 for error and 2 for
		// cancel.
		UIHandler.sendEmptyMessage(0, this);
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		LogUtils.debug(TAG, "onError:" + platform.getName() + " " + throwable + " action:" + i);
		// For errors, arg1 carries the platform action code and obj carries the throwable, which
		// `handleMessage` inspects.
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = i;
		msg.obj = throwable;
		UIHandler.sendMessage(msg, this);
		throwable.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int i) {
		UIHandler.sendEmptyMessage(2, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		int what = msg.what;
		if (what == 0) {
			// 成功
			ToastUtils.show(this, getString(R.string.share_success));
		} else if (what == 1) {
			// The error kind is matched by its class's simple name, so no ShareSDK exception class
			// is needed here. A cancel (what 2) shows no toast and only closes the dialog.
			String expName = msg.obj.getClass().getSimpleName();
			if ("InstagramClientNotExistException".equals(expName)) {
				DialogHelper.showToast(this, getString(R.string.name_sharesdk_instagram));
			} else {
				DialogHelper.showToast(this, getString(R.string.share_fail));
			}
		}
		DialogHelper.dismissLoadingDialog();
		return false;
	}
}
