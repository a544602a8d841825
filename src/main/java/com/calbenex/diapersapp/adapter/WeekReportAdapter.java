/*
 * Lists weekly report cards, each with a remote image, tip text and a title. addItems passes only
 * reports whose id is not yet listed to addItem, then sorts all items by created time, newest
 * first, and redraws. setItems clears the list and then goes through the same path. bindView loads
 * the head picture with the app's image loader and rounded display options.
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
import com.calbenex.diapersapp.entity.WeekReportEntity;
import com.calbenex.lib.adapter.DataAdapter;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.core.ViewInjector;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WeekReportAdapter extends DataAdapter<WeekReportEntity> {

    private WeekReportViewHolder holder;

    public WeekReportAdapter(Context context) {
        super(context);
    }

    class WeekReportViewHolder {
        @ViewInject(id = R.id.baby_week_tv_content)
        TextView contentView;
        @ViewInject(id = R.id.baby_week_tv_date)
        TextView dateView;
        @ViewInject(id = R.id.baby_week_iv_img)
        ImageView imageView;

        public WeekReportViewHolder(View view) {
            ViewInjector.inject(this, view);
        }
    }

    private void bindView(int position, WeekReportViewHolder holder) {
        Object obj = getItem(position);

        // Items that are null or not a WeekReportEntity leave the reused row untouched.
        if (obj != null && obj instanceof WeekReportEntity) {
            WeekReportEntity report = (WeekReportEntity) obj;

            MainApplication.getInstance().getImageLoader().displayImage(report.getHeadPic(), holder.imageView, AppConfig.buildRoundedOptions());
            holder.contentView.setText(report.getTips());
            holder.dateView.setText(report.getTitle());
        }
    }

    /**
     * Linear scan, so adding n reports to m listed ones takes about n times m id comparisons.
     */
    private boolean containsId(int id) {
        for (WeekReportEntity temp : getItems()) {
            if (temp.getId() == id) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void addItems(List<WeekReportEntity> items) {
        if (items != null) {
            for (WeekReportEntity report : items) {
                if (!containsId(report.getId())) {
                    addItem(report);
                }
            }
            // The sort runs once after all additions and reorders the whole list, older items
            // included; for example, created times 100, 300 and 200 end up as 300, 200, 100.
            Collections.sort(getItems(), comparator);
            notifyDataSetChanged();
        }
    }

    @Override
    public void setItems(List<WeekReportEntity> items) {
        if (items != null) {
            // A null list leaves the current items in place and causes no redraw; otherwise
            // addItems rebuilds, sorts and redraws the list.
            clearItems();
            addItems(items);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_baby_week_report, null);
            holder = new WeekReportViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (WeekReportViewHolder) convertView.getTag();
        }
        bindView(position, holder);
        return convertView;
    }

    /**
     * One stateless comparator, shared by every sort in addItems.
     */
    private Comparator<WeekReportEntity> comparator = new Comparator<WeekReportEntity>() {
        @Override
        public int compare(WeekReportEntity lhs, WeekReportEntity rhs) {
            return compareCreatedTime(lhs, rhs);
        }

        public int compareCreatedTime(WeekReportEntity lhs, WeekReportEntity rhs) {
            int compare = 0;
            // If either side is null, the pair compares as equal, so that pair keeps its current
            // order in the stable sort.
            if (lhs != null && rhs != null) {
                // Larger created times first.
                compare = Long.compare(rhs.getCreatedTime(), lhs.getCreatedTime());
            }
            return compare;
        }
    };
}
