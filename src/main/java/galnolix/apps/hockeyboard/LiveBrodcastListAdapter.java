/*
 * Backs a list of live-broadcast rows. Items are appended one at a time with addItem, which tells
 * the attached list to redraw, and getView copies each item's time, status icon and text onto a
 * row layout. Rows are recycled through a holder object stored as the view's tag, so the three
 * child lookups run only when a row is first inflated. Each row's position also serves as its id.
 */
package galnolix.apps.hockeyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import albetro.apps.hockeyboard.R;

public class LiveBrodcastListAdapter extends BaseAdapter
{
	private LayoutInflater 				mInflater;
	/**
	 * Only ever grows, and the order of addItem calls is the display order.
	 */
	private ArrayList<LiveBroadcastItemData> 	mAllItems = new ArrayList<LiveBroadcastItemData>();

	public LiveBrodcastListAdapter(Context context)
	{
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
	}
	  	
	public void addItem(LiveBroadcastItemData item) 
	{
		mAllItems.add(item);
		// Without this call an attached ListView would keep its old count and not show the new
		// row.
		notifyDataSetChanged();
	}


	@Override
	public int getCount() 
	{
		return mAllItems.size();
	}

	@Override
	public LiveBroadcastItemData getItem(int position)
	{
		// ArrayList.get throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
		return mAllItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Items are only appended at the end, so an existing row's position, and therefore its id,
		// does not shift when more rows arrive.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		
		LiveBroadcastViewHolder liveBroadcastViewHolder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder is built; otherwise the holder saved on the recycled row is reused.
		if (convertView == null)
		{
			liveBroadcastViewHolder = new LiveBroadcastViewHolder();
			// No parent is passed, so the row is not attached here; the ListView attaches the view
			// that getView returns.
			convertView = mInflater.inflate(R.layout.list_livebroadcast_item, null);
			liveBroadcastViewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			liveBroadcastViewHolder.ivIconStatus = (ImageView) convertView.findViewById(R.id.ivIconStatus);
			liveBroadcastViewHolder.tvText = (TextView) convertView.findViewById(R.id.tvText);
		
			// Storing the holder as the tag lets the reuse branch cast it back without calling
			// findViewById again.
			convertView.setTag(liveBroadcastViewHolder);
		}
		else
		{
			liveBroadcastViewHolder = (LiveBroadcastViewHolder) convertView.getTag();
		}
		
		LiveBroadcastItemData lbData = mAllItems.get(position);
		 
		liveBroadcastViewHolder.tvTime.setText(lbData.Time);
		
		
		// IconStatus EMPTY hides the icon with INVISIBLE, which keeps its space so the text column
		// stays aligned. SHAIBA to TIME_OUT each pick a drawable. Any other value sets nothing, so a
		// recycled row keeps the previous row's icon and visibility.
		switch(lbData.IconStatus)
		{
			case LiveBroadcastItemData.EMPTY:
					liveBroadcastViewHolder.ivIconStatus.setVisibility(View.INVISIBLE);
					break;
			case LiveBroadcastItemData.SHAIBA:
					liveBroadcastViewHolder.ivIconStatus.setVisibility(View.VISIBLE);
					liveBroadcastViewHolder.ivIconStatus.setImageResource(R.drawable.shaiba);
					break;
			case LiveBroadcastItemData.SVISTOK:
					liveBroadcastViewHolder.ivIconStatus.setVisibility(View.VISIBLE);
					liveBroadcastViewHolder.ivIconStatus.setImageResource(R.drawable.svistok);
					break;
			case LiveBroadcastItemData.OUT:
					liveBroadcastViewHolder.ivIconStatus.setVisibility(View.VISIBLE);
					liveBroadcastViewHolder.ivIconStatus.setImageResource(R.drawable.out);
					break;
			 case LiveBroadcastItemData.IN:
					liveBroadcastViewHolder.ivIconStatus.setVisibility(View.VISIBLE);
					liveBroadcastViewHolder.ivIconStatus.setImageResource(R.drawable.in);
					break;
			case LiveBroadcastItemData.TIME_OUT:
				liveBroadcastViewHolder.ivIconStatus.setVisibility(View.VISIBLE);
				liveBroadcastViewHolder.ivIconStatus.setImageResource(R.drawable.timeout);
				break;
				
		}
		
		// Time and text are written for every row, so a recycled row never shows the previous
		// item's strings.
		liveBroadcastViewHolder.tvText.setText(lbData.Text); 
		
		return convertView;
	}
	

		
}
