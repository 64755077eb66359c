/*
 * Shows a splash screen, fetches a list of ad image URLs on a TaskThread, picks one at random and
 * downloads it with a file-cached AsyncImageLoader. A delayed message 1, posted startViewDely
 * after lastTime, opens MainActivity and finishes this activity. When the image arrives inside
 * that window it is shown, the loading image fades out over one second, and the message is
 * re-posted for the remaining time.
 */
package com.talbera.stockdoctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.talbera.stockdoctor.localcache.core.ImageLoader;
import com.talbera.stockdoctor.utils.AsyncImageLoader;
import com.talbera.stockdoctor.utils.HTTPUtils;
import com.talbera.stockdoctor.utils.TaskThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 启动loading页面
 */
public class LoadActivity extends BaseActivity implements AsyncImageLoader.ImageCallback {

	/**
	 * 加载画面的最长展示时间
	 */
	private final long startViewDely = 7 * 1000;// 7s
	private long lastTime;
	ImageView guanggaoImageView;
	ImageView loadImageView;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				gotoMain();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Configures the shared ImageLoader with the application context; DiagnosisActivity later
		// calls getInstance() without a configuration.
		ImageLoader.getInstance(ImageLoader.getConfiguration(
				getApplicationContext()));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.load_layout);
		loadImageView = (ImageView) findViewById(R.id.load_imageview);
		guanggaoImageView = (ImageView) findViewById(R.id.guanggao_imageview);
		final AsyncImageLoader loader = new AsyncImageLoader(this);
		loader.setCache2File(true);
		loader.setCachedDir(this.getCacheDir().getAbsolutePath());
		new TaskThread() {
			@Override
			public void doProgressUpdate(Integer... values) {

			}

			@Override
			public void doPostExecute() {
			}

			@Override
			public void doBackground() {
				try {
					JSONArray json = new JSONArray(
							HTTPUtils.getResult("http://www.vendor.example/loading_ad.php"));
					for (int i = 0; i < json.length(); i++)
						imgUrls.add(json.getJSONObject(i).getString("imgurl"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// An empty URL list skips the download, so the splash simply waits the full seven
				// seconds.
				if (imgUrls.size() > 0) {
					Random ran = new Random();
					int rannum = ran.nextInt(imgUrls.size()); // 获取随机数
					// 从列表中随机获取一个url
					loader.downloadImage(imgUrls.get(rannum),
							false, LoadActivity.this);
				}
			}

			@Override
			public void doBackUI() {
				lastTime = System.currentTimeMillis();
				mHandler.sendEmptyMessageDelayed(1, startViewDely);
			}
		}.execute();
	}

	void gotoMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}


	/**
	 * Filled by the background step; a JSONException part-way through keeps the URLs read before
	 * it.
	 */
	private List<String> imgUrls = new ArrayList<String>();

	@Override
	public void onImageLoaded(Bitmap bitmap, String imageUrl) {
		// Images arriving after the window are ignored. The re-post keeps the same deadline: an
		// image loaded 2 s after lastTime schedules the switch 5 s later, still 7 s in total; a
		// null bitmap only re-posts.
		if (System.currentTimeMillis() - lastTime < startViewDely) {
			if (bitmap != null) {
				guanggaoImageView.setImageBitmap(bitmap);
				Animation animation = new AlphaAnimation(1.0f, 0f);
				animation.setDuration(1000);
				animation.setFillAfter(true);
				loadImageView.startAnimation(animation);
			}
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessageDelayed(1, startViewDely
					- (System.currentTimeMillis() - lastTime));
		}
	}


}
