/*
 * Lets the current user change the head picture and name. A picture goes from the system picker to
 * a scaled local file, is uploaded (101), and the returned address is then saved with request 13.
 * A name is entered in a dialog and sent as request 14. Each new value waits in newHeadPic or
 * newName and is applied to the user only after its request succeeds, then saveUser stores the
 * user, posts a refresh event and redraws. pickPicture and saveHeadPicture are static so
 * BabyInfoEditActivity uses the same picking and scaling.
 */
package com.calbenex.diapersapp.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.Relation;
import com.calbenex.diapersapp.entity.SimpleResultEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.view.DialogHelper;
import com.calbenex.diapersapp.view.popup.UsernameDialog;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.BitmapDecoder;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用户信息：修改头像（上传图片 101，再保存 13）和名字（14）
 */
public class UserInfoEditActivity extends BaseActivity {

    /**
     * Request code for the picker, checked by both this class and BabyInfoEditActivity.
     */
    static final int PICK_PICTURE = 1;
    /**
     * Longest side of a saved head picture, in pixels.
     */
    private static final int HEAD_SIZE = 400;

    @ViewInject(id = R.id.user_edit_head, click = true)
    private View mHeadView;
    @ViewInject(id = R.id.user_edit_iv_head)
    private CircleImageView mIvHead;
    @ViewInject(id = R.id.user_edit_name, click = true)
    private View mNameView;
    @ViewInject(id = R.id.user_edit_tv_name)
    private TextView mTvName;

    private UserInfoEntity user;
    /**
     * The name or picture sent and waiting for the server's answer.
     */
    private String newName, newHeadPic;

    /**
     * Opens the system picker for an image; the result comes to onActivityResult with PICK_PICTURE.
     */
    static void pickPicture(BaseActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_PICTURE);
    }

    /**
     * Saves the picked image, scaled down, as MainApplication.headPicturePath; null when it cannot
     * be read.
     */
    static String saveHeadPicture(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, without decoding pixels.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // Integer division gives the sample size, at least 1 for small images: 3000×2000 gives
            // 7, which BitmapFactory rounds down to the power of two 4, decoding about 750×500.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / HEAD_SIZE);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // Returns MainApplication's headPicturePath rather than a path built here, so that
            // field must name this same file in cacheDir.
            if (bitmap != null && BitmapDecoder.saveBitmap(bitmap, MainApplication.cacheDir, "head_picture.png")) {
                return MainApplication.getInstance().headPicturePath;
            }
        } catch (IOException e) {
            // On a read failure this logs the error and falls through to null.
            LogUtils.error("UserInfoEditActivity", "read picture failed: " + e.getMessage());
        }
        return null;
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_user_info_edit);
    }

    @Override
    public void initData() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.user_edit_title);
        }
        // With no current user, showUser draws nothing and the fields stay empty.
        user = MainApplication.getInstance().getCurrentUser();
        showUser();
    }

    private void showUser() {
        if (user == null) {
            return;
        }
        MainApplication.getInstance().getImageLoader().displayImage(user.getHeadPic(), mIvHead,
                AppConfig.buildAvatarOptions(getApplicationContext(), Relation.Default));
        mTvName.setText(user.getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_edit_head:
                pickPicture(this);
                break;
            case R.id.user_edit_name:
                showNameDialog();
                break;
            default:
                break;
        }
    }

    private void showNameDialog() {
        final UsernameDialog dialog = new UsernameDialog(this);
        dialog.setTitle(R.string.user_edit_name);
        // The dialog opens with the current name, or empty when there is no user.
        dialog.setText(user != null ? user.getName() : "");
        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                String name = dialog.getText();
                // An empty name leaves the dialog open; it is dismissed only after a valid name.
                if (StringUtils.isEmpty(name)) {
                    DialogHelper.showToast(UserInfoEditActivity.this, R.string.user_edit_name_empty);
                    return;
                }
                dialog.dismiss();
                // Held until the 14 reply confirms the change.
                newName = name;
                DialogHelper.showLoadingDialog(UserInfoEditActivity.this, getString(R.string.request_data_loading));
                RequestHelper.updateUserName(UserInfoEditActivity.this, name);
            }
        });
        dialog.setThemeColor(R.color.common_color);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = saveHeadPicture(this, data.getData());
            if (path == null) {
                DialogHelper.showToast(this, R.string.user_edit_picture_fail);
                return;
            }
            DialogHelper.showLoadingDialog(this, getString(R.string.request_data_loading));
            RequestHelper.uploadPicture(this, path);
        }
    }

    @Override
    public void onMessage(TaskMessage msg, Object... params) {
        DialogHelper.dismissLoadingDialog();
        SimpleResultEntity result = (SimpleResultEntity) msg.result;
        // Every task here replies with a SimpleResultEntity; a failed task or a not-ok result
        // shows the server's text or a generic network error and changes nothing.
        if (msg.resultCode != TaskMessage.SUCCESS || result == null || !result.isResultOk()) {
            DialogHelper.showToast(this, StringUtils.isEmpty(msg.errorMsg) ? getString(R.string.net_error) : msg.errorMsg);
            return;
        }
        switch (msg.taskId) {
            case 101:
                // The reply's message is the address of the uploaded picture.
                newHeadPic = result.getMessage();
                DialogHelper.showLoadingDialog(this, getString(R.string.request_data_loading));
                // The reply to this second step arrives as task 13.
                RequestHelper.updateUserHeadPic(this, newHeadPic);
                break;
            case 13:
                // The one uploaded address is used for all three picture sizes.
                user.setHeadPic(newHeadPic);
                user.setHeadPicMid(newHeadPic);
                user.setHeadPicLit(newHeadPic);
                saveUser();
                break;
            case 14:
                user.setName(newName);
                saveUser();
                break;
            default:
                break;
        }
    }

    private void saveUser() {
        // Stores the user, tells other screens through the event bus, and redraws this one.
        MainApplication.getInstance().saveUserInfo(user);
        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_USER_INFO, user));
        showUser();
        DialogHelper.showToast(this, R.string.user_edit_saved);
    }
}
