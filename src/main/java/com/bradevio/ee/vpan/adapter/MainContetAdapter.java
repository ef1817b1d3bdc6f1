/*
 * Serves one ContentFragment2 page per Directory through the child fragment manager of the hosting
 * fragment, using the directory's file name as the page title.
 */
package com.bradevio.ee.vpan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.bradevio.ee.vpan.activity.ContentFragment2;
import com.bradevio.ee.vpan.model.Directory;

import java.util.ArrayList;
import java.util.List;

public class MainContetAdapter extends FragmentPagerAdapter{

	private List<Directory> lists = new ArrayList<Directory>();

	public MainContetAdapter(Fragment fm,List<Directory> albums){
		super(fm.getChildFragmentManager());
		// The given list replaces the empty default and is held by reference, so the page count
		// follows its size.
		this.lists = albums;
	}
	@Override
	public Fragment getItem(int position) {
		
		return ContentFragment2.getInstance(lists.get(position), position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return lists.get(position).getFileName();
	}

	@Override
	public int getCount() {
		return lists.size();
	}
}
