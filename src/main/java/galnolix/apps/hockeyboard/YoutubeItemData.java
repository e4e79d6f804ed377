/*
 * One video row: the player URL, the thumbnail URL and the text shown, which may be the
 * description.
 */
package galnolix.apps.hockeyboard;

public class YoutubeItemData {
	public String url_video;
	public String url_thumbnail;
	public String title;

	public YoutubeItemData(String url_video, String url_thumbnail, String title){
	    this.url_video = url_video;
	    this.url_thumbnail = url_thumbnail;
	    this.title = title;
	}	
}
