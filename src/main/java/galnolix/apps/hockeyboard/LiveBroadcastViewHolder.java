/*
 * Holds references to one broadcast row's time text, status icon and message text.
 */
package galnolix.apps.hockeyboard;

import android.widget.ImageView;
import android.widget.TextView;

public class LiveBroadcastViewHolder
{
	public TextView tvTime;
	public ImageView ivIconStatus;
	public TextView tvText;
}
