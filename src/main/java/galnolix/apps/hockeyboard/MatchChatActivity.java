/*
 * Shows the chat for one match, named by the TEAM_1 and TEAM_2 intent extras, and lets a signed-in
 * user post to it. refreshComments builds a query from the event signature "team1 - team2" and a
 * start time two days back, then runs GetCommentsTask. That task downloads a JSON array of
 * comments off the UI thread, fills a fresh adapter, and either attaches it or shows a status
 * text. The post button builds a URL-encoded form from the stored login, password and text and
 * hands it to SendCommentTask; on success that task clears the input and calls refreshComments
 * again. Each task opens a progress dialog in onPreExecute and removes it in onPostExecute, and
 * cancelling a dialog cancels its task.
 */
package galnolix.apps.hockeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import albetro.apps.hockeyboard.R;

public class MatchChatActivity extends Activity {

	/**
	 * Private preferences file that holds the "login" and "password" keys; an empty string under
	 * either key means the user is not signed in.
	 */
	SharedPreferences prefs;
	/**
	 * Latest load task, kept so the loading dialog's cancel listener can reach it; each refresh
	 * replaces it.
	 */
	private GetCommentsTask mGetCommentsTask = null;
	private SendCommentTask mSendCommentTask = null;
	private ListView lvComments;
	private TextView tvNoComments;
	/**
	 * Result codes that doInBackground returns and onPostExecute turns into list or status-text
	 * changes.
	 */
	private static final int GET_INFO_ERROR = -1;
	private static final int GET_INFO_OK = 1;
	private static final int GET_INFO_OK_EMPTY = 2;
	/**
	 * Ids passed to showDialog and removeDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_LOAD = 1;
	private static final int DIALOG_SEND = 2;
	private static final int SEND_INFO_ERROR = -1;
	private static final int SEND_INFO_OK = 1;
	private static final int SEND_INFO_WRONG_AUTH = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.matchchat);

		prefs = getApplicationContext().getSharedPreferences(
				"hockeyboard_prefs", Context.MODE_PRIVATE);
		lvComments = (ListView) findViewById(R.id.lvComments);
		tvNoComments = (TextView) findViewById(R.id.tvNoComments);
		// While no adapter is attached the list shows tvNoComments instead, and its text is
		// cleared so nothing appears until a load finishes.
		lvComments.setEmptyView(tvNoComments);

		tvNoComments.setText("");

		refreshComments();

		View btnPostMyComment = findViewById(R.id.btnPostMyComment);
		btnPostMyComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The extras are read again at click time, so the posted signature matches the one
				// refreshComments queries.
				Bundle detailBundle = getIntent().getExtras();
				String team1 = detailBundle.getString("TEAM_1");
				String team2 = detailBundle.getString("TEAM_2");
				String login = prefs.getString("login", "");
				String password = prefs.getString("password", "");
				// Without both credentials nothing is sent and only a toast is shown.
				if (login.equals("") || password.equals("")) {
					showToast(getString(R.string.auth_required));
				} else {
					EditText edMyComment = (EditText) findViewById(R.id.edMyComment);
					String comment = edMyComment.getText().toString();
					// Text made only of whitespace counts as empty.
					if (comment.trim().length() == 0) {
						showToast(getString(R.string.commment_empty));
						edMyComment.requestFocus();
					} else {
						mSendCommentTask = new SendCommentTask();
						String baseUrl = getString(R.string.url_send_comment);
						// Each value is encoded on its own so that "&" or "=" typed in a field
						// cannot split the form; for example the text "a&b" is sent as "a%26b".
						String encodedLogin = URLEncoder.encode(login);
						String encodedPassword = URLEncoder.encode(password);
						String encodedEventSignature = URLEncoder
								.encode(team1 + " - " + team2);
						String encodedText = URLEncoder.encode(comment);
						// params[0] is the endpoint and params[1] is the form body.
						mSendCommentTask.execute(baseUrl, "login="
								+ encodedLogin + "&password=" + encodedPassword
								+ "&eventSignature=" + encodedEventSignature
								+ "&text=" + encodedText);
					}
				}

			}
		});

	}

	private class GetCommentsTask extends AsyncTask<String, Void, Integer> {
		// The adapter that this task fills. A task started later has its own, so one still running
		// never adds rows to a newer task's list.
		private CommentsListAdapter mAdapter;

		@Override
		protected void onPreExecute() {
			// Detaching the old adapter makes the list show its empty view while loading.
			lvComments.setAdapter(null);
			mAdapter = new CommentsListAdapter(getApplicationContext());
			tvNoComments.setText("");
			showDialog(DIALOG_LOAD);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Stays an error unless parsing finishes, because every exception below is caught and
			// leaves this value.
			int resultOperation = GET_INFO_ERROR;

			try {
				URL url = new URL(params[0]);
				URLConnection connection = url.openConnection();
				// Connecting and each read may each take up to 12 seconds before failing.
				connection.setConnectTimeout(12000);
				connection.setReadTimeout(12000);
				BufferedReader bufferReader = new BufferedReader(
						new InputStreamReader(connection.getInputStream()));
				StringBuilder stringBuilder = new StringBuilder();

				String line;
				try {
					while ((line = bufferReader.readLine()) != null) {
						stringBuilder.append(line);
					}
				} finally {
					bufferReader.close();
				}
				JSONArray commentItems = new JSONArray(
						stringBuilder.toString());

				// An empty array is kept apart from a failure, so the user sees "no comments"
				// rather than a load error.
				if (commentItems.length() == 0) {
					resultOperation = GET_INFO_OK_EMPTY;
				} else {
					JSONObject currentCommentItem;
					for (int i = 0; i < commentItems.length(); i++) {
						currentCommentItem = commentItems.getJSONObject(i);
						// Every element needs string fields "Nickname" and "Text"; if one is
						// missing, the whole load reports an error and the partly filled adapter
						// is never attached.
						mAdapter.addItem(new MatchChatItemData(
								currentCommentItem.getString("Nickname"),
								currentCommentItem.getString("Text")));
					}
					resultOperation = GET_INFO_OK;
				}

			} catch (Exception ex) {
			}

			return resultOperation;
		}

		protected void onPostExecute(Integer result) {

			if (result == GET_INFO_ERROR) {
				lvComments.setAdapter(null);
				tvNoComments.setText(R.string.loading_fail_comments);
			} else if (result == GET_INFO_OK_EMPTY) {
				lvComments.setAdapter(null);
				tvNoComments.setText(R.string.no_comments);
			} else {
				// Only a successful, non-empty load attaches this run's adapter.
				lvComments.setAdapter(mAdapter);
			}
			// removeDialog discards the dialog, so the next showDialog builds a new one through
			// onCreateDialog.
			removeDialog(DIALOG_LOAD);
			super.onPostExecute(result);
		}
	}

	private class SendCommentTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_SEND);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			int resultOperation = SEND_INFO_ERROR;

			try {
				URL url = new URL(params[0]);
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(12000);
				connection.setReadTimeout(12000);
				// the form goes in a POST body, so the password is not in the URL
				connection.setDoOutput(true);
				OutputStreamWriter writer = new OutputStreamWriter(
						connection.getOutputStream());
				// The body must be written and closed before getInputStream, which sends the
				// request and reads the reply.
				writer.write(params[1]);
				writer.close();
				BufferedReader bufferReader = new BufferedReader(
						new InputStreamReader(connection.getInputStream()));
				StringBuilder builder = new StringBuilder();

				String line;
				try {
					while ((line = bufferReader.readLine()) != null) {
						builder.append(line);
					}
				} finally {
					bufferReader.close();
				}
				String status = builder.toString();

				// The reply must be a bare integer: 0 means posted, 1 means wrong credentials, and
				// any other number is an error; text that is not a number throws, which is caught
				// and reported as an error.
				switch (Integer.parseInt(status)) {
				case 0:
					resultOperation = SEND_INFO_OK;
					break;
				case 1:
					resultOperation = SEND_INFO_WRONG_AUTH;
					break;
				default:
					resultOperation = SEND_INFO_ERROR;
					break;

				}

			} catch (Exception ex) {
			}

			return resultOperation;
		}

		protected void onPostExecute(Integer result) {
			String toastMessageStatus = "";

			if (result == SEND_INFO_ERROR) {
				toastMessageStatus = getString(R.string.comments_send_fail);
			} else if (result == SEND_INFO_OK) {
				toastMessageStatus = getString(R.string.commment_send_ok);
			} else if (result == SEND_INFO_WRONG_AUTH) {
				toastMessageStatus = getString(R.string.commment_send_wrong_auth);
			}

			Toast toast = Toast.makeText(MatchChatActivity.this,
					toastMessageStatus, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			removeDialog(DIALOG_SEND);
			// After a successful post the field is cleared and the list reloaded, so the new
			// comment appears.
			if (result == SEND_INFO_OK) {
				EditText edMyComment = (EditText) findViewById(R.id.edMyComment);
				edMyComment.setText("");
				refreshComments();
			}
			super.onPostExecute(result);

		}
	}

	private void showToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void refreshComments() {
		Bundle detailBundle = getIntent().getExtras();

		String team1 = detailBundle.getString("TEAM_1");
		String team2 = detailBundle.getString("TEAM_2");

		// A request is made unless both team names are missing; in that case the list is just
		// cleared.
		if ((team1 == null) && (team2 == null)) {
			lvComments.setAdapter(null);
		} else {
			mGetCommentsTask = new GetCommentsTask();
			String baseUrl = getString(R.string.url_get_messages);
			String encodedEventSignature = URLEncoder.encode(team1 + " - "
					+ team2);
			// The start time is now minus two days, formatted as yyyy-MM-dd'T'HH:mm:ss in the
			// default time zone, so only the last two days of comments are asked for.
			Calendar dayCalendar = GregorianCalendar.getInstance(new Locale(
					"ru"));
			dayCalendar.setFirstDayOfWeek(Calendar.MONDAY);
			dayCalendar.add(Calendar.DAY_OF_YEAR, -2);
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			String startTime = sdf.format(dayCalendar.getTime());
			mGetCommentsTask.execute(baseUrl + "?eventSignature="
					+ encodedEventSignature + "&startTime=" + startTime);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// A single ProgressDialog is configured for either id; unknown ids fall back to the
		// superclass.
		Dialog dialogLoad = new ProgressDialog(this);

		switch (id) {

		case DIALOG_LOAD:
			((ProgressDialog) (dialogLoad)).setMessage(getString(R.string.loading));
			((ProgressDialog) (dialogLoad)).setCancelable(true);
			((ProgressDialog) (dialogLoad))
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {
							// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so
							// this listener removes the dialog and sets the failure text itself.
							if (mGetCommentsTask != null)
								mGetCommentsTask.cancel(true);
							removeDialog(DIALOG_LOAD);
							tvNoComments
									.setText(R.string.loading_fail_comments);

						}
					});
			break;
		case DIALOG_SEND:
			((ProgressDialog) (dialogLoad)).setMessage(getString(R.string.commment_sending));
			((ProgressDialog) (dialogLoad)).setCancelable(true);
			((ProgressDialog) (dialogLoad))
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {
							// No toast follows a cancelled send, since onPostExecute does not run.
							if (mSendCommentTask != null)
								mSendCommentTask.cancel(true);
							removeDialog(DIALOG_SEND);
						}
					});
			break;
		default:
			dialogLoad = super.onCreateDialog(id);
			break;
		}
		return dialogLoad;
	}

}
