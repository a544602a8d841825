/*
 * Hosts the find screen as a tab pager that holds one child page, a BabyUrineMsgFragment, with its
 * tab strip hidden. initData builds the page list and adapter and binds both the pager and the
 * indicator to them. initListeners attaches a page-change listener that is given this fragment.
 * setBabyMsgVisible reads the page list and currentPage to decide what the child shows. Resume and
 * pause report page start and end to MobclickAgent under the class name.
 */
package com.calbenex.diapersapp.activity.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbenex.diapersapp.R;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.adapter.TabPagerAdapter;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.view.ScrollViewPager;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现 页面
 */
public class FindFragment extends BaseFragment{

    /**
     * Bound through the ViewInject annotation. initView sets it GONE, yet initData still ties it
     * to the pager.
     */
    @ViewInject(id = R.id.indicator)
    private TabPageIndicator mTabIndicator;
    @ViewInject(id = R.id.viewPage)
    private ScrollViewPager mViewPager;

    /**
     * Null until initData runs, which is why setBabyMsgVisible checks it first.
     */
    private List<BaseFragment> fragments;
    private TabPagerAdapter mAdapter;

    public static FindFragment newInstance(){
        return new FindFragment();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(2130968646,null);
        return inflate;
    }

    @Override
    protected void initView(View rootView) {
        mTabIndicator.setVisibility(View.GONE);
    }

    /**
     * 设置baby尿布消息可见
     */
    public void setBabyMsgVisible(boolean b) {
        // Index 0 is cast to BabyUrineMsgFragment because initData always adds that type first.
        // The value b only passes through while currentPage is 0. On any other page the message is
        // forced hidden, so b=true with currentPage=1 still sends false.
        if(fragments!=null&&fragments.size()>0){
            BabyUrineMsgFragment babyUrineMsgFragment = (BabyUrineMsgFragment) fragments.get(0);
            if(currentPage==0) {
                babyUrineMsgFragment.setMsgVisible(b);
            }else{
                babyUrineMsgFragment.setMsgVisible(false);
            }
        }
    }

    @Override
    public void initData() {
        fragments = new ArrayList<BaseFragment>();
        fragments.add(new BabyUrineMsgFragment());
        mAdapter = new TabPagerAdapter(getChildFragmentManager(),fragments);
        mAdapter.setTitles(getResources().getStringArray(2131558405));
        mViewPager.setAdapter(mAdapter);
        // The offscreen limit equals the page count, so every page stays alive; with one page the
        // limit is 1.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mTabIndicator.setViewPager(mViewPager,0);
    }

    @Override
    public void onMessage(TaskMessage message, Object... objects) {

    }

    @Override
    public void initListeners() {
        mTabIndicator.setOnPageChangeListener(new TabPageChangeListener(this));
    }

    /**
     * Package-private, and it starts on the first page.
     */
    int currentPage = 0;

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }
}
