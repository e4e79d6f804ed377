/*
 * Shows a standings table for one hockey league, downloaded as JSON over HTTP, with the league
 * chosen from the options menu. Each load starts a new LoadTableTask: on start, on the refresh
 * icon, or on any menu choice. Its onPreExecute clears the list and shows a cancellable progress
 * dialog, doInBackground downloads and filters the tables into the task's own adapter, and
 * onPostExecute attaches that adapter or shows a message. mLeague is the shared state: the menu
 * sets it, and each request appends it to the base URL.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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

public class TableActivity extends Activity {

	private ListView lvMatchList;
	private TextView tvNoMatches;

	/**
	 * Id passed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_LOAD = 1;

	/**
	 * The most recently started task, which is the only one the progress dialog's cancel listener
	 * can cancel.
	 */
	private LoadTableTask mLoadTableTask = null;
	/**
	 * League code appended to the tables URL, so a request goes to the base URL followed by "khl";
	 * it starts as "khl" and only the options menu changes it.
	 */
	private String mLeague = "khl";

	/**
	 * Result codes passed from doInBackground to onPostExecute: failure, parsed data, or a
	 * response object with no keys.
	 */
	private static final int GET_INFO_ERROR = -1;
	private static final int GET_INFO_OK = 1;
	private static final int GET_INFO_OK_EMPTY = 2;

	SharedPreferences prefs;

	/**
	 * super.finish() runs first, then the pending transition is replaced with none, so the screen
	 * closes without an exit animation.
	 */
	@Override
	public void finish() {
		super.finish();
		finishWithoutAnimation();
	}

	/**
	 * Below SDK 5 the transition method is looked up and invoked by reflection; a failure in the
	 * lookup or the invocation is printed and not rethrown.
	 */
	public void finishWithoutAnimation() {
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
			// Zero for both animation resources means no enter or exit animation.
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.table);

		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest request = new AdRequest();
		adView.loadAd(request);

		prefs = this.getApplicationContext().getSharedPreferences(
				"hockeyboard_prefs", MODE_PRIVATE);

		tvNoMatches = (TextView) findViewById(R.id.tvNoMatches);
		lvMatchList = (ListView) findViewById(R.id.lvMatchList);
		// When the list has no adapter or an empty one, tvNoMatches is shown in its place, which
		// is how the messages set in onPostExecute become visible.
		lvMatchList.setEmptyView(findViewById(R.id.tvNoMatches));

		mLoadTableTask = new LoadTableTask();
		// The first load runs at creation with the default league.
		mLoadTableTask.execute(getString(R.string.url_hockey_tables) + mLeague);

		final ImageView ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
		ivRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A fresh task is needed for each load because an AsyncTask instance can execute
				// only once.
				mLoadTableTask = new LoadTableTask();
				mLoadTableTask.execute(getString(R.string.url_hockey_tables)
						+ mLeague);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.tables, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An unknown item id leaves mLeague unchanged but still reloads, and every item returns
		// true.
		switch (item.getItemId()) {
		case R.id.mnuKHL:
			mLeague = "khl";
			break;
		case R.id.mnuVHL:
			mLeague = "vhl";
			break;
		case R.id.mnuMHL:
			mLeague = "mhl";
			break;
		case R.id.mnuNHL:
			mLeague = "nhl";
			break;
		default:
			break;
		}

		mLoadTableTask = new LoadTableTask();
		mLoadTableTask.execute(getString(R.string.url_hockey_tables)
				+ mLeague);

		return true;
	}

	private void showToast(String text) {
		Toast toast = Toast.makeText(TableActivity.this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private class LoadTableTask extends AsyncTask<String, Void, Integer> {
		// The adapter that this task fills. A task started later has its own, so one still running
		// never adds rows to a newer task's list.
		private TableListAdapter mAdapter;

		@Override
		protected void onPreExecute() {
			// Detaching first empties the list, so rows of the previous league are not shown while
			// the new one loads.
			lvMatchList.setAdapter(null);
			mAdapter = new TableListAdapter(getApplicationContext(),
					TableActivity.this);
			// An empty list shows blank text from here until onPostExecute sets a message.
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
			JSONObject tables = null;
			String ttable = null;
			JSONArray events = null;
			String records = null;
			JSONArray tbl = null;

			try {
				resultOperation = GET_INFO_OK;
				url = new URL(params[0]);
				urlConn = url.openConnection();
				// Connecting and reading each wait at most 12000 ms, and a timeout throws and ends
				// as GET_INFO_ERROR.
				urlConn.setConnectTimeout(12000);
				urlConn.setReadTimeout(12000);
				bufferedReader = new BufferedReader(new InputStreamReader(
						urlConn.getInputStream()));
				content = new StringBuilder();
				try {
					// Lines are joined without separators, which JSON tolerates because line
					// breaks there are only whitespace.
					while ((line = bufferedReader.readLine()) != null) {
						content.append(line);
					}
				} finally {
					bufferedReader.close();
				}

				// GET_INFO_OK_EMPTY covers only a top-level object with no keys, such as "{}". An
				// object without "TournamentTables" throws in getString and ends as an error.
				tables = new JSONObject(content.toString());
				if (tables.length() == 0) {
					resultOperation = GET_INFO_OK_EMPTY;
				} else {
					ttable = tables.getString("TournamentTables");
					events = new JSONArray(ttable);

					for (int j = 0; j < events.length(); j++) {
						JSONObject eventsObj = events.getJSONObject(j);
						// конференция
						String leaguename = eventsObj.getString("Name");

						// A section is kept when its name contains "Конференция" and the league is
						// not "mhl", or when its name lacks "Общая" and the league is "mhl". If
						// every section is skipped, the result stays GET_INFO_OK with an empty
						// adapter, and the empty view shows blank text.
						if (!(leaguename.contains("Конференция") && !mLeague.equals("mhl"))
								&& !(!leaguename.contains("Общая") && mLeague.equals("mhl"))) {
							continue;
						}

						// The header row must follow the section title directly, because the
						// adapter recognizes a header only by its position right after a section.
						mAdapter.addSection(leaguename);

						records = eventsObj.getString("Records");
						tbl = new JSONArray(records);

						mAdapter.addHeader();

						for (int k = 0; k < tbl.length(); k++) {
							// Each record is a JSON array with the team name at index 0, games at
							// 1 and points at 9. A record shorter than 10 entries, or a cell that
							// is not a string, throws and fails the whole load. Position follows
							// record order, so the third record gets "3".
							JSONArray ar = tbl.getJSONArray(k);
							String name = (String) ar.get(0);
							String games = (String) ar.get(1);
							String points = (String) ar.get(9);
							String position = String.valueOf(k + 1);

							// Добавляем команду в список
							mAdapter.addItem(new TableItemData(position, name,
									games, points));
						}
					}
				}
			} catch (Exception e) {
				// Any exception from the network, JSON parsing or a cast gives GET_INFO_ERROR.
				// Rows added before the failure are never shown, because this adapter is not
				// attached.
				resultOperation = GET_INFO_ERROR;
			}
			return resultOperation;
		}

		@Override
		protected void onPostExecute(Integer nResult) {
			if (nResult == GET_INFO_ERROR) {
				lvMatchList.setAdapter(null);
				tvNoMatches.setText(R.string.loading_fail_table);
			} else if (nResult == GET_INFO_OK_EMPTY) {
				lvMatchList.setAdapter(null);
				tvNoMatches.setText(R.string.no_matches);
			} else {
				// Only here does the filled adapter reach the list; it was built on the background
				// thread while detached.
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
			loadDialog.setMessage(getString(R.string.table));
			// Back cancels the dialog, and the listener cancels the task with interruption. A
			// cancelled AsyncTask skips onPostExecute, so the list stays cleared with the blank
			// empty view.
			loadDialog.setCancelable(true);
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if (mLoadTableTask != null) {
						mLoadTableTask.cancel(true);
					}
					// Убрать диалог с экрана
					removeDialog(DIALOG_LOAD);
				}
			});
			dialog = loadDialog;
			break;
		default:
			// Other ids get the default behaviour.
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

}
