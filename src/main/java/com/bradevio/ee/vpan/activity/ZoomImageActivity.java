/*
 * A pan-and-pinch image viewer. onCreate decodes the file path from the "uri" extra into an
 * OriginalImageView, records the screen size and offsets the image by 300,300. In onTouchEvent, a
 * one-finger move pans the image through postTranslate, limited by the bounds that getImageXY
 * reads from the image matrix. A two-finger move scales by the ratio of the current finger
 * distance to the distance at the start of the pinch, centred on the screen. The touch flag blocks
 * one-finger panning after a pinch until ACTION_UP, and baseValue with originalScale carries the
 * pinch state between events.
 */
package com.bradevio.ee.vpan.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bradevio.ee.vpan.R;
import com.bradevio.wby.activity.BaseActivity;

public class ZoomImageActivity extends BaseActivity {
	/**
	 * Static, so the size is shared by every instance and by MySimpleGesture. The height stored
	 * has 50 pixels subtracted.
	 */
	public static int screenWidth;
	public static int screenHeight;
	OriginalImageView imageView;
	Matrix m;
	float mX;
	float mY;
	/**
	 * The finger distance at the start of a pinch. Zero means it has not been captured yet, so the
	 * next two-finger move records it instead of zooming.
	 */
	float baseValue = 0;
	float originalScale;
	float OriX;
	float OriY;
	float value;
	float height;
	float width;
	float left;
	float top;
	float right;
	float below;
	/**
	 * Buffer for Matrix.getValues. Index 2 holds the X translation and index 5 holds the Y
	 * translation.
	 */
	float[] v = new float[9];
	/**
	 * Cleared when two fingers move and set again on ACTION_UP, so a finger left down after a
	 * pinch cannot pan.
	 */
	boolean touch = true;
	boolean refreshBounds = true;
	GestureDetector gestureDetector;
	int zoomx;
	int zoomy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_symap);
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight() - 50;
		gestureDetector = new GestureDetector(new MySimpleGesture());
		Bitmap bmp = BitmapFactory.decodeFile(this.getIntent()
				.getStringExtra("uri"));
		imageView = (OriginalImageView) findViewById(R.id.demoiamge);
		imageView.setBitMapWH(bmp.getWidth(), bmp.getHeight());
		imageView.setImageBitmap(bmp);
		imageView.postTranslate(300, 300);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float eventX = event.getX();
		float eventY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_POINTER_2_DOWN: // 当屏幕上已经有触点(手指)，再有一个手指压下屏幕
			// Resetting baseValue makes the first two-finger move record a new base distance, and
			// originalScale saves the scale that the pinch multiplies.
			baseValue = 0;
			originalScale = imageView.getScale();
			break;
		case MotionEvent.ACTION_POINTER_2_UP: // 当屏幕上有多个触点(手指)，抬起一个手指
			baseValue = 0;
			break;
		case MotionEvent.ACTION_DOWN: // 第一个触点按下
			mX = eventX;
			mY = eventY;
			baseValue = 0;
			originalScale = imageView.getScale();
			// refreshBounds is only ever set to true, so the bounds are always refreshed here.
			if (refreshBounds)
				getImageXY();
			break;
		case MotionEvent.ACTION_UP:
			touch = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// One-finger drag. dx and dy are the movement since the last event, and the bounds are
			// refreshed before the clamping cases below.
			if (event.getPointerCount() == 1 && touch) {
				final float dx = eventX - mX;
				final float dy = eventY - mY;
				mX = eventX;
				mY = eventY;
				getImageXY();
				// A move with no change on both axes is skipped.
				if (dx == 0 && dy == 0)
					break;
				// 当前缩放比例宽大于屏幕宽，高小于屏幕高
				if (width >= screenWidth && height < screenHeight) {
					Log.e("Url", "a" + left);
					// Case a: the image is at least as wide as the screen but shorter than it.
					// Horizontally it must cover the screen and vertically it must stay inside.
					// For example, with left -10 and dx 30, left+dx is 20, which is at least 0, so
					// the image moves by -left = 10 and its left edge lands at 0.
					if (left + dx >= 0) {// 判断左边界
						if (top + dy < 0)
						{// 判断上边界
							Log.e("Url", "a1");
							imageView.postTranslate(-left, -top);
						}
						else if (below + dy > screenHeight)
						{// 判断下边界
							Log.e("Url", "a2");
							imageView.postTranslate(-left, screenHeight
									- below);
						}
						else
						{// 上下边界内移动
							Log.e("Url", "a3");
							imageView.postTranslate(-left, dy);
						}
					} else if (right + dx < screenWidth) {// 判断右边界
						if (top + dy < 0)
						{
							Log.e("Url", "a4");
							imageView.postTranslate(screenWidth - right, -top);
						}
						else if (below + dy > screenHeight)
						{
							Log.e("Url", "a5");
							imageView.postTranslate(screenWidth - right,
									screenHeight - below);
						}
						else
						{
							Log.e("Url", "a6");
							imageView
									.postTranslate(screenWidth - right, dy);
						}
					} else {// 左右边界内移动
						if (top + dy < 0)
						{
							Log.e("Url", "a7");
							imageView.postTranslate(dx, -top);
						}
						else if (below + dy > screenHeight)
						{
							Log.e("Url", "a8");
							imageView
									.postTranslate(dx, screenHeight - below);
						}
						else
						{
							Log.e("Url", "a9");
							imageView.postTranslate(dx, dy);
						}
					}
				}
				if(width<screenWidth&&height>=screenHeight)
				{
					Log.e("Url", "b");
					// Case b is the mirror of case a: narrower than the screen and at least as
					// tall. Horizontally it stays inside the screen, snapping to 0 or to
					// screenWidth, and vertically it must cover the screen.
					if(left+dx<0)
					{//判断左边界			
						if(top+dy>0)
						{//判断上边界											
							imageView.postTranslate(-left, -top);
						}
						else if(below+dy<screenHeight)
						{//判断下边界						
							imageView.postTranslate(-left, screenHeight - below);					  
						}
						else
						{//上下边界内移动					
							imageView.postTranslate(-left, dy);
						}		
					}
					else if(right + dx > screenWidth)
					{//判断右边界		
						if(top+dy>0)
						{//判断上边界						
							imageView.postTranslate(screenWidth - right, -top);
						}
						else if(below+dy<screenHeight)
						{//判断下边界						
							imageView.postTranslate(screenWidth - right, screenHeight - below);
						}
						else
						{					
							imageView.postTranslate(screenWidth - right, dy);
						}	
					}
					else
					{//左右边界内移动				  
						if(top+dy>0)
						{					
							imageView.postTranslate(dx, -top);
						}
						else if(below + dy < screenHeight)
						{						
							imageView.postTranslate(dx, screenHeight - below);
						}
						else
						{						
							imageView.postTranslate(dx, dy);
						}
					}
				}
				if (width > screenWidth && height > screenHeight) {// 当前缩放比例宽大于屏幕宽，高大于屏幕高
					Log.e("Url", "c");
					// Case c: larger than the screen in both directions, so both axes must cover
					// the screen. An image smaller than the screen in both directions matches none
					// of the cases and is not moved.
					if (left + dx > 0) {// 判断左边界
						if (top + dy > 0)// 判断上边界
							imageView.postTranslate(-left, -top);
						else if (below + dy < screenHeight)// 判断下边界
							imageView.postTranslate(-left, screenHeight
									- below);
						else
							// 上下边界内移动
							imageView.postTranslate(-left, dy);
					} else if (right + dx < screenWidth) {// 判断右边界
						if (top + dy > 0)
							imageView.postTranslate(screenWidth - right, -top);
						else if (below + dy < screenHeight)
							imageView.postTranslate(screenWidth - right,
									screenHeight - below);
						else
							imageView
									.postTranslate(screenWidth - right, dy);
					} else {// 左右边界内移动
						if (top + dy > 0)
							imageView.postTranslate(dx, -top);
						else if (below + dy < screenHeight)
							imageView.postTranslate(dx, screenHeight - below);
						else
							imageView.postTranslate(dx, dy);
					}
				}
				// The one-finger branch returns here with the gesture detector's result, skipping
				// the break below.
				return gestureDetector.onTouchEvent(event);
			} else if (event.getPointerCount() == 2) {
				touch = false;
				// Distance between the two fingers, from the Pythagorean formula on their X and Y
				// differences.
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
				// On the first two-finger move, or when the distance has not changed, only the
				// base distance and the zoom centre are recorded.
				if (baseValue == 0 || baseValue == value)
				{
					getZoomXY();
					baseValue = value;
				}
				else
				{
					refreshBounds = true;
					// For example, if the fingers started 200 pixels apart and are now 300 apart,
					// scale is 1.5 and the image zooms to originalScale × 1.5 around zoomx,zoomy.
					float scale = value / baseValue;// 当前距离除以刚开始触摸时的距离得出缩放比例
					Log.i("Filea", zoomx + "");
					imageView
							.zoomTo(originalScale * scale, zoomx, zoomy);
				}
			}
			break;
		}

		return gestureDetector.onTouchEvent(event);
	}

	private void getZoomXY() {
		getImageXY();
		// The zoom centre is always the middle of the screen, whatever the finger positions.
		zoomx = screenWidth / 2;
		zoomy = screenHeight / 2;
	}

	private void getImageXY() {
		// left and top come from the matrix translation, and right and below add the size from
		// getMW and getMH. For example, with a translation of -40 and a width of 600, right is
		// 560.
		m = imageView.getImageMatrix();
		m.getValues(v); 
		width = imageView.getMW();
		height = imageView.getMH();
		left = v[2];// 水平方向偏移量
		right = left + width;
		top = v[5];// 垂直方向偏移量
		below = top + height;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen with the exit animation, and the event is still passed
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.back_lefttoright,
					R.anim.back_righttoleft);
		}
		return super.onKeyDown(keyCode, event);
	}

	// 双击事件
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		/**
		 * A double tap only moves the zoom centre to the middle of the screen. No zoom is applied
		 * here.
		 */
		public boolean onDoubleTap(MotionEvent e) {
			zoomx = screenWidth / 2;
			zoomy = screenHeight / 2;
			return true;
		}
	}

	@Override
	public void onLoadFinish(int totalCount) {
	}

	@Override
	public void onLoadStart(int totalCount) {
	}
}
