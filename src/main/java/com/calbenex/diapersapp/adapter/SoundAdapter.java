/*
 * Lists sound choices by name, reusing the language row layout, with a check on the selected one.
 * addItems checks each entity whose sound URI string equals the value saved under the "sound_uri"
 * preference. It adds only names it has not seen before. selectByName and clearSelection move or
 * remove the check across all listed entities and then redraw.
 */
package com.calbenex.diapersapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.entity.SoundEntity;
import com.calbenex.lib.adapter.DataAdapter;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.core.ViewInjector;
import com.calbenex.lib.util.ListUtil;
import com.calbenex.lib.util.PrefsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundAdapter extends DataAdapter<SoundEntity> {
    private SoundViewHolder holder;
    /**
     * Names already added, used as a set, with every value 1. Nothing in this class removes
     * entries from it.
     */
    private Map<String, Integer> addedNames = new HashMap<String, Integer>();

    public SoundAdapter(Context context) {
        super(context);
    }

    class SoundViewHolder {
        @ViewInject(id = R.id.language_tv_text)
        TextView nameView;
        @ViewInject(id = R.id.language_iv_check)
        ImageView checkView;

        public SoundViewHolder(View view) {
            ViewInjector.inject(this, view);
        }
    }

    private void bindView(int position, SoundViewHolder holder) {
        SoundEntity item = (SoundEntity) getItem(position);
        if (item != null) {
            holder.nameView.setText(item.getName());
            // The check is made visible first and then hidden for unselected entries, so a
            // recycled row never keeps a stale check.
            holder.checkView.setVisibility(View.VISIBLE);
            if (!item.isSelect()) {
                holder.checkView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void clearSelection() {
        for (SoundEntity entity : getItems()) {
            entity.setIsSelect(false);
        }
        notifyDataSetChanged();
    }

    public void selectByName(String name) {
        for (SoundEntity entity : getItems()) {
            entity.setIsSelect(false);
            // Every entity with this name is checked and all others are cleared; a name that is
            // not listed leaves no row checked.
            if (entity.getName().equals(name)) {
                entity.setIsSelect(true);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void addItems(List<SoundEntity> items) {
        if (!ListUtil.isEmpty(items)) {
            // Read once per call; each incoming entity whose URI string equals this value starts
            // out checked.
            String uri = PrefsUtils.getString(context, "sound_uri", "");
            for (SoundEntity entity : items) {
                entity.setIsSelect(false);
                if (entity.getSoundUri().toString().equals(uri)) {
                    entity.setIsSelect(true);
                }
                // A later entity with a name that is already listed is skipped, even if it carries
                // the saved URI, so only the first entity seen under each name is shown.
                if (!addedNames.containsKey(entity.getName())) {
                    getItems().add(entity);
                    addedNames.put(entity.getName(), 1);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_language, null);
            holder = new SoundViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SoundViewHolder) convertView.getTag();
        }
        bindView(position, holder);
        return convertView;
    }
}
