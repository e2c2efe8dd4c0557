/*
 * Keeps a per-client history of District records in the cityhistory table through its own
 * HMSqliteOpenHelper. addContent looks the district up by name with getOne and removes any match
 * with deleteOne before inserting, so a name is held once per client and a re-added one gets a new
 * row. getCityHitorys reads all of a client's rows and reverses them. Every method opens the
 * database, runs its statements and closes it before returning.
 */
package cn.selmenex.hm.pai.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.selmenex.hm.pai.entity.District;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CityHistoryDB {
	private HMSqliteOpenHelper helper;


	public CityHistoryDB(Context context) {
		helper = new HMSqliteOpenHelper(context);
	}

	/**
	 * Builds a District from every row whose client_id matches, copying the row's cid into the
	 * District id rather than the table's own id key. Rows are collected in read order and then
	 * reversed, so the last row read comes first; with no match the result is an empty list.
	 */
	public List<District> getCityHitorys(String client_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<District> list = new LinkedList<District>();
		Cursor c = db.rawQuery("select * from cityhistory where client_id= ? ", new String[] { client_id });
		while (c.moveToNext()) {
			District district = new District();
			district.setId(c.getInt(c.getColumnIndex("cid")));
			district.setParentid(c.getInt(c.getColumnIndex("parentid")));
			district.setLevel(c.getInt(c.getColumnIndex("level")));
			district.setOrderby(c.getInt(c.getColumnIndex("orderby")));
			district.setName(c.getString(c.getColumnIndex("name")));
			district.setCharindex(c.getString(c.getColumnIndex("charindex")));
			district.setNodepath(c.getString(c.getColumnIndex("nodepath")));
			district.setNamepath(c.getString(c.getColumnIndex("namepath")));
			list.add(district);
		}
		c.close();
		db.close();
		Log.d("TAG", list.toString());
		Collections.reverse(list);
		return list;
	}

	public void deleteAll(String client_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from cityhistory where client_id = ?", new String[] { client_id });
		db.close();
	}

	/**
	 * Matches on name and client only, so two districts with the same name but different cid count
	 * as one entry; only the first matching row becomes a District, and null is returned when
	 * there is none.
	 */
	private District getOne(String client_id, String name) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from cityhistory where name= ? and client_id = ?", new String[] { name, client_id });
		District district = null;
		if (c.moveToFirst()) {
			district = new District();
			district.setId(c.getInt(c.getColumnIndex("cid")));
			district.setParentid(c.getInt(c.getColumnIndex("parentid")));
			district.setLevel(c.getInt(c.getColumnIndex("level")));
			district.setOrderby(c.getInt(c.getColumnIndex("orderby")));
			district.setName(c.getString(c.getColumnIndex("name")));
			district.setCharindex(c.getString(c.getColumnIndex("charindex")));
			district.setNodepath(c.getString(c.getColumnIndex("nodepath")));
			district.setNamepath(c.getString(c.getColumnIndex("namepath")));
			c.close();
			db.close();

		} else {
			c.close();
			db.close();
		}

		return district;
	}

	private void deleteOne(String client_id, String name) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from cityhistory where name = ? and client_id = ? ", new String[] { name, client_id });
		db.close();
	}

	/**
	 * Example: rows Beijing then Shanghai; adding Beijing again deletes its row and inserts a new
	 * one, so reading gives Shanghai, Beijing and the reversed list starts with Beijing.
	 */
	public void addContent(String client_id, District district) {
		if (getOne(client_id, district.getName()) != null) {
			deleteOne(client_id, district.getName());
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("insert into cityhistory (client_id,cid,parentid,name,charindex,nodepath,namepath,level,orderby) values(?,?,?,?,?,?,?,?,?)", new String[] { client_id, district.getId() + "", district.getParentid() + "",district.getName(),district.getCharindex(),district.getNodepath(),district.getNamepath(),district.getLevel()+"",district.getOrderby()+"" });
		db.close();
	}

}
