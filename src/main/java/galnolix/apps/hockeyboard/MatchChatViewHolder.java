/*
 * Caches the two text views of a recycled chat row.
 */
package galnolix.apps.hockeyboard;

import android.widget.TextView;

public class MatchChatViewHolder {
	public TextView tvCommentatorName;
	public TextView tvCommentText;

}
