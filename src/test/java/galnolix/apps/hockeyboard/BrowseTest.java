/*
 * Exercises the table, calendar and video screens opened from the main menu, reading rows through
 * rows(), which joins each row's visible texts with " | ". Switching league or date queues a new
 * load that load() runs. The cancelled-load test holds a request open with holdNextLoad and
 * answerHeld, to check that a late answer is dropped. The calendar test writes its own day files,
 * named by month-day-year, so the screen finds matches for tomorrow and the day after.
 */
package galnolix.apps.hockeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import albetro.apps.hockeyboard.R;

public class BrowseTest extends WithServer {

	/**
	 * Expected MHL rows: a division title, a column header, then place | team | games | points.
	 */
	private static final List<String> MHL = Arrays.asList("Дивизион Запад", "Команда | Игры | Очки",
			"1 | СКА-1946 | 28 | 62", "2 | Красная Армия | 28 | 58", "Дивизион Восток", "Команда | Игры | Очки",
			"1 | Ирбис | 27 | 54");

	@Test
	public void tableShowsConferencesRankedAndAnotherLeagueFromTheMenu() throws Exception {
		TableActivity table = choose(launch(), R.id.mnuTTable, TableActivity.class);
		assertEquals(Arrays.asList("Западная Конференция", "Команда | Игры | Очки", "1 | СКА | 30 | 66",
				"2 | ЦСКА | 30 | 63", "3 | Спартак | 29 | 47", "Восточная Конференция", "Команда | Игры | Очки",
				"1 | Ак Барс | 31 | 66", "2 | Салават Юлаев | 30 | 55"), rows(list(table)));

		// The menu choice switches the league and queues a load; the last load's result replaces
		// the list.
		table.onOptionsItemSelected(new RoboMenuItem(R.id.mnuMHL));
		load();
		assertEquals(MHL, rows(list(table)));

		table.onOptionsItemSelected(new RoboMenuItem(R.id.mnuNHL));
		load();
		// For this league the screen shows the no-matches text rather than rows.
		assertEquals(table.getString(R.string.no_matches), text(table, R.id.tvNoMatches));
	}

	@Test
	public void tableLoadCancelledForAnotherLeagueShowsOnlyThatLeague() throws Exception {
		TableActivity table = choose(launch(), R.id.mnuTTable, TableActivity.class);
		// Queues a KHL reload, which is held unanswered; its dialog is cancelled and MHL chosen
		// before the KHL answer arrives.
		table.findViewById(R.id.ivRefresh).performClick();
		holdNextLoad();
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		table.onOptionsItemSelected(new RoboMenuItem(R.id.mnuMHL));
		answerHeld(Files.readString(data.resolve("tables/khl.json")));
		load();
		// Only the MHL rows show, even though the held request was answered with KHL data.
		assertEquals(MHL, rows(list(table)));
	}

	@Test
	public void calendarShowsTomorrowAndTheNextDayArrowTheDayAfter() throws Exception {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		// Calendar.MONTH counts from 0, hence the +1. There is no zero padding, so month 3, day 5
		// yields "3/5/" then the year, and the file name swaps the slashes for dashes.
		String tomorrow = (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH) + "/" + day.get(Calendar.YEAR);
		write("calendar/khl/" + tomorrow.replace('/', '-') + ".json", "[{\"Team1\":\"СКА\",\"Team2\":\"Ак Барс\","
				+ "\"Status\":\"Завершен\",\"Score\":\"3:2 OT\",\"Time\":\"" + tomorrow + " 5:30:00 PM\",\"TranslationUrl\":\"a\"},"
				+ "{\"Team1\":\"ЦСКА\",\"Team2\":\"Спартак\",\"Status\":\"\",\"Score\":\"-:-\",\"Time\":\"" + tomorrow
				+ " 7:05:00 PM\",\"TranslationUrl\":\"b\"}]");
		// Kept before the calendar moves one more day for the second file.
		int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
		day.add(Calendar.DATE, 1);
		String dayAfter = (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH) + "/" + day.get(Calendar.YEAR);
		write("calendar/khl/" + dayAfter.replace('/', '-') + ".json", "[{\"Team1\":\"Торпедо\",\"Team2\":\"Трактор\","
				+ "\"Status\":\"\",\"Score\":\"-:-\",\"Time\":\"" + dayAfter + " 11:00:00 AM\",\"TranslationUrl\":\"c\"}]");

		CalendarActivity calendar = choose(launch(), R.id.mnuCalender, CalendarActivity.class);
		// The calendar opens on tomorrow, and the date label starts with its day number and a
		// space.
		assertTrue(text(calendar, R.id.tvDate).startsWith(dayOfMonth + " "));
		// A finished match shows its score split as home | away | OT; an unplayed one shows its
		// start in 24-hour form, 7:05 PM as 19:05.
		assertEquals(Arrays.asList("СКА | Ак Барс | 3 | 2 | OT", "ЦСКА | Спартак | 19:05"), rows(list(calendar)));

		calendar.findViewById(R.id.ivNextDay).performClick();
		load();
		assertTrue(text(calendar, R.id.tvDate).startsWith(day.get(Calendar.DAY_OF_MONTH) + " "));
		assertEquals(Arrays.asList("Торпедо | Трактор | 11:00"), rows(list(calendar)));

		// Tapping the date opens a picker; the chosen day's matches come from the copied sample
		// files, not from this test.
		calendar.findViewById(R.id.tvDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2027, Calendar.JANUARY, 21);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		load();
		assertEquals("21 " + calendar.getString(R.string.jan) + " 2027", text(calendar, R.id.tvDate));
		assertEquals(Arrays.asList("Динамо М | Салават Юлаев | 19:30", "Торпедо | Трактор | 12:00"), rows(list(calendar)));
	}

	@Test
	public void videosShowTheLongerTextAndATapReachesThePlayer() throws Exception {
		YoutubeActivity videos = choose(launch(), R.id.mnuYoutube, YoutubeActivity.class);
		assertEquals(Arrays.asList("Обзор матча СКА - ЦСКА, все голы", "Лучшие сэйвы недели в КХЛ"), rows(list(videos)));

		// Row 1 is the second video. Its click starts the player intent from the application
		// context, so the intent is looked for there.
		row(list(videos), 1).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("Zy9_Xw8-Vu7", started.getStringExtra("VIDEO_ID"));
		// The player activity gets exactly that intent and must put the id into a watch URL, then
		// finish.
		TestActivity player = open(TestActivity.class, started);
		Intent view = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.youtube.com/watch?v=Zy9_Xw8-Vu7", view.getDataString());
		assertTrue(player.isFinishing());
	}

	@Test
	public void videoAndCalendarListsShowTheirSectionRows() {
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		// The adapters are built straight from the application context and the list's context; a
		// section row shows only its title.
		YoutubeListAdapter videos = new YoutubeListAdapter(RuntimeEnvironment.getApplication(), list.getContext());
		videos.addSection("Обзоры");
		list.setAdapter(videos);
		assertEquals(Arrays.asList("Обзоры"), rows(list));
		CalendarListAdapter calendar = new CalendarListAdapter(RuntimeEnvironment.getApplication(), list.getContext());
		calendar.addSection("КХЛ");
		list.setAdapter(calendar);
		assertEquals(Arrays.asList("КХЛ"), rows(list));
	}
}
