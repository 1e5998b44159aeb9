/*
 * Keeps a local lookup table that maps an ID, optionally grouped by a type, to a display name,
 * along with some timestamp rows keyed by fixed strID values. setBaseItem turns rows into
 * IDNameCache objects, and writes go through the shared contentValues field, which
 * iniContentValues rebuilds before each insert or update. save picks insert or update from the
 * model's id. Lookups take the first matching row and fall back to a default when none exists.
 */
package com.hk.alsalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk.alsalia.pojo.IDNameCache;

import java.util.ArrayList;
import java.util.Date;

public class IDNameCacheDao extends DBHelper2{
	public IDNameCacheDao(Context context) {
		super(context);
	}
	@Override
	String setTableName() {
		return getTableName();
	}
	public static String getTableName(){
		return "IDNameCache";
	}
	/**
	 * Overwrites the inherited contentValues field. insert and update call this right before
	 * writing, so the values always belong to the model being saved.
	 */
	public void iniContentValues(IDNameCache model){
		this.contentValues=new ContentValues();
		contentValues.put("id", model.id);
		contentValues.put("type", model.type);
		contentValues.put("strID", model.strID);
		contentValues.put("strCode", model.strCode);
		contentValues.put("strName", model.strName);
		contentValues.put("time", model.time);
	}	
	public IDNameCache setBaseItem(Cursor c){
		IDNameCache model=new IDNameCache();
		model.id=c.getInt(c.getColumnIndex("id"));
		model.type=c.getString(c.getColumnIndex("type"));
		model.strID=c.getString(c.getColumnIndex("strID"));
		model.strCode=c.getString(c.getColumnIndex("strCode"));
		model.strName=c.getString(c.getColumnIndex("strName"));
		model.time=c.getLong(c.getColumnIndex("time"));
		return model;
	}
	/**
	 * When no row matches, the raw strID is returned, so callers show the ID itself rather than
	 * nothing.
	 */
	public String getName(String type,String strID){
		final String strSql = "Select * from "+tableName+" where type=? and strID=?";
		IDNameCache model=getOneAsSQL(strSql, new String[] {type,strID });
		return model==null? strID : model.strName;
	}
	/**
	 * Matches on strID alone, ignoring type, and returns an empty string instead of the ID when
	 * nothing is found.
	 */
	public String get(String strID){
		IDNameCache model=getOneAsSQL("Select * from "+tableName+" where strID = ? ",new String[]{strID});
		return model==null? "" : model.strName;
	}
	public void updateName(String type,String strID,String strName){
		String sql="Update "+tableName+" set strName=?  where type=? and strID=?";
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL(sql, new Object[]{strName,type,strID });
		} finally {
			db.close();
		}
	}
	
	/**
	 * Matches on strID regardless of type. A new object created here gets only strID and strName,
	 * so its id decides in save(model) whether it is inserted.
	 */
	public void save(String strID, String strName) {
		IDNameCache model = getOneAsSQL(
				"SELECT id,type,strID,strCode,strName,time FROM " + tableName
					+ " WHERE strID = ?", new String[] { strID});
		if(model!=null){
			model.strName=strName;
		}else{
			model = new IDNameCache();
			model.strID=strID;
			model.strName=strName;
		}
		save(model);
	}
	public String getPersonnelName(String StrID) {
		String strSql = "Select * from "+tableName
				+" where type=? and strID=?";
		IDNameCache model=getOneAsSQL(strSql,
				new String[] { IDNameCache.CacheType.Personnel.name(), StrID });
		return model==null? StrID : model.strName;
	}
	public void clearType(String type) {
		String sql = "delete from "+tableName+" where type=?";
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL(sql, new Object[]{ type });
		} finally {
			db.close();
		}
	}
	/**
	 * Deletes only the rows whose strID is one of the listed sync-time keys, whatever their type.
	 */
	public void clearSyncTimeALL(){//清除全部SynTime
		String strSql = "DELETE FROM "+tableName
			+" WHERE strID IN('LastSynTimeBarcode','LastSynTimeMat','LastSynTimeSize','LastSynTimeCard'"
			+",'LastSynTimeBillCheckMaster','LastSynTimeBillCheckDetail','LastSynTimeStockInfo','LastSynTimeBillMaster','LastSynTimePackageBarcode')";
		execSQL(strSql);
	}

	public ArrayList<IDNameCache> getListAsSQL(String sql) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(sql, new String[] {});
		ArrayList<IDNameCache> list=new ArrayList<IDNameCache>();
		c.moveToFirst();
		while(!c.isAfterLast()){
			list.add(setBaseItem(c));
			c.moveToNext();
		}
		c.close();
		db.close();
		return list;
	}

	public IDNameCache getById(int id){
		String strSql="select * from "+tableName+" where id="+id;
		return getOneAsSQL(strSql);
	}
	public  IDNameCache getOneAsSQL(String sql){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(sql, new String[] { });
		try{
			if(c != null && c.getCount() > 0){
				c.moveToFirst();
				return setBaseItem(c);
			}
		}finally{
			c.close();
			db.close();
		}
		return null;
	}
	public IDNameCache getOneAsSQL(String sql,String[] selectArgs){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(sql, selectArgs);
		try{
			if(c != null && c.getCount() > 0){
				c.moveToFirst();
				return setBaseItem(c);
			}
		}finally{
			c.close();
			db.close();
		}
		return null;
	}	
	/**
	 * An id that is null or below 1 means the row is not stored yet. For example, id 0 inserts and
	 * returns the new row id (or -1 on failure), while id 5 updates and returns the number of rows
	 * changed. The meaning of the return value therefore depends on the branch taken.
	 */
	public long save(IDNameCache model){
		if (model.time == null || 0==model.time)
			model.time = new Date().getTime();
		long id = 0;
		if(model.id == null || 1 > model.id){
			id = insert(model);
		}else{
			id = update(model);
		}
		return id;
	}
	public long insert(IDNameCache model) {
		long newId = -1;
		final SQLiteDatabase db = getWritableDatabase();
		iniContentValues(model);
		newId = db.insert(tableName, null, contentValues);
		// Writing the generated key back makes a later save of the same object update instead of
		// inserting again.
		if (-1 != newId)
			model.id = (int) newId;
		db.close();
		return newId;
	}
	public int update(IDNameCache model){
		SQLiteDatabase db = getWritableDatabase();
		iniContentValues(model);
		final String where = "id=?";
		int count = db.update(tableName, contentValues, where, new String[]{model.id+""});
		db.close();
		return count;
	}
}
