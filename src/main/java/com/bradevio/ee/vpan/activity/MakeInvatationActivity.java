/*
 * Builds a voice invitation from a single stored record and lets the user edit each part through
 * input dialogs, a time popup, a photo picker and a map picker, then asks a remote service for the
 * finished invitation. onCreate loads the stored Invatation through DBHelper, and initView copies
 * it into the text views and into the photoPath, jingdu and weidu fields. onClick sends each row
 * to its editor, and onActivityResult writes the picked photo and location back into those same
 * fields. preview and share check the views and fields, save them with update or insert, look up a
 * photo id with getId and post everything as form params. On success, preview opens the returned
 * url in WebInvatationActivity and share hands it to a send chooser.
 */
package com.bradevio.ee.vpan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.ee.vpan.MyApplication;
import com.bradevio.ee.vpan.R;
import com.bradevio.ee.vpan.database.DBHelper;
import com.bradevio.ee.vpan.file.FileOperateImpl;
import com.bradevio.ee.vpan.model.Directory;
import com.bradevio.ee.vpan.model.Invatation;
import com.bradevio.ee.vpan.model.ViewphotosInfo;
import com.bradevio.ee.vpan.util.DialogUtil2;
import com.bradevio.ee.vpan.util.ScalingUtilities;
import com.bradevio.ee.vpan.util.ScalingUtilities.ScalingLogic;
import com.bradevio.wby.activity.ExitApplication;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeInvatationActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "MakeInvatationActivity";
	private TextView preview,ok,tv_times;
	private RelativeLayout rphoto,rcontent,rlocation,rhphone,rwphone,raddress,rtimes;
	private TextView tv_content,tv_location,tv_hphone,tv_wphone,tv_address;
	private ImageView photo,back;
	private DBHelper dbHelper;
	private Invatation invatation;
	/**
	 * These values live only in fields, not in views. They start null and stay null until a stored
	 * record or a picker result sets them, and the null checks in preview, share and commit rely
	 * on that.
	 */
	private String photoPath = null,jingdu,weidu;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; they
	 * only need to differ from each other.
	 */
	private static final int PHOTO = 1001;
	private static final int MAP = 1002;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch tv_times. SelectDay
	 * gets this handler and is expected to put the chosen time in msg.obj as a String; any other
	 * type would fail the cast.
	 */
	private Handler handler  = new Handler()
    {
    	@Override
		public void handleMessage(Message msg) 
		{
    		Log.e(TAG, "here:"+msg.obj);
    		tv_times.setText((String)msg.obj);
		}
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invatation3);
		ExitApplication.getAppManager().addActivity(this);
		dbHelper = DBHelper.getInstance(this);
		// getInvatation may return null when nothing has been saved yet, and initView then leaves
		// the form empty.
		invatation = dbHelper.getInvatation();
		initView();
	}
	private void initView() {
		rphoto = (RelativeLayout) this.findViewById(R.id.relative_photo);
		rphoto.setOnClickListener(this);
		rcontent = (RelativeLayout) this.findViewById(R.id.relative_zw);
		rcontent.setOnClickListener(this);
		rtimes = (RelativeLayout) this.findViewById(R.id.relative_times);
		rtimes.setOnClickListener(this);
		rlocation = (RelativeLayout) this.findViewById(R.id.relative_ditu);
		rlocation.setOnClickListener(this);
		raddress = (RelativeLayout) this.findViewById(R.id.relative_address);
		raddress.setOnClickListener(this);
		rhphone = (RelativeLayout) this.findViewById(R.id.relative_hphone);
		rhphone.setOnClickListener(this);
		rwphone = (RelativeLayout) this.findViewById(R.id.relative_wphone);
		rwphone.setOnClickListener(this);
		photo = (ImageView) this.findViewById(R.id.photo);
		back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(this);
		tv_content = (TextView) this.findViewById(R.id.textView0);
		tv_times = (TextView) this.findViewById(R.id.textView1);
		tv_location = (TextView) this.findViewById(R.id.textView2);
		tv_address = (TextView) this.findViewById(R.id.textView3);
		tv_hphone = (TextView) this.findViewById(R.id.textView4);
		tv_wphone = (TextView) this.findViewById(R.id.textView5);
		preview = (TextView) this.findViewById(R.id.preview);
		ok = (TextView) this.findViewById(R.id.ok);
		preview.setOnClickListener(this);
		ok.setOnClickListener(this);
		// The form is filled from the stored record only if one exists; otherwise photoPath,
		// jingdu and weidu stay null, and preview and share refuse to run until they are set.
		if(invatation != null){
			photoPath = invatation.getPath();
			tv_content.setText(invatation.getContent());
			tv_address.setText(invatation.getAddress());
			tv_times.setText(invatation.getTimes());
			tv_hphone.setText(invatation.gethPhone());
			tv_wphone.setText(invatation.getwPhone());
			jingdu = invatation.getJingdu();
			weidu = invatation.getWeidu();
			tv_location.setText("酒店的经度为:"+jingdu+"\n纬度为:"+weidu);
			// The photo is decoded near 48x48, then scaled to an exact 48x48 thumbnail. The
			// decoded bitmap is recycled only after scaling, because createScaledBitmap still
			// reads it.
			Bitmap decoded = ScalingUtilities.decodeResource(photoPath, 48, 48, ScalingLogic.FIT);
			Bitmap scaled = ScalingUtilities.createScaledBitmap(decoded, 48, 48, ScalingLogic.FIT);
			if(decoded!=null){
				decoded.recycle();
			}
			photo.setImageBitmap(scaled);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview:
			preview();
			break;
		case R.id.ok:
			share();
			break;
		case R.id.relative_photo:
			choosePhoto();
			break;
		case R.id.relative_zw:
			// The index given to setDialog picks both the title and the target view: 0 content, 1
			// address, 2 groom phone, 3 bride phone.
			setDialog(this,0);
			break;
		case R.id.relative_times:
			// The popup starts from the time now shown and reports the new one through handler; it
			// is anchored at the bottom of the root view R.id.invatation.
			SelectDay selectDay = new SelectDay(this,handler,tv_times.getText().toString());
			selectDay.showAtLocation((View) this.findViewById(R.id.invatation), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.relative_ditu:
			chooseLocation();
			break;
		case R.id.relative_address:
			setDialog(this,1);
			break;
		case R.id.relative_hphone:
			setDialog(this,2);
			break;
		case R.id.relative_wphone:
			setDialog(this,3);
			break;
		case R.id.back:
			back();
			break;
		default:
			break;
		}
	}
	/**
	 * Checks run in a fixed order: content, photo, time, address, phones, location. The first
	 * empty value shows a toast and returns before anything is saved or posted.
	 */
	private void preview(){
		final String content,  times, address,hPhone,wPhone;
		content = tv_content.getText().toString();
		if(content == null || content.equals("")){
			Toast.makeText(this, "请柬内容是空的!", Toast.LENGTH_SHORT).show();
			return;
		}
		if(photoPath == null || photoPath.equals("")){
			Toast.makeText(this, "请柬照片是空的!", Toast.LENGTH_SHORT).show();
			return;
		}
		 times = tv_times.getText().toString();
		 if(times == null || times.equals("")){
				Toast.makeText(this, "请柬时间是空的!", Toast.LENGTH_SHORT).show();
				return;
			}
		 address = tv_address.getText().toString();
		 if(address == null || address.equals("")){
				Toast.makeText(this, "酒店的地址是空的!", Toast.LENGTH_SHORT).show();
				return;
			}
		 hPhone = tv_hphone.getText().toString();
		 wPhone = tv_wphone.getText().toString();
		 // Posting goes ahead only if both phone texts are non-empty.
		 if(hPhone == null || wPhone.equals("") || hPhone.equals("") || wPhone.equals("")){
				Toast.makeText(this, "新郎或新娘的电话号码是空的!", Toast.LENGTH_SHORT).show();
				return;
			}
		 if(jingdu==null || weidu ==null){
			Toast.makeText(this, "您需要在地图上标记出酒店的位置!", Toast.LENGTH_SHORT).show();
			return;
		}
		invatation = new Invatation();
		invatation.setContent(content);
		invatation.setTimes(times);
		invatation.setAddress(address);
		invatation.sethPhone(hPhone);
		invatation.setwPhone(wPhone);
		invatation.setPath(photoPath);
		invatation.setJingdu(jingdu);
		invatation.setWeidu(weidu);
		//这里需要判断一下用update直接覆盖还是insert
		if(dbHelper.isExist()){
			dbHelper.update(null, invatation);
		}else{
			dbHelper.insertInvatation(invatation);
		}
		final DialogUtil2 dialogutil = new DialogUtil2(this);
		dialogutil.showDialog("正在向服务器请求有声请柬...");
		// Doubled slashes are collapsed so the path can match getId, which normalizes stored paths
		// the same way; for example "/sdcard//a.jpg" becomes "/sdcard/a.jpg". The field keeps the
		// normalized form afterwards.
		photoPath = photoPath.replace("//", "/");
		String id=getId(photoPath);
		AjaxParams ps =new AjaxParams();
		ps.put("id", id);
		ps.put("words", content);
		ps.put("bgcell", hPhone);
		ps.put("bcell", wPhone);
		ps.put("addr", address);
		// coord joins jingdu and weidu with a comma; for example "116.4" and "39.9" give
		// "116.4,39.9".
		ps.put("coord", ""+jingdu+","+weidu);
		ps.put("date", times);
		Log.e("YAOQINGHAN", "id = "+id+" addr = "+address+" words = "+content+" bgcell = "+hPhone+" bcell"+wPhone+" coord = "+jingdu+","+weidu+" date = "+times);
		// On success the body is parsed as JSON and resdat.iurl is read. A body that is not JSON,
		// or that lacks either key, raises JSONException and shows the failure toast. The finally
		// block closes the progress dialog on both outcomes.
		MyApplication.http.post("http://invite.example/app/c/invite/dimaking", ps,new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				Log.e("YAOQINGHAN", "success:"+o.toString());
					try {
						JSONObject json = new JSONObject(o.toString());
						String url=json.getJSONObject("resdat").getString("iurl");
						Intent intent=new Intent(MakeInvatationActivity.this,WebInvatationActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(MakeInvatationActivity.this, "请求邀请函失败,请确认您的输入信息", Toast.LENGTH_SHORT).show();
					}finally{
						dialogutil.closeDialog();
					}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Log.e("YAOQINGHAN", "failure:"+t+" str:"+strMsg);
				dialogutil.closeDialog();
				Toast.makeText(MakeInvatationActivity.this, "请求邀请函失败,请确认您的输入信息", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * The map activity's answer arrives in onActivityResult under MAP as the "jingdu" and "weidu"
	 * extras.
	 */
	private void chooseLocation() {
		Intent intent = new Intent(this,BaiduMapActivity.class);
		startActivityForResult(intent, MAP);
	}
	/**
	 * The activity is finished through the shared app manager, then overridePendingTransition sets
	 * the exit animation.
	 */
	private void back(){
         ExitApplication.getAppManager().finishActivity();
         overridePendingTransition(R.anim.back_lefttoright, R.anim.back_righttoleft);
	}
	/**
	 * The picker returns the chosen file path in the "result" extra, which is read in
	 * onActivityResult under PHOTO.
	 */
	private void choosePhoto() {
		Intent intent = new Intent(MakeInvatationActivity.this,ChoosePhotoActivity.class);
		startActivityForResult(intent, PHOTO);
	}
	/**
	 * Runs the same checks and the same update-or-insert step as preview, but without the photo
	 * check and without any network request.
	 */
	private void commit() {
//		将邀请函数据存入数据库
		String content, times, address,hPhone,wPhone;
		  content = tv_content.getText().toString();
			if(content == null || content.equals("")){
				Toast.makeText(this, "请柬内容是空的!", Toast.LENGTH_SHORT).show();
				return;
			}
		 times = tv_times.getText().toString();
		 if(times == null || times.equals("")){
				Toast.makeText(this, "请柬时间是空的!", Toast.LENGTH_SHORT).show();
				return;
			}
		 address = tv_address.getText().toString();
		 if(address == null || address.equals("")){
				Toast.makeText(this, "酒店的地址是空的!", Toast.LENGTH_SHORT).show();
				return;
			}
		 hPhone = tv_hphone.getText().toString();
		 wPhone = tv_wphone.getText().toString();
		 if(hPhone == null || wPhone.equals("") || hPhone.equals("") || wPhone.equals("")){
				Toast.makeText(this, "新郎或新娘的电话号码是空的!", Toast.LENGTH_SHORT).show();
				return;
			}
		 if(jingdu==null || weidu ==null){
			Toast.makeText(this, "您需要在地图上标记出酒店的位置!", Toast.LENGTH_SHORT).show();
			return;
		}
		invatation = new Invatation();
		invatation.setContent(content);
		invatation.setTimes(times);
		invatation.setAddress(address);
		invatation.sethPhone(hPhone);
		invatation.setwPhone(wPhone);
		invatation.setPath(this.photoPath);
		invatation.setJingdu(jingdu);
		invatation.setWeidu(weidu);
		//这里需要判断一下用update直接覆盖还是insert
		if(dbHelper.isExist()){
			dbHelper.update(null, invatation);
		}else{
			dbHelper.insertInvatation(invatation);
		}
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
        String path = "";
		switch (requestCode) {
		// The thumbnail is built before photoPath is assigned. If decoding or reading the extras
		// throws, the exception is logged and the earlier photo and path are kept.
		case PHOTO:
			if(resultCode == RESULT_OK){
				 try {
		                Bundle bundle = data.getExtras();
		                path = bundle.getString("result");
		                Bitmap decoded = ScalingUtilities.decodeResource(path, 48, 48, ScalingLogic.FIT);
		    			Bitmap scaled = ScalingUtilities.createScaledBitmap(decoded, 48, 48, ScalingLogic.FIT);
		    			if(decoded!=null){
		    				decoded.recycle();
		    			}
		    			photo.setImageBitmap(scaled);
		                photoPath = path;
		            } catch (Exception e) {
		                Log.e("Exception", e.getMessage(), e);
		            }
			}
			break;
		case MAP:
			// A cancelled map pick leaves the previous jingdu and weidu and the location text
			// unchanged.
			if(resultCode == RESULT_OK){
				 Bundle bundle = data.getExtras();
				 jingdu = bundle.getString("jingdu");
				 weidu = bundle.getString("weidu");
				 tv_location.setText("酒店的经度为:"+jingdu+"\n纬度为:"+weidu);
			}
			break;
		default:
			break;
		}
		// super is called only after this activity's own request codes have been handled.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Queries the MediaStore DATA column for the uri and returns the first row's value. It assumes
	 * at least one row matches; on an empty cursor, moveToFirst fails and getString throws.
	 */
	public String getPath(Uri uri){
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		startManagingCursor(cursor);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * The Back key runs back() for the custom exit animation, and the event is still passed on to
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Scans every directory from getUserFiledirectory and every photo listed under each one,
	 * collapses doubled slashes in each stored path and returns the id of the first exact match.
	 * When nothing matches it returns "0", and that value is still sent as the id param. The cost
	 * grows with the total number of photos.
	 */
	private String getId(String photoPath){
		Log.e("getId","path = "+photoPath);
		FileOperateImpl operate=new FileOperateImpl();
		ArrayList<Directory> dlists=(ArrayList<Directory>) operate.getUserFiledirectory();
		int size=dlists.size();
		for(int i=0;i<size;i++){
			Directory dir=dlists.get(i);
			String path=dir.getFilePath();
			ArrayList<ViewphotosInfo> plists=(ArrayList<ViewphotosInfo>) operate.getFindByPath(path);
			int jsize=plists.size();
			for(int j=0;j<jsize;j++){
				ViewphotosInfo info=plists.get(j);
				Log.e("getId", "info.getPath() = "+info.getPath());
				if(info.getPath().replace("//", "/").equals(photoPath)){
					Log.e("id", "id = "+info.getId());
					return info.getId();
				}
			}
		}
		return "0";
	}
	/**
	 * Builds a one-field input dialog. Confirming copies the text into the view chosen by
	 * whichone, and cancelling changes nothing. Confirming an empty entry clears the view, which
	 * the checks in preview and share then reject.
	 */
	private void setDialog(Context context,final int whichone){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		switch (whichone) {
		case 0:
			dialog.setTitle("请输入邀请函正文");
			break;
		case 1:
			dialog.setTitle("请输入婚宴地址");
			break;
		case 2:
			dialog.setTitle("情输入新郎的联系方式");
			break;
		case 3:
			dialog.setTitle("情输入新娘的联系方式");
			break;
		default:
			break;
		}
		// A fresh, empty EditText is made each time, so the dialog does not show the current value
		// of the field.
		final EditText  edit = new EditText(this);
		dialog.setView(edit);
		dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = edit.getText().toString();
				switch (whichone) {
				case 0:
					tv_content.setText(text);
					break;
				case 1:
					tv_address.setText(text);
					break;
				case 2:
					tv_hphone.setText(text);
					break;
				case 3:
					tv_wphone.setText(text);
					break;
				default:
					break;
				}
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.create().show();
	}
	/**
	 * Follows the same checks, save and request as preview. It differs only in what it does with
	 * the returned url: it wraps the url in a text/plain send intent and opens a chooser.
	 */
	private void share(){
		final String content, times, address,hPhone,wPhone;
		content = tv_content.getText().toString();
		if(content == null || content.equals("")){
			Toast.makeText(this, "请柬内容是空的!", Toast.LENGTH_SHORT).show();
			return;
		}
		if(photoPath == null || photoPath.equals("")){
			Toast.makeText(this, "请柬照片是空的!", Toast.LENGTH_SHORT).show();
			return;
		}
		 times = tv_times.getText().toString();
		 if(times == null || times.equals("")){
				Toast.makeText(this, "请柬时间是空的!", Toast.LENGTH_SHORT).show();
				return;
				}
		 address = tv_address.getText().toString();
		 if(address == null || address.equals("")){
				Toast.makeText(this, "酒店的地址是空的!", Toast.LENGTH_SHORT).show();
				return;
				}
		 hPhone = tv_hphone.getText().toString();
		 wPhone = tv_wphone.getText().toString();
		 if(hPhone == null || wPhone.equals("") || hPhone.equals("") || wPhone.equals("")){
				Toast.makeText(this, "新郎或新娘的电话号码是空的!", Toast.LENGTH_SHORT).show();
				return;
				}
		 if(jingdu==null || weidu ==null){
				Toast.makeText(this, "您需要在地图上标记出酒店的位置!", Toast.LENGTH_SHORT).show();
				return;
			}
		invatation = new Invatation();
		invatation.setContent(content);
		invatation.setTimes(times);
		invatation.setAddress(address);
		invatation.sethPhone(hPhone);
		invatation.setwPhone(wPhone);
		invatation.setPath(photoPath);
		invatation.setJingdu(jingdu);
		invatation.setWeidu(weidu);
		//这里需要判断一下用update直接覆盖还是insert
		if(dbHelper.isExist()){
			dbHelper.update(null, invatation);
		}else{
			dbHelper.insertInvatation(invatation);
		}
		final DialogUtil2 dialogutil = new DialogUtil2(this);
		dialogutil.showDialog("正在向服务器请求有声请柬...");
		photoPath = photoPath.replace("//", "/");
		String id=getId(photoPath);
		AjaxParams ps =new AjaxParams();
		ps.put("id", id);
		ps.put("words", content);
		ps.put("bgcell", hPhone);
		ps.put("bcell", wPhone);
		ps.put("addr", address);
		ps.put("coord", ""+jingdu+","+weidu);
		ps.put("date", times);
		Log.e("YAOQINGHAN", "id:"+id);
		MyApplication.http.post("http://invite.example/app/c/invite/dimaking", ps,new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				Log.e("YAOQINGHAN", "success:"+o.toString());
					try {
						JSONObject json = new JSONObject(o.toString());
						String url=json.getJSONObject("resdat").getString("iurl");
						// The url is appended to a fixed text in EXTRA_TEXT, so any app that
						// accepts plain text can receive it.
						Intent intent = new Intent(Intent.ACTION_SEND);  
						intent.setType("text/plain");  
						intent.putExtra(Intent.EXTRA_SUBJECT, "我的有声请柬");  
						intent.putExtra(Intent.EXTRA_TEXT, "星语有声请柬 "+url);  
						startActivity(Intent.createChooser(intent, "分享"));
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(MakeInvatationActivity.this, "请求邀请函失败,请确认您的输入信息", Toast.LENGTH_SHORT).show();
					}finally{
						dialogutil.closeDialog();
					}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Log.e("YAOQINGHAN", "failure:"+t);
				dialogutil.closeDialog();
				Toast.makeText(MakeInvatationActivity.this, "请求邀请函失败,请确认您的输入信息", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
