/*
 * Drives sign-in, registration, sign-out and chat posting through the app's own screens, against
 * the server that WithServer starts on a fresh copy of the sample data. Each test starts from
 * launch() and reaches a screen through a menu item with choose(). It fills fields with type() and
 * clicks buttons, then calls load() when a request is expected, so the held AsyncTasks run before
 * the toast is read. The screens share the "hockeyboard_prefs" preferences: a stored login turns
 * the main menu from sign-in and registration to sign-out, and the chat reads login and password
 * from there.
 */
package galnolix.apps.hockeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import albetro.apps.hockeyboard.R;

public class AccountTest extends WithServer {

	/** Which of sign-in, registration and sign-out the activity's menu offers now. */
	private static boolean[] offered(Activity activity) {
		// Calls onCreateOptionsMenu and then onPrepareOptionsMenu, in the framework's order, so
		// visibility set in either step is seen; a signed-out screen gives {true, true, false}.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return new boolean[] { menu.findItem(R.id.mnuSignIn).isVisible(),
				menu.findItem(R.id.mnuRegistration).isVisible(), menu.findItem(R.id.mnuSignOut).isVisible() };
	}

	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	/**
	 * Every activity uses the same file name and mode, so the test reads whatever any screen
	 * stored.
	 */
	private static SharedPreferences prefs(Activity activity) {
		return activity.getSharedPreferences("hockeyboard_prefs", Context.MODE_PRIVATE);
	}

	@Test
	public void signInRefusesEmptyFieldsStoresTheLoginAndTurnsTheMenu() throws Exception {
		Activity main = launch();
		assertTrue(Arrays.equals(new boolean[] { true, true, false }, offered(main)));

		AuthActivity auth = choose(main, R.id.mnuSignIn, AuthActivity.class);
		// The empty login is reported first; the password's message shows only once the login is
		// filled, and the screen stays open.
		auth.findViewById(R.id.btnAuth).performClick();
		assertEquals(auth.getString(R.string.login_auth_empty), toast());
		type(auth, R.id.edLogin, "ivan");
		auth.findViewById(R.id.btnAuth).performClick();
		assertEquals(auth.getString(R.string.password_auth_empty), toast());
		assertFalse(auth.isFinishing());

		type(auth, R.id.edPassword, "secret");
		auth.findViewById(R.id.btnAuth).performClick();
		// Success is reported without load(), and the screen finishes.
		assertEquals(auth.getString(R.string.enter_ok), toast());
		assertTrue(auth.isFinishing());
		// Read through the main activity: what the sign-in screen stored is visible there.
		assertEquals("ivan", prefs(main).getString("login", ""));
		assertTrue(Arrays.equals(new boolean[] { false, false, true }, offered(main)));

		// The handler is called directly; sign-out writes an empty login rather than removing the
		// key, since the null default is not returned.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.mnuSignOut));
		assertEquals(main.getString(R.string.quit_ok), toast());
		assertEquals("", prefs(main).getString("login", null));
		assertTrue(Arrays.equals(new boolean[] { true, true, false }, offered(main)));
	}

	@Test
	public void registrationChecksFieldsInOrder() throws Exception {
		RegistrationActivity registration = choose(launch(), R.id.mnuRegistration, RegistrationActivity.class);
		// Field and message pairs in the order the screen checks them. Each pass clicks and then
		// fills that field with "x", so the next click meets the next empty field: the first click
		// gives name_empty, then with a first name surname_empty, and so on to
		// password_again_empty.
		int[][] fieldsAndMessages = { { R.id.edFirstName, R.string.name_empty }, { R.id.edLastName, R.string.surname_empty },
				{ R.id.edEmail, R.string.email_empty }, { R.id.edLogin, R.string.login_empty },
				{ R.id.edPassword, R.string.password_empty }, { R.id.edPasswordAgain, R.string.password_again_empty } };
		for (int[] fieldAndMessage : fieldsAndMessages) {
			registration.findViewById(R.id.btnRegister).performClick();
			assertEquals(registration.getString(fieldAndMessage[1]), toast());
			type(registration, fieldAndMessage[0], "x");
		}
		// All six fields now hold "x"; setting the repeat to "y" makes the two passwords differ,
		// "x" against "y".
		type(registration, R.id.edPasswordAgain, "y");
		registration.findViewById(R.id.btnRegister).performClick();
		load();
		assertEquals(registration.getString(R.string.password_and_password_again_equal), toast());
		// Nothing was sent: the login is still free.
		assertEquals("0", call("http://127.0.0.1:8917/register", "name=a&surname=b&email=c&login=x&password=p"));
	}

	@Test
	public void newUserRegistersIsSignedInAndPostsInTheGeneralChat() throws Exception {
		Activity main = launch();
		RegistrationActivity registration = choose(main, R.id.mnuRegistration, RegistrationActivity.class);
		type(registration, R.id.edFirstName, "Иван");
		type(registration, R.id.edLastName, "Петров");
		type(registration, R.id.edEmail, "ivan@example.ru");
		type(registration, R.id.edLogin, "ivan");
		type(registration, R.id.edPassword, "secret");
		type(registration, R.id.edPasswordAgain, "secret");
		registration.findViewById(R.id.btnRegister).performClick();
		load();
		assertEquals(registration.getString(R.string.register_status_ok), toast());
		assertTrue(registration.isFinishing());
		assertEquals("secret", prefs(main).getString("password", ""));

		GeneralChatActivity chat = choose(main, R.id.mnuGeneralChat, GeneralChatActivity.class);
		assertEquals(chat.getString(R.string.no_comments), text(chat, R.id.tvNoComments));
		type(chat, R.id.edMyComment, "Всем привет");
		chat.findViewById(R.id.btnPostMyComment).performClick();
		load();
		assertEquals(chat.getString(R.string.commment_send_ok), toast());
		assertEquals(Arrays.asList("ivan | Всем привет"), rows((ListView) chat.findViewById(R.id.lvComments)));

		// Another client's comment, which the refresh arrow must fetch, giving 2 rows.
		call("http://127.0.0.1:8917/comment", "login=ivan&password=secret&eventSignature=general__chat&text=2");
		chat.findViewById(R.id.ivRefreshChat).performClick();
		load();
		assertEquals(2, rows((ListView) chat.findViewById(R.id.lvComments)).size());
	}

	@Test
	public void chatLoadCancelledThenRefreshedShowsOnlyTheNewLoad() throws Exception {
		GeneralChatActivity chat = open(GeneralChatActivity.class);
		// This click queues a load, which holdNextLoad starts with its request left unanswered.
		chat.findViewById(R.id.ivRefreshChat).performClick();
		holdNextLoad();
		// Cancelling the progress dialog while the request hangs must show the failure text at
		// once.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(chat.getString(R.string.loading_fail_comments), text(chat, R.id.tvNoComments));
		chat.findViewById(R.id.ivRefreshChat).performClick();
		// The cancelled request is answered only now, with an "old" comment, after a second
		// refresh has queued a new load.
		answerHeld("[{\"Nickname\":\"old\",\"Text\":\"1\"}]");
		call("http://127.0.0.1:8917/register", "name=a&surname=b&email=c&login=ivan&password=secret");
		call("http://127.0.0.1:8917/comment", "login=ivan&password=secret&eventSignature=general__chat&text=new");
		load();
		// Only the second load, run after "new" was posted, shows: the late answer to the
		// cancelled load never reaches the list.
		assertEquals(Arrays.asList("ivan | new"), rows((ListView) chat.findViewById(R.id.lvComments)));
	}

	@Test
	public void takenLoginAndWrongPasswordAreRefused() throws Exception {
		// Takes the login "ivan" before the app tries it.
		call("http://127.0.0.1:8917/register", "name=a&surname=b&email=c&login=ivan&password=secret");
		RegistrationActivity registration = choose(launch(), R.id.mnuRegistration, RegistrationActivity.class);
		for (int field : new int[] { R.id.edFirstName, R.id.edLastName, R.id.edEmail, R.id.edPassword, R.id.edPasswordAgain })
			type(registration, field, "x");
		type(registration, R.id.edLogin, "ivan");
		registration.findViewById(R.id.btnRegister).performClick();
		load();
		assertEquals(registration.getString(R.string.register_status_already_exist), toast());
		// A refused registration leaves the screen open and stores no login, so the key stays
		// absent and the lookup returns null.
		assertFalse(registration.isFinishing());
		assertNull(prefs(registration).getString("login", null));

		// commit() writes at once, so the chat opened next finds the wrong password.
		prefs(registration).edit().putString("login", "ivan").putString("password", "wrong").commit();
		GeneralChatActivity chat = open(GeneralChatActivity.class);
		type(chat, R.id.edMyComment, "текст");
		chat.findViewById(R.id.btnPostMyComment).performClick();
		load();
		assertEquals(chat.getString(R.string.commment_send_wrong_auth), toast());
	}
}
