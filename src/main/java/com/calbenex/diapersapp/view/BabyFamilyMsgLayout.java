/*
 * Shows a baby's family messages as a list of rows, with a state icon, an empty-state text and an
 * open-more button. The constructor inflates the layout, binds the four views by id through
 * ButterKnife, and wires the empty text and the button to a ClickListener held in one field.
 * setMsgList is the entry point. It clears the old rows, then either builds one row per message
 * and appends the button, or shows the empty text, and finally sets the icon from the first
 * message. The listener is dropped when the view leaves the window, so clicks reach no one until
 * setClickEventListener is called again.
 */
package com.calbenex.diapersapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.utils.L;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.entity.message.BabyState;
import com.calbenex.diapersapp.entity.message.MsgType;
import com.calbenex.diapersapp.entity.message.SendMsgEntity;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.diapersapp.util.MsgUtils;
import com.calbenex.lib.util.PrefsUtils;

import java.util.List;

/**
 * 宝宝家人消息布局
 */
public class BabyFamilyMsgLayout extends LinearLayout {

	@BindView(R.id.iv_baby_msg_state) ImageView mIvState;
	/**
	 * Container for the rows, the button and the empty text; clearMsgViews keeps its first two
	 * children and removes everything after index 1.
	 */
	@BindView(R.id.ll_msg_wapper) LinearLayout mlLWapper;
	@BindView(R.id.tv_empty) TextView mTvEmpty;
	@BindView(R.id.btn_open_more) Button mBtnOpenMore;
	

	/**
	 * Receives all three kinds of click; every handler checks it for null because it may be unset
	 * or cleared on detach.
	 */
	private ClickListener listener;

	public interface ClickListener {
		void onEmptyClick();
		void onOpenMoreClick();
		void onMsgClick(SendMsgEntity msg);
	}

	public BabyFamilyMsgLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(getContext(), R.layout.baby_family_msg_layout, this);
		ButterKnife.bind(this, this);

		mTvEmpty.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onEmptyClick();
			}
		});
		mBtnOpenMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onOpenMoreClick();
			}
		});
	}

	/**
	 * Inflates one row against the container without attaching it, so the caller adds it. The
	 * read-state icon is selected when the message is unread, and the text line is the relative
	 * time, a space, then the sender name.
	 */
	private View createMsgView(final SendMsgEntity msg) {
		View msgView = LayoutInflater.from(getContext()).inflate(
				R.layout.item_baby_msg, mlLWapper, false);

		msgView.findViewById(R.id.iv_read_state).setSelected(
				!msg.isRead());
		TextView tvNameAndTime = (TextView) (msgView.findViewById(R.id.tv_msg_name_and_time));

		tvNameAndTime.setText(DateUtils.getRelativeTime(getContext(),
				msg.getTime())
				+ " " + MsgUtils.getSenderDisplayName(getContext(), msg));
		TextView tvContent = (TextView) msgView.findViewById(R.id.tv_msg_content);
		tvContent.setText(MsgUtils.getMsgContent(getContext(), msg));

		
		return msgView;
	}

	private void clearMsgViews() {
		// Walks backwards so each removal doesn't shift indexes still to visit; with four children
		// only indexes 3 and 2 are removed.
		for (int i = mlLWapper.getChildCount() - 1; i > 1; i--) {
			mlLWapper.removeViewAt(i);
		}
	}

	public void setClickEventListener(ClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing here means no click reaches the old listener after the view is detached.
		this.listener = null;
	}

	/**
	 * A null message gives the default icon. Join and quit message types are checked before baby
	 * state, and the SHIT and URINE states both map to the not-normal icon.
	 */
	private void updateStateIcon(SendMsgEntity msg) {
		if (msg == null) {
			mIvState.setImageResource(R.mipmap.ic_msg_default);
		} else {
			if(msg.getMsgType() == MsgType.TYPE_JOIN_GROUP){
				mIvState.setImageResource(R.mipmap.ic_msg_join);
			}else if(msg.getMsgType() == MsgType.TYPE_QUIT_GROUP){
				mIvState.setImageResource(R.mipmap.ic_msg_quit);
			}else{
				if (msg.getState() == BabyState.SHIT
						|| msg.getState() == BabyState.URINE) {
					mIvState.setImageResource(R.mipmap.ic_msg_not_normal);
				} else if (msg.getState() == BabyState.NORMAL) {
					mIvState.setImageResource(R.mipmap.ic_msg_normal);
				} else {
					mIvState.setImageResource(R.mipmap.ic_msg_default);
				}
			}
			
		}
	}

	public void setMsgList(List<SendMsgEntity> entities) {
		SendMsgEntity firstMsg = null;
		View msgView;
		if (entities != null && entities.size() > 0) {
			clearMsgViews();
			for (SendMsgEntity msg : entities) {
				msgView = createMsgView(msg);
				// The enhanced-for variable is effectively final, so each row's handler reports
				// its own message.
				msgView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onMsgClick(msg);
					}
				});
				mlLWapper.addView(msgView);
			}
			// Adds the button after the rows only when it has no parent, since adding a view that
			// already has a parent is not allowed.
			if (mBtnOpenMore.getParent() == null) {
				mlLWapper.addView(mBtnOpenMore);
			}
			firstMsg = entities.get(0);
		} else {
			L.d("baby msg is null");
			// If the empty text is already on screen nothing changes, and the icon update below is
			// skipped too.
			if (mTvEmpty.isShown()) {
				return;
			}
			clearMsgViews();
			// A stored baby_id above 0 picks find_not_msg2; a missing key defaults to 0 and picks
			// find_not_msg.
			if (PrefsUtils.getInt(getContext(), "baby_id", 0)>0) {
				mTvEmpty.setText(R.string.find_not_msg2);
			} else {
				mTvEmpty.setText(R.string.find_not_msg);
			}
			mlLWapper.addView(mTvEmpty);
		}

		// On the empty path firstMsg is still null here, so the default icon is shown.
		updateStateIcon(firstMsg);
	}
}
