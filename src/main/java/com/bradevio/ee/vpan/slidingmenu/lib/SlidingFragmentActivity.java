/*
 * Every setContentView and setBehindContentView form ends in the SlidingMenu, which getSlidingMenu
 * creates on first use. attach then makes that menu the window content the first time. Toggling
 * and showing pass straight to the menu.
 */
package com.bradevio.ee.vpan.slidingmenu.lib;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

/**
 * A FragmentActivity whose content lies above a sliding menu. Nothing is added to the window until
 * setContentView or setBehindContentView is called, so requestWindowFeature may follow onCreate.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu mSlidingMenu;
	private boolean mActionBarSliding;

	@Override
	public void setContentView(int id) {
		// Inflating with no parent drops the root's layout attributes; the two-argument form then
		// gives the view MATCH_PARENT both ways.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, LayoutParams params) {
		// Going through getSlidingMenu creates the menu before attach reads mSlidingMenu, which
		// would otherwise be null.
		getSlidingMenu().setContent(v, params);
		attach();
	}

	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setBehindContentView(View v) {
		setBehindContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		getSlidingMenu().setMenu(v, params);
		attach();
	}

	/** Makes the sliding menu the window's content, once. */
	private void attach() {
		// A second call finds the menu already has a parent, so only the view inside it is
		// swapped.
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu);
		}
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	@Override
	public void setSlidingActionBarEnabled(boolean b) {
		mActionBarSliding = b;
	}

	@Override
	public void toggle() {
		getSlidingMenu().toggle();
	}

	@Override
	public void showContent() {
		getSlidingMenu().showContent();
	}

	@Override
	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	/** There is only one menu, so this shows it. */
	@Override
	public void showSecondaryMenu() {
		getSlidingMenu().showMenu();
	}
}
