/*
 * Shows the sliding menu: a list built from the Directory entries passed in the arguments, plus an
 * ad image. Each tap goes to the hosting OneActivity, which closes the menu with toggle() and then
 * changes the content pane or starts another screen. Create it through getInstance, because
 * onCreate reads the list back from the arguments. onAttach must run before any click, because
 * clicks go through mainActivity.
 */
package com.bradevio.ee.vpan.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bradevio.ee.vpan.R;
import com.bradevio.ee.vpan.adapter.MenuAdapter;
import com.bradevio.ee.vpan.model.Directory;

import java.util.ArrayList;

public class MenuFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private OneActivity mainActivity;

	private ListView listView;

	/**
	 * Holds the directory count plus three, set in onCreateView; onItemClick compares list
	 * positions against it.
	 */
	private int listItems;

	private ArrayList<Directory> lists = new ArrayList<Directory>();
	private ImageView adImageView;
	private String url = "http://www.adsite.example/";

	/**
	 * Stores the list as a Serializable under "dics", so a re-created fragment gets it back in
	 * onCreate.
	 */
	public static MenuFragment getInstance(ArrayList<Directory> lists) {
		MenuFragment menuFragment = new MenuFragment();
		Bundle args = new Bundle();
		args.putSerializable("dics", lists);
		menuFragment.setArguments(args);
		return menuFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lists = (ArrayList<Directory>) getArguments().getSerializable("dics");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sliding_menu, container, false);
		listView = (ListView) v.findViewById(R.id.listView1);
		adImageView = (ImageView) v.findViewById(R.id.imageAds);
		MenuAdapter adapter = new MenuAdapter(getActivity(), lists);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		adImageView.setOnClickListener(this);

		listItems = lists.size()+3;
		return v;
	}

	/**
	 * Example with four directories, so listItems is 7: position 0 starts the invitation screen,
	 * positions 1 to 4 show content pages 0 to 3, position 5 only closes the menu, and position 6
	 * opens settings. toggle() runs first for every position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		mainActivity.toggle();
		if (position == 0) {
			mainActivity.transInvatation();
		} else if (position <= listItems && position != listItems - 2) {
			if (position == listItems - 1) {
				mainActivity.transSet();
			} else {
				mainActivity.transFragment(position - 1);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This cast throws ClassCastException if the host is any other activity.
		mainActivity = (OneActivity) activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set:
			mainActivity.toggle();
			mainActivity.transSet();
			break;
		case R.id.imageAds:
			Log.e("url",url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
