/*
 * Feeds a ListView with two kinds of rows kept in one list: match rows, each a MatchItemData, and
 * section headers, each a String. mSeparatorsSet records which positions are headers.
 * getItemViewType reads that set, and getView inflates or reuses the matching layout through a
 * view holder kept in the row's tag. Items are only appended, so recorded header positions stay
 * valid.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.TreeSet;

import albetro.apps.hockeyboard.R;

public class CalendarListAdapter extends BaseAdapter {
			
	private static final String EMPTY = "";
		
	public static final int TYPE_ITEM = 0;
	
	public static final int TYPE_SECTION = 1;
	
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;
	
	public final int FLAG_NO_ANIMATION = Intent.FLAG_ACTIVITY_NO_ANIMATION;
	
	/**
	 * Invariant: an index in mSeparatorsSet holds a String and any other index holds a
	 * MatchItemData. getView casts on that basis and throws if it is broken.
	 */
	private ArrayList<Object> mAllItems = new ArrayList<Object>();
	
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	
	private LayoutInflater mInflater;
	
	private Context mContext;
	
	private Context mActivityContext; 
	
	private SharedPreferences notificationTeamsSharedPrefs;	
	
	public CalendarListAdapter(Context context, Context activityContext) {
		mContext = context;
		mActivityContext = activityContext;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		notificationTeamsSharedPrefs = 
			PreferenceManager.getDefaultSharedPreferences(mContext);				 
	}
	
	public void addItem(final Object item) {
		mAllItems.add(item);
		notifyDataSetChanged();
	}
	
	public void addSection(final Object section) {
		mAllItems.add(section);
		// Taken after the add, size minus one is the index of the header just stored, so the third
		// element gets 2.
		mSeparatorsSet.add(mAllItems.size() - 1);
		notifyDataSetChanged();
	}
	
	public int getItemViewType(int position) {
		return mSeparatorsSet.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	/**
	 * Two, one per row type. Every value from getItemViewType must be below this, because the list
	 * keeps a recycled-view pool per type.
	 */
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
	
	public int getCount() {
		return mAllItems.size();
	}
	
	public Object getItem(int position) {
		return mAllItems.get(position);
	}
	
	/**
	 * The position doubles as the id, so ids do not stay the same across a reload.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	 /**
	  * Header rows cannot be clicked or selected.
	  */
	 public boolean isEnabled(int position) {
	    return getItemViewType(position) != TYPE_SECTION;
	 }
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		switch(type) {
			case TYPE_ITEM: {
				MatchItemViewHolder matchHolder;
				// Because the list recycles views per type, a non-null convertView here is a match
				// row whose tag holds a MatchItemViewHolder.
				if (convertView == null) {
					matchHolder = new MatchItemViewHolder();
					convertView = mInflater.inflate(R.layout.list_match_calendar_item, null);
					matchHolder.tvTeam1 = (TextView)convertView.findViewById(R.id.tvTeam1);
					matchHolder.tvTeam2 = (TextView)convertView.findViewById(R.id.tvTeam2);
					matchHolder.tvMatchState = (TextView)convertView.findViewById(R.id.tvMatchState);
					matchHolder.tvTeam1Score = (TextView)convertView.findViewById(R.id.tvTeam1Score);
					matchHolder.tvTeam2Score = (TextView)convertView.findViewById(R.id.tvTeam2Score);
					matchHolder.tvGameResult = (TextView)convertView.findViewById(R.id.tvGameResult);
					
					convertView.setTag(matchHolder);
				}
				else {
					matchHolder = (MatchItemViewHolder)convertView.getTag();
				}
				MatchItemData currentMatchItem = (MatchItemData)mAllItems.get(position);
				matchHolder.tvTeam1.setText(currentMatchItem.team1);
				matchHolder.tvTeam2.setText(currentMatchItem.team2);
				// A "-" score marks a match with no score: the start time goes in the state field
				// and both scores are blanked, otherwise the scores show and the state is blank.
				// All three fields are set in each branch, because the row may be recycled from
				// another match.
				if (currentMatchItem.team1Score.contains("-")) {
					matchHolder.tvMatchState.setText(currentMatchItem.timeStart);
					matchHolder.tvTeam1Score.setText(EMPTY);
					matchHolder.tvTeam2Score.setText(EMPTY);
				}
				else {
					matchHolder.tvTeam1Score.setText(currentMatchItem.team1Score);
					matchHolder.tvTeam2Score.setText(currentMatchItem.team2Score);
					matchHolder.tvMatchState.setText(EMPTY);
				}
				if (currentMatchItem.gameResult == null) {
					// INVISIBLE rather than GONE keeps the result's space in the layout, so rows
					// line up.
					matchHolder.tvGameResult.setVisibility(View.INVISIBLE);
				}
				else {
					matchHolder.tvGameResult.setVisibility(View.VISIBLE);
					matchHolder.tvGameResult.setText(currentMatchItem.gameResult);
				}
				break;
			}
			case TYPE_SECTION: {
				MatchSectionViewHolder sectionHolder;
				if (convertView == null) {
					sectionHolder = new MatchSectionViewHolder();
					convertView = mInflater.inflate(R.layout.list_match_section, null);
					sectionHolder.tvSection = (TextView)convertView.findViewById(R.id.textSeparator);
					convertView.setTag(sectionHolder);
				}
				else {
					sectionHolder = (MatchSectionViewHolder)convertView.getTag();
				}
				// The header text is the String stored at this position.
				sectionHolder.tvSection.setText((String)mAllItems.get(position));
				break;
			}
		}
		return convertView;
	}	
	
	private void showToast(String text) {         
		Toast toast = Toast
			.makeText(mContext, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}	
}
