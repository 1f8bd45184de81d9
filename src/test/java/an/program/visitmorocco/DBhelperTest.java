/*
 * Checks DBhelper against the database it opens under Robolectric: the 11 cities found on first
 * open, writing, reading and deleting cities and places, Reset, and that closing and reopening
 * keeps written rows. Each test gets its own helper, opened before and closed after. Ids are
 * assigned by the database, so the first city written gets 12, after the 11 present at first open.
 */
package an.program.visitmorocco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBhelperTest {
	private DBhelper db;

	@Before
	public void open() {
		db = new DBhelper(RuntimeEnvironment.getApplication());
		db.open();
	}

	@After
	public void close() {
		db.close();
	}

	/**
	 * A 4x3 picture, small but with a width that can be checked after a round trip through the
	 * database.
	 */
	static Bitmap bmp() {
		return Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void villesAreCopiedFromTheShippedDatabaseThenWrittenReadAndDeleted() {
		List<Ville> villes = db.getAllVilles();
		assertEquals(11, villes.size());
		assertEquals("Marrakech", villes.get(0).getNom());
		assertEquals(11, villes.get(10).getId());
		assertEquals("Tanger", db.getVillebyId(3).getNom());

		// The id 0 passed here is not stored: the row is read back under id 12, the next one after
		// the 11 present.
		db.createVille(new Ville(0, "Ifrane"));
		assertEquals("Ifrane", db.getVillebyId(12).getNom());
		assertTrue(db.deleteVille(12));
		// Deleting an id that is already gone returns false rather than throwing.
		assertFalse(db.deleteVille(12));
		assertNull(db.getVillebyId(12));
		assertEquals(11, db.getAllVilles().size());
	}

	@Test
	public void avisitersAreWrittenReadByVilleAndDeleted() {
		db.createAvisiter(new Avisiter("La kasbah", "Kasbah", bmp(), 3));
		db.createAvisiter(new Avisiter("Les grottes", "Grottes", bmp(), 3));
		db.createAvisiter(new Avisiter("La place", "Jemaa el-Fna", bmp(), 1));

		assertEquals(3, db.getAllAvisiter().size());
		// Two of the three places belong to city 3, and they come back in the order they were
		// written, Kasbah first.
		List<Avisiter> tanger = db.getAvisiterParVille(3);
		assertEquals(2, tanger.size());
		Avisiter kasbah = tanger.get(0);
		assertEquals("Kasbah", kasbah.getTitre());
		assertEquals("La kasbah", kasbah.getContenu());
		assertEquals(3, kasbah.getIdville());
		assertEquals(4, kasbah.getBmp().getWidth());
		assertNotNull(db.getAllAvisiter().get(2).getBmp());

		assertTrue(db.deleteAvisiter(kasbah.getId()));
		assertFalse(db.deleteAvisiter(kasbah.getId()));
		assertEquals("Grottes", db.getAvisiterParVille(3).get(0).getTitre());
		assertEquals(0, db.getAvisiterParVille(2).size());
	}

	@Test
	public void resetEmptiesBothTables() {
		db.createAvisiter(new Avisiter("La place", "Jemaa el-Fna", bmp(), 1));
		db.Reset();
		assertEquals(0, db.getAllVilles().size());
		assertEquals(0, db.getAllAvisiter().size());
	}

	@Test
	public void theDatabaseIsCopiedOnlyOnce() {
		// The city written before close is still there after open, so the 12 rows show that
		// reopening did not copy the database over it again.
		db.createVille(new Ville(0, "Ifrane"));
		db.close();
		db.open();
		assertEquals(12, db.getAllVilles().size());
	}
}
