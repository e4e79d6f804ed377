/*
 * Tests the bell on each match row and NotificationService. Following a match stores
 * "score:status" under "Team1 - Team2" in the default shared preferences and starts the service;
 * unfollowing the last match stops it. runMinute runs one pass of the service's timer task, after
 * which the test reads the posted notifications and stored values. A test may first rewrite
 * matches.json in its data copy so that a pass sees a change.
 */
package galnolix.apps.hockeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import albetro.apps.hockeyboard.R;

public class NotificationTest extends WithServer {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Keys look like "СКА - ЦСКА" and values like "2:1:2-й период".
	 */
	private final SharedPreferences followed = PreferenceManager.getDefaultSharedPreferences(app);

	private static int bellColor(Activity main, int position) {
		// The bell's state is read from its background colour.
		return ((ColorDrawable) row(list(main), position).findViewById(R.id.ivNotification).getBackground()).getColor();
	}

	/** Runs the service's timer task once, on a thread of its own as its Timer does. */
	private void runMinute(NotificationService service) throws Exception {
		// mainTask is an inner class, so its constructor takes the service; it is built by
		// reflection from its name.
		java.lang.reflect.Constructor<?> task = Class.forName(NotificationService.class.getName() + "$mainTask")
				.getDeclaredConstructor(NotificationService.class);
		task.setAccessible(true);
		Thread timer = new Thread((Runnable) task.newInstance(service));
		timer.start();
		timer.join();
		// After the thread ends, the main looper runs whatever the pass posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void bellFollowsAndUnfollowsAMatchAndStartsAndStopsTheService() throws Exception {
		Activity main = launch();
		// Nothing is followed at start, so launching stops the service.
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(app.getColor(R.color.notification_disabled), bellColor(main, 1));
		row(list(main), 1).findViewById(R.id.ivNotification).performClick();
		// Row 1, СКА 2:1 in the second period, is stored with its score and status.
		assertEquals("2:1:2-й период", followed.getString("СКА - ЦСКА", null));
		assertEquals(app.getColor(R.color.notification_enabled), bellColor(main, 1));
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		row(list(main), 1).findViewById(R.id.ivNotification).performClick();
		assertNull(followed.getString("СКА - ЦСКА", null));
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void bellOfAFinishedMatchIsRefused() throws Exception {
		// Row 2 is a finished match, so following it is refused, and nothing is stored or started.
		row(list(launch()), 2).findViewById(R.id.ivNotification).performClick();
		assertEquals(app.getString(R.string.notification_failed_match_finishing), toast());
		assertTrue(followed.getAll().isEmpty());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void changedScoreIsNotifiedStoredAndReloadsTheMainList() throws Exception {
		Activity main = launch();
		row(list(main), 1).findViewById(R.id.ivNotification).performClick();
		// Built from the intent the bell started; startCommand(0, 1) passes no flags and start id
		// 1.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// Only this match's score moves, from 2:1 to 3:1.
		write("matches.json", new String(java.nio.file.Files.readAllBytes(data.resolve("matches.json")), "UTF-8")
				.replace("\"Score\":\"2:1\"", "\"Score\":\"3:1\""));
		runMinute(service.get());

		assertEquals(1, notifications().size());
		Notification notification = notifications().get(0);
		assertEquals("СКА - ЦСКА", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.match_change_scores_status), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent details = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		// The notification opens the details screen on tab 1.
		assertEquals(1, details.getIntExtra("CURRENT_TAB", 0));
		assertEquals("3:1:2-й период", followed.getString("СКА - ЦСКА", null));

		// After the pass, load() runs pending loads and the main list shows the new score.
		load();
		assertEquals("СКА | ЦСКА | 3 | 1 | 2-й период", rows(list(main)).get(1));
		service.destroy();
	}

	@Test
	public void finishedAndVanishedMatchesAreDropped() throws Exception {
		// Both stored values equal the sample feed, so the first pass finds no change.
		followed.edit().putString("СКА - ЦСКА", "2:1:2-й период").putString("Торпедо - Ижсталь", "0:0:3-й период").commit();
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
		runMinute(service.get());
		assertTrue(notifications().isEmpty());

		// The feed now holds only СКА - ЦСКА, finished, and no Торпедо - Ижсталь.
		write("matches.json", "[{\"LeaguesList\":[{\"Name\":\"КХЛ\",\"EventsList\":[{\"Team1\":\"СКА\",\"Team2\":\"ЦСКА\","
				+ "\"Status\":\"Завершен\",\"Time\":\"17:00\",\"Score\":\"2:1\",\"ExtraInfo\":\"\",\"TranslationUrl\":\"x\"}]}]}]");
		runMinute(service.get());
		// Only one notification appears: the finish is notified and the vanished match is dropped
		// silently; both keys leave the preferences.
		assertEquals(1, notifications().size());
		assertEquals(app.getString(R.string.match_finish_status), notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(followed.getAll().isEmpty());

		// The pass that empties the preferences does not stop the service; the next pass, with
		// nothing followed, does.
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		runMinute(service.get());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}
}
