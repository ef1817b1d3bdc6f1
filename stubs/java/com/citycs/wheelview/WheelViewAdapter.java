// Stand-in for the citycs wheel widget: what a WheelView asks of its adapter.
package com.citycs.wheelview;

import android.view.View;

public interface WheelViewAdapter {

	int getItemsCount();

	/** A new view showing the item at index. */
	View getItem(int index);
}
