/*
 * Shows the photo paths from FileOperateImpl in a grid and returns the tapped one as the "result"
 * extra.
 */
package com.bradevio.ee.vpan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bradevio.ee.vpan.R;
import com.bradevio.ee.vpan.adapter.ChoosePhotoAdapter;
import com.bradevio.ee.vpan.file.FileOperateImpl;

import java.util.List;

/**
 * 选择照片：点击的照片路径以"result"返回
 */
public class ChoosePhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_photo);
		// The same list backs the adapter and the click handler, so a position indexes the path
		// drawn at that cell.
		final List<String> paths = new FileOperateImpl().getPhotoPaths();
		GridView grid = (GridView) findViewById(R.id.gv_photos);
		grid.setAdapter(new ChoosePhotoAdapter(this, paths));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Finishes right after setting the result; backing out instead leaves the default
				// canceled result.
				setResult(RESULT_OK, new Intent().putExtra("result", paths.get(position)));
				finish();
			}
		});
	}
}
