/*
 * Checks the match details screen, a TabActivity whose tabs are child activities reached through
 * getCurrentActivity(); RealTabShadows keep the real tab code running so those children exist.
 * Both ways in are tested: tapping a match row opens the live tab, and tapping a row's comment
 * icon opens the chat tab. The chat test registers through call() and then stores login and
 * password in the shared preferences itself.
 */
package galnolix.apps.hockeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import albetro.apps.hockeyboard.R;

public class DetailsActivityTest extends WithServer {

	/** Taps the first match row (СКА - ЦСКА, 2:1) of the main screen and opens what it starts. */
	private DetailsActivity tapFirstMatch() throws Exception {
		Activity main = launch();
		// Position 1 is used because position 0 is the КХЛ league header.
		shadowOf(list(main)).performItemClick(1);
		return open(DetailsActivity.class, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void tappedMatchShowsItsDetailsAndLiveEvents() throws Exception {
		DetailsActivity details = tapFirstMatch();
		assertEquals("СКА", text(details, R.id.tvTeam1));
		assertEquals("ЦСКА", text(details, R.id.tvTeam2));
		assertEquals("2 : 1", text(details, R.id.tvScores));
		assertTrue(text(details, R.id.tvStartMatchDateTime).endsWith(" 17:00"));
		// Tab 1 holds the live events; tab 0's tab view is hidden.
		assertEquals(1, details.getTabHost().getCurrentTab());
		assertEquals(View.GONE, details.getTabWidget().getChildTabViewAt(0).getVisibility());

		ListView live = (ListView) details.getCurrentActivity().findViewById(R.id.lvLiveBroadcast);
		List<String> rows = rows(live);
		// Seven events. The icons of the first five are matched to the resource each drawable was
		// made from, in the order goal, whistle, out, in, timeout.
		assertEquals(7, rows.size());
		assertEquals("05:12 | 1:0, Иванов, бросок от синей линии", rows.get(0));
		assertEquals("27:05 | тайм-аут ЦСКА", rows.get(4));
		List<Integer> icons = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			ImageView icon = (ImageView) row(live, i).findViewById(R.id.ivIconStatus);
			icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		assertEquals(Arrays.asList(R.drawable.shaiba, R.drawable.svistok, R.drawable.out, R.drawable.in, R.drawable.timeout), icons);
	}

	@Test
	public void refreshReloadsTheCurrentTabAndHomeGoesBack() throws Exception {
		DetailsActivity details = tapFirstMatch();
		// An empty event list for this match, so the refresh shows the no-live text in the current
		// tab.
		write("live/ska-cska.json", "[]");
		details.findViewById(R.id.ivRefresh).performClick();
		load();
		assertEquals(details.getString(R.string.no_live), text(details.getCurrentActivity(), R.id.tvNoLiveBroadscast));

		details.findViewById(R.id.ivHome).performClick();
		// Home starts MainActivity and closes the details screen.
		Intent home = shadowOf((Activity) details).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(details.isFinishing());
	}

	@Test
	public void matchChatAsksSignInRefusesEmptyTextAndShowsASentComment() throws Exception {
		Activity main = launch();
		// The comment icon's click starts its intent from the application context, and that intent
		// opens tab 2.
		row(list(main), 1).findViewById(R.id.ivComments).performClick();
		Intent chatIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		DetailsActivity details = open(DetailsActivity.class, chatIntent);
		Activity chat = details.getCurrentActivity();
		assertEquals(2, details.getTabHost().getCurrentTab());
		assertEquals(chat.getString(R.string.no_comments), text(chat, R.id.tvNoComments));

		chat.findViewById(R.id.btnPostMyComment).performClick();
		// With no login stored, the sign-in demand comes before any check of the text.
		assertEquals(chat.getString(R.string.auth_required), toast());

		call("http://127.0.0.1:8917/register", "name=Ivan&surname=Petrov&nick=Vanya&email=i@p.ru&login=ivan&password=secret");
		chat.getSharedPreferences("hockeyboard_prefs", Context.MODE_PRIVATE).edit()
				.putString("login", "ivan").putString("password", "secret").commit();
		((EditText) chat.findViewById(R.id.edMyComment)).setText("  ");
		// Whitespace alone counts as empty.
		chat.findViewById(R.id.btnPostMyComment).performClick();
		assertEquals(chat.getString(R.string.commment_empty), toast());

		((EditText) chat.findViewById(R.id.edMyComment)).setText("Вперёд, СКА!");
		chat.findViewById(R.id.btnPostMyComment).performClick();
		load();
		assertEquals(chat.getString(R.string.commment_send_ok), toast());
		// The row shows the nickname given at registration, not the login.
		assertEquals(Arrays.asList("Vanya | Вперёд, СКА!"), rows((ListView) chat.findViewById(R.id.lvComments)));
	}
}
