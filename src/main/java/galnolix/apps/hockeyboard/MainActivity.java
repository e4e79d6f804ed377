/*
 * Shows today's hockey matches. On create, on each tap of the refresh icon and on an
 * ACTION_REFRESHLIST broadcast received while resumed, a GetMatchesTask downloads a JSON list from
 * url_match_list and builds a fresh MatchListAdapter of league sections and match rows off the
 * main thread. When the task finishes it either installs that adapter or puts a failure or
 * no-matches message in tvNoMatches. A progress dialog covers the download, and cancelling it
 * cancels the most recent task. Tapping a match sends its fields to DetailsActivity, and the
 * options menu switches between sign-in and sign-out entries using the login and password stored
 * in hockeyboard_prefs.
 */
package galnolix.apps.hockeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import albetro.apps.hockeyboard.R;

public class MainActivity extends Activity
{
	/**
	 * Also serves as the list's empty view, so its text is what the user sees whenever no adapter
	 * is set.
	 */
	private TextView				tvNoMatches;
	private ListView 				lvMatchList;
	/**
	 * Set only when a task finishes with matches; the item click handler reads rows from it.
	 */
	private MatchListAdapter		mAdapter;
	private static final int 		DIALOG_LOAD = 1;
	
	/**
	 * Broadcasts with this action reload the list, but only between onResume and onPause, while
	 * the receiver is registered.
	 */
	public static final String	   ACTION_REFRESHLIST = "galnolix.apps.hockeyboard.refreshlist";
	/**
	 * The platform's no-animation activity flag, added to every activity started from here.
	 */
	public final int  FLAG_NO_ANIMATION = Intent.FLAG_ACTIVITY_NO_ANIMATION;
	/**
	 * The most recently started task, replaced on every refresh; the dialog's cancel handler
	 * cancels this one.
	 */
	private GetMatchesTask			mGetMatchesTask = null;
	private final BroadcastReceiver	mRefreshListReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if(ACTION_REFRESHLIST.equals(action))
			{
				refreshMatchList();
			}
		}
	};

	/**
	 * Result codes passed from doInBackground to onPostExecute: data parsed, an empty top-level
	 * array, or any exception.
	 */
	private static final int GET_INFO_OK = 1;
	private static final int GET_INFO_OK_EMPTY = 2;
	private static final int GET_INFO_ERROR = -1;
	
	/**
	 * Assigned in onCreate; read when the menu is prepared and cleared on sign-out.
	 */
	SharedPreferences prefs;
	
	@Override
	 protected void onResume() 
	 {
		// Registering here and unregistering in onPause keeps the two calls paired for each
		// resume.
		registerReceiver(mRefreshListReceiver, new IntentFilter(ACTION_REFRESHLIST));
		super.onResume();
	 }
	
	 @Override
	 protected void onPause() 
	 {
		unregisterReceiver(mRefreshListReceiver);
		super.onPause();
	 }
	    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		 
		// Создание рекламы:
        AdView adView = (AdView) findViewById(R.id.adView);
         AdRequest request = new AdRequest();
         adView.loadAd(request);
        
         findViewById(R.id.tvChampionat).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent championatIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.this.getString(R.string.championat_url)));
					MainActivity.this.startActivity(championatIntent);
					
				}
			});
		
		// если список активных уведомлений пуст, попытаться остановить сервис уведомлений
		SharedPreferences notificationTeamsSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		   // Any entry at all in the default shared preferences keeps NotificationService running;
		   // with none it is stopped.
		   Map<String, ?> allNotifications = notificationTeamsSharedPrefs.getAll();
		   
		   if(allNotifications.size() == 0)
		   {
			   stopService(new Intent(this, NotificationService.class));
		   }
		   else
		   {
			   startService(new Intent(this, NotificationService.class));
		   }
		   
		prefs = MainActivity.this.getApplicationContext().getSharedPreferences("hockeyboard_prefs",
					Context.MODE_PRIVATE); 
			
		tvNoMatches = (TextView)findViewById(R.id.tvNoMatches);
		lvMatchList = (ListView)findViewById(R.id.lvMatchList);
		// While no adapter is set, or the adapter is empty, the list shows tvNoMatches instead.
		lvMatchList.setEmptyView(findViewById(R.id.tvNoMatches));
		
		lvMatchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent detailsIntent = new Intent(MainActivity.this, DetailsActivity.class);
				
				MatchItemData currentMatchItem = (MatchItemData) mAdapter.getItem(position);
				// Nothing is started when getItem returns null for the tapped position.
				if(currentMatchItem != null)
				{
					detailsIntent.putExtra("TEAM_1", currentMatchItem.team1);
					detailsIntent.putExtra("TEAM_2", currentMatchItem.team2);
					detailsIntent.putExtra("TEAM_1_SCORE", currentMatchItem.team1Score);
					detailsIntent.putExtra("TEAM_2_SCORE", currentMatchItem.team2Score);
					detailsIntent.putExtra("MATCH_STATE", currentMatchItem.matchState);
					detailsIntent.putExtra("GAME_RESULT", currentMatchItem.gameResult);
					detailsIntent.putExtra("TRANSLATION_URL", currentMatchItem.translationUrl);
					detailsIntent.putExtra("TIME_START", currentMatchItem.timeStart);
					detailsIntent.putExtra("CURRENT_TAB", 1);
					detailsIntent.addFlags(FLAG_NO_ANIMATION);
					MainActivity.this.startActivity(detailsIntent);
				}
				
			}
			});
		ImageView ivRefresh = (ImageView)findViewById(R.id.ivRefresh);
		ivRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An AsyncTask instance can run only once, so each refresh creates a new task.
				mGetMatchesTask = new GetMatchesTask();
				 mGetMatchesTask.execute(getString(R.string.url_match_list));
			}
		});		
		refreshMatchList();
	}
	
	public void refreshMatchList()
	{
		mGetMatchesTask = new GetMatchesTask();
		
		mGetMatchesTask.execute(getString(R.string.url_match_list));
	}
	
 
	
	
	private class GetMatchesTask extends AsyncTask<String, Void, Integer>{
		// The adapter that this task fills. A task started later has its own, so one still running
		// never adds rows to a newer task's list.
		private MatchListAdapter mTaskAdapter;

		@Override
		protected void onPreExecute() {

			 showTodayDate();
			 // Detaching the previous adapter makes the list show its empty view until this load
			 // finishes.
			 lvMatchList.setAdapter(null);
			 mTaskAdapter = new MatchListAdapter(getApplicationContext(),MainActivity.this);
			 tvNoMatches.setText("");
			 
			showDialog(DIALOG_LOAD);
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			int resultOperation = GET_INFO_ERROR;
			try
			{
				URL url = new URL(params[0]); 
				// создаем соединение
				URLConnection connection = url.openConnection();
				// The 12-second connect and read timeouts throw on expiry, and the catch below
				// turns that into GET_INFO_ERROR.
				connection.setConnectTimeout(12000);
				connection.setReadTimeout(12000);
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder  stringBuilder = new StringBuilder();
	 
	            String line = null;
	            try {
		            // readLine strips line terminators, so the lines are joined without them.
		            while ((line = bufferedReader.readLine()) != null)
		            {
		                stringBuilder.append(line);
		            }
	            } finally {
	            	bufferedReader.close();
	            }
	            // создаем JSONArray из String
	            JSONArray sportsTypes = new JSONArray(stringBuilder.toString());
	            
	            // An empty top-level array is reported as no matches rather than as an error.
	            if(sportsTypes.length() == 0)
	            	return GET_INFO_OK_EMPTY;
	            
	            // Only the first top-level element's LeaguesList is read; any further elements are
	            // ignored.
	            JSONArray leagues = sportsTypes.getJSONObject(0).getJSONArray("LeaguesList");
	            JSONArray events = null;
	            
	            for(int i=0;i<leagues.length();i++)
	            {
	            	JSONObject league = leagues.getJSONObject(i);
	            	String leagueName = league.getString("Name");
					
					// следующий блок кода добавляет в адаптер название текущей лиги
                	// и массив событий.
	            	mTaskAdapter.addSection(leagueName);
					events = league.getJSONArray("EventsList");
					JSONObject eventsObj;
					for(int j=0;j<events.length();j++)
					{
						eventsObj = events.getJSONObject(j);
						String statusMatch;
						String[] scores;
						// A match whose Status equals the not_beginning string shows its start
						// Time and a 0:0 score; otherwise the Status text is shown and Score is
						// split on the colon, so "3:1" gives "3" and "1". A Score without a colon
						// leaves one element, reading scores[1] throws, and the whole load ends as
						// GET_INFO_ERROR.
						if(eventsObj.getString("Status").equals(MainActivity.this.getString(R.string.not_beginning)))
						{
							statusMatch = eventsObj.getString("Time");
							scores = new String[]{"0","0"}; 
						}
						else
						{
							statusMatch = eventsObj.getString("Status");
							scores = eventsObj.getString("Score").split(":");
						}
						String timeStart = eventsObj.getString("Time");
						String gameResult;

						
						
						// An empty ExtraInfo becomes a null gameResult; any other value is
						// upper-cased.
						if(eventsObj.getString("ExtraInfo").equals(""))
							gameResult = null;
						else
							gameResult = eventsObj.getString("ExtraInfo").toUpperCase();

						mTaskAdapter.addItem(new MatchItemData
								         (eventsObj.getString("Team1"),
								    	  eventsObj.getString("Team2"),
								    	  statusMatch,
								    	  timeStart,
								    	  scores[0],
								    	  scores[1],
								    	  gameResult,
								    	  eventsObj.getString("TranslationUrl")));
					}
	            }
	            
				 // Reached only when every league and event parsed; any exception (network,
				 // missing key, bad JSON) skips this, and the partly filled adapter is never
				 // shown.
				 resultOperation = GET_INFO_OK;
			}
			catch(Exception e)
			{
				 
			}
			
			return resultOperation;
		}
		
		@Override
		protected void onPostExecute(Integer result) 
		{
			if(result == GET_INFO_ERROR)
			{
				lvMatchList.setAdapter(null);
				tvNoMatches.setText(R.string.loading_fail);
			}
			else if(result == GET_INFO_OK_EMPTY)
			{
				lvMatchList.setAdapter(null);
				tvNoMatches.setText(R.string.no_matches);
				 
			}
			else
				lvMatchList.setAdapter(mAdapter = mTaskAdapter);
			 // removeDialog discards the dialog instead of just hiding it, so the next showDialog
			 // builds it again through onCreateDialog.
			 removeDialog(DIALOG_LOAD);
			super.onPostExecute(result);
		}
	}
	
		
	private void showTodayDate()
	{
		// The calendar holds the current time; the first-day-of-week setting does not affect the
		// day, month and year read below.
		Calendar gc = GregorianCalendar.getInstance(new Locale("ru"));
		gc.setFirstDayOfWeek(Calendar.MONDAY);
		// следующий код выводит в заголовок текущую дату
		StringBuilder sbDay = new StringBuilder();
		sbDay.append(gc.get(Calendar.DAY_OF_MONTH));
		sbDay.append(" ");
		// Calendar.MONTH is zero-based, so 0 maps to jan and 11 to dec; for example day 7 with
		// MONTH 2 produces "7 ", then the mar string, then a space and the year.
		switch(gc.get(Calendar.MONTH))
		{
			case 0:
				sbDay.append(getString(R.string.jan));
				break;
			case 1:
				sbDay.append(getString(R.string.feb));
				break;
			case 2:
				sbDay.append(getString(R.string.mar));
				break;
			case 3:
				sbDay.append(getString(R.string.apr));
				break;
			case 4:
				sbDay.append(getString(R.string.may));
				break;
			case 5:
				sbDay.append(getString(R.string.jun));
				break;
				
			 case 6:
				sbDay.append(getString(R.string.jul));
				break;
			case 7:
				sbDay.append(getString(R.string.aug));
				break;
			case 8:
				sbDay.append(getString(R.string.sep));
				break;
			case 9:
				sbDay.append(getString(R.string.oct));
				break;
			case 10:
				sbDay.append(getString(R.string.nov));
				break;
			case 11:
				sbDay.append(getString(R.string.dec));
				break;
				
		
		}
		sbDay.append(" ");
		sbDay.append(gc.get(Calendar.YEAR));
		
		((TextView) findViewById(R.id.tvTodayDate)).setText(sbDay.toString());
	}
	
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog;
        switch(id) 
        {
            case DIALOG_LOAD: 
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    progressDialog.setMessage(getString(R.string.loading));
                    // Back or a touch outside can cancel the dialog; this runs the cancel listener
                    // below.
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
						@Override
						public void onCancel(DialogInterface dialog)
						{
							// cancel(true) may interrupt the download. A cancelled AsyncTask does
							// not call onPostExecute, so this handler removes the dialog and sets
							// the failure text itself.
							if (mGetMatchesTask != null)
							   mGetMatchesTask.cancel(true);
							
							removeDialog(DIALOG_LOAD);
							tvNoMatches.setText(R.string.loading_fail);
						}
                    });
                    
                    break;
            default:
                    dialog = super.onCreateDialog(id);
                    break;
        }
        return dialog;
    }
	
	
public boolean onCreateOptionsMenu(Menu menu) {
    	
    	getMenuInflater().inflate(R.menu.main, menu);
    
    	// Item visibility is not set here; it is decided each time the menu is prepared.
    	return super.onCreateOptionsMenu(menu);
    	    }
	
	@Override
	 public boolean onPrepareOptionsMenu(Menu menu)
	 {
		 String login = prefs.getString("login", "");
		 String password = prefs.getString("password", "");
		 // The user counts as signed in only when both the stored login and the stored password
		 // are non-empty.
		 boolean signedIn = (login.equals("") == false) && (password.equals("") == false);
		 
		menu.findItem(R.id.mnuRegistration).setVisible(!signedIn);
		 
		menu.findItem(R.id.mnuSignIn).setVisible(!signedIn);
	
		menu.findItem(R.id.mnuSignOut).setVisible(signedIn);
		 
	    return super.onPrepareOptionsMenu(menu);
	 }	
	
	 /**
	  * Every handled item returns true; an unknown id returns false without calling super.
	  */
	 public boolean onOptionsItemSelected(MenuItem item) 
	 {
	      
	        switch (item.getItemId())
	        {
	            
	            case R.id.mnuSignIn:
	            		{
	            		
	            		Intent authIntent = new Intent(this, AuthActivity.class);
	            		authIntent.addFlags(FLAG_NO_ANIMATION);
	                	startActivity(authIntent);
	            		}
	            	break;
	            case R.id.mnuSignOut:
	            	{
	            	SharedPreferences.Editor editorPrefs = prefs.edit();
	            	// Empty strings are what onPrepareOptionsMenu reads as signed out, so the menu
	            	// switches back to the sign-in entries.
	            	editorPrefs.putString("login", "");
	            	editorPrefs.putString("password", "");
	            	
	            	// commit writes synchronously, so the cleared values are stored before the
	            	// toast is shown.
	            	editorPrefs.commit();
	            	showToast(getString(R.string.quit_ok));
	            	}
	            	break;
	            case R.id.mnuRegistration:
	        		
	            	//registration activity	
	            	
	            	{
	            		Intent registrationIntent = new Intent(this, RegistrationActivity.class);
	            		registrationIntent.addFlags(FLAG_NO_ANIMATION);
	            		startActivity(registrationIntent);
	            	}
	            	break;
	            case R.id.mnuTTable:
	            {
	            	{
	            		Intent tableIntent = new Intent(this, TableActivity.class);
	            		tableIntent.addFlags(FLAG_NO_ANIMATION);
	            		startActivity(tableIntent);
	            	}
	            }
	            	break;
	           case R.id.mnuCalender:
	            	{
	               		
	               		Intent calendarIntent = new Intent(this, CalendarActivity.class);
	            		calendarIntent.addFlags(FLAG_NO_ANIMATION);
	            		startActivity(calendarIntent);
	               	}
	               	break;
	          case R.id.mnuYoutube:
           	{
              		
              		Intent youtubeIntent = new Intent(this, YoutubeActivity.class);
           		youtubeIntent.addFlags(FLAG_NO_ANIMATION);
           		startActivity(youtubeIntent);
              	}
              	break;
	           case R.id.mnuGeneralChat:
	           {
               		
               		Intent chatIntent = new Intent(this, GeneralChatActivity.class);
               		chatIntent.addFlags(FLAG_NO_ANIMATION);
               		startActivity(chatIntent);
               }
         break;
	           default:
	        	   return false;
	          
	        }

	        return true;
	    }
		
	 /**
	  * Shows a short toast centred on screen instead of at the default position.
	  */
	 private void showToast(String textToast)
	    {
	    	  Toast toast = Toast.makeText(MainActivity.this, textToast, Toast.LENGTH_SHORT );           
		      toast.setGravity(Gravity.CENTER, 0, 0);
		      toast.show();
	    }

	   
}
