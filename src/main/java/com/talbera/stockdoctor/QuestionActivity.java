/*
 * Shows question-and-answer pairs fetched as a JSON array from a web endpoint. onCreate attaches
 * an adapter that reads the titles and contents lists by position, then calls loadData. Its task
 * parses the response into its own lists and sets the shared result field. Its post-execute step
 * either hides the list, when result is 2000, or copies the pairs in and refreshes the rows.
 */
package com.talbera.stockdoctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talbera.stockdoctor.utils.HTTPUtils;
import com.talbera.stockdoctor.utils.TaskThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {

	ListView lvQuestion;
	QuestionAdapter adapter;
	List<String> titles = new ArrayList<String>();
	List<String> contents = new ArrayList<String>();
	/**
	 * Starts at 2000, so the list stays hidden unless a parse sets it to 1000.
	 */
	int result = 2000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除Title
		setContentView(R.layout.question_layout);
		lvQuestion = (ListView) findViewById(R.id.lvQuestion);
		adapter = new QuestionAdapter();
		lvQuestion.setAdapter(adapter);
		// 单击事件注册
		findViewById(R.id.btnBack).setOnClickListener(this);
		// Runs after the adapter is attached, since the task's callbacks notify that adapter.
		loadData();
	}

	private void loadData() {
		new TaskThread() {
			// The pairs stay the task's own until doPostExecute hands them to the list on the UI thread.
			List<String> newTitles = new ArrayList<String>();
			List<String> newContents = new ArrayList<String>();

			@Override
			public void doProgressUpdate(Integer... values) {
				lvQuestion.setVisibility(View.VISIBLE);
				try {
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}

			@Override
			public void doPostExecute() {
				// 2000 covers a blank response, an empty array and any parse error.
				if (result == 2000) {
					lvQuestion.setVisibility(View.GONE);
				} else {
					// A reload replaces the entries instead of appending to them.
					titles.clear();
					contents.clear();
					titles.addAll(newTitles);
					contents.addAll(newContents);
					adapter.notifyDataSetChanged();
					lvQuestion.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void doBackground() {
				String json = HTTPUtils.getResult("http://www.faqhost.example/question.php");
				if (TextUtils.isEmpty(json)) {
					result = 2000;
				} else {
					// Set before parsing. Any later exception resets it to 2000, so pairs already
					// parsed into newTitles are dropped.
					result = 1000;
					try {
						JSONArray array = new JSONArray(json);
						if (array.length() == 0) {
							result = 2000;
						} else {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								// getString throws if either key is missing, which sends the whole
								// load to the failure branch.
								newTitles.add(jsonObject.getString("question"));
								newContents.add(jsonObject.getString("answer"));

								// Progress is published after each pair is parsed, so the list
								// shows while parsing is still running; its rows come in doPostExecute.
								publishProgress(i);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = 2000;
					} catch (Exception e) {
						e.printStackTrace();
						result = 2000;
					}
				}
			}

			@Override
			public void doBackUI() {

			}
		}.execute();
	}

	/**
	 * 单擊事件的實現
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.btnBack:
				onBackPressed();
				break;
			}
		}
	}

	/**
	 * The row count comes from titles alone, and getView reads contents at the same index, so both
	 * lists must keep the same length.
	 */
	class QuestionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvContent;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = View.inflate(getBaseContext(), R.layout.ques_item, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				convertView.setTag(holder);
				convertView.setOnClickListener(null);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Position 0 with title "X" passes "1" and "X" to the ques_title format, so rows are
			// numbered from one.
			holder.tvTitle.setText(getString(R.string.ques_title, (position + 1) + "", titles.get(position)));
			holder.tvContent.setText(contents.get(position));
			
			return convertView;
		}

	}

}
