/*
 * Chooses which phone-settings guide page to show from the brand string that AutoStartHelper
 * reports, and closes at once when no page matches. initData sets the action bar title and up
 * arrow and builds the fragment list. It then hands the list to a FragmentSwitchAdapter that
 * places page 0 into the R.id.content container. The up arrow and the menu's done item both finish
 * the activity.
 */
package com.calbenex.diapersapp.activity.phone;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.autostart.AutoStartHelper;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.adapter.FragmentSwitchAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhoneAdapterActivity extends BaseActivity {

    private FragmentSwitchAdapter mAdapter;
    private List<BaseFragment> fragments;

    @Override
    public void initData() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setTitle(getString(2131230853));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        fragments = new ArrayList<BaseFragment>();
        String brand = AutoStartHelper.getPhoneBrand();
        // This check stands apart from the else-if chain below, which is evaluated afterwards in
        // every case. Any one brand string matches at most one of all these tests, so the list
        // ends with zero or one page.
        if(brand.equals("huawei"))
        fragments.add(new HuaweiFragment());
        if("samsung".equals(brand)){
            fragments.add(new SamsungFragment());
        }else if("meizu".equals(brand)){
            fragments.add(new MeizuFragment());
        }else if("smartisan".equals(brand)){
            fragments.add(new SmartisanFragment());
        }else if("xiaomi".equals(brand)){
            // Two brand strings share SingleAutoFragment, which looks up its own text and image by
            // brand.
            fragments.add(new SingleAutoFragment());
        }else if("oppo".equals(brand)){
            fragments.add(new SingleAutoFragment());
        }
        // With no matching brand the list is empty, and the activity finishes instead of showing
        // an empty container.
        if(fragments.size()>0){
            mAdapter = new FragmentSwitchAdapter(PhoneAdapterActivity.this, fragments,R.id.content);
            mAdapter.showFragment(0);
        }else{
            finish();
        }

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131755016, menu);
        MenuItem barItem = menu.findItem(R.id.action_done);
        // Pins the done item to the action bar rather than the overflow menu.
        barItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // Up and done fall through to the same finish(). The call then still goes to the
            // superclass, and its result is returned.
            case android.R.id.home:
            case R.id.action_done:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initContentView() {
        setContentView(2130968618);
    }
}
