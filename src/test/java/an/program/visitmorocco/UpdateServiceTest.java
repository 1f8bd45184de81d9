/*
 * Runs UpdateService against a local HTTP server, reached through the JVM proxy properties so that
 * the service's URLs stay unchanged. The server is either a separate GuideSite process or a small
 * in-test server whose pages break in chosen places. Before each test, one known place is written
 * under city 3. The helpers start the service, collect the thread it leaves running and join it
 * before reopening the database. A failed update must leave that place and the 11 cities
 * untouched.
 */
package an.program.visitmorocco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import an.program.visitmorocco.monuments.MonumentsActivity;

import android.content.Intent;
import android.widget.Gallery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update from the guide site, reached through the proxy setting as the README's start does. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	private DBhelper db;
	/**
	 * The GuideSite process, which only theUpdateStoresTheSitesPlacesUnderTheirVilles starts;
	 * destroyed after the test.
	 */
	private Process site;
	/**
	 * The in-test server; closing it also ends its accept loop.
	 */
	private ServerSocket server;
	private int port;

	@Before
	public void writeAPlace() throws IOException {
		// Binding port 0 lets the system pick a free loopback port. The socket is closed at once
		// so that the server started later can bind that same port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		db = new DBhelper(RuntimeEnvironment.getApplication());
		db.open();
		// A place under city 3 that later shows whether a failed update left the data alone.
		db.createAvisiter(new Avisiter("Une place", "Ancienne place", DBhelperTest.bmp(), 3));
		db.close();
	}

	@After
	public void stop() throws IOException {
		// The proxy properties are JVM-wide, so they are cleared to keep later tests from routing
		// requests to a dead port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (site != null)
			site.destroy();
		if (server != null)
			server.close();
	}

	/** Runs the service's start and returns the threads that it left running: the update's own. */
	static List<Thread> threadsStartedBy(Runnable start) {
		// The threads alive before the start; any new, non-daemon thread left afterwards belongs
		// to the update.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		start.run();
		List<Thread> started = new ArrayList<>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		started.removeIf(Thread::isDaemon); // the HTTP client's own threads
		return started;
	}

	/** Starts the update, which must leave the main thread at once, and returns the thread it started. */
	List<Thread> start() {
		// Routes the service's plain HTTP requests to the local server, which then receives the
		// full URL in each request line.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		long time = System.currentTimeMillis();
		List<Thread> started = threadsStartedBy(
				() -> Robolectric.buildService(UpdateService.class).create().startCommand(0, 1));
		// startCommand must return within 5 seconds, which shows the download happens off the main
		// thread.
		assertTrue(System.currentTimeMillis() - time < 5000);
		return started;
	}

	/**
	 * Waits for the update to finish, then reopens db, which each test's setup left closed.
	 */
	void update() throws InterruptedException {
		for (Thread thread : start())
			thread.join();
		db.open();
	}

	/** A site of one city and its places, none with a picture and only the first with a page. */
	void serve(int places) throws IOException {
		// Builds the site's pages for a city numbered 1, linking places 1 to places. Only lieu/1
		// has a page, and no image path is served, so every picture request gets a 404.
		String site = "http://guide/1/", lieux = "";
		for (int k = 1; k <= places; k++)
			lieux += "<div><a href=\"" + site + "lieu/" + k + "\"><img src=\"" + site + "image/" + k
					+ ".png\"></a><div class=\"smartvisite_leftcol\"></div></div>";
		// each path, then its page
		List<String> pages = Arrays.asList(
				"", "<h2 class=\"xo-blocktitle\">Villes du Maroc</h2><a href=\"" + site + "ville\">",
				"/1/ville", "<iframe src=\"" + site + "panneau\"></iframe>",
				"/1/panneau", "<ul id=\"kwick\"><li onclick=\"location.href='" + site + "smartvisite/index'\">",
				"/1/smartvisite/index", lieux,
				"/1/lieu/1", "<section class=\"inner\"><div>Koutoubia</div><p>La mosquée</p></section>");
		// Binds the port chosen in setup; the update started afterwards connects to it.
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			// accept throws once server is closed. The empty catch swallows that, and the loop
			// condition then ends the thread.
			while (!server.isClosed())
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// The request line's target is a full URL; getPath keeps only the path, e.g.
					// /1/ville. The home request has an empty path, which matches the first entry,
					// "". Paths sit at even indexes with their page just after, hence i + 1.
					int i = pages.indexOf(URI.create(in.readLine().split(" ")[1]).getPath());
					while (!in.readLine().isEmpty());
					// An unknown path gets a 404 with an empty body.
					String page = i < 0 ? "" : pages.get(i + 1);
					socket.getOutputStream().write(((i < 0 ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
							+ "\r\nContent-Type: text/html\r\nContent-Length: " + page.getBytes().length
							+ "\r\nConnection: close\r\n\r\n" + page).getBytes());
				} catch (IOException e) {
				}
		}).start();
	}

	@Test
	public void theUpdateStoresTheSitesPlacesUnderTheirVilles() throws Exception {
		// Runs GuideSite as a separate java process on the chosen port, with its data file.
		site = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/site/GuideSite.java",
				String.valueOf(port), "stubs/site/villes.txt").redirectErrorStream(true).start();
		// GuideSite prints its first line only after binding its socket, so reading it waits until
		// requests can succeed.
		new BufferedReader(new InputStreamReader(site.getInputStream())).readLine();
		update();

		List<Ville> villes = db.getAllVilles();
		assertEquals(11, villes.size());
		assertEquals("Marrakech", villes.get(0).getNom());
		assertEquals("Tétouan", db.getVillebyId(10).getNom());
		// The total after the update is the site's places plus none lost; 14 is what the site's
		// data yields here.
		assertEquals(14, db.getAllAvisiter().size());
		List<Avisiter> tanger = db.getAvisiterParVille(3);
		assertEquals(2, tanger.size());
		assertEquals("Grottes d'Hercule", tanger.get(0).getTitre());
		assertEquals("La citadelle au sommet de la médina, face au détroit.", tanger.get(1).getContenu());
		// GuideSite pictures are 64x48, so a width of 64 shows the stored bitmap came from the
		// site.
		assertEquals(64, tanger.get(1).getBmp().getWidth());
		assertEquals("Lixus", db.getAvisiterParVille(11).get(0).getTitre());
		db.close();

		// MonumentsActivity, opened for city 3, shows the two places the update stored.
		MonumentsActivity monuments = Robolectric.buildActivity(MonumentsActivity.class,
				new Intent().putExtra("idville", 3)).setup().get();
		assertEquals(2, ((Gallery) monuments.findViewById(R.id.Gallery01)).getAdapter().getCount());
	}

	@Test
	public void aPlaceWhosePictureFailsIsStoredWithoutIt() throws Exception {
		// One place, whose page is served but whose picture gets a 404; it must still be stored,
		// without a picture.
		serve(1);
		update();
		// The list of cities is left at 11 even though the site named only one.
		assertEquals(11, db.getAllVilles().size());
		assertEquals(1, db.getAllAvisiter().size());
		assertEquals("Koutoubia", db.getAvisiterParVille(1).get(0).getTitre());
		db.close();
	}

	@Test
	public void whenAPageFailsMidwayNothingChanges() throws Exception {
		// Place 2's page is a 404, so the update fails partway and must leave nothing changed.
		serve(2);
		update();
		assertNothingChanged();
	}

	@Test
	public void whenTheSiteDoesNotAnswerNothingChanges() throws Exception {
		// The server is bound but never accepts. Closing it while the update waits makes its
		// connection fail.
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		List<Thread> update = start();
		server.close();
		for (Thread thread : update)
			thread.join();
		db.open();
		assertNothingChanged();
	}

	/**
	 * Passes only when the setup's place, Ancienne place under city 3, is still the only place and
	 * the 11 cities are intact.
	 */
	void assertNothingChanged() {
		assertEquals(11, db.getAllVilles().size());
		assertEquals(1, db.getAllAvisiter().size());
		assertEquals("Ancienne place", db.getAvisiterParVille(3).get(0).getTitre());
		db.close();
	}
}
