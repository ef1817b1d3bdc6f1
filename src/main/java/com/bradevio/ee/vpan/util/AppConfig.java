/*
 * Holds app-wide constants: the local database and table names, the server endpoint URLs, and the
 * integer codes used to report login progress and outcomes. BASE_URL, LOGIN and CHANGEPWD are
 * static but not final, so they can be reassigned at runtime, while every other URL is fixed. The
 * two update URLs carry {currver} and {newver} placeholders for a version value to be put in
 * before use.
 */
package com.bradevio.ee.vpan.util;

/*
 * 系统设置类
 */
public class AppConfig {

	// 数据库名
	public final static String DB_NAME = "vpan";
	// 专辑表名
	public final static String TABLE_ALBUMS = "AlbumsLists";
	// 文件表名
	public final static String TABLE_FILES = "FileLists";

	// 邀请好友表
	public final static String TABLE_INVATATION = "invatation";

	// 专辑列表地址
	public static String BASE_URL = "http://app.example/app/c/albums/dilist";
	// 登陆接口地址
	public static String LOGIN = "http://app.example/app/userGroups/user/dilogin";
	// 修改密码接口地址
	public static String CHANGEPWD = "http://app.example/app/userGroups/user/dichpwd";
	// 上传mp3地址
	public final static String UPLOADMP3 = "http://app.example/app/c/albums/direcord";

	// 删除mp3地址
	public final static String DELMPE3 = "http://app.example/app/c/albums/dirmaudio/id/";

	// 意见反馈
	public final static String FEEDBACK = "http://app.example/app/c/message/dipub/cid/1";

	// 邀请函
	public final static String YAOQINGHAN = "http://app.example/app/c/invite/dimaking";

	// 广告数据
	public final static String ADS = "http://app.example/app/c/spread/dispread";

	// 新版本更新检测
	public final static String APP_VERSION_URL = "http://update.example/c/notify/upgrade/appid/15/sys/android/myver/{currver}/";

	// 下载新版本apk
	public final static String DOWLONG_APK = "http://update.example/down/file/appid/15/sys/android/ver/{newver}/";

	/**
	 * The six codes run from 1 to 6 with no repeats, so any of them can be told apart in a single
	 * switch.
	 */
	public static final int LOGIN_NULL_PSW = 0x001; // 空密码
	public static final int LOGIN_NULL_LOG = 0x002; // 空log
	public static final int LOGIN_RESPONS_SUCCESS = 0x003; // 服务器返回登陆正确
	public static final int LOGIN_RESPONS_ERROR = 0x004; // 服务器返回空记录或错误信息集合

	public static final int GCS_START = 0x005; // 登陆开始
	public static final int GCS_ERROR = 0x006; // 登陆错误

}
