/*
 * Popup that lets the user pick a date and time on five wheels and returns it as a "yyyy-MM-dd
 * HH:mm" string. The constructor sets the wheels from the given time, or keeps the defaults when
 * the time has no dash. Every wheel change runs updateDays, which rebuilds the day wheel for the
 * chosen month and recomputes dateAndTime. Submit recomputes once more and sends dateAndTime as
 * Message.obj to the caller's Handler; cancel sends nothing, and both dismiss the popup.
 */
package com.bradevio.ee.vpan.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.citycs.wheelview.NumericWheelAdapter;
import com.citycs.wheelview.OnWheelChangedListener;
import com.citycs.wheelview.WheelView;
import com.bradevio.ee.vpan.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SelectDay extends PopupWindow implements View.OnClickListener {
	private Button btn_submit, btn_cancel;

	/**
	 * Suffix labels from R.array.date, read at indexes 0 to 4 for the year, month, day, hour and
	 * minute wheels.
	 */
	private String[] dateType;

	private Activity mContext;
	private View mMenuView;
	private ViewFlipper viewFlipper;
	private Handler handler;
	/**
	 * Last computed result; updateDays overwrites it on each wheel change.
	 */
	private String dateAndTime;
	private DateNumericAdapter dayAdapter;

	private WheelView year, month, day, hour, minute;

	/**
	 * These are wheel indexes, not values: year index 100 is the current year, month and day are
	 * zero-based, and hour and minute equal their values. The defaults thus show the current year,
	 * month 6, day 15, 12:30.
	 */
	private int mCurYear = 100;
	private int mCurMonth = 5;
	private int mCurDay = 14;
	private int mCurHour = 12;
	private int mCurMinute = 30;
	private DateNumericAdapter yearAdapter, monthAdapter;
	private DateNumericAdapter hourAdapter, minuteAdapter;

	public SelectDay(Activity context, Handler mHandler, String time) {

		super(context);
		this.mContext = context;
		this.handler = mHandler;
		// Fills dateAndTime with now when no time is given; updateDays later overwrites it from
		// the wheels.
		if(time==null || time.equals("")){
			DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.CHINA);
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			dateAndTime = fmtDateAndTime.format(calendar.getTime());
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.day, null);
		
		viewFlipper = new ViewFlipper(context);
		viewFlipper.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		year = (WheelView) mMenuView.findViewById(R.id.year);
		month = (WheelView) mMenuView.findViewById(R.id.month);
		day = (WheelView) mMenuView.findViewById(R.id.day);

		hour = (WheelView) mMenuView.findViewById(R.id.hour);
		minute = (WheelView) mMenuView
				.findViewById(R.id.minute);

		btn_submit = (Button) mMenuView.findViewById(R.id.submit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);

		btn_submit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		final Calendar calendar = Calendar.getInstance();
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day, hour, minute);
			}
		};

		int curYear = calendar.get(Calendar.YEAR);

		// Reads "yyyy-MM-dd HH:mm" at fixed positions, so a shorter string throws
		// StringIndexOutOfBoundsException. Example: a year three before the current one gives year
		// index 97, month "08" gives index 7, and day "05" gives index 4.
		if ((null != time) && (time.contains("-"))) {
			this.mCurYear = 100 - (curYear - Integer.parseInt(time.substring(0,
					4)));
			this.mCurMonth = Integer.parseInt(time.substring(5, 7)) - 1;
			this.mCurDay = Integer.parseInt(time.substring(8, 10)) - 1;
			this.mCurHour = Integer.parseInt(time.substring(11, 13));
			this.mCurMinute = Integer.parseInt(time.substring(14, 16));
		}
		dateType = mContext.getResources().getStringArray(R.array.date);
		// 月
		monthAdapter = new DateNumericAdapter(context, 1, 12, 5);
		monthAdapter.setTextType(dateType[1]);// 月
		month.setViewAdapter(monthAdapter);
		month.setCurrentItem(mCurMonth);
		// 年
		yearAdapter = new DateNumericAdapter(context, curYear - 100,
				curYear + 100, 80);
		yearAdapter.setTextType(dateType[0]);
		year.setViewAdapter(yearAdapter);
		// The year range built above has 201 entries centred on the current year, so index 100 is
		// this year.
		year.setCurrentItem(mCurYear);
		// Runs before day.setCurrentItem so the day wheel already has an adapter sized for the
		// chosen month.
		updateDays(year, month, day, hour, minute);
		day.setCurrentItem(mCurDay);

		// 时
		hourAdapter = new DateNumericAdapter(context, 0, 23, 12);
		hourAdapter.setTextType(dateType[3]);
		hour.setViewAdapter(hourAdapter);
		hour.setCurrentItem(mCurHour);
		// 分
		minuteAdapter = new DateNumericAdapter(context, 0, 59, 30);
		minuteAdapter.setTextType(dateType[4]);
		minute.setViewAdapter(minuteAdapter);
		minute.setCurrentItem(mCurMinute);

		// 添加change事件
		year.addChangingListener(wheelListener);
		month.addChangingListener(wheelListener);
		// 添加change事件
		day.addChangingListener(wheelListener);
		// 添加change事件
		hour.addChangingListener(wheelListener);
		// 添加change事件
		minute.addChangingListener(wheelListener);
		// Runs again with all wheels set, so dateAndTime matches them before any change event.
		updateDays(year, month, day, hour, minute);

		viewFlipper.addView(mMenuView);
		// 100 * 60000 ms is 6,000,000 ms, or 100 minutes, between flips; flipping starts in
		// showAtLocation.
		viewFlipper.setFlipInterval(100 * 60000);
		setContentView(viewFlipper);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(transparent);

		this.update();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		viewFlipper.startFlipping();
	}

	/**
	 * 根据当前的年、月，调整日期界面
	 * 
	 * @param year
	 * @param month
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day,
			WheelView hour, WheelView minute) {
		Calendar calendar = Calendar.getInstance();
		// Day is set to 1 before year and month, so a current day such as 31 cannot roll the date
		// into the next month when a shorter month is set.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Converts the wheel index back to a year, e.g. index 97 gives the current year minus 3.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
				+ year.getCurrentItem() - 100);
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		calendar.set(Calendar.HOUR_OF_DAY, hour.getCurrentItem());
		calendar.set(Calendar.MINUTE, minute.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayAdapter = new DateNumericAdapter(mContext, 1, maxDays,
				calendar.get(Calendar.DAY_OF_MONTH) - 1);
		dayAdapter.setTextType(dateType[2]);
		day.setViewAdapter(dayAdapter);
		// Keeps the chosen day inside the new month: index 30 (day 31) moved to a 30-day month
		// gives min(30, 31) = 30, so index 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		// The day is set last, after the clamp, so the formatted string uses the wheel's day.
		calendar.set(Calendar.DAY_OF_MONTH, day.getCurrentItem() + 1);

		DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		dateAndTime = fmtDateAndTime.format(calendar.getTime());
		System.out.println("dateAndTime = " + dateAndTime);

	}

	/**
	 * Adapter for numeric wheels.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			// Every wheel uses text size 24 and, through configureTextView, a sans-serif typeface.
			super(context, minValue, maxValue);
			this.setTextSize(24);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);

			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public CharSequence getItemText(int index) {
			return super.getItemText(index);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			updateDays(year, month, day, hour, minute);
			// Recomputes first so the message carries the wheels' current state; the Handler gets
			// what 0 and the string in obj.
			Message message = new Message();
			message.obj = dateAndTime;
			handler.sendMessage(message);
			break;
		case R.id.cancel:
			break;
		default:
			break;
		}
		System.out.print("click " + dateAndTime);
		dismiss();
	}
}
