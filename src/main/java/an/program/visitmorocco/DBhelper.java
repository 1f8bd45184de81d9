/*
 * Wraps a SQLite database of cities and of places to visit, and each place points at its city by
 * the value in idville. open() must run before any other call. On first run it creates the
 * database file, overwrites it with the copy bundled in the app's assets, and then opens it for
 * writing. The read methods walk a cursor into lists of Ville or Avisiter and decode each stored
 * PNG back into a Bitmap. Reset() empties both tables by dropping and recreating them.
 */
package an.program.visitmorocco;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBhelper {

	public static final String KEY_ID = "_id";
	private static final String TABLE_AVISITER = "avisiter";
	public static final String KEY_BMP = "bmp";
	public static final String KEY_CONTENU = "contenu";
	public static final String KEY_TITRE= "titre";
	public static final String KEY_IDVILLE = "idville";
	
	private static final String TABLE_VILLE = "ville";
	public static final String KEY_NOM = "nom";
	private static final String DATABASE_NAME = "visitmorocco";
	private static final int DATABASE_VERSION = 1;
	
	/* Database creation sql statement */
	private static final String CREATE_TABLE_AVISITER = "create table "
		+ TABLE_AVISITER + " (" + KEY_ID + " integer primary key autoincrement, "
		+ KEY_BMP + " blob not null, " + KEY_TITRE + " text not null, "+ KEY_IDVILLE +" integer not null, "
		+ KEY_CONTENU + " text not null);";
	
	private static final String CREATE_TABLE_VILLE = "create table "
		+ TABLE_VILLE + " (" + KEY_ID + " integer primary key autoincrement, "
		+ KEY_NOM + " text not null);";
	
	private SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;
	
	/**
	 * Drops and recreates both tables through onUpgrade, which leaves them empty. It uses mDb, so
	 * open() must have run first.
	 */
	public void Reset(){
		mDbHelper.onUpgrade(mDb, DATABASE_VERSION, DATABASE_VERSION);
	}

	public DBhelper(Context ctx) {
		mDbHelper = new DatabaseHelper(ctx);
	}
	
	/**
	 * Creating the database before copying makes its folder exist, so the FileOutputStream in
	 * copyDataBase has somewhere to write. Closing it first releases the file before it is
	 * overwritten. Errors are only logged and this is returned either way, so the return value
	 * doesn't show whether mDb is usable.
	 */
	public DBhelper open() throws SQLException {
		try {		
		    if(mDbHelper.isDataBaseExist() == false){	
		    	mDb = mDbHelper.getWritableDatabase();
		    	mDb.close();
		    	mDbHelper.copyDataBase();
		    	}
		    mDb = mDbHelper.getWritableDatabase();
		    
		} 
		catch(SQLException e)
		{Log.e("log_tag", "Can not open database"); }
		catch (IOException e)
		{Log.e("log_tag", "Can not copy initial database"); }
		return this;
	}

	/**
	 * Closing the helper also closes the database it handed out in open().
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Only the name is stored, so the row's id comes from autoincrement and not from
	 * ville.getId().
	 */
	public void createVille(Ville ville) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOM, ville.getNom());
		mDb.insert(TABLE_VILLE, null, cv);
	}
	
	public List<Ville> getAllVilles() throws SQLException{
		Ville v;
		String nom;
		int id;
		// Rows come ordered by _id. On an empty table the cursor is already after the last row, so
		// the method returns an empty list.
		Cursor c = mDb.query(TABLE_VILLE, new String[] {KEY_ID, KEY_NOM}, null, null, null, null, KEY_ID, null);
		List<Ville> villes= new ArrayList<Ville>();
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			nom = c.getString(c.getColumnIndex(KEY_NOM));
			id = c.getInt(c.getColumnIndex(KEY_ID));
			v = new Ville(id, nom);
			villes.add(v);
			c.moveToNext();
        }
		c.close();
		return villes;
	}
	
	public Ville getVillebyId(int idville) {
		String nom;
		int id;
		Ville v=null;
		// Returns null when no row has that id.
		Cursor c = mDb.query(TABLE_VILLE, new String[] {KEY_ID, KEY_NOM}, KEY_ID+"="+idville, null, null, null, null, null);
		c.moveToFirst();
		if (c.isAfterLast() == false) {
			nom = c.getString(c.getColumnIndex(KEY_NOM));
			id = c.getInt(c.getColumnIndex(KEY_ID));
			v = new Ville(id, nom);
        }
		c.close();
		return v;
	}
			
	/**
	 * A null bitmap leaves the stream empty, so a zero-length blob is stored, which still meets
	 * the not null rule.
	 */
	public void createAvisiter(Avisiter avisiter) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (avisiter.getBmp() != null)
			avisiter.getBmp().compress(Bitmap.CompressFormat.PNG, 100, out);
		ContentValues cv = new ContentValues();
		cv.put(KEY_BMP, out.toByteArray());
		cv.put(KEY_TITRE, avisiter.getTitre());
		cv.put(KEY_CONTENU, avisiter.getContenu());
		cv.put(KEY_IDVILLE, avisiter.getIdville());
		mDb.insert(TABLE_AVISITER, null, cv);
	}

	public List<Avisiter> getAllAvisiter() throws SQLException{
		Bitmap bmp;
		String contenu, titre;
		int id, idville;
		Avisiter a;
		// Each row's image is decoded from the PNG bytes that createAvisiter wrote. No order is
		// requested, so rows come in whatever order SQLite returns them.
		Cursor c = mDb.query(TABLE_AVISITER, new String[] {KEY_ID, KEY_BMP, KEY_TITRE, KEY_CONTENU, KEY_IDVILLE}, null, null, null, null, null, null);
		List<Avisiter> avisiters = new ArrayList<Avisiter>();
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			byte[] b = c.getBlob(c.getColumnIndex(KEY_BMP));
			bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
			titre = c.getString(c.getColumnIndex(KEY_TITRE));
			contenu = c.getString(c.getColumnIndex(KEY_CONTENU));
			id = c.getInt(c.getColumnIndex(KEY_ID));
			idville = c.getInt(c.getColumnIndex(KEY_IDVILLE));
			a = new Avisiter(id, contenu, titre, bmp, idville);
			avisiters.add(a);
			c.moveToNext();
        }
		c.close();
		return avisiters;
	}
	
	public List<Avisiter> getAvisiterParVille(int idville) throws SQLException{
		Bitmap bmp;
		String contenu, titre;
		int id;
		Avisiter a;
		// The idville column is not read back. The where clause makes it the same for every row,
		// so the parameter is passed to each Avisiter built.
		Cursor c = mDb.query(TABLE_AVISITER, new String[] {KEY_ID, KEY_BMP, KEY_TITRE, KEY_CONTENU}, KEY_IDVILLE+"="+idville, null, null, null, null, null);
		List<Avisiter> avisiters = new ArrayList<Avisiter>();
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			byte[] b = c.getBlob(c.getColumnIndex(KEY_BMP));
			bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
			titre = c.getString(c.getColumnIndex(KEY_TITRE));
			contenu = c.getString(c.getColumnIndex(KEY_CONTENU));
			id = c.getInt(c.getColumnIndex(KEY_ID));
			a = new Avisiter(id, contenu, titre, bmp, idville);
			avisiters.add(a);
			c.moveToNext();
        }
		c.close();
		return avisiters;
	}	
	
	public boolean deleteAvisiter(int id)
	{
	    // Returns true when at least one row was removed. The id is joined into the where clause
	    // as a number.
	    return mDb.delete(TABLE_AVISITER, KEY_ID + "=" + id, null) > 0;
	}
	
	public boolean deleteVille(int id)
	{
	    return mDb.delete(TABLE_VILLE, KEY_ID + "=" + id, null) > 0;
	}
		
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private Context mContext;
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_AVISITER);
			db.execSQL(CREATE_TABLE_VILLE);
		}

		/**
		 * Drops both tables and recreates them, so all stored rows are lost. Reset() calls this
		 * with equal old and new versions to reuse it.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_AVISITER);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_VILLE);
            onCreate(db);
		}
		
		/**
		 * Builds the same path as getDatabasePath(DATABASE_NAME) and checks only that the file
		 * exists, not what it holds.
		 */
		private boolean isDataBaseExist(){
			String DB_PATH = mContext.getDatabasePath(DATABASE_NAME).getParent() + "/";
			File dbFile = new File(DB_PATH + DATABASE_NAME);
			return dbFile.exists();
		}
		/**
		 * Streams the asset named like the database into the database file in 1024-byte chunks
		 * until read returns -1 at end of input, replacing whatever file was there.
		 */
		private void copyDataBase() throws IOException{
			String DB_PATH = mContext.getDatabasePath(DATABASE_NAME).getParent() + "/";
		    InputStream myInput = mContext.getAssets().open(DATABASE_NAME);
		    String outFileName = DB_PATH + DATABASE_NAME;
		    OutputStream myOutput = new FileOutputStream(outFileName);
		    byte[] buffer = new byte[1024];
		    int length;
		    while ((length = myInput.read(buffer))>0){
		    	myOutput.write(buffer, 0, length);
		    }
		    myOutput.flush();
		    myOutput.close();
		    myInput.close();
		}
	}
}
