/*
 * Defines the schema of one SQLite database, named by Constants.DB_NAME and shared by the four
 * history classes, each of which builds its own instance of this helper. onCreate makes the four
 * tables for a new database. onUpgrade runs when the stored version is lower than 12, drops all
 * four tables and recreates them, so stored histories are lost on such a version change.
 */
package cn.selmenex.hm.pai.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.selmenex.hm.pai.util.Constants;

public class HMSqliteOpenHelper extends SQLiteOpenHelper {

	public HMSqliteOpenHelper(Context context) {
		// Raising this version number is what makes onUpgrade run on existing installs; the table
		// definitions in onCreate and onUpgrade must stay identical.
		super(context, Constants.DB_NAME, null, 12);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE serviceorwork(id integer,blogid integer,blog_type integer,name TEXT,price double,goodflag integer,imgurlbig TEXT,imgurl TEXT,imgcount integer)");
		db.execSQL("create table searchistory(id integer primary key autoincrement,client_id integer,content TEXT)");
		db.execSQL("create table searchistory2(id integer primary key autoincrement,client_id integer,content TEXT)");
		// client_id has integer affinity while the access classes bind it as text; SQLite stores
		// numeric text such as "7" as the integer 7 and applies the same conversion when comparing
		// in where clauses.
		db.execSQL("create table cityhistory(id integer primary key autoincrement,client_id integer,cid integer,parentid integer,name TEXT,charindex TEXT,nodepath TEXT,namepath TEXT,level integer,orderby integer)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 如果数据库版本不一致，清除数据，重新创建数据库
		if (oldVersion != newVersion) {
			db.execSQL("drop table if exists serviceorwork");
			db.execSQL("drop table if exists searchistory");
			db.execSQL("drop table if exists searchistory2");
			db.execSQL("drop table if exists cityhistory");

			db.execSQL("CREATE TABLE serviceorwork(id integer,blogid integer,blog_type integer,name TEXT,price double,goodflag integer,imgurlbig TEXT,imgurl TEXT,imgcount integer)");
			db.execSQL("create table searchistory(id integer primary key autoincrement,client_id integer,content TEXT)");
			db.execSQL("create table searchistory2(id integer primary key autoincrement,client_id integer,content TEXT)");
			db.execSQL("create table cityhistory(id integer primary key autoincrement,client_id integer,cid integer,parentid integer,name TEXT,charindex TEXT,nodepath TEXT,namepath TEXT,level integer,orderby integer)");


		}
	}

}
