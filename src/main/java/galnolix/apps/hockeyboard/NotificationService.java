/*
 * Polls a match-list feed once a minute and raises a notification when a followed match finishes
 * or its score changes. Followed matches live in the default shared preferences, keyed "Team1 -
 * Team2" with a value such as "score1:score2" or "score1:score2:state". The timer thread downloads
 * and parses the JSON into allMatches, then posts the comparison to the main-thread Handler. That
 * step updates or removes preference entries, posts notifications that open DetailsActivity, and
 * broadcasts MainActivity.ACTION_REFRESHLIST once if anything changed. The service stops itself
 * when no followed matches remain.
 */
package galnolix.apps.hockeyboard;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import albetro.apps.hockeyboard.R;

public class NotificationService extends Service
{
public final int FLAG_NO_ANIMATION = Intent.FLAG_ACTIVITY_NO_ANIMATION;
private static final int GET_INFO_ERROR = -1;
private static final int GET_INFO_OK = 1;
private static final int GET_INFO_OK_EMPTY = 2;
private static final int MATCH_FINISHED_ID = 1;
/**
 * Created in the constructor, which Android runs on the main thread, so runnables posted here run
 * on the main thread rather than the Timer thread.
 */
private final Handler mHandler;
private Context mContext;
private SharedPreferences notificationTeamsSharedPrefs;
/**
 * Static, but replaced in each onCreate and cancelled in onDestroy.
 */
private static Timer timer ;
/**
 * Keyed by the same "Team1 - Team2" signature as the preferences. The timer thread rebuilds it on
 * each successful download and the posted runnable reads it, so both threads use this one map.
 */
HashMap<String, MatchItemData> allMatches = null;
/**
 * Gives each notification its own id (counter + 1) and PendingIntent request code (counter), so
 * earlier notifications are not replaced. For example, the first change uses request code 0 and id
 * 1, and the counter becomes 1.
 */
private int notificationNumber = 0;
	
    public NotificationService() {
		super();
		mHandler = new Handler();
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	

	@Override
	public void onCreate()
	{
		super.onCreate();
		mContext = this;
		allMatches = new HashMap<String, MatchItemData>();
		timer = new Timer();
		notificationTeamsSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		notificationNumber = 0;
		startTimer();
	}
	
	private void startTimer() 
	{
		// The first run comes 60 s after creation, then one run every 60 s at a fixed rate.
		timer.scheduleAtFixedRate(new mainTask(), 60000, 60000);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		timer.cancel();
	}
	
	private class mainTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Every preference entry is treated as a followed match whose key is the match
			// signature and whose value is the last score seen.
			final HashMap<String, String> allNotifications = (HashMap<String, String>) notificationTeamsSharedPrefs.getAll();
			if(allNotifications.size() == 0)
			{
				// With nothing followed the service stops; onDestroy then cancels the timer, so no
				// further ticks run.
				stopSelf();
			}
			else
			{
				int resultOperation = GET_INFO_ERROR;
				URL url = null;
				try
				{
					url = new URL(getString(R.string.url_match_list));
					URLConnection connection = url.openConnection();
					connection.setConnectTimeout(12000);
					connection.setReadTimeout(12000);
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					StringBuilder buffer = new StringBuilder();
					String line;
					try {
						while((line = in.readLine()) != null)
						{
							buffer.append(line);
						}
					} finally {
						in.close();
					}

					// The top level is an array of sports types, and only the first element's
					// leagues are read.
					JSONArray sportsTypes = new JSONArray(buffer.toString());
					if(sportsTypes.length() == 0)
					{
						resultOperation = GET_INFO_OK_EMPTY;
					}
					else
					{
						// The map is cleared only when the reply is non-empty. An empty reply
						// leaves the previous map untouched and, being GET_INFO_OK_EMPTY, skips
						// the comparison.
						allMatches.clear();
						JSONObject currentSportsType = sportsTypes.getJSONObject(0);
						JSONArray leagues = currentSportsType.getJSONArray("LeaguesList");
						for(int i=0; i<leagues.length();i++)
						{
							JSONObject currentLeague = leagues.getJSONObject(i);
							JSONArray events = currentLeague.getJSONArray("EventsList");
							for(int j=0; j<events.length();j++)
							{
								JSONObject match = events.getJSONObject(j);
								String statusMatch;
								String scores[];
								// A match that has not started shows its start time as its state
								// and a 0:0 score. Otherwise "Score" is split on ':', so "3:1"
								// gives ["3","1"].
								if(match.getString("Status").equals(getString(R.string.not_beginning)))
								{
									statusMatch = match.getString("Time");
									scores = new String[2];
									scores[0] = "0";
									scores[1] = "0";
								}
								else
								{
									statusMatch = match.getString("Status");
									scores = match.getString("Score").split(":");
								}

								String timeStart = match.getString("Time");
								String gameResult;
								// An empty ExtraInfo becomes null; any other value is upper-cased.
								if(match.getString("ExtraInfo").equals(""))
									gameResult = null;
								else
									gameResult = match.getString("ExtraInfo").toUpperCase();

								// Built in the same form as the preference keys, so the
								// containsKey lookup below can match followed entries.
								String signature = match.getString("Team1") + " - " + match.getString("Team2");
								allMatches.put(signature, new MatchItemData(match.getString("Team1"), match.getString("Team2"), statusMatch, timeStart, scores[0], scores[1], gameResult, match.getString("TranslationUrl")));
								}
							}
						resultOperation = GET_INFO_OK;
						}
					} catch (Exception e)
					{
					}

				// Only a fully parsed, non-empty list reaches the comparison. Any exception above
				// is swallowed and leaves GET_INFO_ERROR, so this tick does nothing and the next
				// tick tries again.
				if(resultOperation == GET_INFO_OK)
				{
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							boolean isAnyMatchChanging = false;
							if(allNotifications.size() == 0)
								return;
							for(Map.Entry<String, String> notification : allNotifications.entrySet()) {
								if (allMatches.containsKey(notification.getKey())) {
									// Index 0 and 1 are the old scores; once updated below, the
									// value also carries the match state as a third part.
									String stateOld[] = notification.getValue().split(":");
									if (stateOld != null) {
										String team1Score = stateOld[0];
										String team2Score = stateOld[1];
										String matchState;
										if (stateOld.length != 2)
											matchState = stateOld[2];
										MatchItemData currentMatch = allMatches.get(notification.getKey());
										boolean matchChanging = false;
										String matchMessage = null;

										// Removing the key means a finished match is notified once
										// and then no longer followed.
										if (currentMatch.matchState.equals(mContext.getString(R.string.finishing)))  // если матч завершился
										{
											SharedPreferences.Editor editor = notificationTeamsSharedPrefs.edit();
											editor.remove(notification.getKey());
											editor.commit();
											matchChanging = true;
											matchMessage = mContext.getString(R.string.match_finish_status);
										}
										else
										if(!team1Score.equals(currentMatch.team1Score) || !team2Score.equals(currentMatch.team2Score)) // если счет изменился
										{
											SharedPreferences.Editor editor = notificationTeamsSharedPrefs.edit();
											// Stores the new score so the next tick compares
											// against it, e.g. "2:1:<state>".
											editor.putString(notification.getKey(), currentMatch.team1Score + ":" + currentMatch.team2Score + ":" + currentMatch.matchState);
											editor.commit();
											matchChanging = true;
											matchMessage = mContext.getString(R.string.match_change_scores_status);
										}

										if (matchChanging) {
											isAnyMatchChanging = true;
											CharSequence contentTitle = currentMatch.team1 + " - " + currentMatch.team2;
											CharSequence contentText = matchMessage;
											NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
											Notification notificationMessage = new Notification(R.drawable.status_icon, contentTitle,
													System.currentTimeMillis());
											// Plays the default sound and vibration, and the
											// notification disappears once tapped.
											notificationMessage.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
											notificationMessage.flags |= Notification.FLAG_AUTO_CANCEL;

											// The extras carry the current match data, so the
											// opened screen shows the state from this tick.
											Intent detailsIntent = new Intent(mContext, DetailsActivity.class);
											detailsIntent.putExtra("TEAM_1", currentMatch.team1);
											detailsIntent.putExtra("TEAM_2", currentMatch.team2);
											detailsIntent.putExtra("TEAM_1_SCORE", currentMatch.team1Score);
											detailsIntent.putExtra("TEAM_2_SCORE", currentMatch.team2Score);
											detailsIntent.putExtra("MATCH_STATE", currentMatch.matchState);
											detailsIntent.putExtra("GAME_RESULT", currentMatch.gameResult);
											detailsIntent.putExtra("TRANSLATION_URL", currentMatch.translationUrl);
											detailsIntent.putExtra("TIME_START", currentMatch.timeStart);
											detailsIntent.putExtra("CURRENT_TAB", 1);
											detailsIntent.addFlags(FLAG_NO_ANIMATION);
											PendingIntent contentIntent = PendingIntent.getActivity(mContext, notificationNumber, detailsIntent, 0);
											notificationMessage.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
											mNM.notify(notificationNumber + 1, notificationMessage);
											notificationNumber++;
										}
									}
								} else {
									// A followed match missing from the fresh list is dropped from
									// the preferences.
									SharedPreferences.Editor editor = notificationTeamsSharedPrefs.edit();
									editor.remove(notification.getKey());
									editor.commit();
								}
							}
							// Sent at most once per tick, however many matches changed.
							if(isAnyMatchChanging)
								sendBroadcast(new Intent(MainActivity.ACTION_REFRESHLIST));
						}
					});
				}
			}
		}
	}
}
