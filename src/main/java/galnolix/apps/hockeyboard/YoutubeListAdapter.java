/*
 * Feeds a ListView a flat list that mixes section headings with video entries, and draws each one
 * as a heading row or a clickable title row. Callers append rows in display order with addItem or
 * addSection. addSection records the new index in a sorted set, and getItemViewType, isEnabled and
 * getView all check that set to tell headings from entries. Tapping an entry's title cuts an
 * eleven-character id out of its video url and starts TestActivity with it under the extra key
 * VIDEO_ID.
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

public class YoutubeListAdapter extends BaseAdapter {

   /**
    * These view type codes are returned by getItemViewType. They must stay within 0 to
    * TYPE_MAX_COUNT minus 1, because ListView recycles views separately for each type.
    */
   public static final int TYPE_ITEM = 0;
   public static final int TYPE_SECTION = 1;
   private static final String EMPTY = "";
   private static final int TYPE_MAX_COUNT = 2;
   public final int FLAG_NO_ANIMATION = Intent.FLAG_ACTIVITY_NO_ANIMATION;
   /**
    * Headings and entries are kept in display order. A heading must be a String and an entry a
    * YoutubeItemData, because the casts in getView depend on it.
    */
   private ArrayList<Object> mAllItems = new ArrayList<Object>();

   /**
    * Holds the indexes into mAllItems that are headings. These indexes stay correct only while
    * items are appended and never removed or reordered.
    */
   private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
   private Context mContext;
   private Context mActivityContext;
   private LayoutInflater mInflater;

   private SharedPreferences notificationTeamsSharedPrefs;

   public YoutubeListAdapter(Context context, Context activityContext) {
           mContext = context;
           mActivityContext = activityContext;
           mInflater = (LayoutInflater)context.getSystemService(
                   Context.LAYOUT_INFLATER_SERVICE);
           notificationTeamsSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
   }

   public void addItem(final Object item) {
       mAllItems.add(item);
       notifyDataSetChanged();
   }

   /**
    * The heading's index is the size minus one after the add. For example, the third object
    * appended gets index 2.
    */
   public void addSection(final Object section) {
       mAllItems.add(section);
       mSeparatorsSet.add(mAllItems.size() - 1);
       notifyDataSetChanged();
   }

   @Override
   public int getItemViewType(int position) {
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
   public Object getItem(int position) {
       return mAllItems.get(position);
   }

   @Override
   public long getItemId(int position) {
       return position;
   }

   @Override
   public boolean isEnabled(int position) {
       // Heading rows return false here, so they can't be selected or clicked.
       return getItemViewType(position) != TYPE_SECTION;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
       YoutubeItemViewHolder youtubeHolder = null;


       int type = this.getItemViewType(position);

       switch (type){
           case TYPE_ITEM:
               if (convertView == null) {
                   youtubeHolder = new YoutubeItemViewHolder();
                   convertView = mInflater.inflate(R.layout.list_youtube_item, null);
                   youtubeHolder.tvText = (TextView) convertView.findViewById(R.id.tvText);
                   convertView.setTag(youtubeHolder);
               }
               else {
                   // A recycled view always carries a YoutubeItemViewHolder here, because ListView
                   // only passes back a view of the same view type.
                   youtubeHolder = (YoutubeItemViewHolder)convertView.getTag();
               }
               final YoutubeItemData currentYoutubeItem = (YoutubeItemData)mAllItems.get(position);
               youtubeHolder.tvText.setText(currentYoutubeItem.title);

               // A new listener is set on every bind, so a recycled row opens the entry now at
               // this position rather than the one it showed before.
               youtubeHolder.tvText.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {

                       // Tapping an entry with no url does nothing. substring(31,42) needs a url
                       // of at least 42 characters, or it throws StringIndexOutOfBoundsException.
                       if(currentYoutubeItem.url_video != null){
                            // the video id sits at a fixed offset inside the url
                            String videoId =  currentYoutubeItem.url_video.substring(31,42);
                            Intent intent = new Intent(mContext,TestActivity.class);
                            intent.putExtra("VIDEO_ID",videoId);
                            intent.addFlags(FLAG_NO_ANIMATION);
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that
                            // is not an Activity, such as mContext.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                       }
                   }
               });

               break;
           case TYPE_SECTION:
               YoutubeSectionViewHolder sectionHolder;
               if (convertView == null) {
                   sectionHolder = new YoutubeSectionViewHolder();
                   // Heading rows reuse the list_match_section layout and its textSeparator view.
                   convertView = mInflater.inflate(R.layout.list_match_section, null);
                   sectionHolder.tvText = (TextView) convertView.findViewById(R.id.textSeparator);
                   convertView.setTag(sectionHolder);
               }
               else {
                   sectionHolder = (YoutubeSectionViewHolder)convertView.getTag();
               }
               // The heading object is cast to String, so addSection must be given a String.
               sectionHolder.tvText.setText((String) mAllItems.get(position));
               break;
       }

       return convertView;
   }


    private void showToast(String text){
        Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0, 0);
        toast.show();
    }
}
