/*
 * Loads a video list as JSON from one fixed URL when the activity is created and shows it in a
 * list, with no refresh and no menu. LoadYoutubeTask clears the list and shows a cancellable
 * progress dialog, then parses each video into a YoutubeItemData on a background thread. When it
 * finishes, it attaches the adapter or shows a message. The adapter is an activity field that each
 * task replaces in onPreExecute, and closing the activity skips the exit animation.
 */
package galnolix.apps.hockeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import albetro.apps.hockeyboard.R;

public class YoutubeActivity extends Activity {

	private ListView lvMatchList;
	private TextView tvNoMatches;

	private static final int DIALOG_LOAD = 1;
	private static final int GET_INFO_ERROR = -1;
	private static final int GET_INFO_OK = 1;
	private static final int GET_INFO_OK_EMPTY = 2;
	
	/**
	 * Replaced at the start of every load and attached to the list only when the load succeeds.
	 */
	private YoutubeListAdapter mAdapter;

	/**
	 * The task that cancelling the progress dialog stops.
	 */
	private LoadYoutubeTask mLoadYoutubeTask = null;


	SharedPreferences prefs;

	/**
	 * super.finish() runs first, then the pending transition is replaced with none, so the screen
	 * closes without animation.
	 */
	@Override
	public void finish() {
		super.finish();
		finishWithoutAnimation();
	}

	public void finishWithoutAnimation() {
		// Below SDK 5 the method is reached by reflection; errors from the lookup or the
		// invocation are printed and not rethrown.
		if (Integer.parseInt(Build.VERSION.SDK) < 5) {
			@SuppressWarnings("rawtypes")
			Class[] paramTypes = { int.class, int.class };
			Method myMethod = null;
			try {
				myMethod = Class.forName("android.app.Activity")
						.getDeclaredMethod("overridePendingTransition",
								paramTypes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				myMethod.invoke(this, 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube);

        AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest request = new AdRequest();
        adView.loadAd(request);

        prefs = this.getApplicationContext().getSharedPreferences(
				"hockeyboard_prefs", MODE_PRIVATE);

		tvNoMatches = (TextView) findViewById(R.id.tvNoMatches);
		lvMatchList = (ListView) findViewById(R.id.lvMatchList);
		// An empty or detached list shows tvNoMatches, which carries the messages set in
		// onPostExecute.
		lvMatchList.setEmptyView(findViewById(R.id.tvNoMatches));

		mLoadYoutubeTask = new LoadYoutubeTask();
		// This is the only load this activity starts.
		mLoadYoutubeTask.execute(getString(R.string.url_khl_video));

	}

	private void showToast(String text) {
		Toast toast = Toast.makeText(YoutubeActivity.this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private class LoadYoutubeTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			lvMatchList.setAdapter(null);
			mAdapter = new YoutubeListAdapter(getApplicationContext(), YoutubeActivity.this);
			tvNoMatches.setText("");
			showDialog(DIALOG_LOAD);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			int resultOperation;
			String line;
			URL url = null;
			URLConnection urlConn = null;
			BufferedReader bufferedReader = null;
			StringBuilder content = null;
			JSONObject youtubes = null;
			String dataText = null;
			JSONArray videos = null;

			try {
				resultOperation = GET_INFO_OK;
				url = new URL(params[0]);
				urlConn = url.openConnection();
				// Connecting and reading each wait at most 12000 ms, and a timeout ends as
				// GET_INFO_ERROR.
				urlConn.setConnectTimeout(12000);
				urlConn.setReadTimeout(12000);
				bufferedReader = new BufferedReader(new InputStreamReader(
						urlConn.getInputStream()));
				content = new StringBuilder();
				try {
					while ((line = bufferedReader.readLine()) != null) {
						content.append(line);
					}
				} finally {
					bufferedReader.close();
				}

				// Empty only for a top-level object with no keys; a missing "data" or "items"
				// throws and ends as an error.
				youtubes = new JSONObject(content.toString());
				if (youtubes.length() == 0) {
					resultOperation = GET_INFO_OK_EMPTY;
				} else {
					// The expected shape is an object whose "data" object holds an "items" array.
					// "data" is read as a string and parsed again as an object.
					dataText = youtubes.getString("data");
					JSONObject data = new JSONObject(dataText);
					String items = data.getString("items");
					videos = new JSONArray(items);

					for (int j = 0; j < videos.length(); j++) {
						JSONObject videoObj = videos.getJSONObject(j);

						// Each video needs a "thumbnail" object with "sqDefault" and a "player"
						// object with "default". A missing key in any one video fails the whole
						// load.
						String tmp = videoObj.getString("thumbnail");
						JSONObject json_th = new JSONObject(tmp);
						String url_th = json_th.getString("sqDefault");
						tmp = videoObj.getString("player");
						JSONObject json_vid = new JSONObject(tmp);
						String url_video = json_vid.getString("default");

						// Show the longer of description and title
						String text = videoObj.getString("description");
						String title = videoObj.getString("title");
						// Ties go to the title: with a 5-character description and a 5-character
						// title, the title is used.
						if (text.length() > title.length())
							mAdapter.addItem(new YoutubeItemData(url_video, url_th, text));
						else
							mAdapter.addItem(new YoutubeItemData(url_video, url_th, title));
					}
				}
			} catch (Exception e) {
				// Any exception gives GET_INFO_ERROR, and videos already added are never shown.
				resultOperation = GET_INFO_ERROR;
			}
			return resultOperation;
		}

		@Override
		protected void onPostExecute(Integer nResult) {
			if (nResult == GET_INFO_ERROR) {
				lvMatchList.setAdapter(null);
				// Both messages reuse the table screen's failure and empty strings.
				tvNoMatches.setText(R.string.loading_fail_table);
			} else if (nResult == GET_INFO_OK_EMPTY) {
				lvMatchList.setAdapter(null);
				tvNoMatches.setText(R.string.no_matches);
			} else {
				lvMatchList.setAdapter(mAdapter);
			}
			// Спрятать диалоговое окно о загрузке
			removeDialog(DIALOG_LOAD);

			super.onPostExecute(nResult);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_LOAD:
			ProgressDialog loadDialog = new ProgressDialog(this);
			loadDialog.setMessage(getString(R.string.youtube));
			// Back cancels the task with interruption. Because onPostExecute then does not run,
			// the list stays cleared with blank text.
			loadDialog.setCancelable(true);
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if (mLoadYoutubeTask != null) {
						mLoadYoutubeTask.cancel(true);
					}
					// Убрать диалог с экрана
					removeDialog(DIALOG_LOAD);
				}
			});
			dialog = loadDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

}
