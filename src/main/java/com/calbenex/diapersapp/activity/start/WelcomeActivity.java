/*
 * Shows a swipeable welcome guide of full-screen images with a caption that follows the current
 * page, then leads on to login or registration. initView builds one ImageView per entry in
 * imageid_list, hands the list to ImagePagerAdapter, links the tab indicator to the pager and
 * swaps the caption on each page change. Either button clears the "first" preference, picks the
 * domestic or overseas screens from AppConfig.isDomestic() and then finishes this screen.
 */
package com.calbenex.diapersapp.activity.start;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.start.oversea.RegisterPhoneActivity;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现Welcome界面 滑动切换欢迎引导
 */
public class WelcomeActivity extends BaseActivity {
    @ViewInject(id = R.id.welcome_viewpager)
    private ViewPager mWelcomePager;
    @ViewInject(id = R.id.welcome_tv_info)
    private TextView mTvInfo;
    @ViewInject(id = R.id.welcome_indicator)
    private TabLayout mIndicator;
    @ViewInject(id = R.id.welcome_login, click = true)
    private Button mBtLogin;
    @ViewInject(id = R.id.welcome_register, click = true)
    private Button mBtRegister;

    /**
     * Image order sets page order; onPageSelected assumes captions welcome1 to welcome3 match
     * positions 0, 1 and anything higher.
     */
    private final int[] imageid_list = {R.mipmap.welcome1,
            R.mipmap.welcome2, R.mipmap.welcome3};

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    public void initView() {
        // 隐藏ActionBar
        getSupportActionBar().hide();

        // 准备就绪 ImageView 列表
        List<View> viewList = new ArrayList<View>();
        for (int i = 0; i < imageid_list.length; i++) {
            ImageView imageView = new ImageView(this);
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.width = ViewPager.LayoutParams.MATCH_PARENT;
            params.height = ViewPager.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(params);
            imageView.setImageResource(imageid_list[i]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            viewList.add(imageView);
        }

        // 准备就绪 ImagePagerAdapter
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(viewList);

        mWelcomePager.setAdapter(pagerAdapter);
        mIndicator.setupWithViewPager(mWelcomePager);
        mWelcomePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // Every position above 1 falls to welcome3, so a fourth image added here without a
                // new branch would reuse the third caption.
                if (pos == 0) {
                    mTvInfo.setText(getString(R.string.welcome1));
                } else if (pos == 1) {
                    mTvInfo.setText(getString(R.string.welcome2));
                } else {
                    mTvInfo.setText(getString(R.string.welcome3));
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_login:
                // Written before leaving so the guide is marked as seen whichever button is used.
                PrefsUtils.putBoolean(this, "first", false);
                Class<?> loginClz = AppConfig.isDomestic() ? LoginActivity.class
                        : com.calbenex.diapersapp.activity.start.oversea.LoginActivity.class;
                openActivity(loginClz);
                finish();
                break;

            case R.id.welcome_register:
                PrefsUtils.putBoolean(this, "first", false);
                // In both regions the login screen is opened before the registration screen, and
                // this activity then finishes.
                if (AppConfig.isDomestic()) {
                    openActivity(LoginActivity.class);
                    openActivity(RegisterActivity.class); // 国内注册
                } else {
                    openActivity(com.calbenex.diapersapp.activity.start.oversea.LoginActivity.class);
                    openActivity(RegisterPhoneActivity.class); // 海外注册
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Serves views built up front rather than inflating them; each page's key object is its View
     * itself, which is why isViewFromObject can compare by identity.
     */
    class ImagePagerAdapter extends PagerAdapter {
        // 界面列表
        private List<View> views;

        public ImagePagerAdapter(List<View> views) {
            super();
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the stored view for the position; the same instance is added back on the
            // next instantiateItem, so pages are reused rather than recreated.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            // Returns the same view it just added, which keeps the identity check in
            // isViewFromObject true for this page.
            return views.get(position);
        }
    }
}
