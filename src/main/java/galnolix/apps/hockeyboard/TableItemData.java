/*
 * Value for one team row; the constructor takes team before games, which differs from the field
 * order.
 */
package galnolix.apps.hockeyboard;

public class TableItemData {
	public String position;
	public String games;
	public String team;
	public String points;

	public TableItemData(String position, String team, String games, String points){
	    this.position = position;
	    this.team = team;
	    this.games = games;
	    this.points = points;
	}	
}
