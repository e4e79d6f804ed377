/*
 * Caches a standings row's four text views as the row view's tag.
 */
package galnolix.apps.hockeyboard;

import android.widget.TextView;

public class TableItemViewHolder {
	public TextView tvPosition;
	public TextView tvGames;
	public TextView tvTeam;
	public TextView tvPoints;
}
