/*
 * Drives MainActivity under Robolectric through the feed-list CSV and its add, edit, delete,
 * reorder and reset screens, the storage-permission answer, the options menu, and reading a feed
 * served over HTTP by a local HttpServer. Each test calls start, optionally after writing the CSV
 * itself, then taps views found by walking the activity window's view tree and drains the main
 * looper after every tap so posted work runs. Checks compare both the visible list rows and the
 * CSV bytes on disk. Feed tests poll with short sleeps until the background fetch posts its result
 * to the main thread.
 */
package jp.eldeza.apli.rssreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of ../shared/JOBS.md, started as Android starts the app and tapped as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Activity built by the latest start call; find, csv and every row helper read from it, so a
	 * test that calls start again switches all later lookups to the new activity.
	 */
	private MainActivity act;
	/**
	 * Null until serve first runs; one server holds every path a test registers, and stopServer
	 * stops it after each test.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	// --- start, the feed list and its CSV ---

	@Test
	public void startAsksForStorageCreatesCsvAndShowsHeader() throws Exception {
		start();
		// Request code 1000 is the storage request; the permission test answers with this same
		// code.
		assertEquals(1000, shadowOf(act).getLastRequestedPermission().requestCode);
		assertEquals("", csv());
		// Position 0 is always the header row with its buttons; feeds start at position 1.
		assertEquals("ＲＳＳファイル", title(0));
		assertEquals("初期化", text(row(0), R.id.btnEdt));
		assertEquals("追加", text(row(0), R.id.btnAdd));
	}

	@Test
	public void addSavesRowAndRefusesEmptyNameOrComma() throws Exception {
		start();
		click(row(0), R.id.btnAdd);
		// Saving with an empty name only raises a toast and writes nothing.
		click(button("保　存"));
		assertEquals("項目名が入力されていません。", ShadowToast.getTextOfLatestToast());
		assertEquals("", csv());

		edit(0).setText("ニュース");
		edit(1).setText("http://localhost/rss");
		click(button("保　存"));
		assertEquals("ニュース", title(1));
		// Each feed is stored as a leading 0 field, the name, the URL and a trailing comma, one
		// per line.
		assertEquals("0,ニュース,http://localhost/rss,\n", csv());

		click(row(0), R.id.btnAdd);
		// A comma in the name fails at write time, and the file keeps its earlier contents. The
		// edit screen stays open, so the name can be retyped there.
		edit(0).setText("a,b");
		click(button("保　存"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ファイル書き込みに失敗しました。"));
		assertEquals("0,ニュース,http://localhost/rss,\n", csv());
		edit(0).setText("b");
		click(button("保　存"));
		// An empty URL is kept as an empty field.
		assertEquals("0,ニュース,http://localhost/rss,\n0,b,,\n", csv());
	}

	@Test
	public void editClearsSavesOrGoesBack() throws Exception {
		start("0,A,a,\n");
		// btnEdt on a feed row opens that feed's edit screen; on the header row it asks for a
		// reset instead.
		click(row(1), R.id.btnEdt);
		assertEquals("A", edit(0).getText().toString());
		// Both clear buttons share one label, so the list holds them in view-tree order: the first
		// clears the name, the second the URL.
		buttons("消去").get(0).performClick();
		buttons("消去").get(1).performClick();
		assertEquals("", edit(0).getText().toString());
		assertEquals("", edit(1).getText().toString());
		edit(0).setText("B");
		click(button("保　存"));
		assertEquals("B", title(1));
		assertEquals("0,B,,\n", csv());

		click(row(1), R.id.btnEdt);
		edit(0).setText("C");
		// Going back drops the typed C, so the list and the file still hold B.
		click(button("戻　る"));
		assertEquals("B", title(1));
		assertEquals("0,B,,\n", csv());
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		start("0,A,a,\n0,B,b,\n");
		click(row(1), R.id.btnEdt);
		click(button("削　除"));
		// The negative answer keeps both rows, and the delete button is still shown, so it can be
		// tapped again.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("0,A,a,\n0,B,b,\n", csv());
		click(button("削　除"));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("B", title(1));
		// Two rows are the header plus the one remaining feed.
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("0,B,b,\n", csv());
	}

	@Test
	public void reorderSwapsNeighboursButNotPastTheEnds() throws Exception {
		start("0,A,a,\n0,B,b,\n0,C,c,\n");
		// Moving the first feed up and the last feed down change nothing.
		click(row(1), R.id.btnUp);
		click(row(3), R.id.btnDwn);
		assertEquals("0,A,a,\n0,B,b,\n0,C,c,\n", csv());
		// Swaps trace as A,B,C to B,A,C, then A, now at position 2, moves down to give B,C,A, so
		// position 2 reads C.
		click(row(2), R.id.btnUp);
		assertEquals("0,B,b,\n0,A,a,\n0,C,c,\n", csv());
		click(row(2), R.id.btnDwn);
		assertEquals("0,B,b,\n0,C,c,\n0,A,a,\n", csv());
		assertEquals("C", title(2));
	}

	@Test
	public void resetMakesAnEmptyList() throws Exception {
		start("0,A,a,\n");
		click(row(0), R.id.btnEdt);
		// The positive answer empties the file and leaves only the header row.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", csv());
		assertEquals(1, list().getAdapter().getCount());
	}

	@Test
	public void unreadableListClosesTheApp() throws Exception {
		// A line with one field too many cannot be read, so the app shows a toast and finishes.
		start("0,A,a,x,\n");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ファイル読み込みに失敗しました。"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void permissionAnswerGrantedGoesOnElseCloses() throws Exception {
		// Of granted, denied and an empty result, only a single granted entry keeps the activity
		// running.
		int[][] answers = { { PackageManager.PERMISSION_GRANTED }, { PackageManager.PERMISSION_DENIED }, {} };
		for (int[] answer : answers) {
			start();
			act.onRequestPermissionsResult(1000, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, answer);
			assertEquals(answer.length == 1 && answer[0] == PackageManager.PERMISSION_GRANTED, !act.isFinishing());
		}
		start();
		// Any other request code closes the app, even with a grant.
		act.onRequestPermissionsResult(1, new String[0], new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(act.isFinishing());
	}

	@Test
	public void optionsMenuShowsPrivacyPolicyAndHomePage() throws Exception {
		start();
		RoboMenu menu = new RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		assertEquals("プライバシーポリシー", menu.findItem(1).getTitle());
		assertEquals("SampleSoft Home Page", menu.findItem(2).getTitle());
		// The webview is looked up again after each click, so the page loaded by that click is the
		// one checked.
		shadowOf(act).clickMenuItem(1);
		WebView web = act.findViewById(R.id.webview);
		assertEquals("https://apps.samplesoft.example/android_appli/ex/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(act).clickMenuItem(2);
		web = act.findViewById(R.id.webview);
		assertEquals("https://apps.samplesoft.example/home/", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	// --- reading a feed from the stand-in in stubs/ ---

	@Test
	public void readFeedShowsArticlesReloadsAndGoesBack() throws Exception {
		startWithFeed();
		ListView articles = list();
		// btnUd on the article header fetches again; waitFor returns once a new ListView replaces
		// the old one.
		click(row(0), R.id.btnUd);
		waitFor(articles);
		// Four rows are the header plus the three rows checked in startWithFeed.
		assertEquals(4, list().getAdapter().getCount());
		// Stopping the server makes the next reload fail; clearing the field stops stopServer from
		// stopping it again.
		server.stop(0);
		server = null;
		click(row(0), R.id.btnUd);
		// Polls up to 200 times at 50 ms, about 10 s, draining the looper each pass so the failure
		// toast can be posted.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("ＲＳＳの読み込みに失敗しました。", ShadowToast.getTextOfLatestToast());
		// A failed reload keeps the previous article list.
		assertEquals(4, list().getAdapter().getCount());
		// Returning shows the feed list, which still holds the feed added by startWithFeed.
		click(row(0), R.id.btnRet);
		assertEquals("ＲＳＳファイル", title(0));
		assertEquals("stub", title(1));
	}

	@Test
	public void openArticleShowsWebViewAndItsClientWorks() throws Exception {
		startWithFeed();
		click(row(2).findViewById(R.id.tvTitle));
		WebView web = find(WebView.class).get(0);
		assertEquals("https://example.com/articles/1", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// A page start shows a progress dialog with a loading message.
		client.onPageStarted(web, "https://example.com/articles/1", null);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("データを読み込み中...", shadowOf(progress).getMessage().toString());
		// A second start for the same page with a slash added, then one finish, still leaves the
		// dialog hidden.
		client.onPageStarted(web, "https://example.com/articles/1/", null);
		client.onPageFinished(web, "https://example.com/articles/1");
		assertFalse(progress.isShowing());
		// Links are not loaded in the webview; the client returns true and sends an ACTION_VIEW
		// intent for the URL.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/next"));
		Intent sent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals("https://example.com/next", sent.getDataString());
		// With activity checking on, starting an intent that no activity handles throws, yet the
		// client still returns true for an unknown scheme, so the failure does not escape it.
		shadowOf(act.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "unknown:next"));

		click(button("戻　る"));
		// Passing null waits for any article list after going back.
		waitFor(null);
		assertEquals("最初の記事", title(2));
	}

	@Test
	public void rssGetTakesTheCharsetOfContentType() throws Exception {
		// Without a charset UTF-8 stays: the feed of stubs/, served so, reads right in the tests above.
		serve("/sjis", "text/xml; charset=Shift_JIS", "<title>日本語</title>".getBytes(Charset.forName("Shift_JIS")));
		// The body is decoded with the charset named in Content-Type, and each line read is
		// followed by a newline.
		assertEquals("<title>日本語</title>\n", Rss.get(url("/sjis")).toString());
	}

	@Test
	public void rssTagPairsEachTitleWithItsLinkAndDecodesThem() {
		// The link before any title and the link of E, which has none after it, are dropped. A has
		// an empty link, so it is dropped too. Entities and CDATA are decoded, and the upper-case
		// tag matches.
		Hashtable<String, ArrayList<String>> tags = Rss.tag(new StringBuffer("<link>lone</link><title>A</title><link></link>"
				+ "<title>B&amp;B</title><link>b?x=1&amp;y=2</link><TITLE><![CDATA[C & D]]></TITLE><link><![CDATA[c]]></link><title>E</title>"));
		assertEquals(Arrays.asList("B&B", "C & D"), tags.get("titles"));
		assertEquals(Arrays.asList("b?x=1&y=2", "c"), tags.get("links"));
	}

	// --- helpers ---

	private void start(String... csvLines) throws Exception {
		// Only the first argument is used, as the whole file; the path matches the one csv reads.
		if (csvLines.length > 0) {
			File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "RssReader/RSSファイルリスト.csv");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), csvLines[0].getBytes(StandardCharsets.UTF_8));
		}
		// setup runs the activity up to resume; idle then runs anything it posted to the main
		// looper.
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	/** Adds the stand-in feed through the edit screen, then taps its name. */
	private void startWithFeed() throws Exception {
		// The feed file is read relative to the working directory.
		serve("/rss.xml", "application/rss+xml", Files.readAllBytes(Paths.get("stubs/rss.xml")));
		start();
		click(row(0), R.id.btnAdd);
		edit(0).setText("stub");
		edit(1).setText(url("/rss.xml"));
		click(button("保　存"));
		ListView feeds = list();
		// Tapping the new feed's title fetches it and replaces the list with its articles.
		click(row(1).findViewById(R.id.tvTitle));
		waitFor(feeds);
		assertEquals("サンプルフィード", title(1));
		assertEquals("最初の記事", title(2));
		assertEquals("二番目の記事", title(3));
		assertEquals("再読込", text(row(0), R.id.btnUd));
		assertEquals("戻る", text(row(0), R.id.btnRet));
	}

	private void serve(String path, String type, byte[] body) throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port; url reads the chosen one back.
			server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			server.start();
		}
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", type);
			// The body length is known, so the response has a fixed length; closing the body
			// stream ends the exchange.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	private String url(String path) {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	/** Lets the fetch finish off the main thread and runs its result on it, until a new article list replaces before. */
	private void waitFor(ListView before) throws Exception {
		// Stops once some ListView exists and it is not before, or after about 10 s; the asserts
		// below then fail a timed-out wait.
		for (int i = 0; i < 200 && (find(ListView.class).isEmpty() || list() == before); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(list() != before);
		assertEquals("リンク", title(0));
	}

	private String csv() throws Exception {
		return new String(Files.readAllBytes(new File(act.getExternalFilesDir(null), "RssReader/RSSファイルリスト.csv").toPath()), StandardCharsets.UTF_8);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(View view) {
		// performClick returns true only when a click listener is set, so tapping an inert view
		// fails the test.
		assertTrue(view.performClick());
		idle();
	}

	private void click(View row, int id) {
		click(row.findViewById(id));
	}

	private void answer(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	private ListView list() {
		return find(ListView.class).get(0);
	}

	private View row(int pos) {
		ListView list = list();
		// getChildAt counts only the rows on screen, so the first visible position is subtracted;
		// a row scrolled out of view gives null and fails.
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		assertNotNull(row);
		return row;
	}

	private String title(int pos) {
		return text(row(pos), R.id.tvTitle);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private EditText edit(int index) {
		// Fields come in view-tree order: on the edit screen index 0 is the name and 1 the URL.
		return find(EditText.class).get(index);
	}

	private Button button(String text) {
		return buttons(text).get(0);
	}

	private List<Button> buttons(String text) {
		List<Button> found = new ArrayList<>();
		for (Button b : find(Button.class)) {
			if (b.getText().toString().equals(text)) {
				found.add(b);
			}
		}
		return found;
	}

	private <T extends View> List<T> find(Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(act.getWindow().getDecorView(), type, found);
		return found;
	}

	private <T extends View> void collect(View view, Class<T> type, List<T> found) {
		// A matching ViewGroup is both added and searched, so nested matches are found too.
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}
}
