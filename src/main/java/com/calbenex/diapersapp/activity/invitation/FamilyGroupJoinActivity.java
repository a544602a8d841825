/*
 * Shows the family-group screen for the stored baby in a two-page pager with swiping locked. Page
 * 0, the creator page, is for the baby's host; page 1, the member page, is for anyone else.
 * initData reads "baby_id" from preferences, and if none is stored it opens BabyAddActivity and
 * finishes before building the pages. The menu always has a help item that opens the group help
 * URL in BrowserActivity, and Up finishes the activity. Analytics are reported on resume and
 * pause.
 */
package com.calbenex.diapersapp.activity.invitation;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.BrowserActivity;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.service.RequestService;
import com.calbenex.lib.adapter.TabPagerAdapter;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.view.ScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入已有家庭
 * 
 */
public class FamilyGroupJoinActivity extends BaseActivity {

	@ViewInject(id = R.id.common_viewpager)
	private ScrollViewPager mPager;
	private TabPagerAdapter mAdapter;

	private List<BaseFragment> fragments;
	private ActionBar ab;
	private int currentPage = 0;

	private UserInfoEntity userInfo;
	private BabyEntity babyInfo;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_baby_invitation);
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void initData() {
		ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setTitle(getString(R.string.group_join));

		int babyId = PrefsUtils.getInt(this,
				"baby_id", 0);
		// 0 is the default when the key is absent. The return skips the pager setup and page
		// choice for an activity that is already finishing.
		if (babyId == 0) {
			openActivity(BabyAddActivity.class);
			finish();
			return;
		}
		userInfo = MainApplication.getInstance().getCurrentUser();
		babyInfo = MainApplication.getInstance().getBaby(babyId);

		fragments = new ArrayList<BaseFragment>();
		fragments.add(new FamilyGroupCreatorFragment());
		fragments.add(new FamilyGroupMemberFragment());
		mAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);

		// A limit of 2 keeps both pages alive while the pager is locked.
		mPager.setOffscreenPageLimit(2);
		mPager.setLocked(true);// 禁止滑动
		mPager.setAdapter(mAdapter);
		mPager.addOnPageChangeListener(listener);

		selectPageByHost();
	}

	/**
	 * Compares the stored "id" with the baby's hostId. For example, hostId 42 with stored id 42
	 * gives page 0, and stored id 7 gives page 1. A missing user or baby leaves the pager on item
	 * 0.
	 */
	private void selectPageByHost() {
		if (userInfo != null) {
			int userId = PrefsUtils.getInt(this,
					"id", 0);
			if (babyInfo != null) {
				int hostId = babyInfo.getHostId();
				if (hostId != userId) {
					showPage(1);
				} else {
					showPage(0);
				}
			}
		}
	}

	public void showPage(int position) {
		currentPage = position;
		// Unlike BabyInvitationActivity, this uses the default smooth switch.
		mPager.setCurrentItem(position);
		// Rebuilds the menu, although onCreateOptionsMenu inflates the same help item on either
		// page.
		invalidateOptionsMenu();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_join_family, menu);
		menu.findItem(R.id.menu_family_join).setShowAsActionFlags(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up closes the screen directly, with no step back between pages.
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_family_join:
			BrowserActivity.launch(this,
					RequestService.groupHelpUrl,
					getString(R.string.join_family_help), true);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

		}
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

}
