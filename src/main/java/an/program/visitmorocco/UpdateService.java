/*
 * Rebuilds the local database from a travel website on a background thread. It collects the city
 * links from the block titled Villes du Maroc. For each city it follows an iframe to a panel whose
 * first entry lists places to visit, and it reads each place's title, text and image. Only after
 * every page has been read does it reset the database and write all places and the fixed list of
 * city names. onBind returns null, so the service can only be started, not bound.
 */
package an.program.visitmorocco;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		// The site is read on a thread of its own: Android forbids the network on the main thread
		new Thread(() -> {
		// These names get ids 1, 2, 3 and so on in order below, while the nth city link gets
		// idville n. The site's link order must therefore match this array.
		String[] nomvilles = {"Marrakech","Agadir","Tanger","Casablanca",
				"Meknès","Fès","Ouarzazate","Essaouira","Rabat","Tétouan","Larache"};
		Document Liensdemandepage = null;
		try {
		Liensdemandepage = Jsoup.connect("http://www.travel-in-morocco.com").get();
		} catch (IOException e) {
		e.printStackTrace();
		}
		if (Liensdemandepage != null) {
			
			// this is the Service, because a lambda keeps the enclosing instance.
			DBhelper dbhelper= new DBhelper(this);
			
		List<Avisiter> avisiters = new ArrayList<Avisiter>();
		List<String> liens = new ArrayList<String>();
		Log.d("other", "non null");
		Elements titles = Liensdemandepage.getElementsByClass("xo-blocktitle");
		for (Element title : titles){
			// Only the first block with this title is used. If none matches, liens stays empty and
			// the tables are still reset, with no places written.
			if (title.text().equals("Villes du Maroc")){
				Elements villes = title.parent().getElementsByTag("a");
				for (Element ville : villes)
					liens.add(ville.attr("href"));
				break;
			}
		}

		// A page that fails to download ends the update, and the database stays as it was
		Document document = Liensdemandepage;
		int ctrville=1;
			for (String lien : liens){
				getResources().getDrawable(R.drawable.icon);
				try { document = Jsoup.connect(lien).get();
				} catch (IOException e) { e.printStackTrace(); return;}
				String lienpanneau = document.getElementsByTag("iframe").attr("src");
				try { document = Jsoup.connect(lienpanneau).get();
				} catch (IOException e) { e.printStackTrace(); return;}
				Element panneau = document.getElementById("kwick");
				Elements elements = panneau.getElementsByTag("li");
				List<String> methods = new ArrayList<String>();
				for (Element element : elements){
					String liensmethod = element.attr("onclick");
					// Keeps everything from the first http up to, but not including, the
					// attribute's last character. An attribute without http makes indexOf return
					// -1 and substring throw.
					methods.add(liensmethod.substring(liensmethod.indexOf("http"), liensmethod.length()-1));
				}
				
				//Select Avisiters
				String lienavisiters = methods.get(0);
				// The page's class names are prefixed with this part of the URL. For example, a
				// path with /smartabc/index gives smartabc and selects the class smartabc_leftcol.
				String smart = lienavisiters.substring(lienavisiters.indexOf("smart"), lienavisiters.indexOf("/index"));
				Log.d("other","=================="+smart+"==================");
				try { document = Jsoup.connect(lienavisiters).get();
				} catch (IOException e) {e.printStackTrace(); return;}
				Elements items = document.getElementsByClass(smart+"_leftcol");
				Log.d("other", "====== size : "+items.size());
				//Select each Avisiter
				for (Element item : items){
					Log.d("other", "====== entering item");
					Element parent = item.parent();
					String lienitem =parent.getElementsByTag("a").attr("href");
					String lienimage=parent.getElementsByTag("img").attr("src");
					lienimage=lienimage.replace(" ", "%20");
					try {document = Jsoup.connect(lienitem).get();}
					catch (IOException e) {e.printStackTrace(); return;}
					
					Element tab = document.getElementsByClass("inner").first();
					Element divtitre = tab.getElementsByTag("div").first();
					String titre = divtitre.text();
					titre=titre.replace("\u0092", "'");
					String contenu = divtitre.nextElementSibling().text();
					contenu=contenu.replace("\u0092", "'");
					Log.d("other","====lienitem: " + lienitem);
					Log.d("other","====lienimage: " + lienimage);
					Log.d("other","====titre: " + titre);
					Log.d("other","====contenu: " + contenu);
					Log.d("other"," ");
					// A failed image download is only logged and leaves bmp null, so the place is
					// still stored with an empty image blob.
					Bitmap bmp = null;
					try {
						 HttpURLConnection con = (HttpURLConnection) new URL(lienimage).openConnection();
							bmp = BitmapFactory.decodeStream(con.getInputStream(), null, null);
							con.disconnect();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					avisiters.add(new Avisiter(contenu,titre,bmp,ctrville));
				}
				ctrville++;
			}	
			
			//Ajout des villes
			dbhelper.open();
			// Reset empties both tables, so each run replaces the earlier data instead of adding
			// to it.
			dbhelper.Reset();
			for (Avisiter a : avisiters)
				dbhelper.createAvisiter(a);
			int id = 1;
			for (String nomville: nomvilles){
				// createVille stores only the name. The ids still match this counter because the
				// tables were just recreated and autoincrement starts again at 1.
				dbhelper.createVille(new Ville(id,nomville));
				id++;
			}
			dbhelper.close();
			
		}
		else Log.d("other", "nuuuuuuull");
		}).start();
	}

}
