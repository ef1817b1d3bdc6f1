// Stand-in for the citycs wheel widget: adapter of the numbers min..max, each followed by a text type.
package com.citycs.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class NumericWheelAdapter implements WheelViewAdapter {
	private final Context context;
	private final int minValue, maxValue;
	private String textType = "";
	private int textSize = 24;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public void setTextType(String textType) {
		this.textType = textType;
	}

	/** In sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public CharSequence getItemText(int index) {
		return (minValue + index) + textType;
	}

	@Override
	public View getItem(int index) {
		TextView view = new TextView(context);
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}

	protected void configureTextView(TextView view) {
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.BLACK);
		view.setTextSize(textSize);
		view.setSingleLine();
	}
}
