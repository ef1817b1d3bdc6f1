/*
 * Main screen: a sliding menu and a content pane, both built from the user's local directory list,
 * plus a camera flow that saves new photos into a chosen album. onCreate reads the user id, loads
 * the list and fills both panes; MenuFragment then calls transFragment, transSet and
 * transInvatation to change what is shown. A photo is first written into the directory at index 3,
 * then message 256 on handler opens chooseAlbum, where copyfile moves it and the content pane
 * reopens on that album. Download broadcasts, received only between onResume and onPause, also
 * reach handler and reload both panes when the queue's current size is zero.
 */
package com.bradevio.ee.vpan.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevio.ee.vpan.MyApplication;
import com.bradevio.ee.vpan.R;
import com.bradevio.ee.vpan.dowload.TaskQueue;
import com.bradevio.ee.vpan.file.FileOperateImpl;
import com.bradevio.ee.vpan.model.Directory;
import com.bradevio.ee.vpan.slidingmenu.lib.SlidingFragmentActivity;
import com.bradevio.ee.vpan.slidingmenu.lib.SlidingMenu;
import com.bradevio.wby.activity.ExitApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class OneActivity extends SlidingFragmentActivity implements
		View.OnClickListener {

	private static final String TAG = "OneActivity";

	/** 打开照相机，并根据返回的图片路径读取路径 */
	private static final int NEW_PHOTO = 10000;

	private TextView title;

	private Dialog cemera_dialog;

	/**
	 * Name from FileOperateImpl for the photo being taken; chooseAlbum reuses it for the
	 * destination file.
	 */
	private String tempName;

	/**
	 * Index into lists of the album picked in chooseAlbum; album choices start at index 3.
	 */
	private int albumIndex = 0;

	/**
	 * Where the camera writes the photo before copyfile moves it.
	 */
	private File tempPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		Log.e(TAG, "onCreate");
		ExitApplication.getAppManager().addActivity(this);
		title = (TextView) findViewById(R.id.textView1);
		// equals is called on MyApplication.nick, so it must be non-null; when it is empty the
		// layout's own title text stays.
		if (!MyApplication.nick.equals("")) {
			title.setText(MyApplication.nick);
		}

		// get uid
		SharedPreferences preferences = getSharedPreferences("vpan", MODE_PRIVATE);
		// Must run before getDectoryLists, which passes uid to setInfos; a missing key gives "".
		MyApplication.uid = preferences.getString("username", "");

		cemera = (ImageView) findViewById(R.id.cemera);
		cemera.setOnClickListener(this);

		ImageView menu = (ImageView) findViewById(R.id.imageMenu);
		menu.setOnClickListener(this);

		getDectoryLists();
		initContents();
		initSlidingMenu();
	}

	/** 获取本地文件夹 */
	private void getDectoryLists() {

		FileOperateImpl impl = new FileOperateImpl();
		impl.setInfos(MyApplication.uid);
		// The cast does not copy, so lists is the same list object as MyApplication.directories.
		lists = (ArrayList<Directory>) MyApplication.directories;
	}

	private ArrayList<Directory> lists = new ArrayList<Directory>();
	private ContentViewPageFragment contentFragment;
	private ImageView cemera;

	/**
	 * Builds both panes in one transaction: the menu gets the current lists and the content pane
	 * opens on page 0. handler calls this again after downloads, replacing both fragments with
	 * ones built from the reloaded lists.
	 */
	private void initContents() {
		setBehindContentView(R.layout.frame_menu);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		MenuFragment leftMenuFragment = MenuFragment.getInstance(lists);
		fragmentTransaction.replace(R.id.menu, leftMenuFragment);
		contentFragment = ContentViewPageFragment.getInstance(lists, 0);
		fragmentTransaction.replace(R.id.content, contentFragment,
				"ContentViewPageFragment");
		fragmentTransaction.commit();
	}

	private void initSlidingMenu() {
		SlidingMenu sm = getSlidingMenu();
		// Integer division, e.g. a 1080-pixel-wide display gives a behind offset of 360 pixels.
		sm.setBehindOffset(getWindowManager().getDefaultDisplay().getWidth()
				/ 3);
		sm.setBehindScrollScale(0);// 设置菜单的渐入渐出效果的值为0-1，0为没有，1为正常
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.textView1:
			// 从相册中找图片
			chooseFromLocal();
			break;
		case R.id.textView2:
			// 拍照获取图片
			takeNewPhoto();
			break;
		case R.id.cemera:
			takeNewPhoto();
			break;
		// Any other clicked view using this listener, such as the imageMenu icon, opens or closes
		// the sliding menu.
		default:
			toggle();
			break;
		}
	}

	/**
	 * Always builds a new ContentViewPageFragment instead of changing the current one, under the
	 * same tag as initContents uses.
	 */
	public void transFragment(int position) {

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		contentFragment = ContentViewPageFragment.getInstance(lists, position);

		fragmentTransaction.replace(R.id.content, contentFragment,
				"ContentViewPageFragment");
		fragmentTransaction.commit();
	}

	public void transSet() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.content, new SetFragment());
		fragmentTransaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Returning true consumes Back, so only the dialog's positive button ends the app.
		case KeyEvent.KEYCODE_BACK:
			dialog_Exit(this);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void transInvatation() {
		Intent intent = new Intent(OneActivity.this,
				MakeInvatationActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
	}

	@Override
	protected void onResume() {

		// 注册广播接收
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		// A new receiver is created on every resume and onPause unregisters it; the pair must stay
		// balanced, because unregisterReceiver throws for a receiver that is not registered.
		filter.setPriority(Integer.MAX_VALUE);
		acceptNotice = new InItAcceptNotice();
		registerReceiver(acceptNotice, filter);

		super.onResume();
	}

	@Override
	protected void onPause() {

		// 取消广播注册
		unregisterReceiver(acceptNotice);
		super.onPause();
	}

	// 退出提示对话框
	public void dialog_Exit(Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.exit_message);
		builder.setTitle(R.string.exit_title);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.exit_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// AppExit handles the activities registered with ExitApplication, then
						// System.exit(0) ends the process.
						ExitApplication.getAppManager().AppExit(OneActivity.this);
						System.exit(0);
					}
				});
		builder.setNegativeButton(R.string.exit_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 获取图片对话框
	public void dialog_cemara(Context context) {

		cemera_dialog = new Dialog(context, R.style.cemera_dialog);
		View view = getLayoutInflater().inflate(R.layout.cemara_dialog, null);
		cemera_dialog.setContentView(view);

		Window dialogWindow = cemera_dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.RIGHT | Gravity.TOP);// 设置对话框置顶显示
		// With right-and-top gravity, x is a fixed -100 offset and y puts the dialog's top at the
		// camera icon's bottom edge.
		lp.x = -100;
		lp.y = this.cemera.getBottom();
		dialogWindow.setAttributes(lp);

		cemera_dialog.setCanceledOnTouchOutside(true);

		TextView phone = (TextView) view.findViewById(R.id.textView1);
		TextView cemera = (TextView) view.findViewById(R.id.textView2);
		// Both options route to this activity's onClick, where textView1 picks from the gallery
		// and textView2 takes a photo.
		phone.setOnClickListener(this);
		cemera.setOnClickListener(this);
		cemera_dialog.show();
	}

	/**
	 * 从相册中找图片
	 */
	private void chooseFromLocal() {
		// Closes the picker dialog first, if it was created and is showing.
		if (null != cemera_dialog && cemera_dialog.isShowing()) {
			cemera_dialog.cancel();
		}
		Intent intent = new Intent();

		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");

		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);

		// Started with startActivity, not startActivityForResult, so no picked image comes back to
		// onActivityResult.
		startActivity(intent);
	}

	/**
	 * 拍照获取图片
	 * 
	 */
	private void takeNewPhoto() {
		FileOperateImpl impl = new FileOperateImpl();
		tempName = impl.getNewImageName();

		if (null != cemera_dialog && cemera_dialog.isShowing()) {
			cemera_dialog.cancel();
		}

		// 指定照片保存路径
		this.tempPath = new File(lists.get(3).getFilePath() + "/" + tempName);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定照相机的暂存路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPath));

		Log.e("TAG", "newImageFilePath:" + Uri.fromFile(tempPath));

		// The result arrives in onActivityResult under request code NEW_PHOTO.
		startActivityForResult(intent, NEW_PHOTO);
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message message) {
			// 256 is posted only by onActivityResult after a photo; messages from the download
			// receiver have what 0.
			if (message.what == 256) {
				chooseAlbum();
			} else {
				int sumSize = TaskQueue.getTaskQueue().getSumSize();
				int currentSize = TaskQueue.getTaskQueue().getCurrentSize();
				// size equals sumSize only when getCurrentSize() is 0. For example, sum 5 and
				// current 0 give size 5 and a reload, while current 2 gives 3 and nothing happens.
				// The progress in arg1 is not read here.
				int size = sumSize - currentSize;
				if (sumSize == size) {
					getDectoryLists();
					initContents();
				}
			}
		}
	};

	/**
	 * 返回值处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "onActivityResult requestCode = " + requestCode + " ");
		switch (requestCode) {
		case NEW_PHOTO:
			if (resultCode == RESULT_OK) {
				// 选择文件保存的相册
				handler.sendEmptyMessage(256);
			}
			break;
		default:
			break;
		}

	}

	private void chooseAlbum() {
		// Albums are the entries after the first three. For example, 6 entries give 3 choices,
		// lists[3] to lists[5], and picking the second sets albumIndex to 4. With fewer than three
		// entries the count is negative and the array allocation throws
		// NegativeArraySizeException.
		int albumCount = lists.size() - 3;
		String[] album = new String[albumCount];
		for (int i = 0; i < albumCount; i++) {
			album[i] = lists.get(i + 3).getFileName();
		}
		// 默认选中第一个相册
		albumIndex = 3;
		// 对话框
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// Item 0 starts checked, which matches albumIndex = 3, so confirming without touching the
		// list uses lists[3].
		dialog.setTitle("选择照片存储的相册").setIcon(android.R.drawable.ic_dialog_info)// 图片
				.setSingleChoiceItems(album, 0,
						new DialogInterface.OnClickListener() {// 单选列表，第二个参数指定默认选中项
							public void onClick(DialogInterface dialog,
									int which) {
								albumIndex = which + 3;
							}
						});
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			// Picking index 3 gives the same path as tempPath, so copyfile leaves the photo where
			// the camera wrote it.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 新文件
				File newPath = new File(lists.get(albumIndex).getFilePath() + "/"
						+ tempName);
				// 拷贝临时文件并删除临时文件
				copyfile(tempPath, newPath, true);
				dialog.dismiss();
				// 更新界面
				getDectoryLists();

				// getDectoryLists has just reloaded lists, so the new page at albumIndex is built
				// from it; the menu fragment is not replaced here.
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				contentFragment = ContentViewPageFragment.getInstance(lists,
						albumIndex);
				fragmentTransaction.replace(R.id.content, contentFragment,
						"ContentViewPageFragment");
				fragmentTransaction.commit();

			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	/**
	 * 移动文件到指定路径 不要忘记在AndroidManifest.xml 加上向SDCARD写入数据的权限
	 * android.permission.WRITE_EXTERNAL_STORAGE
	 * 
	 * @param fromFile
	 *            源文件
	 * @param toFile
	 *            目标文件
	 * @param rewrite
	 *            是否覆盖
	 */
	public void copyfile(File fromFile, File toFile, Boolean rewrite) {
		// Copying a file onto itself returns before the copy, so the file stays in place.
		if (fromFile.equals(toFile)) {
			Log.v("TAG", "fromFile.equals(toFile) = " + fromFile.toString());
			return;
		}
		// A missing, non-regular or unreadable source returns with nothing changed.
		if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
			return;
		}

		// getParentFile() is null for a path without a parent, which would throw here.
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		if (toFile.exists() && rewrite) {
			toFile.delete();
		}

		// try-with-resources closes both streams before the source is deleted below.
		try (FileInputStream fosfrom = new FileInputStream(fromFile);
				FileOutputStream fosto = new FileOutputStream(toFile)) {

			byte bt[] = new byte[1024];
			int c;
			// read returns -1 at end of file. Copying goes in 1024-byte blocks, e.g. a 2500-byte
			// file takes writes of 1024, 1024 and 452.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); // 将内容写到新文件当中
			}
		} catch (Exception ex) {
			// On any failure the source is kept and the partly written target is left as it is.
			Log.e("readfile", "copy failed: " + ex.getMessage());
			return;
		}
		// The source is deleted only after a whole copy, so this acts as a move.
		fromFile.delete();
	}

	/**
	 * Action the download broadcasts must carry to reach InItAcceptNotice.
	 */
	private static final String ACTION = "dowloadbraodcast_send";
	private InItAcceptNotice acceptNotice;

	class InItAcceptNotice extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwards each broadcast to handler with what 0 and the "progress" extra in arg1, or
			// -1 when the extra is absent.
			Message message = new Message();
			message.arg1 = intent.getIntExtra("progress", -1);
			handler.sendMessage(message);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		Log.e(TAG, "onResumeFragments");
	}
}
