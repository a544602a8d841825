/*
 * Shows a share popup that sends the title, text, url and image stored by setShareContent to
 * social platforms, to SMS, or to the system share chooser. Each button in onClick maps to a
 * numeric platform code. When a code is set, shareToPlatform builds ShareSDK parameters, starts
 * the share and shows a loading dialog. Facebook instead goes through the Facebook SDK's
 * ShareDialog. ShareSDK results arrive in onComplete, onError and onCancel, which post message
 * codes through UIHandler to handleMessage; that method shows the result toast and closes the
 * loading dialog. showAtLocation dims the activity window, and dismissing restores it.
 */
package com.calbenex.diapersapp.view.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.mob.tools.utils.UIHandler;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.util.AppInstallChecker;
import com.calbenex.diapersapp.view.DialogHelper;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.util.ToastUtils;

import java.util.HashMap;

public class SharePopupWindow extends PopupWindow implements Handler.Callback,
		View.OnClickListener, PlatformActionListener {

	private Activity activity;
	/**
	 * These stay null until setShareContent is called; string concatenation in the SMS, chooser
	 * and Twitter paths then writes a null as the text "null".
	 */
	private String title, url, text, imageUrl;

	@SuppressLint("NewApi")
	public SharePopupWindow(Activity context) {
		super(context);
		initView(context);
	}

	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		params.alpha = alpha;
		activity.getWindow().setAttributes(params);
	}

	// platform: 1 QQ, 2 WeChat, 3 WeChat moments, 4 Weibo, 5 Facebook, 6 Twitter
	private void shareToPlatform(int platform, String title, String text,
			String url, String imageUrl) {
		try {
			Context ctx = activity.getApplicationContext();
			// The SDK is initialised with the application context on every share, before any
			// platform is looked up.
			ShareSDK.initSDK(ctx);
			String type = "";
			Platform plat = null;
			final Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(title);
			sp.setText(text);
			sp.setUrl(url);
			sp.setTitleUrl(url);
			// A null or empty imageUrl adds no image. A value starting with "http" (which also
			// covers https) is sent as a remote URL, and anything else as a local file path.
			if(!StringUtils.isEmpty(imageUrl))
				if(imageUrl.startsWith("http"))
					sp.setImageUrl(imageUrl);
				else
					sp.setImagePath(imageUrl);
			// Share type 4 is the default for every platform; only the QQ case replaces it with 2.
			sp.setShareType(4);
			switch (platform) {
			case 1:
				type = QQ.NAME;
				plat = ShareSDK.getPlatform(type);
				sp.setShareType(2);
				break;
			case 2:
				type = Wechat.NAME;
				plat = ShareSDK.getPlatform(type);
				break;
			case 3:
				type = WechatMoments.NAME;
				plat = ShareSDK.getPlatform(type);
				break;
			case 4:
				type = SinaWeibo.NAME;
				plat = ShareSDK.getPlatform(type);
				break;
			case 5:
				type = Facebook.NAME;
				plat = ShareSDK.getPlatform(type);
				break;
			case 6:
				type = Twitter.NAME;
				// The tweet text replaces the plain text, for example title "Hi", text "Look", url
				// "u" gives "Hi Look, u".
				String temp =  title + " " + text + ", "
							+ url;
				sp.setText(temp);
				plat = ShareSDK.getPlatform(type);
				break;
			default:
				break;
			}
			// For a platform code the switch does not list, plat stays null and this call throws;
			// the catch below turns that into the failure toast.
			plat.setPlatformActionListener(this);
			plat.SSOSetting(false);
			plat.share(sp);
			// The loading dialog stays up until handleMessage or dismissLoading closes it.
			DialogHelper.showLoadingDialog(activity, activity
					.getString(R.string.share_sharing));
		} catch (Exception e) {
			DialogHelper.showToast(activity,
					activity.getString(R.string.share_fail));
		}
	}

	private void initView(Activity activity) {
		this.activity = activity;
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View contentView = inflater.inflate(R.layout.include_pop_share,
				null);

		contentView.findViewById(R.id.pop_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.share_invite_iv_qq).setOnClickListener(
				this);
		contentView.findViewById(R.id.share_invite_iv_wechat)
				.setOnClickListener(this);
		contentView.findViewById(R.id.share_invite_iv_weibo)
				.setOnClickListener(this);
		contentView.findViewById(R.id.share_invite_iv_weixin_quan)
				.setOnClickListener(this);
		contentView.findViewById(R.id.share_invite_iv_facebook)
				.setOnClickListener(this);
		contentView.findViewById(R.id.share_invite_iv_twitter)
				.setOnClickListener(this);
		contentView.findViewById(R.id.share_invite_iv_message)
				.setOnClickListener(this);
		contentView.findViewById(R.id.share_invite_iv_more)
				.setOnClickListener(this);

		// Outside the domestic configuration, the Chinese share page is hidden and the English one
		// shown in its place.
		if (!AppConfig.isDomestic()) {
			contentView.findViewById(R.id.share_page_cn).setVisibility(View.GONE);
			contentView.findViewById(R.id.share_page_en).setVisibility(View.VISIBLE);
		}

		this.setContentView(contentView);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xe0000000));
		this.setFocusable(true);
		this.setAnimationStyle(R.style.popwin_anim_style);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full alpha after the 0.5 dim from showAtLocation.
				setWindowAlpha(1f);
			}
		});
	}

	/**
	 * The parameter order here (title, text, imageUrl, url) differs from shareToPlatform's (title,
	 * text, url, imageUrl), so calls must match it.
	 */
	private void shareToFacebook(String title, String text, String imageUrl,
			String url) {
		final ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
		builder.setContentTitle(title).setContentDescription(text);
		builder.setContentUrl(Uri.parse(url));
		if(imageUrl.startsWith("http"))
			builder.setImageUrl(Uri.parse(imageUrl));
		ShareLinkContent tem = builder.build();
		// When the share dialog cannot show link content, a toast with the Facebook name string is
		// shown instead.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareDialog.show(activity, tem);
		} else {
			ToastUtils.show(
					activity,
					activity.getResources().getString(
							R.string.name_sharesdk_facebook));
		}
	}

	public void dismissLoading() {
		DialogHelper.dismissLoadingDialog();
	}

	public void setShareContent(String title, String text, String url,
			String imageUrl) {
		this.title = title;
		this.text = text;
		this.url = url;
		this.imageUrl = imageUrl;
	}

	// what: 0 = completed, 1 = error, 2 = cancelled
	@Override
	public boolean handleMessage(Message msg) {
		// A cancel (what 2) shows no toast but still reaches the loading-dialog dismissal below,
		// as do success and error.
		if (msg.what == 0) {
			ToastUtils.show(activity, activity.getString(R.string.share_success));
		} else if (msg.what == 1) {
			msg.obj.getClass().getSimpleName();
			DialogHelper.showToast(activity,
					activity.getString(R.string.share_fail));
		}
		DialogHelper.dismissLoadingDialog();
		return false;
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		UIHandler.sendEmptyMessage(2, this);
	}

	@Override
	public void onClick(View v) {
		// -1 means no ShareSDK share. It stays -1 for Facebook, SMS, the chooser, cancel, and
		// WeChat when WeChat is not installed.
		int platform = -1;
		switch (v.getId()) {
		case R.id.share_invite_iv_qq:
			platform = 1;
			break;
		case R.id.share_invite_iv_wechat:
			if (AppInstallChecker.isWeChatInstalled(activity)) 
				platform = 2;
			 else 
				DialogHelper.showToast(activity,
						activity.getString(R.string.uninstall_wechat));
			break;
		case R.id.share_invite_iv_weibo:
			platform = 4;
			break;
		case R.id.share_invite_iv_weixin_quan:
			if (AppInstallChecker.isWeChatInstalled(activity)) {
				platform = 3;
			} else {
				DialogHelper.showToast(activity,
						activity.getString(R.string.uninstall_wechat));
			}
			break;
		case R.id.share_invite_iv_facebook:
			// The Facebook SDK is initialised before ShareDialog is used in shareToFacebook.
			com.facebook.FacebookSdk.sdkInitialize(activity
					.getApplicationContext());
			shareToFacebook(title, text, imageUrl, this.url);
			break;
		case R.id.share_invite_iv_twitter:
			platform = 6;
			break;
		case R.id.share_invite_iv_message:
			// Opens the SMS app with a body of the form "title text, url"; if starting the
			// activity fails, the exception is only printed.
			try {
				String smsBody = title + " " + text + ", "
						+ url;
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				smsIntent.putExtra("sms_body", smsBody);
				smsIntent.setType("vnd.android-dir/mms-sms");
				activity.startActivity(smsIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.share_invite_iv_more:
			// Sends the same "title text, url" string as plain text through the system chooser,
			// titled with the share string.
			String smsBody = title + " " + text + ", " + url;
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, smsBody);
			intent.setType("text/plain");
			activity.startActivity(Intent.createChooser(intent, activity
					.getResources().getText(R.string.share)));
			break;
		case R.id.pop_cancel:
			this.dismiss();
			break;
		default:
			break;
		}
		if (platform != -1) {
			shareToPlatform(platform, title, text, url, imageUrl);
		}
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		UIHandler.sendEmptyMessage(0, this);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		LogUtils.error("ShareAppPopupWindow", "onError:" + arg0.getName() + " "+ arg2
				+ " action:" + arg1);
		// Keeps the action code in arg1 and the Throwable in obj, so handleMessage receives both
		// with what 1.
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = arg1;
		msg.obj = arg2;
		UIHandler.sendMessage(msg, this);
		arg2.printStackTrace();
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Every show dims the activity, and the dismiss listener from initView restores it.
		setWindowAlpha(0.5f);
		super.showAtLocation(parent, gravity, x, y);
	}
}
