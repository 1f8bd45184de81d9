/*
 * Shows the places to visit in one city as a scrolling picture gallery, with the city picked by
 * the "idville" int extra. onCreate reads the city and its places from the database once, then
 * closes it. The same in-memory list backs the adapter and both listeners, so a gallery position
 * is an index into that list. Selecting a picture fills the title and description views. Clicking
 * one asks a maps app to search for the place, and shows an alert if starting it throws.
 */
package an.program.visitmorocco.monuments;

import an.program.visitmorocco.Avisiter;
import an.program.visitmorocco.DBhelper;
import an.program.visitmorocco.R;
import an.program.visitmorocco.Ville;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MonumentsActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monumentslayout);

		// The intent must carry extras; if the "idville" key is absent, getInt yields 0.
		final int idville = getIntent().getExtras().getInt("idville");
		DBhelper dbhelper = new DBhelper(MonumentsActivity.this);
		dbhelper.open();
		final Ville ville = dbhelper.getVillebyId(idville);
		final List<Avisiter> avisiters = dbhelper.getAvisiterParVille(idville);
		// The database is closed before any view is set up, so everything the screen shows comes
		// from the two loaded objects.
		dbhelper.close();

		Gallery gallery = findViewById(R.id.Gallery01);
		gallery.setAdapter(new ImageAdapter(this, avisiters));

		// Tapping a picture opens the place in a maps application
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String nomlieu = avisiters.get(position).getTitre();
				// Only the place name is URI-encoded; the city name is appended as-is. For
				// example, "Bab Mansour" in Meknes gives q=Bab%20Mansour+Meknes+maroc.
				Intent maps = new Intent(Intent.ACTION_VIEW,Uri.parse("geo:0,0?q=" + Uri.encode(nomlieu) + "+" + ville.getNom() + "+maroc"));
				try{
					startActivity(maps);
				}catch(Exception e){

					AlertDialog.Builder adb=new AlertDialog.Builder(MonumentsActivity.this);
					adb.setTitle("Google Maps");
					adb.setMessage("Google maps n'est pas install\u00e9. Veuillez l'installer pour b\u00e9n\u00e9ficier de cette fonctionnalit\u00e9");
					adb.setPositiveButton("OK", null);
					adb.show();

				}
			}
		});


		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = findViewById(R.id.description);
				tv.setText(avisiters.get(position).getContenu());
				tv.setBackgroundColor(Color.BLACK);
				// Alpha 100 out of 255 makes the black background roughly 40% opaque, so the
				// picture behind stays visible.
				tv.getBackground().setAlpha(100);

				TextView tvtitre = findViewById(R.id.titre);
				tvtitre.setText(avisiters.get(position).getTitre());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	private class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private List<Avisiter>mAvisiters;
		int mGalleryItemBackground;

		public ImageAdapter(Context context,List<Avisiter>avisiters) {
			mContext = context;
			mAvisiters=avisiters;
			TypedArray attr = context.obtainStyledAttributes(R.styleable.Gallery1);
			// Falls back to resource id 1 when the theme does not define the attribute.
			mGalleryItemBackground = attr.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 1);
			attr.recycle();
		}

		public int getCount() {
			return mAvisiters.size();
		}

		/**
		 * Returns the position rather than the Avisiter, so callers index the list themselves, as
		 * the listeners do.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built on every call and convertView is not reused.
			ImageView imageView = new ImageView(mContext);
			
			imageView.setImageBitmap(mAvisiters.get(position).getBmp());
			
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			// FIT_XY stretches the bitmap to fill the cell without keeping its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(mGalleryItemBackground);

			return imageView;
		}
	}
}
