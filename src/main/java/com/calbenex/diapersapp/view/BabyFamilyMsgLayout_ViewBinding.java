/*
 * Binds and unbinds BabyFamilyMsgLayout's four view fields by id. The constructor looks up each id
 * under source and casts it to the field's type, failing if a view is missing or of another type.
 * unbind nulls those fields and the target, so a second call throws.
 */
package com.calbenex.diapersapp.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbenex.diapersapp.R;

public class BabyFamilyMsgLayout_ViewBinding implements Unbinder {
  private BabyFamilyMsgLayout target;

  @UiThread
  public BabyFamilyMsgLayout_ViewBinding(BabyFamilyMsgLayout target, View source) {
    this.target = target;

    target.mIvState = Utils.findRequiredViewAsType(source, R.id.iv_baby_msg_state, "field 'mIvState'", ImageView.class);
    target.mlLWapper = Utils.findRequiredViewAsType(source, R.id.ll_msg_wapper, "field 'mlLWapper'", LinearLayout.class);
    target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTvEmpty'", TextView.class);
    target.mBtnOpenMore = Utils.findRequiredViewAsType(source, R.id.btn_open_more, "field 'mBtnOpenMore'", Button.class);
  }

  @Override
  public void unbind() {
    // Copies the target to a local so the field can be cleared before the view references are
    // nulled.
    BabyFamilyMsgLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvState = null;
    target.mlLWapper = null;
    target.mTvEmpty = null;
    target.mBtnOpenMore = null;
  }
}
