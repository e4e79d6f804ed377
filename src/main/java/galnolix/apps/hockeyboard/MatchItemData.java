/*
 * Holds one match row as strings: team names, start time, state, both scores, game result and a
 * translation URL. A null game result hides that view in the list, and the constructor takes its
 * arguments in a different order from the field order.
 */
package galnolix.apps.hockeyboard;

public class MatchItemData {
	public String team1;
	public String team2;
	public String timeStart;
	public String matchState;
	public String gameResult;
	public String team1Score;
	public String team2Score;
	public String translationUrl;
	
	public MatchItemData(String team1, String team2, String matchState, String timeStart,
			String team1Score, String team2Score, String gameResult, String translationUrl){
		this.team1 = team1;
		this.team2 = team2;
		this.matchState = matchState;
		this.timeStart = timeStart;
		this.team1Score = team1Score;
		this.team2Score = team2Score;
		this.gameResult = gameResult;
		this.translationUrl = translationUrl;
	}
	
}
