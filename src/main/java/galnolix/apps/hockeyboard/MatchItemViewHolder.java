/*
 * Caches the views of a recycled match row so it can be refilled without repeated lookups.
 */
package galnolix.apps.hockeyboard;

import android.widget.ImageView;
import android.widget.TextView;

public class MatchItemViewHolder {
	public TextView tvTeam1;
	public TextView tvTeam2;
	public TextView tvMatchState;
	public TextView tvTeam1Score;
	public TextView tvTeam2Score;
	public TextView tvGameResult;
	public ImageView ivComments;
	public ImageView ivNotification;
}
