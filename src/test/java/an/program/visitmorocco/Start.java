package an.program.visitmorocco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host here, Robolectric (README): launches the launcher activity as Android
 * does on a new install, prints its list, runs the service that it asked to start, waits for the
 * update that it runs, and prints each city's places from the database. Not part of the test run:
 * mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(main, 0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main)
				.setup().get();
		ListAdapter list = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
		for (int i = 0; i < list.getCount(); i++)
			System.out.println(list.getItem(i));

		Intent service = shadowOf(activity).getNextStartedService();
		for (Thread update : UpdateServiceTest.threadsStartedBy(
				() -> Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1)))
			update.join();
		DBhelper dbhelper = new DBhelper(activity);
		dbhelper.open();
		for (Ville ville : dbhelper.getAllVilles()) {
			System.out.println(ville.getId() + " " + ville.getNom());
			for (Avisiter avisiter : dbhelper.getAvisiterParVille(ville.getId()))
				System.out.println("    " + avisiter.getTitre());
		}
		dbhelper.close();
	}
}
