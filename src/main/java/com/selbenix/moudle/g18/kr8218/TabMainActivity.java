/*
 * Hosts three activities as swipeable pages: a LocalActivityManager starts each one and its
 * window's decor view becomes a page in a ViewPager. Three buttons jump to a page and mark
 * themselves selected, while a page-change listener keeps that selection in step during swipes. A
 * static field holds the most recently created instance. Pressing back twice within two seconds
 * finishes the activity.
 */
package com.selbenix.moudle.g18.kr8218;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.selbenix.gplay.w2.R;

import java.util.LinkedList;

public class TabMainActivity extends Activity implements View.OnClickListener {

	private ViewPager viewPager;
	private Button setTab;
	private Button operaTab;
	private Button otherTab;
	private LocalActivityManager activityManager = null;
	/**
	 * Page order is 0 OperaActivity, 1 SetActivity, 2 OtherActivity; onClick and the page listener
	 * rely on these positions.
	 */
	private LinkedList<View> pages = new LinkedList<>();
	/**
	 * Set in onCreate and not cleared anywhere in this class.
	 */
	public static TabMainActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabmain_g18);
		
		instance = this;
		
		// dispatchCreate must run before setupViews, because startTab asks this manager to start
		// the embedded activities.
		activityManager = new LocalActivityManager(this, true);
		activityManager.dispatchCreate(savedInstanceState);
		setupViews();
	}

	private void setupViews() {
		viewPager = findViewById(R.id.viewpager);
		
		Intent intent_a = new Intent(this, OperaActivity.class);
		// The ids "a", "b" and "c" are the manager's keys for the embedded activities.
		pages.add(startTab("a", intent_a));
		Intent intent_b = new Intent(this, SetActivity.class);
		pages.add(startTab("b", intent_b));
		Intent intent_c = new Intent(this, OtherActivity.class);
		pages.add(startTab("c", intent_c));
		
		viewPager.setAdapter(new MyPagerAdapter(pages));
		viewPager.setOnPageChangeListener(new PageChangeListener());
		
		setTab = findViewById(R.id.set_tab);
		operaTab = findViewById(R.id.opera_tab);
		otherTab = findViewById(R.id.other_tab);
		
		setTab.setOnClickListener(this);
		operaTab.setOnClickListener(this);
		otherTab.setOnClickListener(this);
		
		viewPager.setCurrentItem(0);
	}
	
	/**
	 * Starts the embedded activity under the given id and returns its window's decor view for use
	 * as a page.
	 */
	private View startTab(String id, Intent intent) {
		return activityManager.startActivity(id, intent).getDecorView();
	}
	
	@Override
	public void onClick(View view) {
		// Each button sets the page it stands for (set_tab is page 1, opera_tab page 0, other_tab
		// page 2) and selects only itself.
		switch(view.getId()) {
		case R.id.set_tab:
			viewPager.setCurrentItem(1);
			setTab.setSelected(true);
			operaTab.setSelected(false);
			otherTab.setSelected(false);
			break;
		case R.id.opera_tab:
			viewPager.setCurrentItem(0);
			setTab.setSelected(false);
			operaTab.setSelected(true);
			otherTab.setSelected(false);
			break;
		case R.id.other_tab:
			viewPager.setCurrentItem(2);
			setTab.setSelected(false);
			operaTab.setSelected(false);
			otherTab.setSelected(true);
			break;
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		int currentPage;
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
			// Runs on every scroll event, so the button selection follows the current item while
			// the user drags.
			currentPage = viewPager.getCurrentItem();
			if(currentPage == 0) {
				setTab.setSelected(false);
				operaTab.setSelected(true);
				otherTab.setSelected(false);
			}
			else if(currentPage == 1) {
				viewPager.setCurrentItem(1);
				setTab.setSelected(true);
				operaTab.setSelected(false);
				otherTab.setSelected(false);
			}
			else if(currentPage == 2) {
				setTab.setSelected(false);
				operaTab.setSelected(false);
				otherTab.setSelected(true);
			}
		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the pages' activities get their onDestroy too, so they unregister their receivers
		activityManager.dispatchDestroy(isFinishing());
	}
	
	/**
	 * Serves a fixed list of views: instantiateItem adds the stored view to the pager and returns
	 * that same view as the page key, and isViewFromObject matches by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {
	
		/** 相当于ListView的适配器里的数据List */
		LinkedList<View> mListViews = new LinkedList<>();
		
		public MyPagerAdapter(LinkedList<View> list) {
			// Keeps the caller's list itself, so the pages list and this adapter share one list.
			this.mListViews = list;
		}
		
		/** 移除一个给定位置的页面。适配器有责任从容器中删除这个视图。 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView(mListViews.get(position));
		}
	
		/** 返回页面的个数 */
		@Override
		public int getCount() {
			return mListViews.size();
		}
	
		/** 实例化一个页面并将它添加到容器当中。 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(mListViews.get(position));
			return mListViews.get(position);
		}
	
		/** 判断instantiateItem函数所返回来的Key与一个页面视图是否是 原先的那个。 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
	
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}
	
		@Override
		public Parcelable saveState() {
			// Returns null, so the pager saves no adapter state.
			return null;
		}
	
		@Override
		public void startUpdate(View arg0) {
			
		}
	}
	
	@Override
	public void onBackPressed() {
		// The first press sets the flag and shows a hint; a second press while the flag is set
		// finishes the activity, and a handler clears the flag after 2000 ms so a later press
		// starts over.
		if(!exitPending) {
			exitPending = true;
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.again_to_exit), Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					exitPending = false;
				}
			}, 2000);
		} else {
			finish();
		}
	}
	
	private boolean exitPending = false;
}
