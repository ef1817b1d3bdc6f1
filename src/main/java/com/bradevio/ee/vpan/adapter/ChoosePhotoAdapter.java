/*
 * Backs a list of photo cells built from image file paths. The constructor fixes one target cell
 * size from the screen width. getView decodes each path at that size, scales it to fit, shows the
 * scaled bitmap and recycles the decoded one. Rows are reused through a ViewHolder kept in the
 * view's tag.
 */
package com.bradevio.ee.vpan.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bradevio.ee.vpan.R;
import com.bradevio.ee.vpan.util.ScalingUtilities;

import java.util.List;

public class ChoosePhotoAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<String> paths ;
	private Context context;
	private int width;
	private int height;
	
	/**
	 * The context must be an Activity because of the cast below. For a 720-pixel-wide display,
	 * width = 720 / 2 - 30 = 330 and height = 330 * 3 / 2 = 495, which gives a 2:3 cell.
	 */
	public ChoosePhotoAdapter(Context context ,List<String> paths){
		this.context = context;
		width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		width = width / 2 - 30;
		height = width*3/2;
		this.paths = paths;
		mInflater = LayoutInflater.from(context);
		Log.v("", "width = "+width+" height = "+height);
	}
	
	
	public int getCount() {
		
		return paths.size();
	}

	public Object getItem(int position) {
		
		return paths.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.choose_item, null);
			holder.iView = (ImageView) convertView.findViewById(R.id.imageLocation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Decoding runs again on every call, including for reused rows; only the ImageView lookup
		// is cached.
		Bitmap unscaledBitmap = ScalingUtilities.decodeResource(paths.get(position), width,
				height, ScalingUtilities.ScalingLogic.FIT);
		Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap,
				width, height, ScalingUtilities.ScalingLogic.FIT);
		if (scaledBitmap == null) {
			Log.v("TAG", "im here");
		} else {
			Log.v("TAG", "im 1");
		} 
		holder.iView.setImageBitmap(scaledBitmap);
		// Only the decoded bitmap is recycled here; the one handed to the ImageView is left alone.
		if(unscaledBitmap != null) {
			unscaledBitmap.recycle();
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iView;
	}
}
