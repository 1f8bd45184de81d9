package an.program.visitmorocco;

import static org.junit.Assert.assertEquals;

import an.program.visitmorocco.monuments.MonumentsActivity;

import android.content.Intent;
import android.widget.Gallery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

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
	private Process site;
	private int port;

	@Before
	public void writeAPlace() throws IOException {
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		db = new DBhelper(RuntimeEnvironment.getApplication());
		db.open();
		db.createAvisiter(new Avisiter("Une place", "Ancienne place", DBhelperTest.bmp(), 3));
		db.close();
	}

	@After
	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (site != null)
			site.destroy();
	}

	void update() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		db.open();
	}

	@Test
	public void theUpdateStoresTheSitesPlacesUnderTheirVilles() throws IOException {
		site = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/site/GuideSite.java",
				String.valueOf(port), "stubs/site/villes.txt").redirectErrorStream(true).start();
		new BufferedReader(new InputStreamReader(site.getInputStream())).readLine();
		update();

		List<Ville> villes = db.getAllVilles();
		assertEquals(11, villes.size());
		assertEquals("Marrakech", villes.get(0).getNom());
		assertEquals("Tétouan", db.getVillebyId(10).getNom());
		assertEquals(14, db.getAllAvisiter().size());
		List<Avisiter> tanger = db.getAvisiterParVille(3);
		assertEquals(2, tanger.size());
		assertEquals("Grottes d'Hercule", tanger.get(0).getTitre());
		assertEquals("La citadelle au sommet de la médina, face au détroit.", tanger.get(1).getContenu());
		assertEquals(64, tanger.get(1).getBmp().getWidth());
		assertEquals("Lixus", db.getAvisiterParVille(11).get(0).getTitre());
		db.close();

		MonumentsActivity monuments = Robolectric.buildActivity(MonumentsActivity.class,
				new Intent().putExtra("idville", 3)).setup().get();
		assertEquals(2, ((Gallery) monuments.findViewById(R.id.Gallery01)).getAdapter().getCount());
	}

	@Test
	public void whenTheSiteDoesNotAnswerNothingChanges() {
		update();
		assertEquals(11, db.getAllVilles().size());
		assertEquals("Ancienne place", db.getAvisiterParVille(3).get(0).getTitre());
		db.close();
	}
}
