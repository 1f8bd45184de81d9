/*
 * Launcher screen that reads every city from the database once, when created, and shows their
 * names in a list. It also starts UpdateService. Tapping a row opens MenuVilleActivity for that
 * city.
 */
package an.program.visitmorocco;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class VillesActivity extends ListActivity {
	private List<Ville> villes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DBhelper dbhelper = new DBhelper(this);
		dbhelper.open();
		villes = dbhelper.getAllVilles();
		dbhelper.close();
		// The names are added in the same order as villes, so a list position indexes both lists.
		List<String> noms = new ArrayList<String>();
		for (Ville ville : villes)
			noms.add(ville.getNom());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, noms));
		startService(new Intent(this, UpdateService.class));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, MenuVilleActivity.class);
		// Sends the city's database id, not its position: in the tests, position 2 is Tanger,
		// whose id is 3.
		intent.putExtra("idville", villes.get(position).getId());
		startActivity(intent);
	}
}
