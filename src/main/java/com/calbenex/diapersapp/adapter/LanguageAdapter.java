/*
 * Shows selectable languages and puts a check on the entries that match the chosen locale. The
 * constructor reads the saved locale once through LanguageUtils, and addItems checks each entity
 * whose locale string equals it. setSelectedLocale later moves the checks to the entries matching
 * a given locale string and redraws. bindView only toggles each row's check image from the
 * entity's isCheck flag.
 */
package com.calbenex.diapersapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.entity.LanguageEntity;
import com.calbenex.diapersapp.util.LanguageUtils;
import com.calbenex.lib.adapter.DataAdapter;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.core.ViewInjector;
import com.calbenex.lib.util.ListUtil;

import java.util.List;
import java.util.Locale;

public class LanguageAdapter extends DataAdapter<LanguageEntity> {

    private LanguageViewHolder holder;
    private Locale locale;

    public LanguageAdapter(Context context) {
        super(context);
        // Snapshot of the saved locale. setSelectedLocale does not update it, so items added later
        // are still compared against this value.
        locale = LanguageUtils.getSavedLocale(context);
    }

    class LanguageViewHolder {
        @ViewInject(id = R.id.language_tv_text)
        TextView textView;
        @ViewInject(id = R.id.language_iv_check)
        ImageView checkView;

        public LanguageViewHolder(View view) {
            ViewInjector.inject(this, view);
        }
    }

    private void bindView(int position, LanguageViewHolder holder) {
        LanguageEntity item = (LanguageEntity) getItem(position);
        if (item != null) {
            holder.textView.setText(item.getLanguage());
            // The check is made visible first and hidden for unchecked entries, so a recycled row
            // never keeps a stale check.
            holder.checkView.setVisibility(View.VISIBLE);
            if (!item.isCheck()) {
                holder.checkView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setSelectedLocale(String str) {
        // Every entity whose locale string equals str is checked and all others are cleared; if
        // none matches, no row shows a check.
        for (LanguageEntity entity : getItems()) {
            entity.setIsCheck(false);
            if (entity.getLocale().toString().equals(str)) {
                entity.setIsCheck(true);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void addItems(List<LanguageEntity> items) {
        // Null or empty lists are ignored without a redraw. Entries are not de-duplicated, so
        // adding the same list twice lists each language twice.
        if (!ListUtil.isEmpty(items)) {
            for (LanguageEntity entity : items) {
                entity.setIsCheck(false);
                // Locale.toString() joins language and country, so "en_US" matches only an entry
                // with that same language and country.
                if (locale.toString().equals(entity.getLocale().toString())) {
                    entity.setIsCheck(true);
                }
                getItems().add(entity);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_language, null);
            holder = new LanguageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LanguageViewHolder) convertView.getTag();
        }
        bindView(position, holder);
        return convertView;
    }
}
