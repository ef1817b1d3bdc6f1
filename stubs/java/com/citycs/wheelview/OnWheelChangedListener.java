// Stand-in for the citycs wheel widget: told each change of a WheelView's current item.
package com.citycs.wheelview;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
