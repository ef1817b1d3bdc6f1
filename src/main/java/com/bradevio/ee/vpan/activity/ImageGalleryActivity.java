/*
 * Shows one album's photos as swipeable pages in a horizontal pager, keeping decoded bitmaps only
 * for the current page and its neighbours and recycling the rest as the user moves. Each page's
 * record button either records a voice note while held or plays the existing note, with a long
 * press offering deletion. For network albums (localFlag false), a new note is uploaded and a
 * deleted note is removed on the server. Listeners post numbered messages to the main handler,
 * which opens and closes dialogs, redraws pages, leaves the screen or opens the share popup. The
 * album comes from the lists held in MyApplication, chosen by the "position" extra.
 */
package com.bradevio.ee.vpan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.ee.vpan.HorizontalPager;
import com.bradevio.ee.vpan.MyApplication;
import com.bradevio.ee.vpan.R;
import com.bradevio.ee.vpan.database.DBHelper;
import com.bradevio.ee.vpan.file.FileOperateImpl;
import com.bradevio.ee.vpan.file.SingleMediaDuration;
import com.bradevio.ee.vpan.file.SingleMediaPlayer;
import com.bradevio.ee.vpan.model.Directory;
import com.bradevio.ee.vpan.model.Invatation;
import com.bradevio.ee.vpan.model.ViewphotosInfo;
import com.bradevio.ee.vpan.model.VpanBaseInfo;
import com.bradevio.ee.vpan.util.DialogUtil2;
import com.bradevio.ee.vpan.util.ScalingUtilities;
import com.bradevio.wby.activity.ExitApplication;
import com.kubility.demo.MP3Recorder;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 此类为定制图片浏览器
 */
public class ImageGalleryActivity extends Activity implements HorizontalPager.OnScreenSwitchListener, RequestListener {

	// 显示图片的容器
	private HorizontalPager hp;
	/**
	 * Last valid page index, photoInfoes.size() - 1, so it is -1 for an empty album;
	 * onScreenSwitched rejects screens above it.
	 */
	private int maxindex = 0;
	// 装载图片bitmap的集合
	private List<Bitmap> maplist;
	// 当前的index
	private int current = 0;
	// 装载view的集合
	private List<View> viewList;
	/**
	 * Display width and height, read once in initData and used as the target size when decoding
	 * each photo.
	 */
	private int imageWidth;
	private int imageHeight;
	// 文件目录
	private Directory directory = new Directory();
	// 图片集合
	private ArrayList<ViewphotosInfo> photoInfoes = null;

	/**
	 * Shared player and duration helpers; the player is stopped before recording, deleting or
	 * leaving so a note is not left playing.
	 */
	private SingleMediaPlayer player = SingleMediaPlayer.getInstance();
	private SingleMediaDuration duration = SingleMediaDuration.getInstance();

	// 此标记判断 true表示浏览的是本地相册 false表示浏览的是网络相册
	public boolean localFlag = false;

	/**
	 * Image inside the record dialog; each recorder's handler sets its picture, and it stays null
	 * until showDialog has run once.
	 */
	ImageView im;
	private Dialog recordDialog;
	private PopupWindow popup;
	/**
	 * Progress dialog shown while a note uploads and closed through message 6 on success or
	 * failure.
	 */
	DialogUtil2 dialog;

	/**
	 * Message codes: 0 opens the record dialog, 1 closes it and redraws the current page, 3 asks
	 * to delete the note whose path is in the data bundle and whose page is in arg1, 4 leaves the
	 * gallery, 5 opens the share popup, 6 closes the upload dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showDialog();
				break;
			case 1:
				dismissDialog();
				drawView(viewList.get(current), current);
				break;
			case 3:
				String recordPath = msg.getData().getString("path");
				int which = msg.arg1;
				delRecord(recordPath, which);
				break;
			case 4:
				returnMain();
				break;
			case 5:
				showWindow(hp);
				break;
			case 6:
				dialog.closeDialog();
				break;
			default:
				break;
			}
		}
	};

	Handler toast = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Shows msg.obj as text, so a message sent here needs a non-null obj.
			Toast.makeText(ImageGalleryActivity.this, msg.obj.toString(), 50).show();

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.beyond);
		ExitApplication.getAppManager().addActivity(this);
		// getExtras() is used without a null check, so the starting intent must carry extras.
		localFlag = getIntent().getExtras().getBoolean("localFlag", false);
		// initView must run first because initData adds pages to hp.
		initView();
		initData();
	}

	private void initView() {
		hp = (HorizontalPager) this.findViewById(R.id.hp);
		hp.setOnScreenSwitchListener(this);
		dialog = new DialogUtil2(this);
	}

	// 初始化数据
	private void initData() {
		Bundle b = getIntent().getExtras();

		maplist = new ArrayList<Bitmap>();
		viewList = new ArrayList<View>();

		// 得到图片文件夹名称和位置
		int position = b.getInt("position");
		// The same position indexes both MyApplication.directories and MyApplication.photoinfos,
		// so the two lists must stay in step.
		directory = MyApplication.directories.get(position);
		photoInfoes = (ArrayList) MyApplication.photoinfos.get(position);
		maxindex = photoInfoes.size() - 1;
		imageWidth = getWindowManager().getDefaultDisplay().getWidth();
		imageHeight = getWindowManager().getDefaultDisplay().getHeight();

		// One inflated page per photo; only their bitmaps are loaded lazily.
		for (int i = 0, j = photoInfoes.size(); i < j; i++) {
			viewList.add(this.getView());
		}
		// Null slots let drawView and releaseBitmap call maplist.set(position, ...) without an
		// IndexOutOfBoundsException.
		for (int i = 0, j = photoInfoes.size(); i < j; i++) {
			maplist.add(null);
		}

		// 设置viewpager的视图
		for (View img : viewList) {
			hp.addView(img);
		}

		// Only the first two pages are decoded up front; onScreenSwitched decodes the rest as the
		// user moves.
		if (photoInfoes.size() > 0) {
			drawView(viewList.get(0), 0);
		}
		if (photoInfoes.size() > 1) {
			drawView(viewList.get(1), 1);
		}

	}

	/**
	 * Builds a new dialog on each call and replaces im, so the recorder's updates go to the newest
	 * dialog.
	 */
	private void showDialog() {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_record, null);
		im = (ImageView) v.findViewById(R.id.img_record);
		// 动态创建的时候指定对话框，指定其中带有style的构造函数
		recordDialog = new Dialog(this, R.style.bubble_dialog);
		recordDialog.setContentView(v);
		recordDialog.show();
	}

	private void dismissDialog() {
		if (recordDialog != null) {
			recordDialog.cancel();
		}
	}

	/**
	 * Asks for confirmation; on OK it stops playback, deletes the local note, clears the flag,
	 * asks the server to delete it and redraws the page back into recording mode.
	 */
	private void delRecord(final String recordPath, final int page) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delrecord_tips);
		builder.setMessage(R.string.delrecord_message);
		builder.setPositiveButton(R.string.delrecord_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Stop first so the file being deleted is not still playing.
				SingleMediaPlayer player = SingleMediaPlayer.getInstance();
				player.stop();
				FileOperateImpl impl = new FileOperateImpl();
				impl.delete(recordPath, true);
				photoInfoes.get(page).setExistsAudio(false);
				// 删除服务器上的数据

				delMp3(photoInfoes.get(page).getMid());
				drawView(viewList.get(page), page);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.delrecord_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void returnMain() {
		Log.v("", "dismissDialog");
		SingleMediaPlayer player = SingleMediaPlayer.getInstance();
		player.stop();
		// Playback is stopped first, then the app manager finishes the activity and the custom
		// exit animation is applied.
		ExitApplication.getAppManager().finishActivity();
		ImageGalleryActivity.this.overridePendingTransition(R.anim.back_lefttoright, R.anim.back_righttoleft);
	}

	// 获取视图
	public View getView() {

		// Inflated with no parent; initData adds it to the pager afterwards.
		View view = getLayoutInflater().inflate(R.layout.photoview_item, null);

		return view;
	}

	// 绘制图片显示视图
	private void drawView(View view, final int position) {
		final ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.which = (TextView) view.findViewById(R.id.which);
		holder.photo = (OriginalImageView) view.findViewById(R.id.photo);
		holder.record = (Button) view.findViewById(R.id.record);
		holder.returnMain = (ImageView) view.findViewById(R.id.returnImage);
		holder.share = (ImageView) view.findViewById(R.id.shareImage);
		holder.title.setText(directory.getFileName());
		// Counter text, e.g. position 2 in a directory of 12 files gives "3/12"; the total comes
		// from the directory, not from photoInfoes.size().
		holder.which.setText((position + 1) + "/" + directory.getChildFileCount());

		// Decoded to fit the display size. Only scaled is kept in maplist, so releaseBitmap and
		// onDestroy recycle scaled, while decoded is recycled here once scaled exists.
		Bitmap decoded = ScalingUtilities.decodeResource(photoInfoes.get(position).getPath(), imageWidth, imageHeight, ScalingUtilities.ScalingLogic.FIT);
		Bitmap scaled = ScalingUtilities.createScaledBitmap(decoded, imageWidth, imageHeight, ScalingUtilities.ScalingLogic.FIT);
		if (decoded != null) {
			decoded.recycle();
		}
		holder.photo.setImageBitmap(scaled);
		maplist.set(position, scaled);

		holder.photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImageGalleryActivity.this, ZoomImageActivity.class);
				intent.putExtra("uri", photoInfoes.get(position).getPath());
				startActivity(intent);
			}
		});

		// The note sits beside the photo: "/a/IMG_1.jpg" becomes "/a/IMG_1.mp3"; a path not ending
		// in lowercase ".jpg" has ".JPG" replaced instead.
		final String audioPath;
		if (photoInfoes.get(position).getPath().endsWith(".jpg")) {
			audioPath = photoInfoes.get(position).getPath().replace(".jpg", ".mp3");
		} else {
			audioPath = photoInfoes.get(position).getPath().replace(".JPG", ".mp3");
		}

		// 判断是否存在语音文件
		if (photoInfoes.get(position).isExistsAudio()) {
			Log.v("TAG", "recordPath" + " isExistsAudio");
			// Button shows the note's duration followed by the 〞 mark.
			holder.record.setText(duration.getDuration(audioPath) + "〞");
			holder.record.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.feed_main_player_play, 0);
			holder.record.setBackgroundResource(R.drawable.button);
			// A page redrawn after recording still has the recording touch listener, so it is
			// removed here.
			holder.record.setOnTouchListener(null);
			holder.record.setOnClickListener(new View.OnClickListener() {
				// 播放语音
				@Override
				public void onClick(View v) {
					player.play(audioPath, position, holder.record);
				}
			});
			// Consuming the long press keeps the release from also firing the play click.
			holder.record.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("path", audioPath);
					msg.setData(b);
					msg.what = 3;
					msg.arg1 = position;
					handler.sendMessage(msg);
					return true;
				}
			});
		} else {
			// Resets the button from play mode: no duration text and no play icon.
			holder.record.setText(null);
			holder.record.setBackgroundResource(R.drawable.record_tostart);
			holder.record.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			final MP3Recorder recorder = new MP3Recorder(audioPath, 8000);
			// Each recorder message's what value is used as a drawable resource id for the dialog
			// image.
			recorder.setHandle(new Handler() {
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					if (msg != null) {
						im.setImageResource(msg.what);
					}

				}
			});

			// Removes the play click from an earlier play-mode draw.
			holder.record.setOnClickListener(null);
			// A consumed no-op long press replaces the delete handler from play mode, so holding
			// to record never opens the delete prompt.
			holder.record.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					return true;
				}
			});

			// Recording runs only while the button is held: ACTION_DOWN starts it and opens the
			// record dialog, and ACTION_UP, or ACTION_CANCEL when the pager takes over the touch,
			// stops it, marks the photo and uploads. Returning false keeps the button's normal press
			// handling.
			holder.record.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// 按住事件发生后执行代码的区域
						holder.record.setBackgroundResource(R.drawable.record_tostop);
						// Playback stops before recording starts.
						player.stop();
						recorder.start();
						handler.sendEmptyMessage(0);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// 松开事件发生后执行代码的区域
						Log.v("---", "松开结束录音");
						recorder.stop();
						// The note is marked and its path stored before the upload, so the page
						// switches to play mode on redraw even if the upload fails.
						photoInfoes.get(position).setExistsAudio(true);
						photoInfoes.get(position).setAudioPath(audioPath);
						uploadMp3(photoInfoes.get(position).getId(), audioPath, position, holder.record);
						handler.sendEmptyMessage(1);
						break;
					}
					return false;
				}
			});

		}

		holder.returnMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				handler.sendEmptyMessage(4);
			}
		});

		holder.share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(5);
			}
		});

	}

	/**
	 * Built fresh in each drawView call and not stored on the view.
	 */
	class ViewHolder {
		TextView title;
		TextView which;
		OriginalImageView photo;
		Button record;
		ImageView returnMain;
		ImageView share;
	}

	/**
	 * Detaches the bitmap from its ImageView before recycling it so the view never draws a
	 * recycled bitmap; the null slot tells onDestroy there is nothing left to free.
	 */
	private void releaseBitmap(int id) {
		View v = viewList.get(id);
		ImageView iv = (ImageView) v.findViewById(R.id.photo);
		iv.setImageBitmap(null);
		if (maplist.get(id) != null) {
			maplist.get(id).recycle();
			maplist.set(id, null);
		}

	}

	@Override
	public void onScreenSwitched(int screen) {
		try {
			// 当前overflow 或越界直接return
			if (current == screen || screen < 0 || screen > maxindex) {
				return;
			}
			// 上一个
			if (screen >= 1) {
				drawView(viewList.get(screen - 1), screen - 1);

			}
			// 下一个
			if (screen < maxindex) {
				drawView(viewList.get(screen + 1), screen + 1);
			}

			// 当前切换为screen
			// 如果向左移，移除右边所要加载的图片（本次不加载 screen+1已经加载，所以未加载screen+2）
			if (current > screen) {
				if ((current - screen) > 1) {
					throw new Exception("error");
				}
				if (screen + 2 <= maxindex) {
					releaseBitmap(screen + 2);
				}

			}
			// 如果向右移，移除左边所要加载的图片（本次不加载 screen-1已经加载，所以未加载screen-2）
			else {
				if ((screen - current) > 1) {
					throw new Exception("error");
				}
				if (screen - 2 >= 0) {
					releaseBitmap(screen - 2);
				}
			}
			// 记录当前位置
			current = screen;

			photoInfoes.get(screen).isExistsAudio();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 实现监听返回键的具体操作代码
			returnMain();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Frees every bitmap still held; the isRecycled check skips ones already recycled
		// elsewhere.
		for (Bitmap b : maplist) {
			if (b != null && !b.isRecycled())
				b.recycle();
		}
		super.onDestroy();
	}

	/**
	 *
	 * 上传语音文件
	 *
	 * @param id
	 *            相片id
	 * @param sdpath
	 *            文件路径
	 */
	public void uploadMp3(String id, final String sdpath, final int position, final Button recordButton) {
		if (!localFlag) {
			dialog.showDialog(this.getResources().getString(R.string.update_message));
			AjaxParams ps = new AjaxParams();
			final File tempFile = new File(sdpath);
			ps.put("id", id);
			try {
				// If the file cannot be found, the error is logged and the request is sent with
				// only the id.
				ps.put("audintro", tempFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			MyApplication.http.post("http://albums.example/app/c/albums/direcord", ps, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					handler.sendEmptyMessage(6);
					tempFile.renameTo(new File(sdpath));
					recordButton.invalidate();
					ImageGalleryActivity.this.photoInfoes.get(position).setExistsAudio(true);
					ImageGalleryActivity.this.photoInfoes.get(position).setAudioPath(sdpath);

					// After an upload, each base info's next URL is fetched off the main thread and
					// written over vpan/<uid>/<name>/data.txt.
					new Thread() {
						@Override
						public void run() {
							for (VpanBaseInfo vp : MyApplication.baseInfo) {
								String result = (String) MyApplication.http.getSync(vp.getNext());
								try {
									File file = new File(Environment.getExternalStorageDirectory(), "vpan/" + MyApplication.uid + "/"
											+ vp.getName() + "/");
									if (!file.exists()) {
										file.mkdirs();
									}
									// Read before the file is opened, so a failed fetch leaves the old
									// data.txt.
									byte[] data = result.getBytes();
									try (OutputStream ot = new FileOutputStream(file + "/data.txt")) {
										ot.write(data);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// The refreshed data.txt gives the new note's server id, which a delete
							// sends.
							for (ViewphotosInfo v : new FileOperateImpl().getFindByPath(directory.getFilePath())) {
								if (v.getId().equals(photoInfoes.get(position).getId())) {
									photoInfoes.get(position).setMid(v.getMid());
								}
							}
						}
					}.start();
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					handler.sendEmptyMessage(6);
					Log.i("HTML", "upload failed: " + strMsg);
				}
			});

		}
	}

	/**
	 *
	 * 删除语音文件
	 */
	public void delMp3(String id) {
		// Network albums only: sends the delete request with an empty callback, so its result is
		// ignored.
		if (!localFlag) {
			MyApplication.http.get("http://albums.example/app/c/albums/dirmaudio/id/" + id, new AjaxCallBack<Object>() {

			});
		}
	}

	@Override
	public void onComplete(String result) {

	}

	@Override
	public void onError(WeiboException e) {

	}

	@Override
	public void onIOException(IOException e) {

	}

	/**
	 * Built once together with popup and reused on later calls to showWindow.
	 */
	private View popupView = null;

	// 显示弹窗列表界面
	private void showWindow(View parent) {
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (popup == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupView = layoutInflater.inflate(R.layout.forward_dialog, null);
			popup = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}
		popupView.findViewById(R.id.share_system).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Shares the current photo as a file URI.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoInfoes.get(current).getPath())));
				FileOperateImpl fm = new FileOperateImpl();
				// Reads spread.txt under the user's vpan folder as the JSON source for the share
				// text.
				String context = fm.findByFileNameContext("vpan/" + MyApplication.uid + "/spread.txt", false);

				Log.e("TAG", "context = " + context);
				String wishWords = "";
				String adWords = "";
				try {
					// The share text takes the first entries of resdat.wishwords and
					// resdat.adwords from spread.txt. If parsing fails at any point, whatever was
					// not yet read stays empty.
					JSONObject jb = new JSONObject(context);
					JSONObject j = jb.getJSONObject("resdat");
					JSONArray js = j.getJSONArray("wishwords");
					JSONArray js1 = j.getJSONArray("adwords");

					wishWords = js.get(0).toString();
					adWords = js1.get(0).toString();

					Log.e("TAG", "js.get(0).toString() = " + js.get(0).toString());
				} catch (Exception e) {

				}

				// If nothing was parsed, both parts stay empty and the text keeps only its fixed
				// prefix.
				intent.putExtra(Intent.EXTRA_TEXT, " @示例摄影工作室 " + adWords
						+ " " + wishWords);
				intent.putExtra(Intent.EXTRA_SUBJECT, "有声相册");
				intent.setType("image/*");
				startActivity(Intent.createChooser(intent, "分享"));
				popup.dismiss();
			}
		});
		popupView.findViewById(R.id.create_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Invitations can only be made from network albums.
				if (localFlag) {
					Toast.makeText(ImageGalleryActivity.this, "本地照片不能创建有声请柬...", Toast.LENGTH_SHORT).show();
				} else {
					// Only one invitation is kept: it is inserted if none exists, otherwise its
					// path is updated to the current photo.
					DBHelper dbHelper = DBHelper.getInstance(ImageGalleryActivity.this);
					Invatation invatation = dbHelper.getInvatation();
					if (invatation == null) {
						invatation = new Invatation();
						invatation.setPath(photoInfoes.get(current).getPath());
						dbHelper.insertInvatation(invatation);
					} else {
						invatation.setPath(photoInfoes.get(current).getPath());
						dbHelper.update(null, invatation);
					}

					Intent intent = new Intent(ImageGalleryActivity.this, MakeInvatationActivity.class);
					startActivity(intent);
					popup.dismiss();
				}
			}
		});
		popupView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		// 如果不设置PopupWindow的背景，有些版本就会出现一个问题：无论是点击外部区域还是Back键都无法dismiss弹框
		popup.setFocusable(true);
		popup.setAnimationStyle(R.style.PopupAnimation);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		// A touch outside the popup dismisses it and is consumed.
		popup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popup.dismiss();
					return true;
				}
				return false;
			}
		});
		// Shown at the bottom of the window that holds the pager.
		popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popup.update();
	}

}
