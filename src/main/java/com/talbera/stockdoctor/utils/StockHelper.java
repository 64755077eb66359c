/*
 * Keeps the user's watch list in the STOCK table and searched stocks in SEARCH_STOCK, inside
 * Stock.db under the app's files directory. getInstance builds one shared instance, which opens
 * the file by path and applies its own version check in open(). Each public operation is
 * synchronized: it calls open(), does its work, and closes the database in a finally block. As a
 * result, no connection stays open between calls, and a failed open makes an operation do nothing.
 */
package com.talbera.stockdoctor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talbera.stockdoctor.data.StockBaseInfo;

import java.io.File;
import java.util.ArrayList;

public class StockHelper extends SQLiteOpenHelper {

	static final String TAG = StockHelper.class.getSimpleName();
	public static final String TABLE_NAME = "STOCK";
	/**
	 * The prices are TEXT columns that getAll parses back with Double.parseDouble, and top is the
	 * INTEGER that getAll sorts by.
	 */
	static final String createDB = "CREATE TABLE " + TABLE_NAME
			+ "(id INTEGER PRIMARY KEY,name TEXT,stockcode Text, curprice TEXT, todaykaipan TEXT,tommshoupan TEXT, top INTEGER);";

	public static final String TEMP_TABLE_NAME = "SEARCH_STOCK";
	/**
	 * Search history holds only the name and code, with no prices or sort position.
	 */
	static final String createTEMPDB = "CREATE TABLE " + TEMP_TABLE_NAME + "(id INTEGER PRIMARY KEY,name TEXT,stockcode Text);";

	public static final String STOCK_ID = "id";
	public static final String STOCK_NAME = "name";
	public static final String STOCK_CODE = "stockcode";
	public static final String STOCK_CUR_PRICE = "curprice";
	public static final String STOCK_TOP = "top";
	public static final String STOCK_TOMM_SHOUPAN = "tommshoupan";
	public static final String STOCK_TODAY_KAIPAN = "todaykaipan";

	public static final String FileName = "Stock.db";
	/**
	 * When the stored version differs from this value, open() runs onCreate for version 0 and
	 * onUpgrade for any other.
	 */
	private static final int VERSION = 3;

	/**
	 * Full file path; open() would use an in-memory database if it were null, but getInstance
	 * always passes a path.
	 */
	private String mFilePath = "";

	private int mNewVersion;
	/**
	 * Null whenever closed; only open() and close() assign it.
	 */
	protected SQLiteDatabase mDatabase = null;
	private final SQLiteDatabase.CursorFactory mFactory;
	private static StockHelper instance;

	private StockHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

		super(context, name, factory, version);

		mFilePath = name;

		mFactory = factory;

		mNewVersion = version;

		// openDatabase with OPEN_READWRITE does not create a missing file, so the superclass
		// helper is asked to open it first when no file exists.
		if (!new File(mFilePath).exists()) {

			getReadableDatabase();
		}

		// Opens at construction, but the first operation's finally block closes it again.
		open();
	}

	private StockHelper(Context context, String name, int version) {

		this(context, name, null, version);

	}

	private StockHelper(Context context, String name) {

		this(context, name, VERSION);

	}

	/**
	 * Synchronized so only one instance is built; the first caller's context fixes the path, and
	 * later contexts are ignored.
	 */
	public synchronized static StockHelper getInstance(Context context) {
		if (instance == null) {
			instance = new StockHelper(context, context.getFilesDir() + "/" + FileName);
		}
		return instance;
	}

	public void onCreate(SQLiteDatabase db) {

		db.execSQL(createDB);
		db.execSQL(createTEMPDB);
	}

	/**
	 * Drops and recreates both tables, so every stored stock and search entry is lost on any
	 * version change from a nonzero version.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE " + TABLE_NAME + ";");
		db.execSQL(createDB);
		db.execSQL("DROP TABLE " + TEMP_TABLE_NAME + ";");
		db.execSQL(createTEMPDB);

	}

	/**
	 * Returns true at once if already open. Otherwise it opens by path, applies the version check
	 * inside a transaction and returns true, or logs any exception and returns false.
	 */
	protected synchronized boolean open() {

		if (mDatabase != null && mDatabase.isOpen()) {

			return true;
		}

		// Clears a reference to a database that exists but is no longer open, before a new one is
		// assigned.
		close();

		try {

			if (mFilePath == null) {

				mDatabase = SQLiteDatabase.create(null);

			} else {

				mDatabase = SQLiteDatabase.openDatabase(mFilePath, mFactory,

				SQLiteDatabase.OPEN_READWRITE);

			}

			int version = mDatabase.getVersion();

			// For example, a file at version 2 with mNewVersion 3 runs onUpgrade; a new file at
			// version 0 runs onCreate. setVersion is in the same transaction, so a failure rolls
			// back and leaves the old version.
			if (version != mNewVersion) {

				mDatabase.beginTransaction();

				try {

					if (version == 0) {

						onCreate(mDatabase);

					} else {

						onUpgrade(mDatabase, version, mNewVersion);
					}

					mDatabase.setVersion(mNewVersion);

					mDatabase.setTransactionSuccessful();

				} finally {

					mDatabase.endTransaction();

				}
			}

			onOpen(mDatabase);

			return true;

		} catch (Exception e) {

			Log.e("SQL", "open >> " + e.getMessage());
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Works when already closed or never opened, and always leaves mDatabase null.
	 */
	public synchronized void close() {

		if (mDatabase != null && mDatabase.isOpen()) {

			try {

				mDatabase.close();

			} catch (Exception e) {

				Log.e("SQL", "close >> " + e.getMessage());
			}
		}

		mDatabase = null;

	}

	/**
	 * True when SEARCH_STOCK has any row with this code. It closes the database in finally, so
	 * insertTemp has to open it again.
	 */
	private synchronized boolean isExistTemp(String stockcode) {
		boolean b = false;
		try {
			if (open()) {
				Cursor mCursor = mDatabase.query(TEMP_TABLE_NAME, new String[] { "id", "name" }, STOCK_CODE + "=?",
						new String[] { stockcode }, "id", null, null);
				if (mCursor != null && mCursor.getCount() > 0) {
					b = true;
				} else {
					b = false;
				}
				mCursor.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		} finally {
			try {
				close();
			} catch (Exception e2) {
			}
		}

		return b;
	}

	/**
	 * Same check against STOCK; it also closes the database before returning.
	 */
	public synchronized boolean isExist(String stockcode) {
		boolean b = false;
		try {
			if (open()) {
				Cursor mCursor = mDatabase.query(TABLE_NAME, new String[] { "id", "name" }, STOCK_CODE + "=?",
						new String[] { stockcode }, "id", null, null);
				if (mCursor != null && mCursor.getCount() > 0) {
					b = true;
				} else {
					b = false;
				}
				mCursor.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		} finally {
			try {
				close();
			} catch (Exception e2) {
			}
		}

		return b;
	}

	/**
	 * 查找
	 */
	public synchronized ArrayList<StockBaseInfo> getTempData() {
		// Returns search entries, one per code because of the grouping, ordered by id. The list is
		// empty if there are no rows or the open fails.
		ArrayList<StockBaseInfo> data = new ArrayList<StockBaseInfo>();
		try {

			StockBaseInfo temp = null;
			if (open()) {
				Cursor mCursor = mDatabase.query(TEMP_TABLE_NAME, new String[] { "id", "name", STOCK_CODE }, null, null,
						STOCK_CODE, null, "id");
				while (mCursor.moveToNext()) {
					temp = new StockBaseInfo();
					temp.name = mCursor.getString(mCursor.getColumnIndex("name"));
					temp.setStockCode(mCursor.getString(mCursor.getColumnIndex(STOCK_CODE)));
					data.add(temp);
				}
				mCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				close();
			} catch (Exception e2) {
			}
		}
		return data;
	}

	/**
	 * 查找
	 */
	public synchronized ArrayList<StockBaseInfo> getAll() {
		// Returns the watch list with one row per code, sorted by top ascending. If parsing
		// throws, the exception is caught, and the rows read before it are returned.
		ArrayList<StockBaseInfo> data = new ArrayList<StockBaseInfo>();
		Cursor mCursor = null;
		try {

			StockBaseInfo temp = null;
			if (open()) {
				mCursor = mDatabase.query(TABLE_NAME, new String[] { "id", "name", STOCK_CODE, STOCK_TODAY_KAIPAN,
						STOCK_CUR_PRICE, STOCK_TOMM_SHOUPAN, STOCK_TOP }, null, null, STOCK_CODE, null, "top");
				while (mCursor.moveToNext()) {
					temp = new StockBaseInfo();
					temp.name = mCursor.getString(mCursor.getColumnIndex("name"));
					temp.setStockCode(mCursor.getString(mCursor.getColumnIndex(STOCK_CODE)));

					// Parses stored text such as "12.5", which insert wrote as price + "". A null
					// column makes parseDouble throw, which ends the loop.
					temp.today_kaipan_price = Double.parseDouble(mCursor.getString(mCursor.getColumnIndex(STOCK_TODAY_KAIPAN)));
					temp.tomm_shoupan_price = Double.parseDouble(mCursor.getString(mCursor.getColumnIndex(STOCK_TOMM_SHOUPAN)));
					temp.setCurrPrice(Double.parseDouble(mCursor.getString(mCursor.getColumnIndex(STOCK_CUR_PRICE))));
					// getString returns the integer column as text, for example "3", which is then
					// parsed back to 3.
					temp.setTop(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(STOCK_TOP))));
					data.add(temp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// This method keeps its cursor in a local outside try, so the cursor is closed
				// here even when parsing throws midway.
				if (mCursor != null)
					mCursor.close();
				close();
			} catch (Exception e2) {
			}
		}
		return data;
	}

	/**
	 * 插入
	 */
	public synchronized void insertTemp(StockBaseInfo stockinfo) {
		// Null input is ignored; otherwise the stock is added only if its code is not already in
		// SEARCH_STOCK.
		if (stockinfo == null) {
			return;
		}

		if (!isExistTemp(stockinfo.getStockCode())) {
			try {
				if (open()) {
					ContentValues values = new ContentValues();
					values.put("name", stockinfo.name);
					values.put(STOCK_CODE, stockinfo.getStockCode());
					// The insert returns the new row id, or -1 on failure, and only that value is
					// logged.
					long row = mDatabase.insert(TEMP_TABLE_NAME, "name", values);
					Log.d("INSERT RESULT", row + "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					close();
				} catch (Exception e2) {
				}
			}
		}

	}

	/**
	 * 插入
	 */
	public synchronized void insert(StockBaseInfo stockinfo) {
		// Null input is ignored, and a code already in STOCK is skipped, so each code gets one
		// row.
		if (stockinfo == null) {
			return;
		}

		if (!isExist(stockinfo.getStockCode())) {
			try {
				if (open()) {
					ContentValues values = new ContentValues();
					values.put("name", stockinfo.name);
					values.put(STOCK_CODE, stockinfo.getStockCode());
					// The price goes into the TEXT column, so getAll later parses it back as a
					// double.
					values.put(STOCK_CUR_PRICE, stockinfo.getCurrPrice());
					values.put(STOCK_TODAY_KAIPAN, stockinfo.today_kaipan_price + "");
					values.put(STOCK_TOMM_SHOUPAN, stockinfo.tomm_shoupan_price + "");
					values.put(STOCK_TOP, stockinfo.getTop());
					long row = mDatabase.insert(TABLE_NAME, "name", values);
					Log.d("INSERT RESULT", row + "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					close();
				} catch (Exception e2) {
				}
			}
		}

	}

	/**
	 * 更新
	 */
	public synchronized void update(StockBaseInfo stockinfo) {

		// Rewrites only the three price columns of rows with this code; name and top stay as they
		// are. No match changes nothing, and a null argument throws inside try and is caught.
		try {
			if (open()) {
				ContentValues values = new ContentValues();
				values.put(STOCK_CUR_PRICE, stockinfo.getCurrPrice());

				values.put(STOCK_TODAY_KAIPAN, stockinfo.today_kaipan_price + "");
				values.put(STOCK_TOMM_SHOUPAN, stockinfo.tomm_shoupan_price + "");
				mDatabase.update(TABLE_NAME, values, STOCK_CODE + "=?", new String[] { stockinfo.getStockCode() });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * 更新
	 */
	public synchronized void update(int top, String stockcode) {
		// Sets the sort position that getAll orders by; the code is matched exactly.
		try {
			if (open()) {
				ContentValues values = new ContentValues();
				values.put(STOCK_TOP, top);
				mDatabase.update(TABLE_NAME, values, STOCK_CODE + "=?", new String[] { stockcode });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * 删除
	 */
	public synchronized void delete(String stockcode) {
		// Removes the code from STOCK only; the search history keeps its entry. The number of
		// deleted rows is logged.
		try {
			if (open()) {
				Log.d("DELETE RESULT", "delete=" + mDatabase.delete(TABLE_NAME, STOCK_CODE + "=?", new String[] { stockcode }));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Always returns true, whatever context is passed.
	 */
	public static boolean canDiagnosisStock(Context context) {
		return true;
	}

}
