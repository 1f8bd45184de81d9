/*
 * Drives the app's screens under Robolectric as a user would, starting from the launcher's city
 * list. It then goes through the city menu and the places gallery, following each started intent
 * into the next activity. The helpers take the intent that an activity started and build its
 * target from that intent, so the extras reach onCreate. They also read the maps intent, or force
 * it to fail so that the dialog can be checked.
 */
package an.program.visitmorocco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import an.program.visitmorocco.monuments.MonumentsActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The city list, the city menu and the places, each reached from the launcher as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Consumes the intent that from started last and checks that it targets type. It then builds
	 * type from that same intent, so extras such as idville are present in onCreate.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the city at this position in the launcher's list. */
	static MenuVilleActivity menu(int position) {
		// Each call builds a new launcher, so the list reflects the database at that moment.
		VillesActivity villes = Robolectric.buildActivity(VillesActivity.class).setup().get();
		shadowOf(villes.getListView()).performItemClick(position);
		return next(villes, MenuVilleActivity.class);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Consumes the next started activity, which must be a VIEW intent, and returns its geo URI,
	 * e.g. geo:0,0?q=hotel+Tanger+morocco.
	 */
	static String geo(Activity activity) {
		Intent maps = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		return maps.getDataString();
	}

	/**
	 * With checkActivities on, starting an activity that nothing resolves throws, so the tapped
	 * row cannot open maps. The screen is then expected to show a dialog titled Google Maps.
	 */
	static void assertMapsDialog(Activity activity, View view, int position) {
		shadowOf(activity.getApplication()).checkActivities(true);
		((AdapterView<?>) view).performItemClick(view, position, position);
		assertEquals("Google Maps", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void theLauncherListsTheVillesStartsTheUpdateAndOpensTheTappedVille() {
		VillesActivity villes = Robolectric.buildActivity(VillesActivity.class).setup().get();
		ListView list = villes.getListView();
		// The adapter holds names, not Ville objects, so getItem returns the string itself.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("Marrakech", list.getAdapter().getItem(0));
		assertEquals("Larache", list.getAdapter().getItem(10));
		assertEquals(UpdateService.class.getName(),
				shadowOf(villes).getNextStartedService().getComponent().getClassName());

		// Position 2 is the third city, Tanger, and its id 3 is what arrives as the idville extra.
		shadowOf(list).performItemClick(2);
		MenuVilleActivity menu = next(villes, MenuVilleActivity.class);
		assertEquals(3, menu.getIntent().getIntExtra("idville", 0));
		assertEquals("Tanger", text(menu, R.id.nomville));
	}

	@Test
	public void theMenuShowsTheVilleAndItsFourRowsAndOpensItsMonuments() {
		MenuVilleActivity menu = menu(2);
		ImageView image = menu.findViewById(R.id.imageville);
		// The city picture is checked by the colour of its corner pixel, rgb(41, 128, 185).
		assertEquals(Color.rgb(41, 128, 185), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
		ListView list = menu.getListView();
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("Pharmacies", ((TextView) row.findViewById(R.id.menu)).getText().toString());
		ImageView icon = row.findViewById(R.id.image);
		// The icon is checked at pixel (24, 24), inside the picture, where its colour is rgb(46,
		// 204, 113).
		assertEquals(Color.rgb(46, 204, 113), ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(24, 24));

		shadowOf(list).performItemClick(0);
		// Row 0 opens MonumentsActivity and passes on the same idville, 3.
		assertEquals(3, next(menu, MonumentsActivity.class).getIntent().getIntExtra("idville", 0));
	}

	@Test
	public void theMenuSearchesMapsForTheVilleOrShowsTheDialog() {
		MenuVilleActivity menu = menu(2);
		shadowOf(menu.getListView()).performItemClick(1);
		// Row 1 searches maps for hotels: the query joins hotel, the city name and morocco with
		// plus signs.
		assertEquals("geo:0,0?q=hotel+Tanger+morocco", geo(menu));
		// Row 3, Pharmacies, is tapped with no maps app resolvable, so the dialog must appear.
		assertMapsDialog(menu, menu.getListView(), 3);
	}

	@Test
	public void theMenuAsksForAnInterstitialAndNothingShows() {
		MenuVilleActivity menu = menu(0);
		// Reads the private mInterstitial field by reflection to check that the ad unit id comes
		// from the ad_unit_id resource. No ad loads here, so neither an activity nor a dialog
		// follows.
		Object interstitial = ReflectionHelpers.getField(menu, "mInterstitial");
		assertEquals(menu.getString(R.string.ad_unit_id), ReflectionHelpers.getField(interstitial, "adUnitId"));
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theMonumentsShowTheVillesPlacesAndSearchMapsForTheTappedOne() {
		// The places are written before the menu is built, because MonumentsActivity reads them
		// when it is created: two for city 3 and one for city 1, which must not appear.
		DBhelper db = new DBhelper(RuntimeEnvironment.getApplication());
		db.open();
		db.createAvisiter(new Avisiter("La citadelle", "Kasbah", DBhelperTest.bmp(), 3));
		db.createAvisiter(new Avisiter("Au cap Spartel", "Grottes", DBhelperTest.bmp(), 3));
		db.createAvisiter(new Avisiter("La place", "Jemaa el-Fna", DBhelperTest.bmp(), 1));
		db.close();
		MenuVilleActivity menu = menu(2);
		shadowOf(menu.getListView()).performItemClick(0);
		MonumentsActivity monuments = next(menu, MonumentsActivity.class);

		Gallery gallery = monuments.findViewById(R.id.Gallery01);
		assertEquals(2, gallery.getAdapter().getCount());
		// Idling the main looper runs the gallery's pending selection callback, which fills the
		// title and description views.
		shadowOf(monuments.getMainLooper()).idle();
		assertEquals("Kasbah", text(monuments, R.id.titre));
		assertEquals("La citadelle", text(monuments, R.id.description));
		gallery.setSelection(1);
		shadowOf(monuments.getMainLooper()).idle();
		assertEquals("Grottes", text(monuments, R.id.titre));
		assertEquals("Au cap Spartel", text(monuments, R.id.description));

		// Tapping item 1 searches maps for the place's title, the city name and maroc, e.g.
		// geo:0,0?q=Grottes+Tanger+maroc.
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		assertEquals("geo:0,0?q=Grottes+Tanger+maroc", geo(monuments));
		// The gallery is tapped again with checkActivities on, so the dialog path is checked as
		// well.
		assertMapsDialog(monuments, gallery, 0);
	}
}
