/*
 * Lists the app's default reminder sound first, followed by the system notification sounds. A tap
 * marks the row selected, stores its URI and name at once in preferences under "sound_uri" and
 * "sound_name", and sets RESULT_OK with the name in the "name" extra. The screen stays open, so
 * each tap overwrites the stored choice and the result.
 */
package com.calbenex.diapersapp.activity.setting.ringtone;

import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.adapter.SoundAdapter;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.SoundEntity;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒声音选择：默认声音及系统通知音。选中即保存(sound_uri, sound_name)，结果中带回名称(name)
 */
public class SoundSelectActivity extends BaseActivity {

    @ViewInject(id = R.id.common_listview)
    private ListView mListView;

    private SoundAdapter mAdapter;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_sound_select);
    }

    @Override
    public void initView() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.sound_select_title));
        }
        mAdapter = new SoundAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        List<SoundEntity> list = new ArrayList<SoundEntity>();
        // The default sound is always the first row.
        list.add(new SoundEntity(getString(R.string.default_sound), AppConfig.getDaySoundUri(this)));
        RingtoneManager manager = new RingtoneManager(this);
        // Only notification sounds are listed, not ringtones or alarms.
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = manager.getCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // getRingtoneUri takes the cursor's current position, so each title is paired with
                // the URI of its own row.
                list.add(new SoundEntity(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX),
                        manager.getRingtoneUri(cursor.getPosition())));
            }
        }
        mAdapter.addItems(list);
    }

    @Override
    public void initListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundEntity entity = (SoundEntity) mAdapter.getItem(position);
                mAdapter.selectByName(entity.getName());
                // The URI is stored as a string.
                PrefsUtils.putString(SoundSelectActivity.this, "sound_uri", entity.getSoundUri().toString());
                PrefsUtils.putString(SoundSelectActivity.this, "sound_name", entity.getName());
                Intent data = new Intent();
                data.putExtra("name", entity.getName());
                // The caller receives this result when the screen closes; the last tap wins.
                setResult(RESULT_OK, data);
            }
        });
    }
}
