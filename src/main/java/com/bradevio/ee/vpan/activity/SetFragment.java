/*
 * A settings screen fragment that is hosted in OneActivity. onAttach keeps the host cast to
 * OneActivity, and onCreateView inflates the layout. onActivityCreated then calls initView, which
 * fills in the version label, makes this fragment the click listener of six rows and sets the
 * host's sliding menu to full-screen touch. onClick maps each row id either to an activity launch
 * or to starting UpdateService. initView reads mActivity, so it depends on onAttach having run
 * first, which the fragment lifecycle provides.
 */
package com.bradevio.ee.vpan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradevio.ee.vpan.MyApplication;
import com.bradevio.ee.vpan.R;
import com.bradevio.ee.vpan.server.UpdateService;
import com.bradevio.ee.vpan.slidingmenu.lib.SlidingMenu;
import com.bradevio.wby.utility.AppUtil;

import net.tsz.afinal.FinalHttp;

/**
 * 用户设置界面
 *
 */
public class SetFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set only in onAttach; the cast there fails with ClassCastException if the host is not a
	 * OneActivity.
	 */
	private OneActivity mActivity;
	private LinearLayout about;
	private LinearLayout commitInfo;
	private LinearLayout checkVersion;
	private LinearLayout setingsShare;
	private LinearLayout setingsUser;
	private LinearLayout logout;
	private View setingView;
	private TextView tv_version;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so the root view's layout parameters from XML
		// are not applied against the container.
		setingView = inflater.inflate(R.layout.setting, null);
		return setingView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	
	}

	public void initView() {
		tv_version = (TextView) setingView.findViewById(R.id.tv_version);
		// String.valueOf turns the numeric result of AppUtil.GetVersionCode into label text.
		tv_version.setText(String.valueOf(AppUtil.GetVersionCode(mActivity)));
		about = (LinearLayout) setingView.findViewById(R.id.about);
		setingsShare = (LinearLayout) setingView
				.findViewById(R.id.setings_share);
		setingsUser = (LinearLayout) setingView.findViewById(R.id.usersetings);
		checkVersion = (LinearLayout) setingView
				.findViewById(R.id.checkversion);
		commitInfo = (LinearLayout) setingView.findViewById(R.id.commtinfo);
		logout = (LinearLayout) setingView.findViewById(R.id.logout);
		about.setOnClickListener(this);
		setingsShare.setOnClickListener(this);
		setingsUser.setOnClickListener(this);
		commitInfo.setOnClickListener(this);
		checkVersion.setOnClickListener(this);
		logout.setOnClickListener(this);
		// 设置上层视图的触摸模式
		mActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	public void onClick(View v) {
		// Each case either assigns intent and breaks to the single startActivity call at the end,
		// or returns before it.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.usersetings:
			intent = new Intent(mActivity, UserSettingsActivity.class);
			break;
		case R.id.setings_share:
			intent = new Intent(mActivity, UserShareSettingsActivity.class);
			break;
		case R.id.commtinfo:
			intent = new Intent(mActivity, FeedBackActivity.class);
			break;
		case R.id.about:
			intent = new Intent(mActivity, AboutActivity.class);
			break;
		case R.id.checkversion:
			// The version check runs as a service and returns early, so the startActivity call
			// below is skipped.
			mActivity.startService(new Intent(mActivity, UpdateService.class));
			return;
		case R.id.logout:
			intent = new Intent(mActivity, LoginActivity.class);
			// Logout swaps the shared MyApplication.http client for a new FinalHttp. It then
			// finishes the host, and the shared startActivity call below still opens
			// LoginActivity.
			MyApplication.http = new FinalHttp();
			getActivity().finish();
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (OneActivity) activity;
	}
}
