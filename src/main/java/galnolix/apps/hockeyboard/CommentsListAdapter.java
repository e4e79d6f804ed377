/*
 * Feeds a ListView with chat comments, one row per appended MatchChatItemData, showing its
 * commentator name and text. Rows reuse recycled views through a MatchChatViewHolder kept in each
 * view's tag, and each append notifies the list at once.
 */
package galnolix.apps.hockeyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import albetro.apps.hockeyboard.R;

public class CommentsListAdapter extends BaseAdapter {
			
	private ArrayList<MatchChatItemData> mAllItems = new ArrayList<MatchChatItemData>();
	
	private LayoutInflater mInflater;
	
	public CommentsListAdapter(Context context) {
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Appends at the end, so earlier comments keep their positions. The notify asks any attached
	 * list to redraw.
	 */
	public void addItem(final MatchChatItemData item) {
		mAllItems.add(item);
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return mAllItems.size();
	}
	
	public MatchChatItemData getItem(int position) {
		return mAllItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Both text fields are set on every call, so a recycled row never keeps an old comment.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		MatchChatViewHolder holder;
		if (convertView == null) {
			holder = new MatchChatViewHolder();
			convertView = mInflater.inflate(R.layout.match_chat_item, null);
			holder.tvCommentatorName = (TextView)convertView.findViewById(R.id.tvCommentatorName);
			holder.tvCommentText = (TextView)convertView.findViewById(R.id.tvCommentText);
			
			convertView.setTag(holder);
		}
		else {
			holder = (MatchChatViewHolder)convertView.getTag();
		}
		MatchChatItemData currentMatchChatItem = mAllItems.get(position);
		holder.tvCommentatorName.setText(currentMatchChatItem.CommentatorName);
		holder.tvCommentText.setText(currentMatchChatItem.Text);
		
		return convertView;
	}	
	
}
