/*
 * Runs a timed diagnosis of the code held in StockDetailActivity.curData and shows a score, a tip
 * text and a konghuang figure, with share, feedback, refresh and an ad image alongside. showDialog
 * resets the result views, starts a TaskThread through startDiagnosis and drives the progress
 * animation through mHandler. The task's background step fetches gailv or bianliang, then
 * calculate downloads daily kline rows into array, a bianliang2 offset and a live quote, derives
 * kongHuangValue and score, and reports them to the server. The fields score, index, isSuccess and
 * showKongHuangValue carry results from the background step to doPostExecute.
 */
package com.talbera.stockdoctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbera.stockdoctor.data.Constants;
import com.talbera.stockdoctor.localcache.core.ImageLoader;
import com.talbera.stockdoctor.utils.HTTPUtils;
import com.talbera.stockdoctor.utils.MsgBox;
import com.talbera.stockdoctor.utils.StockHelper;
import com.talbera.stockdoctor.utils.TaskThread;
import com.talbera.stockdoctor.utils.TextTools;
import com.talbera.stockdoctor.view.StockProgress;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class DiagnosisActivity extends BaseActivity implements View.OnClickListener {
	private static final long TotalTime = 10000;// 诊断过程休眠最小时长
	/**
	 * Posted from calculate when fewer than 72 daily rows arrive; its handler clears the result
	 * views and shows error_date_72.
	 */
	private static final int DATA_AFTER_72 = 100;// 数据不足72时
	private static final int MSG_LITE = 101;// 广告图片Msg
	private TaskThread curTask;// 当前任务
	/**
	 * Set in doBackground to gailv for a single stock or bianliang otherwise; calculate weights it
	 * 0.6 beside the deviation term for stocks and multiplies the deviation term by it for other
	 * codes.
	 */
	float stockValue;// 大盘值
	/* 诊断结果提示 */
	private String[] tips;
	/**
	 * tips and null_tips are read at index, which reaches 4, so both resource arrays need five
	 * entries; dianosii_tips is read the same way by progress band.
	 */
	private String[] null_tips;
	private String[] dianosii_tips;
	private StockProgress dialog;
	private TextView txtGailv, txtUpdateDate, txtResult, txtNullResult,
			txtKongHuang;

	private UMSocialService mController;// 友盟分享库
	/* K线日数据 */
	JSONArray array = null;

	/**
	 * Clamped to 0 when non-positive, subtracted at half weight from the score and sent to the
	 * server as is; showKongHuangValue holds its display text.
	 */
	private float kongHuangValue;// 空荒理论
	private String showKongHuangValue = "";

	/**
	 * 诊断进度动画
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 raises the progress ring by 10 and picks a tip band: 10-20 gives tip 0,
			// 30-50 tip 1, 60-70 tip 2, 80-90 tip 3 and 100 tip 4. It re-posts itself every 400 ms
			// until 100, unless doProgressUpdate jumps the ring to 100 first.
			if (msg.what == 0) {
				dialog.setProgress(dialog.getProgress() + 10);
				int arrayIndex;
				if (dialog.getProgress() <= 25)
					arrayIndex = 0;
				else if (dialog.getProgress() > 25 && dialog.getProgress() <= 50)
					arrayIndex = 1;
				else if (dialog.getProgress() > 50 && dialog.getProgress() <= 75)
					arrayIndex = 2;
				else if (dialog.getProgress() > 75
						&& dialog.getProgress() < 100)
					arrayIndex = 3;
				else
					arrayIndex = 4;

				dialog.setContent(dianosii_tips[arrayIndex]);
				if (dialog.getProgress() < 100)
					sendEmptyMessageDelayed(0, 400);
			} else if (msg.what == DATA_AFTER_72) {
				txtGailv.setText("");
				txtResult.setText("");
				txtKongHuang.setText("--");
				findViewById(R.id.viewResult).setVisibility(View.INVISIBLE);
				MsgBox.showMsg(getApplicationContext(), R.string.error_date_72);
			} else if (msg.what == MSG_LITE) {
				// MSG_LITE comes from getAd on a worker thread, so the image is displayed here on
				// the handler's thread.
				if (adImageUrl != null) {
					ImageLoader.getInstance().displayImage(adImageUrl,
							adImageView);
				}
			}
		}
	};
	int score = 0;// 结果分数
	/**
	 * Position of score among the upper bounds in scores: 1-20 gives 0, 21-40 gives 1, up to 81-99
	 * giving 4.
	 */
	int index = 0;// 结果提示索引

	/**
	 * 存放结果的分数分布情况
	 */
	private int scores[] = new int[] { 20, 40, 60, 80, 100 };
	/**
	 * Written by the background thread and read by doPostExecute; set true only once the kline
	 * reply parses, then cleared by any later failure in calculate or doBackground.
	 */
	private boolean isSuccess = false;// 是否诊断成功
	
	private String adActionUrl;
	private String adImageUrl;
	private ImageView adImageView;
	/**
	 * Runs on the thread started in onCreate; only the first element of the reply is used, and a
	 * JSONException is only logged, leaving both ad URLs as they were.
	 */
	private void getAd() {
		String result = HTTPUtils.getResult("http://www.vendor.example/androidad.php");
		try {
			JSONArray array = new JSONArray(result);
			if(array != null && array.length() > 0) {
				JSONObject jsonObject = array.getJSONObject(0);
				adImageUrl = jsonObject.optString("imgurl");
				adActionUrl = jsonObject.optString("linkurl");
				mHandler.sendEmptyMessage(MSG_LITE);// 广告图片
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.diagnosis_layout);
		/* 友盟社会化组件 */
		mController = Constants.ShareUtils.getUmengController(this, new UMImage(this, R.drawable.ic_launcher), "http://a.app.qq.com/o/simple.jsp?pkgname=com.talbera.stockdoctor&g_f=991653");

		/* 获取资源 */
		tips = getResources().getStringArray(R.array.tips_str);
		null_tips = getResources().getStringArray(R.array.null_tips_str);
		dianosii_tips = getResources().getStringArray(R.array.dis_tips);

		dialog = (StockProgress) findViewById(R.id.stockProgress);
		txtGailv = (TextView) this.findViewById(R.id.txtGailv);
		txtUpdateDate = (TextView) this.findViewById(R.id.txtUpdateDate);
		txtResult = (TextView) this.findViewById(R.id.txtResult);
		txtNullResult = (TextView) this.findViewById(R.id.txtNullResult);
		txtKongHuang = (TextView) this.findViewById(R.id.konghuang_value);
		txtKongHuang.setText("--");
		adImageView = (ImageView)findViewById(R.id.ad_imageview);
		adImageView.setOnClickListener(this);

		// Bringing the progress view to front lets it cover the result views.
		// StockDetailActivity.curData must already be set, since the title below and each
		// diagnosis step read it.
		dialog.bringToFront();
		((TextView) this.findViewById(R.id.txtName))
				.setText(StockDetailActivity.curData.name + "(" + StockDetailActivity.curData.shortCode + ")");
		this.findViewById(R.id.btnDiaClose).setOnClickListener(this);
		this.findViewById(R.id.btnRefresh).setOnClickListener(this);
		this.findViewById(R.id.btnAddIdea).setOnClickListener(this);
		this.findViewById(R.id.btnShareWeibo).setOnClickListener(this);
		// 显示诊断窗口
		showDialog();
		
		// The ad is fetched on its own thread, independent of the diagnosis task showDialog has
		// just started.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getAd();
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** SSO授权回调 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// Only an SSO handler registered for this requestCode receives the result, completing
		// Umeng share authorization.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Starts a fresh task, then removes pending progress messages before posting one immediately,
	 * so a refresh restarts the animation from 0 instead of running two timers.
	 */
	private void showDialog() {
		dialog.setProgress(0);
		dialog.setVisibility(View.VISIBLE);
		
		txtGailv.setText("");
		txtResult.setText("");
		txtKongHuang.setText("--");
		findViewById(R.id.viewResult).setVisibility(View.INVISIBLE);
		startDiagnosis();
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);

	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom, 0);
	}

	@Override
	public void onBackPressed() {
		// While the progress view shows, back only hides it and cancels the task; a second back
		// leaves with the slide-out animation.
		if (dialog.getVisibility() == View.VISIBLE) {
			dialog.setVisibility(View.GONE);
			if (curTask != null)
				curTask.cancel(true);
		} else {
			super.onBackPressed();
			overridePendingTransition(0, R.anim.umeng_socialize_slide_out_from_bottom);
		}
	}

	/***
	 * 计算股票相关均值
	 * 
	 * @param number 参照天数
	 * @return 参照天数的收盘均值
	 * */
	private float todayAvePrice(int number) {
		// Mean of the first number rows, e.g. todayAvePrice(3) averages rows 0, 1 and 2.
		return todayAvePrice(number, number);
	}

	/***
	 * 股票相关均值
	 * 
	 * @param array_length 结束点
	 * @param len 算法天数:除数
	 * @return 参照天数的收盘均值
	 * */
	private float todayAvePrice(int array_length, int len) {
		return todayAvePrice(0, array_length, len);
	}

	/***
	 * 股票相关均值
	 * 
	 * @param start 起始点
	 * @param len 结束点
	 * @param number 算法天数:除数
	 * @return 参照天数的收盘均值
	 * */
	private float todayAvePrice(int start, int len, int number) {
		// Sums column 2 of rows start to len-1 and divides by number, not by the row count; a row
		// that fails to parse adds 0 but still counts in the divisor. Row 0 is treated as the
		// latest day, so todayAvePrice(1, 2, 1) returns row 1's value alone.
		float sum = 0;
		for (int i = start; i < len; i++) {
			try {
				sum += Float.parseFloat(((JSONArray) array.get(i)).get(2).toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sum / number;
	}

	/**
	 * Runs on the task's background thread. The kline request asks for 100 daily rows; fewer than
	 * 72 cancels the task and posts DATA_AFTER_72 without scoring.
	 */
	private void calculate(float stockValue) {
		isSuccess = false;
		try {
			String result = HTTPUtils.getResult(String.format("http://ifzq.gtimg.cn/stock/kline/kline/kline?param=%s,%s,,,%d", StockDetailActivity.curData.getStockCode(), "day", 100));
			Log.i(getClass().getName(), StockDetailActivity.curData.getStockCode() + "=" + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				array = new JSONArray(jsonObject.getJSONObject("data").getJSONObject(StockDetailActivity.curData.getStockCode()).getString("day"));
				isSuccess = true;
			}
			if (array.length() < 72) {
				curTask.cancel(true);
				mHandler.sendEmptyMessage(DATA_AFTER_72);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			isSuccess = false;
		}
		
		// bianliang2 is added straight to the score; if its request or parse fails it stays 0 and
		// isSuccess is cleared.
		int bianliang2 = 0;
		try {
			String bianliang2Result = HTTPUtils.getResult("http://vendor.example/indexvar2.php");
			JSONObject jsonObject = new JSONObject(bianliang2Result);
			bianliang2 = jsonObject.optInt("bianliang2");
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}

		try {
			String sinaResult = HTTPUtils.getResult(String.format("http://hq.sinajs.cn/list=%s", StockDetailActivity.curData.getStockCode()));
			Log.i(getClass().getName(), StockDetailActivity.curData.getStockCode() + ":sinaResult=" + sinaResult);
			// The quote reply is cut from its first double quote to its last and split on commas;
			// field 3 is taken as the current price and the third field from the end as its date.
			String data = sinaResult.substring(sinaResult.indexOf("\""), sinaResult.lastIndexOf("\""));
			String[] dataArray = data.split(",");
			String tencentDate = "";
			String sinaDate = "";
			try {
				tencentDate = ((JSONArray) array.get(0)).get(0).toString();
				sinaDate = dataArray[dataArray.length-3];
			} catch (Exception e) {
				tencentDate = "";
				e.printStackTrace();
			}
			// When the quote date differs from row 0's date, the quote is a newer day and the
			// three-day mean is row 0, row 1 and the live price; otherwise row 0 serves as the
			// price and the mean covers rows 0 to 2.
			boolean hasTodayData = !tencentDate.equals(sinaDate);
			float avePrice3 = 0;
			float todayPrice = 0;
			if(hasTodayData) {
				todayPrice = Float.parseFloat(dataArray[3]);
				avePrice3 = (todayAvePrice(1)+todayAvePrice(1, 2, 1)+todayPrice)/3;
			} else {
				todayPrice = todayAvePrice(1);
				avePrice3 = todayAvePrice(3);
			}
			// Example: a three-day mean of 10.10 against a price of 10.00 gives (1.01 - 1) * 1000
			// = 10, shown as "10.00↑" because it exceeds 5; a non-positive result is stored and
			// shown as 0.
			kongHuangValue = (avePrice3/todayPrice - 1)*1000;
			Log.i(getLocalClassName(), "三日均值:" + avePrice3 + "  当前值：" + dataArray[1] + "  计算后的值:" + showKongHuangValue);
			if(kongHuangValue <= 0) {
				kongHuangValue = 0;
				showKongHuangValue = "0";
			} else if(kongHuangValue > 5) {
				showKongHuangValue = String.format("%.2f", kongHuangValue) + "↑";
			} else {
				showKongHuangValue = String.format("%.2f", kongHuangValue);
			}
		} catch (Exception e) {
			// If this block throws, the display text is blank while kongHuangValue keeps its
			// earlier value, which still feeds the score.
			showKongHuangValue = "";
			e.printStackTrace();
		}

		/** 计算诊断结果 */
		if (isSuccess && array.length() >= 72) {
			float avg30 = todayAvePrice(30);
			float avg70 = todayAvePrice(70);
			float benchmark = (avg30 + avg70) / 2.0f;// 基准乖离值

			float currentPrice = Float
					.parseFloat(StockDetailActivity.curData.getCurrPrice());
			float tempRatio = (currentPrice - benchmark) / benchmark;
			
			// The deviation from the benchmark is clamped to plus or minus 0.2 for stocks or 0.1
			// otherwise, negated and mapped onto 0-100, so a price above the benchmark lowers it.
			// Example for a stock: benchmark 10, price 11 gives 0.1, then -0.1 / 0.4 * 100 + 50 =
			// 25.
			float maxRatio = StockDetailActivity.curData.isStock() ? 0.2f : 0.1f;
			if (tempRatio > maxRatio )
				tempRatio = maxRatio ;
			else if (tempRatio < -maxRatio )
				tempRatio = -maxRatio ;
			tempRatio = -tempRatio;
			tempRatio = tempRatio / (2.0f * maxRatio ) * 100 + 50;

			/* 个股: 乖离*0.4+概率*0.6 大盘: 乖离*大盘值 */
			if (StockDetailActivity.curData.isStock())
				score = (int) (tempRatio * 0.4 + stockValue * 0.6);// 个股得分
			else
				score = (int) (tempRatio * stockValue);// 大盘得分
			// Continuing with stockValue 60: 25 * 0.4 + 60 * 0.6 = 46; kongHuangValue 10 subtracts
			// 5 giving 41, bianliang2 is added, the result is clamped to 1-99, and 41 falls in
			// (40, 60] so index becomes 2.
			score = score - (int)kongHuangValue / 2;// 空荒的影响
			score += bianliang2;
			if (score <= 0)
				score = 1;
			else if (score >= 100)
				score = 99;
			for (int i = 0; i < scores.length; i++) {
				if (i == 0) {
					if (score <= scores[i] && score > 0) {
						index = i;
						break;
					}
				} else {
					if (score > scores[i - 1] && score <= scores[i]) {
						index = i;
						break;
					}
				}
			}
		}

		// The result is reported whenever isSuccess holds, before doPostExecute reads it.
		if(isSuccess) {
			try {
				// 保存到服务器
				writeToServer();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 保存信息到服务器
	 * @throws UnsupportedEncodingException 
	 */
	private void writeToServer() throws UnsupportedEncodingException {
		// Sends name and change percent URL-encoded, the code, the negated isStock flag through
		// TextTools.booleanToInt, score, turnover rate and the raw kongHuangValue as query
		// parameters; the reply is ignored.
		String requestURL = String.format("http://www.vendor.example/writestock.php?name=%s&code=%s&indexYesOrNo=%s&gailv=%s&huanshou=%s&zhangfu=%s&konghuang=%s", URLEncoder.encode(StockDetailActivity.curData.name, "utf-8"), StockDetailActivity.curData.getStockCode(),TextTools.booleanToInt(!StockDetailActivity.curData.isStock()), score, StockDetailActivity.curData.getTurnoverRate(), URLEncoder.encode(StockDetailActivity.curData.getChaPercent(), "utf-8"), kongHuangValue);
		Log.i(getLocalClassName(), requestURL);
		HTTPUtils.getResult(requestURL);
	}

	private void startDiagnosis() {
		// A still-running task is cancelled before its replacement starts, so a refresh does not
		// leave two tasks writing the shared result fields.
		if (curTask != null && !curTask.isCancelled()) {
			curTask.cancel(true);
			curTask = null;
		}
		curTask = new TaskThread() {

			/**
			 * 在任务执行时，如果你要更新UI，这个被重写
			 * 
			 * @param values
			 *            UI更新参数
			 */
			@Override
			public void doProgressUpdate(Integer... values) {
				// 90 is published only after the minimum time has passed; it stops the 400 ms
				// animation messages and fills the ring.
				if (values[0] == 90) {
					mHandler.removeMessages(0);
					dialog.setProgress(100);
				}
			}

			/**
			 * 当后台操作结束时，此方法将会被调用，将诊断结果显示到UI组件上。
			 */
			@Override
			public void doPostExecute() {
				try {
					findViewById(R.id.viewResult).setVisibility(View.VISIBLE);
					dialog.setVisibility(View.GONE);
					findViewById(R.id.btnShareWeibo).setClickable(true);
					// When HTTPUtils.resultCode is 2000 the not_diagnosis message shows and
					// sharing is disabled regardless of isSuccess; otherwise sharing stays enabled
					// only for a successful result.
					if (HTTPUtils.resultCode == 2000) {
						findViewById(R.id.btnShareWeibo).setClickable(false);
						MsgBox.showMsg(getBaseContext(),R.string.not_diagnosis);
						cancel(true);
					} else {
						if (isSuccess) {
							// 显示数值
							txtKongHuang.setText(showKongHuangValue);
							txtResult.setText(tips[index]);
							txtNullResult.setText(null_tips[index]);
							txtGailv.setText(String.format("%s%%", score));
							mController.setShareContent(getResources().getString(R.string.share_stock, ((TextView) DiagnosisActivity.this.findViewById(R.id.txtName)).getText().toString(), String.format("%s%%", score),txtResult.getText().toString(), "http://a.app.qq.com/o/simple.jsp?pkgname=com.talbera.stockdoctor&g_f=991653"));
							txtUpdateDate.setText(TextTools.getCurrentData());
						} else {
							findViewById(R.id.btnShareWeibo).setClickable(false);
							MsgBox.showMsg(getBaseContext(), R.string.not_diagnosis);
							cancel(true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			/**
			 * 在后台执行诊断
			 */
			@Override
			public void doBackground() {
				long beginTime = System.currentTimeMillis();
				try {
					/** 1 获取诊断概率 */
					if (StockDetailActivity.curData.isStock()) {
						String result = HTTPUtils.getResult("http://www.vendor.example/indexgailv.php");
						JSONObject json = new JSONObject(result);
						stockValue = Float.parseFloat(json.getString("gailv"));
					} else {
						String result = HTTPUtils.getResult("http://www.vendor.example/indexvar.php");
						JSONObject json = new JSONObject(result);
						stockValue = Float.parseFloat(json.getString("bianliang"));
					}
						
					/** 2 开始诊断  */	
					calculate(stockValue);
					// Example: if the network work took 3000 ms, the thread sleeps 7000 ms so the
					// result never appears before TotalTime, then publishes 90 and waits one more
					// second.
					long dely = TotalTime - (System.currentTimeMillis() - beginTime);
					if (dely > 0)
						Thread.sleep(dely);
					publishProgress(90);
					// 延时1秒
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					isSuccess = false;
				} catch (Exception ex) {
					isSuccess = false;
				}
			}

			@Override
			public void doBackUI() {
				dialog.setContent(R.string.start);
			}

		};
		curTask.execute();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.btnShareWeibo:
				mController.openShare(this, false);
				break;
			case R.id.btnDiaClose:
				onBackPressed();
				break;
			case R.id.ad_imageview:
				// Ad clicks open WebActivity only once getAd has stored a link URL.
				if(adActionUrl != null) {
					Intent intent = new Intent(this, WebActivity.class);
					intent.putExtra("url", adActionUrl);
					startActivity(intent);
				}
				break;
			case R.id.btnRefresh:
				// Refresh restarts the diagnosis only when StockHelper.canDiagnosisStock allows
				// it.
				if (StockHelper.canDiagnosisStock(this))
					showDialog();
				break;
			case R.id.btnAddIdea:
				FeedbackAgent addIdea = new FeedbackAgent(this);
				addIdea.startFeedbackActivity();
				break;
			}
		}
	}
}
