/*
 * Shows one directory as a screen-sized preview image with its child file count, and opens the
 * image gallery when the image is tapped. getInstance packs the directory and its position into
 * the arguments. onAttach keeps the host as a OneActivity, which onCreate needs to read the
 * display size before unpacking the arguments. onCreateView only finds the views;
 * onActivityCreated decodes the preview, fills the views and sets the click listener.
 */
package com.bradevio.ee.vpan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.ee.vpan.MyApplication;
import com.bradevio.ee.vpan.R;
import com.bradevio.ee.vpan.model.Directory;
import com.bradevio.ee.vpan.util.ScalingUtilities;

public class ContentFragment2 extends Fragment implements View.OnClickListener {

	private Directory directory = new Directory();
	private TextView number;
	private LinearLayout content;
	private ImageView imageView;
	private int position;
	private int width;
	private int height;
	private OneActivity mActivity;
	 /**
	  * The cast fails with ClassCastException unless the host is a OneActivity; onCreate reads the
	  * display size through it, so it must run first, as the fragment lifecycle ensures.
	  */
	 public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        mActivity = (OneActivity)activity;
	    }
	/**
	 * The values travel in the arguments rather than in fields, so they are restored when the
	 * system recreates the fragment.
	 */
	public static ContentFragment2 getInstance(Directory dics, int position) {
		ContentFragment2 fragment = new ContentFragment2();
		Bundle args = new Bundle();
		args.putSerializable("dics", dics);
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle receive = getArguments();
		directory = (Directory) receive.getSerializable("dics");
		position = receive.getInt("position");
		width = this.mActivity.getWindowManager().getDefaultDisplay().getWidth();
		// The target height is the display height less 110 pixels, so an 800-pixel display gives a
		// 690-pixel target.
		height = this.mActivity.getWindowManager().getDefaultDisplay().getHeight()-110;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.main_content3, null);

		content = (LinearLayout) view.findViewById(R.id.content);
		number = (TextView) view.findViewById(R.id.number);
		imageView = (ImageView) view.findViewById(R.id.imageView);

		Log.v("oncteate", "view = " + view.getHeight());
		return view;
	}

	@Override
	public void onClick(View v) {
		// A directory with no child files shows a toast instead of opening the gallery.
		if (directory.getChildFileCount() > 0) {
			Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
			intent.putExtra("position", position);
			// a directory matching one of the first three base entries is not local
			boolean flag = true;
			// Reads entries 0 to 2 of MyApplication.baseInfo, so that list needs at least three
			// entries; the directory counts as local only when its name ends with none of their
			// names.
			for (int i = 0; i < 3; i++) {
				if (directory.getFileName().endsWith(
						MyApplication.baseInfo.get(i).getName())) {
					flag = false;
					break;
				}
			}
			intent.putExtra("localFlag", flag);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.lefttoright,
					R.anim.righttoleft);
		} else
			Toast.makeText(getActivity(), "没有图片", 50).show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e("TAG", "content =" + content.getHeight());
		Bitmap decodedBitmap = ScalingUtilities.decodeResource(
				directory.getChildBitmapPath(), width,
				height, ScalingUtilities.ScalingLogic.CROP);
		Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(
				decodedBitmap, width, height, ScalingUtilities.ScalingLogic.CROP);
		// The decoded bitmap is recycled once scaledBitmap has been made from it, which frees its
		// pixel memory.
		if (decodedBitmap != null)
			decodedBitmap.recycle();
		imageView.setImageBitmap(scaledBitmap);

		// Concatenating with an empty string passes a String, because setText with a bare int
		// would look the number up as a string resource ID.
		number.setText("" + directory.getChildFileCount());
		imageView.setOnClickListener(this);

	}
}
