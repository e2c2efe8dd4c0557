/*
 * Keeps a per-client search string history in the searchistory table and defines
 * SearchHistoryItem, the row type also used by RoundSearchHistoryDB. addContent removes any row
 * with the same content and client through getOne and deleteOne before inserting, so each string
 * occurs once per client and re-adding moves it to a new row. getSearchHitorys returns all rows
 * for the client in reversed read order. Every method opens and closes the database on its own.
 */
package cn.selmenex.hm.pai.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class SearchHistoryDB {
	private HMSqliteOpenHelper helper;

	/**
	 * Plain holder for one history row; toString lists all fields through commons-lang reflection,
	 * which the Log.d calls use to print the list.
	 */
	public static class SearchHistoryItem {
		public String client_id;
		public String content;
		public int id;

		@Override
		public String toString() {

			return ToStringBuilder.reflectionToString(this);
		}
	}

	public SearchHistoryDB(Context context) {
		helper = new HMSqliteOpenHelper(context);
	}

	public List<SearchHistoryItem> getSearchHitorys(String client_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<SearchHistoryItem> list = new LinkedList<SearchHistoryItem>();
		Cursor c = db.rawQuery("select * from searchistory where client_id= ? ", new String[] { client_id });
		while (c.moveToNext()) {
			SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
			searchHistoryItem.client_id = c.getString(c.getColumnIndex("client_id"));
			searchHistoryItem.content = c.getString(c.getColumnIndex("content"));
			searchHistoryItem.id = c.getInt(c.getColumnIndex("id"));
			list.add(searchHistoryItem);
		}
		c.close();
		db.close();
		Log.d("TAG", list.toString());
		Collections.reverse(list);
		return list;
	}

	public void deleteAll(String client_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from searchistory where client_id = ?", new String[] { client_id });
		db.close();
	}

	/**
	 * Matches exact content; deleteOne removes every matching row while this reads only the first,
	 * and the item it returns has no id set.
	 */
	private SearchHistoryItem getOne(String client_id, String content) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from searchistory where content= ? and client_id = ?", new String[] { content, client_id });
		SearchHistoryItem searchHistoryItem = null;
		if (c.moveToFirst()) {
			String con = c.getString(c.getColumnIndex("content"));
			String cid = c.getString(c.getColumnIndex("client_id"));
			searchHistoryItem = new SearchHistoryItem();
			searchHistoryItem.client_id = cid;
			searchHistoryItem.content = con;
			c.close();
			db.close();

		} else {
			c.close();
			db.close();
		}

		return searchHistoryItem;
	}

	private void deleteOne(String client_id, String content) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from searchistory where content = ? and client_id = ? ", new String[] { content, client_id });
		db.close();
	}

	/**
	 * For example, adding "cake" when a "cake" row already exists deletes it and inserts a fresh
	 * row, so "cake" becomes the first entry returned.
	 */
	public void addContent(String client_id, String content) {
		if (getOne(client_id, content) != null) {
			deleteOne(client_id, content);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("insert into searchistory (client_id,content) values(?,?)", new String[] { client_id, content });
		db.close();
	}

}
