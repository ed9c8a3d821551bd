/*
 * Wraps one SQLite database file that caches several kinds of app data: route history,
 * violation-query forms, phone-service categories, entries and orders, a game list and an app
 * list. The nested helper creates every table the first time the file is opened. open() must be
 * called before any query or write, because it sets the shared database handle that every other
 * method uses, and close() releases it. Each table has its own group of column-name constants,
 * shared by the CREATE statements and by the query and insert methods, so renaming one changes
 * both the schema and every access. Bulk cache writes run all their inserts inside one transaction
 * per list.
 */
package com.lanmebex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanmebex.weizhang.applist.bean.App;
import com.lanmebex.weizhang.breakrules.bean.BreakRuleFormBean;
import com.lanmebex.weizhang.game.bean.GameBean;
import com.lanmebex.weizhang.phoneservice.bean.PhoneCateBean;
import com.lanmebex.weizhang.phoneservice.bean.PhoneServiceBean;

import java.util.List;

@SuppressWarnings("static-access")
public class CommonDBAdapter {

	/**
	 * Created in open(); closing the helper also closes the database it opened.
	 */
	private CommonDBHelper commonDBHelper;
	private Context mContext = null;
	/**
	 * Null until open() runs; every data method dereferences it, so calling one before open()
	 * throws NullPointerException.
	 */
	private SQLiteDatabase dbase;

	/**
	 * Passed to the helper. With version 1 and an empty onUpgrade, onCreate is the only place any
	 * schema is built.
	 */
	public static final String DB_NAME = "baodian.db";
	public static final int VERSION = 1;
	// 历史路线表
	public static final String HIS_ROU_TAB_NAM = "HISTORY_ROUTE";
	public static final String END_NAM = "END_NAME";
	public static final String LAT_LON = "LAT_LON";

	// 违章记录表
	public static final String BREAKRULE_SEARCH = "BREAKRULE_SEARCH";
	/**
	 * Columns of the violation-search table. Each row holds one submitted query form, keyed by an
	 * automatically assigned _id.
	 */
	public static final String B_CAR_TYPE = "CAR_TYPE";
	public static final String B_CAR_PRE = "CAR_PRE";
	public static final String B_CAR_PRE_NAME = "CAR_PRE_NAME";
	public static final String B_CAR_NUM = "CAR_NUM";
	public static final String B_CAR_ENGIN_NUM = "CAR_ENGINE_NUM";
	public static final String B_CAR_VIN = "CAR_VIN";
	public static final String B_CAR_FILE_NO = "CAR_FILE_NO";
	public static final String B_CAR_FRAME_NO = "CAR_FRAME_NO";
	public static final String B_CITY_ID = "CITY_ID";
	public static final String B_CITY_NAME = "CITY_NAME";
	
	//电话服务缓存
	public static String PHONE_CATE_TAB = "PHONE_CATE_TAB";
	/**
	 * The ID and NAME literals recur in the phone, game and app tables; each table is separate, so
	 * the shared names don't clash.
	 */
	public static String CATE_ID = "ID";
	public static String CATE_NAME = "NAME";

	public static String PHONE_LIST_TAB = "PHONE_LIST_TAB";
	public static String LIST_ID = "ID";
	public static String LIST_NAME = "NAME";
	public static String LIST_PHONE = "PHONE";
	public static String LIST_CATE_ID = "CATE_ID";
	
	public static String PHONE_ORDER_TAB = "PHONE_ORDER_TAB";
	public static String ORDER_ID = "ID";
	public static String ORDER_NAME = "NAME";
	public static String ORDER_PHONE = "PHONE";
	public static String ORDER_IMAGE = "IMAGE";
	
	//小游戏列表缓存
	public static String GAME_LIST_TAB = "GAME_LIST_TAB";
	public static String GAME_ID = "ID";
	public static String GAME_NAME = "NAME";
	public static String GAME_IMAGE = "IMAGE";
	public static String GAME_DESC = "DESC";
	
	//APP列表缓存
	public static String APP_LIST_TAB = "APP_LIST_TAB";
	public static String APP_ID = "ID";
	public static String APP_NAME = "NAME";
	public static String APP_TYPE = "TYPE";
	public static String APP_UID = "UID";
	public static String APP_IMAGE = "IMAGE";
	public static String APP_CLASSNAME = "CLASSNAME";
	public static String APP_PERMISSION = "PREMISSION";

	private static class CommonDBHelper extends SQLiteOpenHelper {

		public CommonDBHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		/**
		 * Runs only when the database file has no schema yet.
		 */
		public void onCreate(SQLiteDatabase db) {
			// 创建所有表
			db.beginTransaction();
			// The transaction is marked successful before any statement runs, so endTransaction()
			// commits every CREATE that was executed.
			db.setTransactionSuccessful();
			// _id INTEGER PRIMARY KEY aliases the rowid, so rows inserted without an _id get
			// increasing values. The "_id desc" orderings below rely on this to return the newest
			// rows first.
			db.execSQL(" CREATE TABLE IF NOT EXISTS " + HIS_ROU_TAB_NAM
					+ "(_id INTEGER PRIMARY KEY, " + END_NAM
					+ " VARCHAR(300) NOT NULL,LAT_LON VARCHAR(100) NOT NULL );");
			db.execSQL(" create table if not exists " + BREAKRULE_SEARCH + "( "
					+ "_id integer primary key" + ", " + B_CAR_TYPE
					+ " varchar(10)," + B_CAR_PRE + " varchar(10)," + B_CAR_PRE_NAME + " varchar(20)," 
					+ B_CAR_NUM + " varchar(100)," + B_CAR_ENGIN_NUM
					+ " varchar(100)," + B_CAR_VIN + " varchar(100)," + B_CAR_FILE_NO
					+ " varchar(100)," + B_CAR_FRAME_NO + " varchar(100)," + B_CITY_ID
					+ " varchar(20)," + B_CITY_NAME + " varchar(20));");
			
			// The cache tables use the beans' text IDs as primary keys, so inserting an ID that is
			// already present fails for that row.
			db.execSQL(" CREATE TABLE IF NOT EXISTS " + PHONE_CATE_TAB + "( "
					+ CATE_ID + " VARCHAR(10) PRIMARY KEY, "
					+ CATE_NAME + " VARCHAR(50) );");
			
			db.execSQL(" CREATE TABLE IF NOT EXISTS " + PHONE_LIST_TAB + " ( "
					+ LIST_ID + " VARCHAR(10) PRIMARY KEY, "
					+ LIST_NAME + " VARCHAR(50), "
					+ LIST_PHONE + " VARCHAR(20),"
					+ LIST_CATE_ID + " VARCHAR(10)  );");
			
			db.execSQL(" CREATE TABLE IF NOT EXISTS " + PHONE_ORDER_TAB + " ( "
					+ ORDER_ID + " VARCHAR(10) PRIMARY KEY, "
					+ ORDER_NAME + " VARCHAR(50),"
					+ ORDER_PHONE + " VARCHAR(20),"
					+ ORDER_IMAGE + " VARCHAR(50) ); ");
			
			db.execSQL(" CREATE TABLE IF NOT EXISTS " + GAME_LIST_TAB + " ( "
					+ GAME_ID + " VARCHAR(10) PRIMARY KEY,"
					+ GAME_NAME + " VARCHAR(50),"
					+ GAME_IMAGE + " VARCHAR(50),"
					+ GAME_DESC + " VARCHAR(100) );");
			
			db.execSQL(" CREATE TABLE IF NOT EXISTS " + APP_LIST_TAB + " ( "
					+ APP_ID + " VARCHAR(10) PRIMARY KEY,"
					+ APP_IMAGE + " VARCHAR(100),"
					+ APP_NAME + " VARCHAR(50),"
					+ APP_TYPE + " VARCHAR(10),"
					+ APP_UID + " VARCHAR(10),"
					+ APP_CLASSNAME + " VARCHAR(50),"
					+ APP_PERMISSION + " VARCHAR(10));");
			db.endTransaction();
		}

		/**
		 * Empty, so a version change leaves the existing tables untouched.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public CommonDBAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns this, so creating and opening can be chained, e.g. new CommonDBAdapter(ctx).open().
	 * A read-only handle is used if a writable one can't be obtained.
	 */
	public CommonDBAdapter open() throws SQLException {
		this.commonDBHelper = new CommonDBHelper(this.mContext);
		try {
			this.dbase = commonDBHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			this.dbase = commonDBHelper.getReadableDatabase();
		}
		return this;
	}

	public void close() {
		this.commonDBHelper.close();
	}

	/**
	 * Returns the new row id, or -1 if the insert fails, since SQLiteDatabase.insert reports
	 * errors that way instead of throwing. Both arguments need values because both columns are NOT
	 * NULL.
	 */
	public long create_his(String end_name, String lat_lon) {
		ContentValues cv = new ContentValues();
		cv.put(END_NAM, end_name);
		cv.put(LAT_LON, lat_lon);
		return dbase.insert(HIS_ROU_TAB_NAM, null, cv);
	}

	// 增加一条搜索
	public long insert_breakrule(BreakRuleFormBean form) {
		// Inserts one row per call. The only unique column is _id, so saving the same form twice
		// stores two rows.
		ContentValues cv = new ContentValues();
		cv.put(B_CAR_TYPE, form.getCar_type());
		cv.put(B_CAR_PRE, form.getCar_card_pre());
		cv.put(B_CAR_PRE_NAME, form.getCar_card_pre_name());
		cv.put(B_CAR_ENGIN_NUM, form.getCar_engine_num());
		cv.put(B_CAR_VIN, form.getCar_vin());
		cv.put(B_CAR_FILE_NO, form.getCar_file_no());
		cv.put(B_CAR_FRAME_NO, form.getCar_frame_no());
		cv.put(B_CAR_NUM, form.getCar_card_num());
		cv.put(B_CITY_ID, form.getCity_id());
		cv.put(B_CITY_NAME, form.getCity_name());
		return dbase.insert(BREAKRULE_SEARCH, null, cv);
	}

	// 获取所有历史搜索
	public Cursor get_breakrule_his() {
		// Returns all saved searches, newest first. The caller owns the Cursor and must close it.
		return dbase.query(BREAKRULE_SEARCH, new String[] { "_id", B_CITY_ID,
				B_CITY_NAME, B_CAR_NUM, B_CAR_FRAME_NO, B_CAR_VIN,
				B_CAR_FILE_NO, B_CAR_ENGIN_NUM, B_CAR_PRE,B_CAR_PRE_NAME, B_CAR_TYPE }, null, null,
				null, null, " _id desc");
	}

	public Cursor getall_his() {
		// The limit "3" keeps only the three newest rows: with _id 1 to 5 stored, rows 5, 4 and 3
		// come back.
		return dbase.query(HIS_ROU_TAB_NAM, new String[] { END_NAM, LAT_LON },
				null, null, null, null, " _id desc", "3");
	}

	/**
	 * Returns the number of rows removed: 1 for an existing _id, 0 otherwise.
	 */
	public int delete_breakruleById(String id) {
		String where = "_id=?";
		String[] whereValue = { id };
		return dbase.delete(BREAKRULE_SEARCH, where, whereValue);
	}

	/**
	 * Writes resultNumber into the CITY_NAME column of the matching row. Returns the number of
	 * rows changed, which is 0 when the id is absent.
	 */
	public int update_breakruleForResultNumber(String id, String resultNumber) {
		String where = "_id=?";
		String[] whereValue = { id };
		ContentValues cv = new ContentValues();
		cv.put(CommonDBAdapter.B_CITY_NAME, resultNumber);
		return dbase.update(BREAKRULE_SEARCH, cv, where, whereValue);
	}

	/**
	 * A null where-clause deletes every row; the return value is how many were deleted.
	 */
	public int delete_breakruleAll() {
		return dbase.delete(BREAKRULE_SEARCH, null, null);
	}
	
	//cates
	public Cursor getAllCates(){
		return dbase.query(PHONE_CATE_TAB, new String[] { CATE_ID, CATE_NAME },
				null, null, null, null, null);
	}
	
	public void insertCate(List<PhoneCateBean> beanList){
		dbase.beginTransaction();
		// Marked successful before the loop, so endTransaction() commits every insert that
		// succeeded. A row whose ID already exists is rejected, insert's -1 result is ignored, and
		// the other rows are still stored.
		dbase.setTransactionSuccessful();
		for(PhoneCateBean bean : beanList){
			ContentValues values = new ContentValues();
			values.put(CATE_ID, bean.getId());
			values.put(CATE_NAME, bean.getName());
			dbase.insert(PHONE_CATE_TAB, null, values);
		}
		dbase.endTransaction();
	}
	
	public int deleteCates(){
		return dbase.delete(PHONE_CATE_TAB, null, null);
	}
	
	//list
	public Cursor getALLListByCate(String CateId){
		// Returns only the entries whose CATE_ID equals the given id; the id is bound as a
		// parameter, not concatenated into the SQL.
		return dbase.query(PHONE_LIST_TAB, new String[] { LIST_ID, LIST_NAME,
				LIST_PHONE, LIST_CATE_ID }, LIST_CATE_ID + "=?",
				new String[] { CateId }, null, null, null);
	}
	
	/**
	 * Every row is tagged with cateId rather than a value from the bean, so one call fills one
	 * category. Uses the same single-transaction pattern as insertCate.
	 */
	public void insertList(List<PhoneServiceBean> beanList,String cateId){
		dbase.beginTransaction();
		dbase.setTransactionSuccessful();
		for(PhoneServiceBean bean : beanList){
			ContentValues values = new ContentValues();
			values.put(LIST_ID, bean.getId());
			values.put(LIST_NAME, bean.getName());
			values.put(LIST_PHONE, bean.getPhone());
			values.put(LIST_CATE_ID, cateId);
			dbase.insert(PHONE_LIST_TAB, null, values);
		}
		dbase.endTransaction();
	}
	
	/**
	 * Clears the entries of every category, not just one.
	 */
	public int deleteList(){
		return dbase.delete(PHONE_LIST_TAB, null, null);
	}
	
	//order
	public Cursor getALLOrder(){
		return dbase.query(PHONE_ORDER_TAB, new String[] { ORDER_ID, ORDER_NAME,
				ORDER_PHONE, ORDER_IMAGE }, null,null,
				null, null, null);
	}
	
	/**
	 * Same single-transaction pattern as insertCate, with an extra image column taken from each
	 * bean.
	 */
	public void insertOrders(List<PhoneServiceBean> beanList){
		dbase.beginTransaction();
		dbase.setTransactionSuccessful();
		for(PhoneServiceBean bean : beanList){
			ContentValues values = new ContentValues();
			values.put(ORDER_ID, bean.getId());
			values.put(ORDER_NAME, bean.getName());
			values.put(ORDER_PHONE, bean.getPhone());
			values.put(ORDER_IMAGE, bean.getImage());
			dbase.insert(PHONE_ORDER_TAB, null, values);
		}
		dbase.endTransaction();
	}
	
	public int deleteOrder(){
		return dbase.delete(PHONE_ORDER_TAB, null, null);
	}

	//gamelist
	public Cursor getALLGameList(){
		// Columns come back in DESC, ID, IMAGE, NAME order, so reads by index must follow this
		// order.
		return dbase.query(GAME_LIST_TAB, new String[] { GAME_DESC, GAME_ID,
				GAME_IMAGE,GAME_NAME}, null,null,
				null, null, null);
	}
	
	/**
	 * Same single-transaction pattern. A duplicate game ID skips only that row.
	 */
	public void insertGameList(List<GameBean> beanList){
		dbase.beginTransaction();
		dbase.setTransactionSuccessful();
		for(GameBean bean : beanList){
			ContentValues values = new ContentValues();
			values.put(GAME_DESC, bean.getDesc());
			values.put(GAME_ID, bean.getId());
			values.put(GAME_IMAGE, bean.getImage());
			values.put(GAME_NAME, bean.getName());
			dbase.insert(GAME_LIST_TAB, null, values);
		}
		dbase.endTransaction();
	}
	
	public int deleteGameList(){
		return dbase.delete(GAME_LIST_TAB, null, null);
	}
	
	public Cursor getALLApp(){
		// Column order here matches the order of the CREATE statement; reads by index depend on
		// it.
		return dbase.query(APP_LIST_TAB, new String[] {APP_ID,APP_IMAGE, APP_NAME,
				APP_TYPE,APP_UID,APP_CLASSNAME,APP_PERMISSION }, null,null,
				null, null, null);
	}
	
	/**
	 * Same single-transaction pattern; all seven fields come from each App object.
	 */
	public void insertApp(List<App> appList){
		dbase.beginTransaction();
		dbase.setTransactionSuccessful();
		for(App app : appList){
			ContentValues values = new ContentValues();
			values.put(APP_ID, app.getId());
			values.put(APP_IMAGE, app.getImage());
			values.put(APP_NAME, app.getName());
			values.put(APP_TYPE, app.getType());
			values.put(APP_UID, app.getUid());
			values.put(APP_CLASSNAME, app.getClass_name());
			values.put(APP_PERMISSION, app.getPermission());
			dbase.insert(APP_LIST_TAB, null, values);
		}
		dbase.endTransaction();
	}
	
	public int deleteAPP(){
		return dbase.delete(APP_LIST_TAB, null, null);
	}
}
