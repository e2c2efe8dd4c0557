/*
 * Records Blog entries per client in the serviceorwork table, where the id column holds the client
 * id and blogid holds the Blog's own id. addServiceOrWork uses getOne and deleteOne to drop an
 * existing row for the same client and blog before inserting, so each blog is stored once per
 * client and re-adding moves it to a new row. getServiceOrWorks returns all of a client's rows in
 * reversed read order. Each method opens and closes the database itself.
 */
package cn.selmenex.hm.pai.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.selmenex.hm.pai.entity.Blog;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ServiceOrWorkDB {
	private HMSqliteOpenHelper helper;

	public ServiceOrWorkDB(Context context) {
		helper = new HMSqliteOpenHelper(context);
	}

	/**
	 * Filters on the id column, which holds the client id; the blogid column becomes Blog.id,
	 * blog_type is read as a string although stored in an integer column, and an empty list comes
	 * back when nothing matches.
	 */
	public List<Blog> getServiceOrWorks(String client_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<Blog> list = new LinkedList<Blog>();
		Cursor c = db.rawQuery("select * from serviceorwork where id= ? ", new String[] { client_id });
		while (c.moveToNext()) {
			Blog serviceOrWork = new Blog();
			serviceOrWork.id = c.getLong(c.getColumnIndex("blogid"));
			serviceOrWork.blog_type = c.getString(c.getColumnIndex("blog_type"));
			serviceOrWork.price = c.getDouble(c.getColumnIndex("price"));
			serviceOrWork.name = c.getString(c.getColumnIndex("name"));
			serviceOrWork.goodflag = c.getInt(c.getColumnIndex("goodflag"));
			serviceOrWork.imgurlbig = c.getString(c.getColumnIndex("imgurlbig"));
			serviceOrWork.imgurl = c.getString(c.getColumnIndex("imgurl"));
			serviceOrWork.imgcount = c.getInt(c.getColumnIndex("imgcount"));
			list.add(serviceOrWork);
		}
		c.close();
		db.close();
		Log.d("TAG", list.toString());
		Collections.reverse(list);
		return list;
	}

	/**
	 * Takes the client id as a Long and turns it into text with +"", e.g. 15L becomes "15", which
	 * matches the stored integer through the column's affinity.
	 */
	public void deleteAll(Long client_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from serviceorwork where id = ?", new String[] { client_id + "" });
		db.close();
	}

	private Blog getOne(String client_id, String blog_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from serviceorwork where id= ? and blogid = ? ", new String[] { client_id, blog_id });
		Blog serviceOrWork = null;
		if (c.moveToFirst()) {
			serviceOrWork = new Blog();
			serviceOrWork.id = c.getLong(c.getColumnIndex("blogid"));
			serviceOrWork.blog_type = c.getString(c.getColumnIndex("blog_type"));
			serviceOrWork.price = c.getDouble(c.getColumnIndex("price"));
			serviceOrWork.name = c.getString(c.getColumnIndex("name"));
			serviceOrWork.goodflag = c.getInt(c.getColumnIndex("goodflag"));
			serviceOrWork.imgurlbig = c.getString(c.getColumnIndex("imgurlbig"));
			serviceOrWork.imgurl = c.getString(c.getColumnIndex("imgurl"));
			serviceOrWork.imgcount = c.getInt(c.getColumnIndex("imgcount"));
			c.close();
			db.close();
		} else {
			c.close();
			db.close();
		}
		return serviceOrWork;
	}

	private void deleteOne(String client_id, String blog_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from serviceorwork where id = ? and blogid = ?", new String[] { client_id, blog_id });
		db.close();
	}

	/**
	 * The Blog id is turned into text for the lookup, e.g. 42 becomes "42", while the insert binds
	 * the raw values as an Object array so price and the counts are bound as numbers rather than
	 * text.
	 */
	public void addServiceOrWork(String client_id, Blog serviceOrWork) {

		if (getOne(client_id, serviceOrWork.id + "") != null) {
			deleteOne(client_id, serviceOrWork.id + "");
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("insert into serviceorwork (id,blogid,blog_type,name,price,goodflag,imgurlbig,imgurl,imgcount) values(?,?,?,?,?,?,?,?,?)", new Object[] { client_id, serviceOrWork.id, serviceOrWork.blog_type, serviceOrWork.name, serviceOrWork.price, serviceOrWork.goodflag, serviceOrWork.imgurlbig, serviceOrWork.imgurl, serviceOrWork.imgcount });
		db.close();
	}

}
