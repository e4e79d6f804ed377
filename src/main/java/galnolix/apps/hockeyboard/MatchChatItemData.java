/*
 * Holds one chat comment: the commenter's nickname and the comment text.
 */
package galnolix.apps.hockeyboard;

public class MatchChatItemData {
	public String CommentatorName;
	public String Text;
	
	public MatchChatItemData(String CommentatorName, String Text){
		this.CommentatorName = CommentatorName;
		this.Text = Text;
	}
}
