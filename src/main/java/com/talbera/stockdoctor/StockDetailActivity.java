/*
 * Shows one security's detail screen: a quote, a count line and a chart image, kept current while
 * the screen is visible. onResume calls searchData, which runs a TaskThread through doBackUI,
 * doBackground and doPostExecute; doBackground publishes the stage markers 30 and 50, which
 * doProgressUpdate turns into view updates. doPostExecute queues MSG_DELAYUPDATE ten seconds
 * ahead, so mHandler calls searchData again for as long as isRefresh is true. onPause clears that
 * flag and drops the queued message, which ends the loop. The static curData and the bitmap fields
 * are written on the worker and read by the UI callbacks, and kMapType, set by setKLineTab, picks
 * which chart the worker fetches.
 */
package com.talbera.stockdoctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbera.stockdoctor.data.Constants;
import com.talbera.stockdoctor.data.StockBaseInfo;
import com.talbera.stockdoctor.utils.HTTPUtils;
import com.talbera.stockdoctor.utils.MsgBox;
import com.talbera.stockdoctor.utils.StockHelper;
import com.talbera.stockdoctor.utils.TaskThread;
import com.talbera.stockdoctor.utils.TextTools;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Shared through a static field and replaced in every onCreate. The background task writes its
	 * price fields, and the UI callbacks and onClick read them.
	 */
	public static StockBaseInfo curData;

	private Button btnMink;
	private Button btnDayk;
	private Button btnWeekk;
	private Button btnMonthk;
	private Button btnAddOrDelete;

	private ImageView imgKMap;

	/**
	 * The refresh task last started by searchData. cancelTask clears it only when it is still
	 * running.
	 */
	private TaskThread curTaskThread;

	// 自动刷新
	private boolean isRefresh = false;

	/**
	 * Per-chart-type image cache. Each cycle refetches only the type named by kMapType, so the
	 * other entries keep their last image, or null if never loaded.
	 */
	private Bitmap minKMap;
	private Bitmap dayKMap;
	private Bitmap weekKMap;
	private Bitmap monthKMap;

	/**
	 * The image doPostExecute puts into imgKMap. It is left unchanged when kMapType matches none
	 * of the four types.
	 */
	private Bitmap currentBitmap;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// The isRefresh check stops a message that is already being delivered from restarting the
		// loop after onPause.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DELAYUPDATE:
				if (isRefresh) {
					searchData();
				}
				break;
			}
		}
	};

	private final static int MSG_DELAYUPDATE = 0;

	/**
	 * 图片缩放相关
	 */
	private final static int NONE = 0;
	private final static int DRAG = 1;
	private final static int ZOOM = 2;
	/**
	 * Gesture state: DRAG after the first finger goes down, ZOOM after a second finger at least 10
	 * px away, NONE after any finger lifts.
	 */
	private int mode = NONE;
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot of matrix taken when a gesture starts. Each move rebuilds matrix from it, so
	 * offsets and scales are not compounded on every event.
	 */
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;

	// 触屏监听
	OnTouchListener mOnTouchListener = new OnTouchListener() {
		// 判断多点触控
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView view = (ImageView) v;
			// Masking off the pointer-index bits lets a second finger's ACTION_POINTER_DOWN match
			// its case whatever its index.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 主点按下
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			// 副点按下
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// A second finger closer than 10 px is ignored, so oldDist, later used as a
				// divisor, is never tiny. The mode stays DRAG.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_UP:
				// 副点抬起
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			// 移动事件
			case MotionEvent.ACTION_MOVE:

				if (mode == DRAG) {
					matrix.set(savedMatrix);
					// Offset is measured from where the first finger landed, not from the previous
					// move.
					matrix.postTranslate(event.getX() - start.x, event.getY()
							- start.y); // create the transformation in the
											// matrix of points
				} else if (mode == ZOOM) {
					// pinch zooming
					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// Scale is relative to the spread at gesture start, centred on the first
						// midpoint. For example, oldDist 100 and newDist 150 give 1.5.
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;
			}
			// Runs for every action, including DOWN and UP, where matrix is unchanged.
			view.setImageMatrix(matrix);
			return true;
		}
	};

	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint into the caller's PointF rather than returning a new one.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Drops any queued refresh before the flag is set, so the immediate search is the only one
		// running.
		mHandler.removeMessages(MSG_DELAYUPDATE);
		isRefresh = true;
		searchData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// With the flag false, a refresh that is already queued or mid-flight will not schedule
		// another.
		isRefresh = false;
		mHandler.removeMessages(MSG_DELAYUPDATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(MSG_DELAYUPDATE);
	}

	/**
	 * A task that is pending or finished is neither cancelled nor cleared here. searchData clears
	 * the field itself anyway.
	 */
	public void cancelTask() {
		if (curTaskThread != null
				&& curTaskThread.getStatus() == AsyncTask.Status.RUNNING) {
			curTaskThread.cancel(true);
			curTaskThread = null;
			System.gc();
			System.gc();
			System.gc();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cancelTask();
	}

	/** 次数 */
	private String cishu = "";
	/** 即时数据 */
	private String result = "";

	private void searchData() {
		// A load tapped meanwhile takes the place of the queued refresh, so one chain runs.
		mHandler.removeMessages(MSG_DELAYUPDATE);
		// Cancels a running task before a new one is built. The new task's four callbacks run as
		// below.
		cancelTask();
		curTaskThread = null;
		curTaskThread = new TaskThread() {

			@Override
			public void doPostExecute() {
				findViewById(R.id.progressBar).setVisibility(View.GONE);
				findViewById(R.id.imgRefresh).setVisibility(View.VISIBLE);
				btnAddOrDelete.setClickable(true);

				imgKMap.setImageBitmap(currentBitmap);

				TextView txtLastTime = (TextView) findViewById(R.id.txtLastTime);
				txtLastTime.setText(TextTools.getCurrentData());

				mHandler.sendEmptyMessageDelayed(MSG_DELAYUPDATE, 10 * 1000);
			}

			@Override
			public void doProgressUpdate(Integer... values) {
				// Ignores the update when HTTPUtils.resultCode equals 2000 or when the call
				// carries anything but exactly one stage marker.
				if (HTTPUtils.resultCode == 2000
						|| values.length != 1) {
					return;
				}
				// Marker 50 comes after prices are parsed. Colour follows the sign of
				// getDoubleCha: zero gives light gray, a change of +0.35 gives red, a change of
				// -0.35 gives green.
				if (values[0] == 50) {

					if (curData.getDoubleCha() == 0) {
						((TextView) findViewById(R.id.tvDiffer))
								.setTextColor(getResources().getColor(
										R.color.lightgray));
						((TextView) findViewById(R.id.tvPrice))
								.setTextColor(getResources().getColor(
										R.color.lightgray));
						((TextView) findViewById(R.id.tvDifferLv))
								.setTextColor(getResources().getColor(
										R.color.lightgray));
					} else if (curData.getDoubleCha() > 0) {
						((TextView) findViewById(R.id.tvDiffer))
								.setTextColor(getResources().getColor(
										R.color.red));
						((TextView) findViewById(R.id.tvPrice))
								.setTextColor(getResources().getColor(
										R.color.red));
						((TextView) findViewById(R.id.tvDifferLv))
								.setTextColor(getResources().getColor(
										R.color.red));
					} else {
						((TextView) findViewById(R.id.tvDiffer))
								.setTextColor(getResources().getColor(
										R.color.green));
						((TextView) findViewById(R.id.tvPrice))
								.setTextColor(getResources().getColor(
										R.color.green));
						((TextView) findViewById(R.id.tvDifferLv))
								.setTextColor(getResources().getColor(
										R.color.green));
					}

					((TextView) findViewById(R.id.tvPrice)).setText(curData
							.getCurrPriceText());
					((TextView) findViewById(R.id.tvDiffer))
							.setText(curData.getDoubleCha() == 0.00 ? "0.00"
									: curData.getCha());
					((TextView) findViewById(R.id.tvDifferLv))
							.setText(curData.getDoubleCha() == 0.00 ? "0.00%"
									: curData.getChaPercent());
					((TextView) findViewById(R.id.tvJink))
							.setText(StockBaseInfo.format(curData.today_kaipan_price));
					((TextView) findViewById(R.id.tvZuoshou))
							.setText(StockBaseInfo.format(curData.tomm_shoupan_price));
					((TextView) findViewById(R.id.tvMax))
							.setText(StockBaseInfo.format(curData.today_max_price));
					((TextView) findViewById(R.id.tvMin))
							.setText(StockBaseInfo.format(curData.today_min_price));
					((TextView) findViewById(R.id.tvHuanshoulv))
							.setText(curData.getTurnoverRate());
				} else if (values[0] == 30) {
					((TextView) findViewById(R.id.txtZhenduan))
							.setText(String.format(getBaseContext().getString(
									R.string.zhenduan),
									TextUtils.isEmpty(cishu) ? "--" : cishu));
				}
			}

			@Override
			public void doBackUI() {
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				findViewById(R.id.imgRefresh).setVisibility(View.GONE);

				if (!StockHelper.getInstance(getBaseContext()).isExist(
						curData.getStockCode())) {
					btnAddOrDelete.setBackgroundResource(R.drawable.zixuan_add);
				} else {
					btnAddOrDelete
							.setBackgroundResource(R.drawable.detail_added);
				}

				((TextView) findViewById(R.id.txtZhenduan)).setText(String
						.format(getBaseContext()
								.getString(R.string.zhenduan), "--"));
				btnAddOrDelete.setClickable(false);
			}

			@Override
			public void doBackground() throws Exception {
				String get_cishu = HTTPUtils
						.getResult(String
								.format("http://www.stock-service.example/cishu.php?code=%s",
										URLEncoder.encode(
												curData.getStockCode(),
												"utf-8")));
				// A literal "false" reply means no count. Any other reply must be JSON with a
				// "cishu" string, or a JSON exception escapes doBackground.
				if ("false".equalsIgnoreCase(get_cishu)) {
					cishu = "";
				} else {
					JSONObject obj = new JSONObject(get_cishu);
					cishu = obj.getString("cishu");
				}

				String get_result = HTTPUtils.getResult(String.format(
						"http://qt.gtimg.cn/q=%s", curData.getStockCode()));
				// Turnover rate is taken from field 38 of the "~"-separated reply, and only when
				// that field exists, that is, when there are at least 39 fields.
				String[] commonResult = get_result.split("~");
				if (commonResult != null && commonResult.length > 38) {
					curData.turnoverRate = commonResult[38];
				}

				// Marker 30 lets the count line show before the slower quote and chart requests
				// finish.
				publishProgress(30);

				// Market number from the code prefix: "sh" gives "1", "sz" gives "2", and any
				// other prefix keeps the default "1". For example, "sz000001" gives "2".
				String code = "1";
				if ("sh".equalsIgnoreCase(curData.getStockCode().substring(0, 2))) {
					code = "1";
				} else if ("sz".equalsIgnoreCase(curData.getStockCode()
						.substring(0, 2))) {
					code = "2";
				}

				if (TextUtils.isEmpty(curData.getStockCode())) {
					result = "";
				} else {
					result = HTTPUtils.getResult(String.format(
							"http://flashquote.stock.hexun.com/Stock_Combo.ASPX?mc=%s_%s@&dt=q,MI",
							code, curData.shortCode));
				}

				if (!TextUtils.isEmpty(result)) {
					// Rewrites the reply into JSON array text. For example, refreshData('a','b')
					// becomes ["a","b"]. Every ")" in the reply is replaced, not only the closing
					// one.
					result = result.replace("refreshData(", "[")
							.replace(")", "]").replace("'", "\"");

					JSONArray myJSONArray = new JSONArray(result);
					JSONArray detailArr = (JSONArray) myJSONArray.get(3);
					// Characters from index 8 onward of element 0 are parsed as timeValue. For
					// example, "ABCDEFGH1500" gives 1500, and a non-numeric tail throws.
					String codeAndTime = detailArr.getString(0);
					if (codeAndTime != null && codeAndTime.length() > 8) {
						curData.timeValue = Integer.parseInt(codeAndTime.substring(8,
								codeAndTime.length()));
					}
					// A "--" anywhere in the reply marks the quote invalid and keeps the previous
					// prices. Otherwise elements 1 to 5 are read as previous close, open, high,
					// low and current price. isVailed gates the diagnosis button.
					if (result.contains("--")) {
						curData.isVailed = false;
					} else {
						curData.tomm_shoupan_price = Double
								.parseDouble(detailArr.get(1).toString());
						curData.today_kaipan_price = Double
								.parseDouble(detailArr.get(2).toString());
						curData.today_max_price = Double.parseDouble(detailArr
								.get(3).toString());
						curData.today_min_price = Double.parseDouble(detailArr
								.get(4).toString());
						curData.setCurrPrice(Double.parseDouble(detailArr.get(5)
								.toString()));
						curData.isVailed = true;
					}
				}

				// Published only after curData is filled, so doProgressUpdate paints the fresh
				// values.
				publishProgress(50);

				// Fetches only the chart for the selected tab and stores it both in its cache
				// field and in currentBitmap.
				if (Constants.KMAP_TYPE[0].equalsIgnoreCase(kMapType)) {
					currentBitmap = HTTPUtils.getNetImg(String.format(
							"http://image.sinajs.cn/newchart/min/n/%s.gif",
							curData.getStockCode()));
					minKMap = currentBitmap;
				} else if (Constants.KMAP_TYPE[1].equalsIgnoreCase(kMapType)) {
					dayKMap = HTTPUtils.getNetImg(String.format(
							"http://image.sinajs.cn/newchart/daily/n/%s.gif",
							curData.getStockCode()));
					currentBitmap = dayKMap;
				} else if (Constants.KMAP_TYPE[2].equalsIgnoreCase(kMapType)) {
					weekKMap = HTTPUtils.getNetImg(String.format(
							"http://image.sinajs.cn/newchart/weekly/n/%s.gif",
							curData.getStockCode()));
					currentBitmap = weekKMap;
				} else if (Constants.KMAP_TYPE[3].equalsIgnoreCase(kMapType)) {
					monthKMap = HTTPUtils.getNetImg(String.format(
							"http://image.sinajs.cn/newchart/monthly/n/%s.gif",
							curData.getStockCode()));
					currentBitmap = monthKMap;
				}
			}
		};
		curTaskThread.execute();
	}

	private void addOrDeleteZixuan(final boolean add) {
		// Tells the server about an add or a removal, and shows a completion message when done.
		// The local store has already been changed by onClick. indexYesOrNo is derived from
		// !isStock() through booleanToInt.
		new TaskThread() {

			@Override
			public void doPostExecute() {
				if (add) {
					MsgBox.showMsg(getBaseContext(), R.string.add_complete);
				} else {
					MsgBox.showMsg(getBaseContext(), R.string.delete_complete);
				}
			}

			@Override
			public void doProgressUpdate(Integer... values) {
			}

			@Override
			public void doBackUI() {
			}

			@Override
			public void doBackground() {
				try {
					if (add) {
						HTTPUtils
								.getResult(String
										.format("http://www.stock-service.example/zixuan1.php?name=%s&code=%s&indexYesOrNo=%s",
												URLEncoder.encode(curData.name,
														"utf-8"),
												curData.getStockCode(),
												TextTools
														.booleanToInt(!curData
																.isStock())));
					} else {
						HTTPUtils
								.getResult(String
										.format("http://www.stock-service.example/zixuan2.php?name=%s&code=%s&indexYesOrNo=%s",
												URLEncoder.encode(curData.name,
														"utf-8"),
												curData.getStockCode(),
												TextTools
														.booleanToInt(!curData
																.isStock())));
					}
				} catch (UnsupportedEncodingException e) {
					// An encoding failure is only printed, and the request for that toggle is
					// skipped.
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Empty until onCreate's setKLineTab sets it to KMAP_TYPE[0].
	 */
	private String kMapType = "";

	/**
	 * Greys and enables all four tabs, then highlights and disables the chosen one, so tapping the
	 * current tab does nothing. The chosen tab's cached image shows at once, and is null on first
	 * use until the next fetch. An unknown id leaves every tab grey and kMapType unchanged.
	 */
	private void setKLineTab(int resId) {
		btnMink.setBackgroundColor(getResources().getColor(R.color.gray));
		btnDayk.setBackgroundColor(getResources().getColor(R.color.gray));
		btnWeekk.setBackgroundColor(getResources().getColor(R.color.gray));
		btnMonthk.setBackgroundColor(getResources().getColor(R.color.gray));

		btnMink.setClickable(true);
		btnDayk.setClickable(true);
		btnWeekk.setClickable(true);
		btnMonthk.setClickable(true);

		switch (resId) {
		case R.id.btnMink:
			kMapType = Constants.KMAP_TYPE[0];
			btnMink.setBackgroundColor(getResources().getColor(R.color.white));
			imgKMap.setImageBitmap(minKMap);
			btnMink.setClickable(false);
			break;
		case R.id.btnDayk:
			kMapType = Constants.KMAP_TYPE[1];
			btnDayk.setBackgroundColor(getResources().getColor(R.color.white));
			imgKMap.setImageBitmap(dayKMap);
			btnDayk.setClickable(false);
			break;
		case R.id.btnWeekk:
			kMapType = Constants.KMAP_TYPE[2];
			btnWeekk
					.setBackgroundColor(getResources().getColor(R.color.white));
			imgKMap.setImageBitmap(weekKMap);
			btnWeekk.setClickable(false);
			break;
		case R.id.btnMonthk:
			kMapType = Constants.KMAP_TYPE[3];
			btnMonthk.setBackgroundColor(getResources()
					.getColor(R.color.white));
			imgKMap.setImageBitmap(monthKMap);
			btnMonthk.setClickable(false);
			break;

		}

		setKMap(resId);
	}

	private void setKMap(int resId) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh StockBaseInfo per screen, replacing whatever an earlier instance left in the
		// static field.
		curData = new StockBaseInfo();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_layout);
		getWindow().getDecorView().setBackgroundResource(R.drawable.bg);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnZhenduan).setOnClickListener(this);
		findViewById(R.id.imgRefresh).setOnClickListener(this);

		btnMink = (Button) findViewById(R.id.btnMink);
		btnDayk = (Button) findViewById(R.id.btnDayk);
		btnWeekk = (Button) findViewById(R.id.btnWeekk);
		btnMonthk = (Button) findViewById(R.id.btnMonthk);
		btnAddOrDelete = (Button) findViewById(R.id.btnAddOrDelete);

		btnMink.setOnClickListener(this);
		btnDayk.setOnClickListener(this);
		btnWeekk.setOnClickListener(this);
		btnMonthk.setOnClickListener(this);
		btnAddOrDelete.setOnClickListener(this);

		imgKMap = (ImageView) findViewById(R.id.imgKMap);
		imgKMap.setOnTouchListener(mOnTouchListener);

		// Without extras, curData keeps its default name and code, and the name and code views are
		// left untouched.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			curData.name = extra.getString("stockName");
			curData.setStockCode(
					extra.getString("stockCode"));
			((TextView) findViewById(R.id.txtName)).setText(curData.name);
			((TextView) findViewById(R.id.txtCode))
					.setText(curData.shortCode);
		}
		// Selects the minute chart before onResume's first searchData, so the first fetch
		// downloads that chart.
		setKLineTab(R.id.btnMink);

		try {
			// When external storage is mounted, deletes every file directly inside a fixed cache
			// folder on it. Any exception is printed and ignored, so the screen still opens.
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			} else {
				String cacheDir = Environment.getExternalStorageDirectory()
						+ File.separator + "umeng_cache";
				File cache = new File(cacheDir);
				if (cache.exists()) {
					File[] files = cache.listFiles();
					for (int i = 0; i < files.length; i++) {
						files[i].delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.imgRefresh:
			searchData();
			break;
		case R.id.btnZhenduan:
			// Diagnosis needs StockHelper.canDiagnosisStock to allow it, and the last quote to be
			// valid. It passes the name, code and current price under the keys DiagnosisActivity
			// reads.
			if (!StockHelper.canDiagnosisStock(this)) {
				break;
			}
			if (!curData.isVailed) {
				MsgBox.showMsg(this, R.string.error_time);
				return;
			}
			Intent intent = new Intent(this, DiagnosisActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("stockName", curData.name);
			bundle.putString("stockCode", curData.getStockCode());
			bundle.putString("currentPrice", curData.getCurrPrice());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.btnMink:
		case R.id.btnDayk:
		case R.id.btnWeekk:
		case R.id.btnMonthk:
			// Switches the tab, then refreshes at once. searchData cancels the running task and
			// drops the queued refresh.
			setKLineTab(v.getId());
			searchData();
			break;
		case R.id.btnAddOrDelete:
			// Updates the local store first, notifies the server asynchronously, and flips the
			// icon immediately. The next doBackUI derives the icon again from the same store.
			if (!StockHelper.getInstance(getBaseContext()).isExist(
					curData.getStockCode())) {
				StockHelper.getInstance(getBaseContext()).insert(curData);
				addOrDeleteZixuan(true);
				v.setBackgroundResource(R.drawable.detail_added);
			} else {
				StockHelper.getInstance(getBaseContext()).delete(
						curData.getStockCode());
				addOrDeleteZixuan(false);
				v.setBackgroundResource(R.drawable.zixuan_add);
			}
			break;
		}
	}
}
