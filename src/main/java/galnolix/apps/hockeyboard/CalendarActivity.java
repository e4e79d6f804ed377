/*
 * Shows the match list for one day, starting with tomorrow. The chosen day lives in m_Year,
 * m_Month and m_Day. The date picker, the previous and next arrows and the refresh icon all change
 * or reuse those fields and then call updateDisplay, which rewrites the date label and starts a
 * LoadCalendarTask. That task reads the same fields on its background thread, downloads a JSON
 * array for the day and turns each element into a MatchItemData in its own adapter. When it
 * finishes it either attaches that adapter or shows a failure or no-matches message, and
 * cancelling the progress dialog cancels the latest task.
 */
package galnolix.apps.hockeyboard;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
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
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import albetro.apps.hockeyboard.R;

public class CalendarActivity extends Activity {
	
	/**
	 * Result codes passed from doInBackground to onPostExecute. Any value other than the error and
	 * empty codes attaches the filled adapter.
	 */
	private static final int GET_INFO_ERROR = -1;
	
	private static final int GET_INFO_OK = 1;
	
	private static final int GET_INFO_OK_EMPTY = 2;
	
	private String mLeague;
	
	private TextView tvNoMatches;
		
	private ListView lvMatchList;
	
	
	private LoadCalendarTask mLoadCalendarTask = null;
	
	private static final int DIALOG_LOAD = 1;
	
	private TextView tvDateDisplay;
	
	/**
	 * Zero-based month as used by Calendar, so January is 0. It is converted to 1-based only when
	 * the request URL is built.
	 */
	private int m_Year;
	
	private int m_Month;
	
	private int m_Day;
	
	private static final int DATE_DIALOG_ID = 2;
	
	/**
	 * Called when the picker's date is accepted. It stores the new day and reloads the list.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, 
								  int monthOfYear, int dayOfMonth){
				m_Year = year;
				m_Month = monthOfYear;
				m_Day = dayOfMonth;
				updateDisplay();
			}
	};
	
	/**
	 * The transition override runs after super.finish so that no exit animation plays instead of
	 * the default one.
	 */
	@Override
	public void finish() {
		super.finish();

		finishWithoutAnimation();

	}
	
	/**
	 * Below SDK level 5 the call is made by reflection, and any failure is printed and ignored.
	 */
	public void finishWithoutAnimation() {
		Method myMethod;
		if (Integer.parseInt(Build.VERSION.SDK) < 5) {

			Class param[] = new Class[2];
			param[0] =  int.class;    
			param[1] =  int.class;

			myMethod = null;
			try {
				myMethod = Class.forName("android.app.Activity").getDeclaredMethod("overridePendingTransition", param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				myMethod.invoke(this,  0,0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			overridePendingTransition(0,0);
		}		
	}
	
	/**
	 * Writes "day month year" into the date label: day 5 and Calendar.MARCH give "5 ", then the
	 * mar string, a space and the year. A month outside the twelve constants adds nothing, which
	 * leaves two spaces between day and year.
	 */
	private void updateDate(int day, int month, int year) {
		StringBuilder sbDay = new StringBuilder();
		sbDay.append(String.valueOf(day));
		sbDay.append(" ");
		
		switch(month) {
			case Calendar.JANUARY:{
				sbDay.append(getString(R.string.jan));
				break;
			}
			case Calendar.FEBRUARY: {
				sbDay.append(getString(R.string.feb));
				break;
			}
			case Calendar.MARCH: {
				sbDay.append(getString(R.string.mar));
				break;
			}
			case Calendar.APRIL: {
				sbDay.append(getString(R.string.apr));
				break;
			}
			case Calendar.MAY: {
				sbDay.append(getString(R.string.may));
				break;
			}
			case Calendar.JUNE: {
				sbDay.append(getString(R.string.jun));
				break;
			}
			case Calendar.JULY: {
				sbDay.append(getString(R.string.jul));
				break;
			}
			case Calendar.AUGUST: {
				sbDay.append(getString(R.string.aug));
				break;
			}
			case Calendar.SEPTEMBER: {
				sbDay.append(getString(R.string.sep));
				break;
			}
			case Calendar.OCTOBER: {
				sbDay.append(getString(R.string.oct));
				break;
			}
			case Calendar.NOVEMBER: {
				sbDay.append(getString(R.string.nov));
				break;
			}
			case Calendar.DECEMBER: {
				sbDay.append(getString(R.string.dec));
				break;
			}
		}
		sbDay.append(" ");
		sbDay.append(String.valueOf(year));
		TextView tvDay = (TextView)findViewById(R.id.tvDate);
		tvDay.setText(sbDay.toString());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		
		// A new ad request is loaded each time the screen is created.
		AdView adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest request = new AdRequest();
	    adView.loadAd(request);
		
		// These must be set before the updateDisplay call below, because the task's onPreExecute
		// clears the list and the message straight away.
		tvNoMatches = (TextView) findViewById(R.id.tvNoMatches);
		lvMatchList = (ListView) findViewById(R.id.lvMatchList);
		// A ListView shows its empty view while it has no adapter or an empty one, so setting the
		// adapter to null during loading or after a failure brings this text up.
		lvMatchList.setEmptyView(findViewById(R.id.tvNoMatches));
		
		// c is captured by the arrow listeners as a shared scratch calendar. Adding one day here
		// lets Calendar roll over month and year ends.
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE,1);//next day
		m_Year = c.get(Calendar.YEAR);
		m_Month = c.get(Calendar.MONTH);
		m_Day = c.get(Calendar.DAY_OF_MONTH);
		updateDisplay();
		
		tvDateDisplay = (TextView) findViewById(R.id.tvDate);
		tvDateDisplay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// built anew each time, so the picker opens on the day shown now
				removeDialog(DATE_DIALOG_ID);
				showDialog(DATE_DIALOG_ID);
			}
			
		});
		
		ImageView ivRefresh = (ImageView)findViewById(R.id.ivRefresh);
		ivRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the same day without changing the date.
				updateDisplay();
			}			
		});		
		
		ImageView ivPrevDay = (ImageView)findViewById(R.id.ivPrevDay);
		ivPrevDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scratch calendar is reset from the fields first, because the picker may have
				// changed them since the last arrow tap. Adding -1 then lets Calendar handle
				// borders, so the first day of a month steps back to the previous month's last
				// day, and the first of January steps back into the prior year.
				c.set(m_Year, m_Month, m_Day);
		    	c.add(Calendar.DATE,-1);
		    	
		    	m_Year = c.get(Calendar.YEAR);
		    	m_Month = c.get(Calendar.MONTH);
		    	m_Day = c.get(Calendar.DAY_OF_MONTH);
				
		    	updateDisplay();
			}
		});
		
		ImageView ivNextDay = (ImageView)findViewById(R.id.ivNextDay);
		ivNextDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the previous-day arrow, but one day forward, so the last day of a month
				// moves to the first of the next.
				c.set(m_Year, m_Month, m_Day);
		    	c.add(Calendar.DATE,1);
		    	
		    	m_Year = c.get(Calendar.YEAR);
		    	m_Month = c.get(Calendar.MONTH);
		    	m_Day = c.get(Calendar.DAY_OF_MONTH);
				
		    	updateDisplay();
			}
		});
	}
	
	/**
	 * Each call starts a new task with a new adapter. The label is rewritten at once, before any
	 * data arrives.
	 */
	private void updateDisplay() {
		tvDateDisplay = (TextView)findViewById(R.id.tvDate);
		updateDate(m_Day, m_Month, m_Year);
		
		mLoadCalendarTask = new LoadCalendarTask();
		mLoadCalendarTask.execute(getString(R.string.url_calendar));		
	}
	
	private void showToast(String text) {         
		Toast toast = Toast
			.makeText(CalendarActivity.this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			// Cancelling stops the task held in mLoadCalendarTask, which is the most recently
			// started one, with interruption allowed. removeDialog drops the instance so the next
			// showDialog builds a new one.
			case DIALOG_LOAD: {
				ProgressDialog dlgLoad = new ProgressDialog(this);
				dlgLoad.setMessage(getString(R.string.calender));
				dlgLoad.setCancelable(true);
				dlgLoad.setOnCancelListener(new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
						if (mLoadCalendarTask != null) {
							mLoadCalendarTask.cancel(true);
						}
						removeDialog(DIALOG_LOAD);
					}				
				});
				dialog = dlgLoad;
				break;
			}
			case DATE_DIALOG_ID: {				
				// The picker opens on the day shown now, because the click handler removes the old
				// dialog first and these values are read again.
				dialog = new DatePickerDialog(this, mDateSetListener, m_Year, m_Month, m_Day);
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}
	
	private class LoadCalendarTask extends AsyncTask<String, Void, Integer> {
		// The adapter that this task fills. A task started later has its own, so one still running
		// never adds rows to a newer task's list.
		private CalendarListAdapter mAdapter;

		@Override
		protected void onPreExecute() {
			//clear list 
			lvMatchList.setAdapter(null);
			// The adapter is attached to the list only in onPostExecute and only on success, so
			// rows added during loading are not on screen yet.
			mAdapter = new CalendarListAdapter(getApplicationContext(), CalendarActivity.this);
			// Clears any earlier failure or no-matches text, so the empty view shows nothing while
			// loading.
			tvNoMatches.setText("");
			showDialog(DIALOG_LOAD);
			super.onPreExecute();
		}
		/**
		 * Runs off the UI thread and reads m_Month, m_Day and m_Year when it builds the URL. A
		 * date changed after the URL is built does not affect this load.
		 */
		protected Integer doInBackground(String... params) {
			int resultOperation;
			try {
				resultOperation = GET_INFO_OK;
				
				// The date is sent as month/day/year with the month made 1-based: m_Month 11 and
				// m_Day 3 give "12/3/" followed by the year.
				String tmp_url = params[0] + "?kind=hockey&league=khl&date=";
				tmp_url +=  String.valueOf((m_Month+1)) + "/" +  
							String.valueOf(m_Day) + "/" + 
							String.valueOf(m_Year);
				URL urlInfo = new URL(tmp_url);
				URLConnection uc = urlInfo.openConnection();
				uc.setConnectTimeout(12000);
				uc.setReadTimeout(12000);
				// The whole response is joined into one string. Line breaks are dropped, which
				// JSON parsing does not need.
				BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
				String inputLine;
				StringBuilder jsonTmp = new StringBuilder();
				try {
					while ((inputLine = in.readLine()) != null){
						jsonTmp.append(inputLine);
					}				
				} finally {
					in.close();
				}

				// The body must be a JSON array. Anything else, an IO error, a timeout, a missing
				// field or too few tokens later on throws into the catch and gives GET_INFO_ERROR.
				JSONArray jsonObjectArray = new JSONArray(jsonTmp.toString());
				
				if (jsonObjectArray.length() == 0) {
					return GET_INFO_OK_EMPTY;
				}
				
				for(int i = 0; i < jsonObjectArray.length(); i++)
				{
					JSONObject objInfo = jsonObjectArray.getJSONObject(i);
					String status;
				    String team1Score;
				    String team2Score;
				    
				    String gameResult = null;
				    
				    String timeStart;
					    
				    // A match whose Status equals the not_beginning string shows its Time as
				    // status and gets scores "0". Otherwise a Score without "-" is split on spaces
				    // and then on ':', so "3:2" gives 3 and 2, and a second word after a space
				    // becomes gameResult. A Score containing "-" gives "-" for both scores.
				    if (objInfo.getString("Status").equals(getString(R.string.not_beginning))) {
				    	status = objInfo.getString("Time");
				    	team1Score = "0";
				    	team2Score = "0";
				    }
				    else {
				    	status = objInfo.getString("Status");
				    	String gameScore = objInfo.getString("Score");
				    	String[] gameScores = gameScore.split(" ");
				    	
				    	
				    	if (!gameScore.contains("-")) {
				    		String[] playerScores = gameScores[0].split(":");
					    	team1Score = playerScores[0];
					    	team2Score = playerScores[1];
					    	
					    	if (gameScore.contains(" ")) {
					    		gameResult = gameScores[1];
					    	}
				    	}
				    	else {
				    		team1Score = "-";
					    	team2Score = "-";
				    	}				    	
				    }
				    // Time is split on spaces: the second token is the clock time and the third
				    // holds AM or PM. It is converted to 24-hour form keeping hours and minutes
				    // only, so 7:30 PM becomes "19:30", 12:15 PM stays "12:15", 12:05 AM becomes
				    // "00:05" and 9:00 AM stays "9:00", with no leading zero.
				    String[] gameTimeTmp = objInfo.getString("Time").split(" ");
				    if (gameTimeTmp[2].contains("PM")) {
				    	String[] gameTimeStartArr = gameTimeTmp[1].split(":");
				    	int gameTimeHour = Integer.valueOf(gameTimeStartArr[0]);
				    	if (gameTimeHour != 12) {
				    		gameTimeHour += 12;
				    		timeStart = String.valueOf(gameTimeHour);
				    	}
				    	else {
				    		timeStart = "12";
				    	}
				    	
				    	timeStart += ":" + gameTimeStartArr[1]; 
				    }
				    else {
				    	String[] gameTimeStartArr = gameTimeTmp[1].split(":");
				    	timeStart = (gameTimeStartArr[0].equals("12") ? "00" : gameTimeStartArr[0]) + ":" + gameTimeStartArr[1];
				    }
				    
				    MatchItemData matchItem = new MatchItemData(objInfo.getString("Team1"), 
				    											objInfo.getString("Team2"),
				    											status,				    																																		
				    											timeStart,
				    											team1Score,
				    											team2Score,
				    											gameResult,
				    											objInfo.getString("TranslationUrl"));		    
				    // Rows go into this task's own adapter, which no list shows yet.
				    mAdapter.addItem(matchItem);						    
				}
			}
			catch (Exception e) {
				resultOperation = GET_INFO_ERROR;
			}
			return resultOperation;
		}
		@Override
		protected void onPostExecute(Integer result) {
			// On error or an empty result the list is left without an adapter, so the message
			// appears as its empty view. The dialog is removed in every case.
			if (result == GET_INFO_ERROR) {
				lvMatchList.setAdapter(null);
				tvNoMatches.setText(R.string.loading_fail);
			} else  if (result == GET_INFO_OK_EMPTY) {
				lvMatchList.setAdapter(null);
				tvNoMatches.setText(R.string.no_matches);
			} else {
				lvMatchList.setAdapter(mAdapter);
			}
			removeDialog(DIALOG_LOAD);
			super.onPostExecute(result);
		}
	}
	
}
