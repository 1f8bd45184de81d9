// A small working replacement of the guide site that UpdateService reads, which cannot be reached here.
// From the data file it is given (the cities in order, each with its places), it serves pages of the
// shape that the service reads, and a PNG picture of one solid colour for each place.
// Start: java stubs/site/GuideSite.java <port> <data file>; the app reaches it through the JVM's
// proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the URL in its code stays.
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

public class GuideSite {
	// villes.get(n) is the n-th city's name; lieux.get(n) its places, each {title, text}
	static final List<String> villes = new ArrayList<>();
	static final List<List<String[]>> lieux = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		// A line is a city; an indented line "title | text" is a place of the city above it.
		for (String line : Files.readAllLines(Path.of(args[1]))) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			if (Character.isWhitespace(line.charAt(0))) {
				lieux.get(lieux.size() - 1).add(line.trim().split("\\s*\\|\\s*", 2));
			} else {
				villes.add(line.trim());
				lieux.add(new ArrayList<>());
			}
		}
		// A plain HTTP/1.1 server, one request a connection: the service's requests come through the
		// proxy setting, whose request line names the whole URL, at times with no path at all.
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
			System.out.println("guide site on port " + args[0] + ": " + villes.size() + " cities");
			while (true) {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
					String[] request = in.readLine().split(" ");
					String site = "http://localhost";
					for (String line = in.readLine(); !line.isEmpty(); line = in.readLine())
						if (line.regionMatches(true, 0, "Host:", 0, 5))
							site = "http://" + line.substring(5).trim();
					String type = "text/html; charset=UTF-8";
					byte[] body;
					try {
						// "/", or "/<city>/<page>[/<place or index>]", cities and places numbered from 1
						String[] path = URI.create(request[1]).getPath().split("/");
						if (path.length < 2) {
							body = page(home(site));
						} else if (path[2].equals("image")) {
							body = image(Integer.parseInt(path[1]), Integer.parseInt(path[3].replace(".png", "")));
							type = "image/png";
						} else {
							body = page(ville(site, Integer.parseInt(path[1]), path[2], path.length > 3 ? path[3] : ""));
						}
					} catch (RuntimeException e) {
						body = new byte[0];
						type = null;
					}
					OutputStream out = socket.getOutputStream();
					out.write(("HTTP/1.1 " + (type == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: "
							+ (type == null ? "text/plain" : type) + "\r\nContent-Length: " + body.length
							+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
					out.write(body);
				} catch (IOException | RuntimeException e) {
					System.err.println("guide site: " + e);
				}
			}
		}
	}

	static String home(String site) {
		StringBuilder html = new StringBuilder("<div><h2 class=\"xo-blocktitle\">Villes du Maroc</h2><ul>");
		for (int n = 1; n <= villes.size(); n++)
			html.append("<li><a href=\"").append(site).append('/').append(n).append("/ville\">")
					.append(villes.get(n - 1)).append("</a></li>");
		return html.append("</ul></div>").toString();
	}

	/** The pages of city n: its own, its panel, its list of places and the page of one place. */
	static String ville(String site, int n, String kind, String rest) {
		List<String[]> places = lieux.get(n - 1);
		String city = site + "/" + n;
		switch (kind) {
		case "ville":
			return "<h1>" + villes.get(n - 1) + "</h1><iframe src=\"" + city + "/panneau\"></iframe>";
		case "panneau":
			return "<ul id=\"kwick\"><li onclick=\"location.href='" + city + "/smartvisite/index'\">A visiter</li></ul>";
		case "smartvisite":
			StringBuilder html = new StringBuilder();
			for (int k = 1; k <= places.size(); k++)
				html.append("<div><a href=\"").append(city).append("/lieu/").append(k).append("\"><img src=\"")
						.append(city).append("/image/").append(k).append(".png\"></a><div class=\"smartvisite_leftcol\">")
						.append(places.get(k - 1)[0]).append("</div></div>");
			return html.toString();
		case "lieu":
			String[] place = places.get(Integer.parseInt(rest) - 1);
			return "<table><tr><td class=\"inner\"><div>" + place[0] + "</div><p>" + place[1] + "</p></td></tr></table>";
		default:
			throw new IllegalArgumentException(kind);
		}
	}

	static byte[] page(String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	/** Place k of city n, one solid colour of its own. */
	static byte[] image(int n, int k) throws IOException {
		lieux.get(n - 1).get(k - 1); // an unknown place is a 404
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((n * 0.09f + k * 0.31f) % 1, 0.7f, 0.85f);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
