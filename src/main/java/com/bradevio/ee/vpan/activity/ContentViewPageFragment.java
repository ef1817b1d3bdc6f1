/*
 * Shows a list of directories as tabbed pages in a ViewPager, with a TabPageIndicator above it,
 * starting at a chosen page. onCreate builds a MainContetAdapter from the argument list,
 * onCreateView finds the pager and indicator, and onActivityCreated joins them and selects the
 * start page. Page changes switch the host's sliding menu so that it can be dragged open from
 * anywhere only while the first page is shown.
 */
package com.bradevio.ee.vpan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradevio.ee.vpan.R;
import com.bradevio.ee.vpan.adapter.MainContetAdapter;
import com.bradevio.ee.vpan.model.Directory;
import com.bradevio.ee.vpan.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class ContentViewPageFragment extends Fragment  {
	private View contentView=null;
	TabPageIndicator indicator=null;
	ViewPager pager=null;
	FragmentPagerAdapter adapter;
	public OneActivity mActivity;
	private ArrayList<Directory> lists=new ArrayList<Directory>();
	private int current;

	/**
	 * Fullscreen touch mode on page 0 lets a drag anywhere over the content open the menu; on
	 * every later page that mode is turned off.
	 */
	ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Set the TouchModeAbove depending on the position
			switch (position) {
				case 0:
					mActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					break;
				default:
					mActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}
		}
	};
	public static ContentViewPageFragment getInstance(ArrayList<Directory> dics,int current) {
		Log.e("ContentViewPageFragment", "getInstance");
		ContentViewPageFragment fragment = new ContentViewPageFragment();
		Bundle args = new Bundle();
		args.putSerializable("dics", dics);
		args.putInt("current",current);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle receive = getArguments();
		lists = (ArrayList<Directory>) receive.getSerializable("dics");
		// When no start index was given, the first page is used.
		current=receive.getInt("current", 0);
		adapter = new MainContetAdapter(this, lists);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored for onPageChangeListener; the cast throws unless the host is a OneActivity.
		mActivity = (OneActivity)activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.simple_tabs, container, false);
		pager = (ViewPager) contentView.findViewById(R.id.pager);
		indicator = (TabPageIndicator) contentView.findViewById(R.id.indicator);
		return contentView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		// setViewPager makes the indicator the pager's page listener, so this listener is set on
		// the indicator, which passes page events on to it.
		indicator.setOnPageChangeListener(onPageChangeListener);
		indicator.setCurrentItem(current);
	}
}
