package galnolix.apps.hockeyboard;

import android.app.Activity;

import org.junit.Test;

import albetro.apps.hockeyboard.R;

/**
 * The app's start (see README): the server stand-in on its sample data, then MainActivity opened
 * as the launcher opens it, its first load let finish, and what the screen shows printed.
 */
public class Start extends WithServer {

	@Test
	public void start() throws Exception {
		Activity main = launch();
		System.out.println(text(main, R.id.tvTodayDate));
		if (!text(main, R.id.tvNoMatches).isEmpty())
			System.out.println(text(main, R.id.tvNoMatches));
		for (String row : rows(list(main)))
			System.out.println(row);
	}
}
