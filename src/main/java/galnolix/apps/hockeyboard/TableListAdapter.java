/*
 * Backs the standings list with a flat list of mixed rows: section-title strings, a "header"
 * placeholder and TableItemData team rows. The kind of a row is not stored with it. addSection
 * records the section's index in mSeparatorsSet, and getItemViewType derives section, header or
 * item from that set, so callers must add a header right after each section. getView then inflates
 * or recycles a view for each kind, keeping its child views in a view-holder tag.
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

public class TableListAdapter extends BaseAdapter {
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_SECTION = 1;
	public static final int TYPE_HEADER = 2;
	public final int FLAG_NO_ANIMATION = Intent.FLAG_ACTIVITY_NO_ANIMATION;
	private final static String EMPTY = "";
	private final static int TYPE_MAX_COUNT = TYPE_HEADER + 1;
 
	/**
	 * Rows in display order; the element type depends on the row kind, and getView casts according
	 * to the type from getItemViewType.
	 */
	private ArrayList<Object> mAllItems = new ArrayList<Object>();
	/**
	 * Indices in mAllItems that hold section titles; it is used only for membership checks.
	 */
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
 
	private LayoutInflater mInflater;

	private Context mContext;
	private Context mActivityContext;
	
	private SharedPreferences notificationTablesSharedPrefs;
 
	/**
	 * The first context supplies the inflater, preferences and colors; TableActivity passes the
	 * application context there and itself as the second.
	 */
	public TableListAdapter(Context context, Context activityContext) {
		mContext = context;
		mActivityContext = activityContext;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		notificationTablesSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	public void addItem(final Object item) {
		mAllItems.add(item);
		// Every add notifies observers; while the adapter is detached, as during TableActivity's
		// background load, there are none.
		notifyDataSetChanged();
	}

	public void addSection(final Object section) {
		mAllItems.add(section);
		// The new section's index is its position at the end: with 12 rows already present it is
		// recorded as 12, so row 13 becomes its header.
		mSeparatorsSet.add(mAllItems.size() - 1);
		notifyDataSetChanged();
	}
	
	public void addHeader() {
		// The stored string is a placeholder; getView never reads it, because the header text is
		// fixed.
		mAllItems.add("header");
		notifyDataSetChanged();
	}
 
	// A section title is followed directly by its column header row
	@Override
	public int getItemViewType(int position) {
		return mSeparatorsSet.contains(position) ? TYPE_SECTION
				: mSeparatorsSet.contains(position - 1) ? TYPE_HEADER
					: TYPE_ITEM;
	}
 
	@Override
	public int getViewTypeCount() {
		// This must exceed the largest type value, 2, so the ListView keeps a separate recycle
		// pool for each of the three kinds.
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return mAllItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mAllItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    /**
     * Section titles cannot be clicked or selected; header and team rows stay enabled.
     */
    public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION);
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		TableItemViewHolder tableHolder = null;
		TableItemData currentTableItem = null;
		TableSectionViewHolder sectionHolder = null;

		switch (type) {
		case TYPE_ITEM:
			// A recycled convertView already carries a TableItemViewHolder tag, because the
			// ListView only passes back views of the same type.
			if (convertView == null) {
				tableHolder = new TableItemViewHolder();
				convertView = mInflater.inflate(R.layout.list_table_item, null);
				tableHolder.tvPosition = (TextView)convertView.findViewById(R.id.tvPosition);
				tableHolder.tvTeam = (TextView)convertView.findViewById(R.id.tvTeam);
				tableHolder.tvGames = (TextView)convertView.findViewById(R.id.tvGames);
				tableHolder.tvPoints = (TextView)convertView.findViewById(R.id.tvPoints);
				
				convertView.setTag(tableHolder);
			} else {
				tableHolder = (TableItemViewHolder) convertView.getTag();
			}
			
			// Rows of the item type must hold TableItemData, or this cast throws.
			currentTableItem = (TableItemData)mAllItems.get(position);
			
			tableHolder.tvTeam.setText(currentTableItem.team);
			tableHolder.tvGames.setText(currentTableItem.games);
			tableHolder.tvPoints.setText(currentTableItem.points);
			tableHolder.tvPosition.setText(currentTableItem.position);

			break;
		case TYPE_SECTION:
			if (convertView == null) {
				sectionHolder = new TableSectionViewHolder();
				convertView = mInflater.inflate(R.layout.list_table_section, null);
				sectionHolder.tvSection = (TextView)convertView.findViewById(R.id.textSeparator);
				convertView.setTag(sectionHolder);
			} else {
				sectionHolder = (TableSectionViewHolder)convertView.getTag();
			}

			sectionHolder.tvSection.setText((String) mAllItems.get(position));
			break;
		// The header uses the team-row layout but is a separate view type, so the subtitle color
		// set here never reaches recycled team rows, whose branch sets no color.
		case TYPE_HEADER:
			if (convertView == null) {
				tableHolder = new TableItemViewHolder();
				convertView = mInflater.inflate(R.layout.list_table_item, null);
				tableHolder.tvPosition = (TextView)convertView.findViewById(R.id.tvPosition);
				tableHolder.tvTeam = (TextView)convertView.findViewById(R.id.tvTeam);
				tableHolder.tvGames = (TextView)convertView.findViewById(R.id.tvGames);
				tableHolder.tvPoints = (TextView)convertView.findViewById(R.id.tvPoints);
				
				convertView.setTag(tableHolder);
			} else {
				tableHolder = (TableItemViewHolder) convertView.getTag();
			}
			
			// The column titles are fixed labels, and the position column is left blank.
			tableHolder.tvTeam.setText("Команда");
			tableHolder.tvTeam.setTextColor(mContext.getResources().getColor(R.color.subtitle));
			tableHolder.tvGames.setText("Игры");
			tableHolder.tvGames.setTextColor(mContext.getResources().getColor(R.color.subtitle));
			tableHolder.tvPoints.setText("Очки");		
			tableHolder.tvPoints.setTextColor(mContext.getResources().getColor(R.color.subtitle));
			tableHolder.tvPosition.setText(EMPTY);
			tableHolder.tvPosition.setTextColor(mContext.getResources().getColor(R.color.subtitle));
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
