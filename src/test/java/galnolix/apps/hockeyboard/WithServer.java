package galnolix.apps.hockeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import hockeyserver.HockeyServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import albetro.apps.hockeyboard.R;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test against the server stand-in of stubs/server, on a copy of its sample data that a
 * test may change, with the app's AsyncTasks held until load() lets them run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {

	protected Path data;
	protected HockeyServer server;
	private PausedExecutorService background;
	private ServerSocket heldPort;
	private Socket heldRequest;
	private Thread heldLoad;

	@Before
	public void startServer() throws IOException {
		data = Files.createTempDirectory("hockeyboard");
		Path sample = Paths.get("stubs/server/sample");
		try (Stream<Path> files = Files.walk(sample)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = data.resolve(sample.relativize(file).toString());
				if (Files.isDirectory(file))
					Files.createDirectories(copy);
				else
					Files.copy(file, copy);
			}
		}
		server = HockeyServer.start(data);
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void write(String file, String json) throws IOException {
		Files.createDirectories(data.resolve(file).getParent());
		Files.write(data.resolve(file), json.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the pending loads, and those that their results start, then lays out the screens. */
	protected void load() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	protected <T extends Activity> T open(Class<T> activityClass, Intent intent) {
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		load();
		return activity;
	}

	protected <T extends Activity> T open(Class<T> activityClass) {
		return open(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
	}

	/** Chooses a menu item on the activity, and opens the activity that it starts. */
	protected <T extends Activity> T choose(Activity activity, int item, Class<T> started) {
		activity.onOptionsItemSelected(new RoboMenuItem(item));
		return open(started, shadowOf(activity).getNextStartedActivity());
	}

	/** Opens the manifest's launcher activity as the launcher would. */
	protected Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return open(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
	}

	/**
	 * Starts the next pending load on a thread of its own, with the server away: the load's request
	 * is taken and left unanswered until answerHeld, so the screen can be used while it runs.
	 */
	protected void holdNextLoad() throws IOException {
		server.stop();
		heldPort = new ServerSocket(HockeyServer.PORT, 1, InetAddress.getByName("127.0.0.1"));
		heldLoad = new Thread(background::runNext);
		heldLoad.start();
		heldRequest = heldPort.accept();
	}

	/** Answers the held request with the text, waits for its load to end and brings the server back. */
	protected void answerHeld(String answer) throws Exception {
		BufferedReader request = new BufferedReader(new InputStreamReader(heldRequest.getInputStream()));
		while (!request.readLine().isEmpty())
			;
		heldRequest.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + answer).getBytes(StandardCharsets.UTF_8));
		heldRequest.close();
		heldPort.close();
		heldLoad.join();
		server = HockeyServer.start(data);
	}

	/** Posts the form to the server directly, as another client would. */
	protected String call(String url, String form) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list of matches, table rows or videos that the screen shows. */
	protected static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.lvMatchList);
	}

	/** The row view that the list's adapter makes for the position. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The shown texts of each row that the list's adapter makes, joined by " | ". */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			rows.add(texts(row(list, i)));
		return rows;
	}

	private static String texts(View view) {
		if (view instanceof TextView)
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
		StringBuilder joined = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String child = texts(((ViewGroup) view).getChildAt(i));
			if (!child.isEmpty())
				joined.append(joined.length() > 0 ? " | " : "").append(child);
		}
		return joined.toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
