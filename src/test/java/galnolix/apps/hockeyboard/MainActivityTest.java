/*
 * Checks the main screen's date line and its list of league headers and match rows from the
 * matches feed. It also checks what shows after a refresh, a cancel, an empty feed and a stopped
 * server. Most tests start from launch(), which lets the first load finish; two build the activity
 * directly, so that load is still held when they act.
 */
package galnolix.apps.hockeyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import albetro.apps.hockeyboard.R;

public class MainActivityTest extends WithServer {

	@Test
	public void listShowsTodayAndTheServersLeaguesAndMatches() throws Exception {
		Activity main = launch();
		Calendar today = Calendar.getInstance();
		// Month names indexed by Calendar.MONTH, which counts from 0.
		int[] months = { R.string.jan, R.string.feb, R.string.mar, R.string.apr, R.string.may, R.string.jun,
				R.string.jul, R.string.aug, R.string.sep, R.string.oct, R.string.nov, R.string.dec };
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + " " + main.getString(months[today.get(Calendar.MONTH)]) + " "
				+ today.get(Calendar.YEAR), text(main, R.id.tvTodayDate));
		assertEquals(Arrays.asList("КХЛ",
				"СКА | ЦСКА | 2 | 1 | 2-й период",
				"Ак Барс | Салават Юлаев | 3 | 2 | Завершен | OT",
				"Динамо М | Спартак | 0 | 0 | 19:30",
				"ВХЛ",
				"Торпедо | Ижсталь | 0 | 0 | 3-й период"), rows(list(main)));

		// One league with no events leaves just its header.
		write("matches.json", "[{\"LeaguesList\":[{\"Name\":\"НХЛ\",\"EventsList\":[]}]}]");
		main.findViewById(R.id.ivRefresh).performClick();
		load();
		assertEquals(Arrays.asList("НХЛ"), rows(list(main)));
	}

	@Test
	public void refreshBroadcastDuringALoadShowsEachMatchOnce() throws Exception {
		// Built without load(), so the first load is still pending when the broadcast asks for
		// another.
		Activity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		main.sendBroadcast(new Intent(MainActivity.ACTION_REFRESHLIST));
		load();
		// Both loads run, yet two headers and four matches each show once: 6 rows, not 12.
		assertEquals(6, rows(list(main)).size());
	}

	@Test
	public void emptyFeedShowsNoMatches() throws Exception {
		write("matches.json", "[]");
		assertEquals(main().getString(R.string.no_matches), text(launch(), R.id.tvNoMatches));
	}

	@Test
	public void noServerShowsLoadingFail() throws Exception {
		// The server is stopped before launch, so the first load fails.
		server.stop();
		assertEquals(main().getString(R.string.loading_fail), text(launch(), R.id.tvNoMatches));
	}

	@Test
	public void cancelledLoadShowsLoadingFail() throws Exception {
		Activity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first load's dialog is cancelled before that load runs; the list then holds nothing.
		ShadowDialog.getLatestDialog().cancel();
		load();
		assertEquals(main.getString(R.string.loading_fail), text(main, R.id.tvNoMatches));
		assertEquals(Arrays.asList(), rows(list(main)));
	}

	@Test
	public void championatOpensItsSite() throws Exception {
		Activity main = launch();
		main.findViewById(R.id.tvChampionat).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(main.getString(R.string.championat_url), view.getDataString());
	}

	/**
	 * The application context, used only for string lookups.
	 */
	private static Context main() {
		return RuntimeEnvironment.getApplication();
	}
}
