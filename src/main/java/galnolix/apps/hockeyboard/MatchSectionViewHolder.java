/*
 * Caches the header text view of a recycled section row.
 */
package galnolix.apps.hockeyboard;

import android.widget.TextView;

public class MatchSectionViewHolder {
	public TextView tvSection;
}
