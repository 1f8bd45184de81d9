/*
 * Holds one city's database id and name, the row type read from and written to the database.
 */
package an.program.visitmorocco;

public class Ville {
	private int id = -1;
	private String nom;
	
	public Ville(int id, String nom)
	{
		this.id=id;
		this.nom=nom;
	}
	
	public int getId() {
		return id;
	}
	public String getNom() {
		return nom;
	}
}
