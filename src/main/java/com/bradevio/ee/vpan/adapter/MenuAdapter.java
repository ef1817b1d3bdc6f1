/*
 * Builds the side menu rows from a list of directories, with a leading entry, a divider slot and a
 * trailing settings entry added around them. The count is fixed at construction. getView draws the
 * divider image at its slot and an inflated name row everywhere else.
 */
package com.bradevio.ee.vpan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevio.ee.vpan.R;
import com.bradevio.ee.vpan.model.Directory;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
	private ArrayList<Directory> lists = new ArrayList<Directory>();
	private LayoutInflater mInflater;
	/**
	 * Size of the wrapped list, including the three added entries; getView uses it to find the
	 * divider slot.
	 */
	private int lSize;
	private Context context;

	public MenuAdapter(Context context, ArrayList<Directory> lists) {
		this.lists = setList(lists);
		this.lSize = this.lists.size();
		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 在目录前加“创建有声请柬”，目录后加分隔线占位(null)和“设置”。
	 * @param lists
	 * @return
	 */
	private ArrayList<Directory> setList(ArrayList<Directory> lists){
		Log.e("size", "size1 = "+lists.size());
		ArrayList<Directory> list = new ArrayList<Directory>();
		Directory d = new Directory();
		d.setFileName("创建有声请柬");
		list.add(d);
		
		list.addAll(lists);
		list.add(null);
		d = new Directory();
		d.setFileName("设置");
		list.add(d);
		Log.e("size", "size2 = "+list.size());
		return list;
	}
	
	public int getCount() {
		return lists.size();
	}

	public Object getItem(int position) {

		return lists.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// The null divider sits second from the end. With 3 directories the list holds 6 entries,
		// and index 4 equals lSize - 2. Every other index holds a Directory, so getFileName is
		// never called on the null.
		if(position == lSize - 2){
			ImageView im = new ImageView(context);
			im.setImageDrawable(context.getResources().getDrawable(R.drawable.divider_bond));
			v = im;
		}else{
			Log.e("position", "position = "+position);
			v = mInflater.inflate(R.layout.menu_floder_item, null);
			TextView name = (TextView) v.findViewById(R.id.name);
			name.setText(lists.get(position).getFileName());
		}
		return v;
	}
	
}
