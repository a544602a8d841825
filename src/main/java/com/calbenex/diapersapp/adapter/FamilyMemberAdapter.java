/*
 * Shows family members in a grid, with a name, an avatar and a star on the cell of the signed-in
 * user in each cell. The constructor reads that user's id from the "id" preference once, so a
 * later change to it does not affect an existing adapter. getView chooses between a bundled image
 * resource and a remote picture, based on isHave(). addItem, addItems and setItems change the list
 * without calling notifyDataSetChanged; only insertMember requests a redraw itself.
 */
package com.calbenex.diapersapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.FamilyMemberEntity;
import com.calbenex.lib.adapter.DataAdapter;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.core.ViewInjector;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.view.CircleImageView;

import java.util.List;

public class FamilyMemberAdapter extends DataAdapter<FamilyMemberEntity> {

    /**
     * Holds the cell currently being bound; getView reassigns it on every call, so it carries
     * nothing from one call to the next.
     */
    private FamilyMemberViewHolder holder = null;
    /**
     * Id of the signed-in user, read from preferences at construction; it is 0 when no id is
     * stored.
     */
    private int currentUserId = 0;

    class FamilyMemberViewHolder {
        @ViewInject(id = R.id.family_item_img)
        CircleImageView avatarView;
        @ViewInject(id = R.id.family_item_tv_name)
        TextView nameView;
        @ViewInject(id = R.id.family_item_star)
        ImageView starView;
        @ViewInject(id = R.id.family_item_img1)
        CircleImageView photoView;

        public FamilyMemberViewHolder(View view) {
            ViewInjector.inject(this, view);
        }
    }

    public FamilyMemberAdapter(Context context) {
        super(context);
        currentUserId = PrefsUtils.getInt(context, "id", 0);
    }

    public void insertMember(int index, FamilyMemberEntity member) {
        // The index must point at an existing row, 0 to getCount()-1, so this method cannot append
        // at the end; an out-of-range index or a null member changes nothing.
        if (index >= 0 && index < getCount() && member != null) {
            getItems().add(index, member);
            notifyDataSetChanged();
        }
    }

    @Override
    public void addItem(FamilyMemberEntity member) {
        if (member != null) {
            getItems().add(member);
        }
    }

    @Override
    public void addItems(List<FamilyMemberEntity> members) {
        if (members != null) {
            getItems().addAll(members);
        }
    }

    @Override
    public void setItems(List<FamilyMemberEntity> members) {
        if (members != null) {
            // A null list leaves the current items as they are instead of clearing them.
            getItems().clear();
            getItems().addAll(members);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FamilyMemberEntity member = getItems().get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_grid_item, null);
            holder = new FamilyMemberViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FamilyMemberViewHolder) convertView.getTag();
        }

        if (member != null) {
            // Members without isHave() show the resource image in avatarView and clear photoView;
            // otherwise avatarView is cleared. Both views are set on every bind because recycled
            // cells may still hold another member's image.
            if (!member.isHave()) {
                holder.avatarView.setImageResource(member.getImgRes());
                holder.photoView.setImageDrawable(null);
            } else {
                holder.avatarView.setImageDrawable(null);
                // With a picture URL, the app's image loader fills photoView using options built
                // from the member's relation; without one, photoView shows the resource image
                // instead.
                if (!StringUtils.isEmpty(member.getImgPic())) {
                    MainApplication.getInstance().getImageLoader().displayImage(member.getImgPic(),
                            holder.photoView, AppConfig.buildAvatarOptions(context, member.getRelation()));
                } else {
                    holder.photoView.setImageResource(member.getImgRes());
                }
            }

            holder.nameView.setText(member.getName());
            // The star is hidden first so recycled cells lose it. It is shown only when the
            // member's user id equals currentUserId, so members without user info never get it.
            holder.starView.setVisibility(View.GONE);

            if (member.getUserInfo() != null) {
                int userId = member.getUserInfo().getId();
                if (currentUserId == userId) {
                    holder.starView.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }
}
