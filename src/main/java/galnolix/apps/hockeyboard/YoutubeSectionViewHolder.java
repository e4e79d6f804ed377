/*
 * Keeps a heading row's views, so recycled rows skip findViewById.
 */
package galnolix.apps.hockeyboard;

import android.widget.ImageView;
import android.widget.TextView;

public class YoutubeSectionViewHolder {
    public TextView tvText;
    public ImageView ivThumbnail;
}
