/*
 * Stores invitation records in a single SQLite table through one shared helper instance. The
 * private constructor opens the database at once, which creates the table on first use, and the
 * other methods reuse that handle. getValues writes an invitation from its getters, and
 * getInvatation reads it back by column position, so both rely on the column order set in
 * onCreate.
 */
package com.bradevio.ee.vpan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradevio.ee.vpan.model.Invatation;

public class DBHelper extends SQLiteOpenHelper{

	private static DBHelper dbHelper = null;
	private SQLiteDatabase db;
	private static final String DB_NAME = "vpan";
	private static final String TABLE_NAME = "invatation";
	private DBHelper(Context context) {
		super(context, DB_NAME, null, 2);
		db = this.getReadableDatabase();
	}
	
	/**
	 * Built on the first call with that call's context; later calls return the same helper and
	 * ignore their argument.
	 */
	public static DBHelper getInstance(Context context){
		if(dbHelper == null){
			dbHelper = new DBHelper(context);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if(db == null){
			db = this.getReadableDatabase();
		}
		StringBuilder sb = new StringBuilder();
		// Column order here is the read order in getInvatation: _id, content, times, jingdu,
		// weidu, address, hPhone, wPhone and path at indexes 0 to 8.
		sb.append("CREATE TABLE ").append(TABLE_NAME).append("(");
		sb.append("[_id] INTEGER  PRIMARY KEY AUTOINCREMENT,");
		sb.append("[content]TEXT,");
		sb.append("[times] TEXT, ");
		sb.append("[jingdu]TEXT,");
		sb.append("[weidu]TEXT,");
		sb.append("[address] TEXT, ");
		sb.append("[hPhone] TEXT, ");
		sb.append("[wPhone] TEXT, ");
		sb.append("[path] TEXT");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Returns true when the table holds at least one row, judged by whether the cursor can move to
	 * a first row.
	 */
	public boolean isExist(){
		if(db == null){
			db = this.getReadableDatabase();
		}
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		boolean flag = false;
		if(c != null && c.moveToNext()){
			flag = true;
		}
		c.close();
		return flag;
	}
	
	public void insertInvatation(Invatation invatation){
		if(db == null){
			db = this.getWritableDatabase();
		}
		ContentValues cValues = getValues(invatation);
		db.insert(TABLE_NAME, null, cValues);
	}
	
	public void update(Invatation oldi,Invatation newi){
		if(db == null){
			db = this.getWritableDatabase();
		}
		ContentValues cValues = getValues(newi);
		// With null where arguments, every row in the table takes the new values.
		db.update(TABLE_NAME, cValues,null,null);
	}

	private ContentValues getValues(Invatation invatation) {
		// _id is left out, so inserts get an autoincremented key.
		ContentValues cValues = new ContentValues();
		cValues.put("content", invatation.getContent());
		cValues.put("times", invatation.getTimes());
		cValues.put("address", invatation.getAddress());
		cValues.put("hPhone", invatation.gethPhone());
		cValues.put("wPhone", invatation.getwPhone());
		cValues.put("path", invatation.getPath());
		cValues.put("jingdu", invatation.getJingdu());
		cValues.put("weidu", invatation.getWeidu());
		return cValues;
	}
	
	/**
	 * 只获取第一条Invatation，没有时返回null。
	 * @return
	 */
	public Invatation getInvatation(){
		if(db == null){
			db = this.getReadableDatabase();
		}
		Invatation invatation = null;
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		if(cursor != null && cursor.moveToNext()){
			invatation = new Invatation();
			// Indexes follow the column order of the CREATE TABLE statement, not the order in
			// which getValues puts the columns.
			invatation.setId(cursor.getInt(0));
			invatation.setContent(cursor.getString(1));
			invatation.setTimes(cursor.getString(2));
			invatation.setJingdu(cursor.getString(3));
			invatation.setWeidu(cursor.getString(4));
			invatation.setAddress(cursor.getString(5));
			invatation.sethPhone(cursor.getString(6));
			invatation.setwPhone(cursor.getString(7));
			invatation.setPath(cursor.getString(8));
		}
		
		cursor.close();
		return invatation;
	}
}
