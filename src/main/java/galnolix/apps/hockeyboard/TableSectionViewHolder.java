/*
 * Caches a section row's title view as that row view's tag.
 */
package galnolix.apps.hockeyboard;

import android.widget.TextView;

public class TableSectionViewHolder {
	public TextView tvSection;
}
