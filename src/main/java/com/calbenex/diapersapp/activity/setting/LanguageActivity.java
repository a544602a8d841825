/*
 * Lists three fixed languages, lets the user pick one, and applies it only when the save item is
 * pressed. Save calls LanguageUtils.updateLanguage and then goes where the "flag" intent extra
 * points. Tapping a row only records the locale and marks it selected. The activity finishes on
 * save even if no language was picked or the update returned false.
 */
package com.calbenex.diapersapp.activity.setting;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.adapter.LanguageAdapter;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.LanguageEntity;
import com.calbenex.diapersapp.util.LanguageUtils;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description : 切换语言页面
 */

public class LanguageActivity extends BaseActivity {

    @ViewInject(id = R.id.common_listview)
    private ListView mListView;

    private LanguageAdapter mAdapter;

    private Locale locale;// 当前选中的语言环境

    /**
     * Read from the intent in initView; it is 0 when the extra is absent.
     */
    private int flag = 0; // 保存后的跳转：0(默认)重启应用, 1跳转登录页面, 其他跳转设置页面

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_language_setting);
    }

    @Override
    public void initView() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.language));

        flag = getIntent().getIntExtra("flag", 0);

        mAdapter = new LanguageAdapter(this);
        mAdapter.addItems(buildLanguageList());
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The locale is kept for save. The adapter's selection is keyed by
                // Locale.toString(); for example, Locale.ENGLISH gives "en".
                LanguageEntity entity = (LanguageEntity) mAdapter.getItem(position);
                locale = entity.getLocale();
                if (entity != null) {
                    mAdapter.setSelectedLocale(entity.getLocale().toString());
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        menu.findItem(R.id.menu_save).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_save:
                // Navigation happens only when a row was tapped and updateLanguage returns true.
                if (locale != null && LanguageUtils.updateLanguage(this, locale)) {
                    LogUtils.info(TAG, "change language, restart app");
                    if(flag == 0){
                        LanguageUtils.restartApp(this);
                    }else if(flag == 1){
                        startLoginActivity();
                    }else {
                        // NEW_TASK with CLEAR_TASK removes the current task's activities, so the
                        // settings screen starts on a fresh stack.
                        Intent intent = new Intent(this, SettingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }

                // Runs in every case, including when nothing was saved.
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    /**
     * build data list
     */
    private List<LanguageEntity> buildLanguageList() {
        // The order added here is the order shown: Simplified Chinese, Traditional Chinese, then
        // English. No entry is preselected.
        List<LanguageEntity> list = new ArrayList<LanguageEntity>();
        LanguageEntity simpleZh = new LanguageEntity(
                "简体中文", Locale.SIMPLIFIED_CHINESE);
        list.add(simpleZh);
        LanguageEntity traditionalZh = new LanguageEntity(
                "繁體中文", Locale.TRADITIONAL_CHINESE);
        list.add(traditionalZh);
        LanguageEntity english = new LanguageEntity(
                "English", Locale.ENGLISH);
        list.add(english);
        return list;
    }

    /**
     * 启动登录界面
     */
    private void startLoginActivity() {
        Intent intent = null;
        // Picks the domestic or overseas login screen from AppConfig. Both get the same
        // task-clearing flags below.
        if (AppConfig.isDomestic()) {
            intent = new Intent(this, com.calbenex.diapersapp.activity.start.LoginActivity.class);
        } else {
            intent = new Intent(this, com.calbenex.diapersapp.activity.start.oversea.LoginActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
