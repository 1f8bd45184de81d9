/*
 * Holds one place to visit: its title, text, image and the id of the city it belongs to, as
 * DBhelper reads it from or writes it to the database. id stays -1 until a stored row supplies
 * one, so the four-argument constructor is for rows not yet inserted.
 */
package an.program.visitmorocco;

import android.graphics.Bitmap;

public class Avisiter {
	private int id = -1;
	private String contenu,titre;
	private Bitmap bmp;
	private int idville;
	
	public Avisiter(){}
	
	public Avisiter(int id,String contenu, String titre, Bitmap bmp, int idville)
	{
		this.id=id;
		this.contenu=contenu;
		this.titre=titre;
		this.bmp=bmp;
		this.idville = idville;
	}
	
	public Avisiter(String contenu, String titre, Bitmap bmp, int idville)
	{
		this.contenu=contenu;
		this.titre=titre;
		this.bmp=bmp;
		this.idville = idville;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getContenu() {
		return contenu;
	}
	public void setContenu(String contenu) {
		this.contenu = contenu;
	}
	public String getTitre() {
		return titre;
	}
	public void setTitre(String titre) {
		this.titre = titre;
	}
	public Bitmap getBmp() {
		return bmp;
	}
	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}
	public int getIdville() {
		return idville;
	}
	public void setIdville(int idville) {
		this.idville = idville;
	}
}
