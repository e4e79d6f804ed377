/*
 * Caches a video row's thumbnail image and text view for recycling.
 */
package galnolix.apps.hockeyboard;

import android.widget.ImageView;
import android.widget.TextView;

public class YoutubeItemViewHolder {
	public ImageView ivThumbnail;
	public TextView tvText;
}
