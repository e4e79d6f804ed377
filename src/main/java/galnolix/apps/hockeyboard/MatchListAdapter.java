/*
 * Feeds a ListView that mixes match rows (MatchItemData) with section-header rows (plain Strings)
 * in one list. addSection records each header's index in a sorted set, and getItemViewType uses
 * that set to pick a layout and to disable header rows. Each match row has two icons. One toggles
 * a notification entry in the default shared preferences, keyed by "team1 - team2", then starts
 * NotificationService if any entry remains and stops it if none do. The other opens
 * DetailsActivity with the match fields as extras.
 */
package galnolix.apps.hockeyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeSet;

import albetro.apps.hockeyboard.R;

public class MatchListAdapter extends BaseAdapter {
	/**
	 * Used for inflating, preferences, strings, toasts and starting services and activities.
	 */
	private Context mContext;
	private Context mActivityContext;
	public final int FLAG_NO_ANIMATION = Intent.FLAG_ACTIVITY_NO_ANIMATION;
	/**
	 * Each key is "team1 - team2" and each value is "score1:score2:state"; a non-empty value marks
	 * notifications as on for that match.
	 */
	private SharedPreferences notificationTeamsSharedPrefs;

	public MatchListAdapter(Context c, Context cActivity) {
		mContext = c;
		mActivityContext = cActivity;
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		notificationTeamsSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
	}

	private static final String EMPTY = "";
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_SECTION = 1;
	/**
	 * Two view types, ids 0 and 1; ListView requires every id to be below this count.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;

	private ArrayList<Object> mAllItems = new ArrayList<Object>();
	/**
	 * Indices stay valid because items are only ever appended, never inserted or removed.
	 */
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	private LayoutInflater mInflater;

	public void addItem(final Object item) {
		mAllItems.add(item);
		notifyDataSetChanged();
	}

	public void addSection(final Object item) {
		mAllItems.add(item);
		// The header's index is the last slot; for example, with 3 items already present the
		// header lands at index 3.
		mSeparatorsSet.add(mAllItems.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(final int position) {
		return mSeparatorsSet.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return mAllItems.size();
	}

	@Override
	public Object getItem(final int position) {
		return mAllItems.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public boolean isEnabled(final int position) {
		// Header rows cannot be clicked or selected.
		return (getItemViewType(position) != TYPE_SECTION);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		MatchItemViewHolder holder;
		final MatchSectionViewHolder holder2;
		final MatchItemData finalMatchItemData;
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_ITEM:
			// Because of getViewTypeCount, ListView only hands back a recycled view of the same
			// type, so the tag cast below matches.
			if (convertView == null) {
				holder = new MatchItemViewHolder();
				convertView = mInflater.inflate(R.layout.list_match_item, null);
				holder.ivComments = (ImageView) convertView
						.findViewById(R.id.ivComments);
				holder.ivNotification = (ImageView) convertView
						.findViewById(R.id.ivNotification);
				holder.tvTeam1 = (TextView) convertView
						.findViewById(R.id.tvTeam1);
				holder.tvTeam2 = (TextView) convertView
						.findViewById(R.id.tvTeam2);
				holder.tvMatchState = (TextView) convertView
						.findViewById(R.id.tvMatchState);
				holder.tvTeam1Score = (TextView) convertView
						.findViewById(R.id.tvTeam1Score);
				holder.tvTeam2Score = (TextView) convertView
						.findViewById(R.id.tvTeam2Score);
				holder.tvGameResult = (TextView) convertView
						.findViewById(R.id.tvGameResult);
				convertView.setTag(holder);
			} else {
				holder = (MatchItemViewHolder) convertView.getTag();
			}
			MatchItemData currentItemData = (MatchItemData) mAllItems
					.get(position);
			holder.tvTeam1.setText(currentItemData.team1);
			holder.tvTeam2.setText(currentItemData.team2);
			holder.tvMatchState.setText(currentItemData.matchState);
			holder.tvTeam1Score.setText(currentItemData.team1Score);
			holder.tvTeam2Score.setText(currentItemData.team2Score);
			if (currentItemData.gameResult == null) {
				// INVISIBLE rather than GONE keeps the row's layout from shifting.
				holder.tvGameResult.setVisibility(View.INVISIBLE);
			} else {
				holder.tvGameResult.setVisibility(View.VISIBLE);
				holder.tvGameResult.setText(currentItemData.gameResult);
			}
			String notificationSignature = currentItemData.team1 + " - "
					+ currentItemData.team2;
			String notificationValue = notificationTeamsSharedPrefs.getString(
					notificationSignature, "");
			if (notificationValue.equals(""))
				holder.ivNotification
						.setBackgroundResource(R.color.notification_disabled);
			else
				holder.ivNotification
						.setBackgroundResource(R.color.notification_enabled);

			// The listeners are reattached on every bind, so a recycled row always acts on the
			// match it currently shows.
			finalMatchItemData = currentItemData;

			holder.ivNotification.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The match state is compared with a localized string; when they are equal,
					// toggling is refused in both directions, including switching an entry off.
					if (finalMatchItemData.matchState.equals(mContext.getString(R.string.finishing))) {
						showToast(mContext.getString(R.string.notification_failed_match_finishing));
					} else {
						String notificationSignature = finalMatchItemData.team1
								+ " - " + finalMatchItemData.team2;
						String notificationValue = notificationTeamsSharedPrefs
								.getString(notificationSignature, "");
						SharedPreferences.Editor sharedPrefsEditor = notificationTeamsSharedPrefs
								.edit();
						// The current scores and state are stored as the baseline; scores "2" and
						// "1" give "2:1:" followed by the state.
						if (notificationValue.equals(""))
							sharedPrefsEditor
									.putString(
											notificationSignature,
											finalMatchItemData.team1Score
													+ ":"
													+ finalMatchItemData.team2Score
													+ ":"
													+ finalMatchItemData.matchState);
						else
							sharedPrefsEditor.remove(notificationSignature);
						// commit writes synchronously, so getAll below already sees the change.
						sharedPrefsEditor.commit();
						// Redraws so the icon colour reflects the new entry.
						MatchListAdapter.this.notifyDataSetChanged();
						
						// Counts every key in the default preferences file; the service runs while
						// any key remains.
						Map<String, ?> mapNotifications = notificationTeamsSharedPrefs.getAll();
						if (mapNotifications.size() == 0) {
							mContext.stopService(new Intent(mContext, NotificationService.class));
						} else {
							mContext.startService(new Intent(mContext, NotificationService.class));
						}
					}
				}
			});
			holder.ivComments.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(mContext, DetailsActivity.class);
					if (finalMatchItemData != null) {
						i.putExtra("TEAM_1", finalMatchItemData.team1);
						i.putExtra("TEAM_2", finalMatchItemData.team2);
						i.putExtra("TEAM_1_SCORE",
								finalMatchItemData.team1Score);
						i.putExtra("TEAM_2_SCORE",
								finalMatchItemData.team2Score);
						i.putExtra("MATCH_STATE",
								finalMatchItemData.matchState);
						i.putExtra("GAME_RESULT",
								finalMatchItemData.gameResult);
						i.putExtra("TRANSLATION_URL",
								finalMatchItemData.translationUrl);
						i.putExtra("TIME_START", finalMatchItemData.timeStart);
						i.putExtra("CURRENT_TAB", 2);
						i.addFlags(FLAG_NO_ANIMATION);
						// mContext need not be an Activity, and starting an activity from another
						// context requires FLAG_ACTIVITY_NEW_TASK.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(i);
					}
				}
			});

			break;
		case TYPE_SECTION:
			if (convertView == null) {
				holder2 = new MatchSectionViewHolder();
				convertView = mInflater.inflate(R.layout.list_match_section,
						null);
				holder2.tvSection = (TextView) convertView
						.findViewById(R.id.textSeparator);
				convertView.setTag(holder2);
			} else {
				holder2 = (MatchSectionViewHolder) convertView.getTag();
			}
			// Section items must be Strings, or this cast throws.
			holder2.tvSection.setText((String) mAllItems.get(position));
			break;
		}
		return convertView;
	}

	private void showToast(String text) {
		Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
