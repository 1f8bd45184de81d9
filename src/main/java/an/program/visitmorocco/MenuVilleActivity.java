/*
 * Shows one city's menu. It reads the city id from the starting intent, loads that city from the
 * database, shows its image and name, and lists four entries with icons. Choosing the first entry
 * opens MonumentsActivity for the city. The other entries hand a map search to any app that
 * handles geo URIs, and a dialog appears if none starts. An interstitial ad is requested when the
 * screen is built and shown once it loads.
 */
package an.program.visitmorocco;

import an.program.visitmorocco.monuments.MonumentsActivity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MenuVilleActivity extends ListActivity {	
	private InterstitialAd mInterstitial;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menuville);
        // The starting intent must carry an int extra named idville.
        int idville = getIntent().getExtras().getInt("idville");
        DBhelper dbhelper = new DBhelper(this);
        // The database is opened only for this single lookup and is closed right after.
        dbhelper.open();
        final Ville ville = dbhelper.getVillebyId(idville);
        dbhelper.close();
        ImageView image = findViewById(R.id.imageville);
       int[] drawable ={R.drawable.marrakech,R.drawable.agadir,R.drawable.tanger,
    		   R.drawable.casablanca,R.drawable.meknes,R.drawable.fes,R.drawable.ouarzazate,R.drawable.essaouira,R.drawable.rabat,R.drawable.tetouan,R.drawable.larache};
        // Ids 1 to 11 pick the eleven images in array order, so id 1 gives index 0. Any other id,
        // or a city that isn't found (null), ends in an exception.
        image.setImageResource(drawable[ville.getId()-1]);
       
       TextView t = findViewById(R.id.nomville);
       t.setText(ville.getNom());
       String menu[] = getResources().getStringArray(R.array.menuville);
       // MenuAdapter reads icons[position], so the menuville string array must not have more
       // entries than these four icons.
       int icon[] ={R.drawable.monuments, R.drawable.hotel, R.drawable.resto, R.drawable.pharma};
       setListAdapter(new MenuAdapter(this, android.R.layout.simple_list_item_2, menu, icon));  	            
       ListView listView = getListView();
       listView.setOnItemClickListener(new OnItemClickListener(){
       @Override
       public void onItemClick (AdapterView<?> parent, View view, int position, long id){
    	   String nomville = ville.getNom();
    	   Intent intent = null;
    	   // For example, position 1 with a city named Rabat yields geo:0,0?q=hotel+Rabat+morocco.
    	   switch(position){
    	   case 0 :
    		   intent= new Intent(MenuVilleActivity.this, MonumentsActivity.class);
    		   intent.putExtra("idville", idville);
    		   break;
    	   case 1 :
    		    intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=hotel+"+nomville+"+morocco"));
    		   break;
    	   case 2 :
    		    intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=restaurant+"+nomville+"+morocco"));
    		    break;
    	   case 3 :
    		    intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=pharmacie+"+nomville+"+morocco"));
    		   break;
    		   default : break;
    	   }
    	   // A position outside 0 to 3 leaves intent null. Any exception from startActivity, such
    	   // as no app for the geo URI, leads to the dialog below.
    	   try { startActivity(intent); } 
    	   catch (Exception e) {
    	    AlertDialog.Builder adb=new AlertDialog.Builder(MenuVilleActivity.this);
    	    adb.setTitle("Google Maps");
    	    adb.setMessage("Google maps n'est pas installé. Veuillez l'installer pour bénéficier de cette fonctionnalité");
    	    adb.setPositiveButton("OK", null);
    	    adb.show();
       }     
       }  
    	   }); 
       
       // Create an InterstitialAd object
       mInterstitial = new InterstitialAd(this);
       // Set the adUnitId (defined in values/strings.xml)
       mInterstitial.setAdUnitId(getResources().getString(R.string.ad_unit_id));
       // Create ad request
       AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
       // Begin loading your interstitial
       mInterstitial.loadAd(adRequestBuilder.build());
       // Show the interstitial as soon as it is loaded
       mInterstitial.setAdListener(new AdListener() {
           @Override
           public void onAdLoaded() {
               mInterstitial.show();
           }
       }); 
  }
   
    private class MenuAdapter extends ArrayAdapter<String>{
    	
    	int icons[];
    	String menu[];
    	public MenuAdapter (Context context, int textViewResourceId, String[] objects, int[] icos){
    		super (context, textViewResourceId, objects);
    		menu= objects;
    		icons = icos;
    	}
    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
        	// convertView is a recycled row when it isn't null, and only new rows are inflated
        	// from menuvillerow. The text and icon are set every time because a reused row still
        	// shows its old entry.
        	View row = convertView;
            if(row == null)
            {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.menuvillerow, parent, false);
            }
            TextView tv=row.findViewById(R.id.menu);
            tv.setText(menu[position]);
            ImageView image=row.findViewById(R.id.image);
            image.setImageResource(icons[position]);
            return row;
    	}
    }
    
}
