/*
 * Drives whole screens through Robolectric against a real HTTP server on a loopback port. Each
 * test edits the shared configuration before starting an activity, so the app builds from those
 * edits. It then checks the view tree, the started intents, and what the data source and events
 * requests bring back. The gate latch lets a test hold every response until it opens it, and
 * waitFor runs the main looper so results posted from background work arrive.
 */
package com.brinetec.key408ef264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinetec.key408ef264.controls.MMDAdView;
import com.brinetec.key408ef264.controls.MMDCompoundWebView;
import com.brinetec.key408ef264.controls.MMDCustomGallery;
import com.brinetec.key408ef264.model.Configuration;
import com.brinetec.key408ef264.model.Utils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app started as Android starts it, its servers pointed at a loopback server that answers each
 * path with its body (404 without one) once the gate is open.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeLayoutActivityTest {

	/**
	 * Response body per request path; a path with none gets 404.
	 */
	private final Map<String, String> bodies = new HashMap<String, String>();
	/**
	 * A count of 0 answers requests at once; a test swaps in a latch of 1 to hold them.
	 */
	private CountDownLatch gate = new CountDownLatch(0);
	private HttpServer server;
	private Configuration config;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				// The handler reads the gate field as each request arrives, so a latch set before
				// the activity starts applies.
				gate.await();
			} catch (InterruptedException e) {
			}
			String body = bodies.get(exchange.getRequestURI().getPath());
			// A length of -1 sends the headers with no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length());
			exchange.getResponseBody().write(body == null ? new byte[0] : body.getBytes());
			exchange.close();
		});
		server.start();
		// The application caches its configuration, so the edits made here and in the tests are
		// what the activity reads.
		config = Utils.getApplication(RuntimeEnvironment.getApplication()).getConfiguration();
		config.serverList.get(0).url = url();
		// Only state 1, the map, gets a data source here.
		config.states.get(1).dataSource = url() + "/datasource.json";
	}

	@After
	public void stopServer() {
		// Opens the gate first, so a held handler returns before the server stops.
		gate.countDown();
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static String unreachableUrl() throws Exception {
		// The port is bound and freed at once, so nothing listens there when the app connects
		// later.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort();
		}
	}

	private ActivityController<FreeLayoutActivity> start(int state) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeLayoutActivity.class);
		// setup takes the activity through create, start and resume, and makes its view visible.
		return Robolectric.buildActivity(FreeLayoutActivity.class, intent.putExtra(FreeLayoutActivity.STATE, state)).setup();
	}

	/** Lets the main looper run until condition holds, 10 s at most. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each pass sleeps 10 ms so background work can move on, then runs what is queued on the
		// main looper; after 10 s the assertion fails.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean();)
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean shown(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	private static ViewGroup root(Activity activity) {
		// The first child of the content frame is the root control's view, put there by
		// setContentView.
		return (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void showsHeaderMainAreaAndDockThatOpensTheOtherState() {
		Activity activity = start(0).get();
		ViewGroup root = root(activity);
		// The state shows ads, but without an ANDROID_ID (the emulator) there is no banner.
		assertEquals(3, root.getChildCount());
		// The children are header, main area and footer, in that order.
		assertEquals("Events", text(root.getChildAt(0), R.id.title));
		assertEquals(1, ((ViewGroup)root.getChildAt(1)).getChildCount());
		// The dock is the first child of the footer.
		ViewGroup dock = (ViewGroup)((ViewGroup)root.getChildAt(2)).getChildAt(0);
		assertEquals(2, dock.getChildCount());
		// State 0 is the current one, so its button is disabled.
		assertFalse(dock.getChildAt(0).isEnabled());
		assertEquals("Map", ((TextView)dock.getChildAt(1)).getText().toString());

		// The click only records the started intent; a second activity is built from it to check
		// that it opens state 1.
		dock.getChildAt(1).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		Activity map = Robolectric.buildActivity(FreeLayoutActivity.class, next).setup().get();
		assertEquals("Map", text(root(map).getChildAt(0), R.id.title));
	}

	@Test
	public void hiddenHeaderAndFooterAreNotShown() {
		((Configuration.FreeLayoutState.HeaderControl)config.states.get(0).layout.children.get(0)).visible = false;
		((Configuration.FreeLayoutState.FooterControl)config.states.get(0).layout.children.get(1)).visible = false;
		ViewGroup root = root(start(0).get());
		// With both bars hidden, only the main area is left.
		assertEquals(1, root.getChildCount());
		assertEquals(R.id.middlebar, root.getChildAt(0).getId());
	}

	@Test
	public void bannerStandsAboveTheFooterOnADevice() {
		// A non-null ANDROID_ID makes getDeviceId return it instead of emulator.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		ViewGroup root = root(start(0).get());
		// The banner sits between the main area and the footer.
		assertTrue(root.getChildAt(2) instanceof MMDAdView);
		assertEquals(R.id.bottombar, root.getChildAt(3).getId());
	}

	private static final String EVENTS = "/remoting/getevents.php";

	private static String text(View card, int id) {
		return ((TextView)card.findViewById(id)).getText().toString();
	}

	@Test
	public void showsEventCardsThatFlingAndDial() throws Exception {
		// Read relative to the working directory; the host written in the stub is rewritten to
		// this server's address.
		String events = new String(Files.readAllBytes(Paths.get("stubs/server/events/408ef264.json")), "UTF-8");
		bodies.put(EVENTS, events.replace("http://127.0.0.1:8080", url()));
		// The first server can't be reached: the next one answers.
		config.serverList.add(0, new Configuration.Server());
		// The unreachable server goes first, so the events only appear if the request moves on to
		// the next server.
		config.serverList.get(0).url = unreachableUrl();
		Activity activity = start(0).get();
		// Content becomes visible only after the events response has been handled on the main
		// looper.
		waitFor(() -> shown(activity.findViewById(R.id.content)));
		MMDCustomGallery gallery = (MMDCustomGallery)activity.findViewById(R.id.gallery);
		assertEquals(2, gallery.getChildCount());
		View card = gallery.getChildAt(0);
		assertEquals("Harbour Festival", text(card, R.id.title));
		assertEquals("Old Harbour", text(card, R.id.hotpoint));
		assertEquals("Three days of music, food stalls and boat parades along the old harbour, with fi...", text(card, R.id.description));
		assertEquals("8/1/26", text(card, R.id.startdate));
		assertEquals("8/3/26", text(card, R.id.enddate));
		assertEquals("10:15", text(card, R.id.starttime));
		assertEquals("23:00", text(card, R.id.endtime));
		View second = gallery.getChildAt(1);
		// None of phone, website or location is shown on the second card.
		assertFalse(shown(second.findViewById(R.id.phone)) || shown(second.findViewById(R.id.website)) || shown(second.findViewById(R.id.location)));

		// A drag from x 300 to x 50 in 40 ms gives a large negative horizontal velocity and no
		// vertical one, so onFling calls showNext, moving from child 0 to 1.
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 50, 100, 0));
		assertEquals(1, gallery.getDisplayedChild());

		// Touching the card opens a dialog with the full description, which the card shows cut
		// short.
		card.findViewById(R.id.touch).performClick();
		assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.description), R.id.description).endsWith("closing night."));
		card.findViewById(R.id.phone).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+39010123456", dial.getDataString());
		card.findViewById(R.id.location).performClick();
		assertEquals("0,0?q=Old Harbour #3, Genoa", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
		// With no dialer or map app the taps do nothing.
		shadowOf(activity.getApplication()).checkActivities(true);
		card.findViewById(R.id.phone).performClick();
		card.findViewById(R.id.location).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void failureOrEmptyListShowsNoContent() throws Exception {
		// A failure result and an empty events list must each end in the no-content view, with
		// loading and content hidden.
		for (String body : new String[] { "{\"result\":\"failure\"}", "{\"result\":\"success\",\"events\":[]}" })
		{
			bodies.put(EVENTS, body);
			Activity activity = start(0).get();
			waitFor(() -> shown(activity.findViewById(R.id.nocontent)));
			assertFalse(shown(activity.findViewById(R.id.loading)));
			assertFalse(shown(activity.findViewById(R.id.content)));
		}
	}

	private static final String MAP = "http://maps.google.com/maps?ll={latlng}&z=15";

	private static WebView webView(Activity activity) {
		MMDCompoundWebView view = (MMDCompoundWebView)activity.findViewById(R.id.webView);
		return view == null ? null : view.webView();
	}

	@Test
	public void mapLoadsOpensOutsideAndRestoresItsState() throws Exception {
		// Without a data source, the map URL keeps its {latlng} keyword.
		config.states.get(1).dataSource = "";
		ActivityController<FreeLayoutActivity> controller = start(1);
		Activity activity = controller.get();
		// The embedded map is the configured URL with output=embed appended.
		assertEquals(MAP + "&output=embed", shadowOf(webView(activity)).getLastLoadedUrl());

		activity.findViewById(R.id.openExternal).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(MAP + "&q=Harbour+Road+1", open.getDataString());

		// The user went on to another page: recreation shows it again instead of a fresh load.
		shadowOf(webView(activity)).pushEntryToHistory("http://maps.google.com/?page=2");
		// recreate saves state, destroys the activity and builds a new one, which must restore the
		// history page instead of loading afresh.
		Activity recreated = controller.recreate().get();
		// Waits, since the new activity may build its map view only after the looper runs.
		waitFor(() -> webView(recreated) != null);
		assertEquals("http://maps.google.com/?page=2", webView(recreated).getUrl());
	}

	@Test
	public void mainAreaWaitsForTheDataSourceAndGetsItsValues() throws Exception {
		bodies.put("/datasource.json", "{\"latlng\":\"44.4,8.9\"}");
		// Holds the data source response, so the screen can be checked before it arrives.
		gate = new CountDownLatch(1);
		Activity activity = start(1).get();
		ViewGroup middleBar = (ViewGroup)activity.findViewById(R.id.middlebar);
		// Before the data source arrives, the main area holds one child but no web view.
		assertEquals(1, middleBar.getChildCount());
		assertNull(webView(activity));

		gate.countDown();
		waitFor(() -> webView(activity) != null);
		// The web view replaces that child rather than being added beside it.
		assertEquals(1, middleBar.getChildCount());
		// {latlng} is replaced by the value 44.4,8.9 from the data source.
		assertEquals("http://maps.google.com/maps?ll=44.4,8.9&z=15&output=embed", shadowOf(webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void unreachableDataSourceStillShowsTheMainArea() throws Exception {
		// Nothing listens at this URL, so the fetch gives null.
		config.states.get(1).dataSource = unreachableUrl();
		Activity activity = start(1).get();
		waitFor(() -> webView(activity) != null);
		// The map still loads, with its keyword left unreplaced.
		assertEquals(MAP + "&output=embed", shadowOf(webView(activity)).getLastLoadedUrl());
	}
}
