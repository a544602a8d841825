/*
 * Hosts a two-step flow in a pager whose swiping is locked: page 0 takes a code, page 1 shows the
 * baby that code found and lets the user submit a join. The first fragment stores the fetched baby
 * in the public babyEntity field and then calls showPage(1), which hands that baby to the second
 * fragment. The title, the options menu, the back key and the Up button all follow currentPage.
 * Analytics page start and end are reported in onResume and onPause.
 */
package com.calbenex.diapersapp.activity.invitation;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.lib.adapter.TabPagerAdapter;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.view.ScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加宝宝页(输入验证码)
 * 
 */
public class BabyInvitationActivity extends BaseActivity {

	@ViewInject(id = R.id.common_viewpager)
	private ScrollViewPager mPager;
	private TabPagerAdapter mAdapter;

	private List<BaseFragment> fragments;
	private ActionBar ab;
	private int currentPage = 0;

	public BabyEntity babyEntity;

	@Override
	public void initData() {
		ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setTitle(getString(R.string.baby_validecode));

		fragments = new ArrayList<BaseFragment>();
		fragments.add(new BabyInvitationOneFragment());
		fragments.add(new BabyInvitationTwoFragment());
		mAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);

		// A limit of 2 keeps both pages alive, so the fragment at index 1 is created before
		// showPage or the menu handler casts it and calls into it.
		mPager.setOffscreenPageLimit(2);
		mPager.setLocked(true);// 禁止滑动
		mPager.setAdapter(mAdapter);
		mPager.addOnPageChangeListener(listener);
	}

	/**
	 * The switch is instant because smooth scroll is false. On position 1 the current babyEntity
	 * is passed on, so it must be set before this call. invalidateOptionsMenu rebuilds the menu
	 * through onCreateOptionsMenu so the join item appears or disappears.
	 */
	public void showPage(int position) {
		currentPage = position;
		mPager.setCurrentItem(position, false);
		if (position == 1) {
			ab.setTitle(getString(R.string.baby_valide_title));
			((BabyInvitationTwoFragment) fragments.get(position))
					.setBabyInfo(babyEntity);
		} else {
			ab.setTitle(getString(R.string.baby_validecode));
		}
		invalidateOptionsMenu();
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
	public void onMessage(TaskMessage msg, Object... args) {
		super.onMessage(msg, args);
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_baby_invitation);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The join item is inflated only when currentPage is not 0, so the code-entry page has an
		// empty menu.
		if (currentPage != 0) {
			getMenuInflater().inflate(R.menu.baby_invite_menu, menu);
			menu.findItem(R.id.menu_baby_invite_two).setShowAsActionFlags(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On page 1, Back returns to code entry instead of closing. Any other key returns false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentPage == 1) {
				showPage(0);
			} else {
				finish();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (currentPage == 1) {
				showPage(0);
			} else {
				finish();
			}
			break;
		// The join action lives in the second fragment, at index 1 of the list.
		case R.id.menu_baby_invite_two:
			((BabyInvitationTwoFragment) fragments.get(1)).submitJoin();
			break;
		}
		// Every branch still reaches super, including home after finish has already been called.
		return super.onOptionsItemSelected(item);
	}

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
