package tk.valrivo.archiveplayer.parser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.valrivo.archiveplayer.relacie.Cast;
import tk.valrivo.archiveplayer.relacie.NazovRelacie;
import tk.valrivo.archiveplayer.utilities.JWTutils;

/**
 * Trieda sa stara o parsovanie dat o danej relacii a vytovry z nich objeket Cast
 */
public class ParserRelacie{

	private NazovRelacie aNazovRelacie;
	private List<Cast> aCasti;
	private int aPocetParsovanychCasti;

	/**
	 * A count below 1 falls back to 5. The count is stored but parsujCasti does not use it.
	 */
	public ParserRelacie(NazovRelacie nazov, int pocet){
		aNazovRelacie = nazov;
		aCasti = new ArrayList<Cast>();
		if(pocet<1){
			aPocetParsovanychCasti = 5;
		}else{
			aPocetParsovanychCasti=pocet;
		}
	}

	/**
	 * Metoda, ktora sa pripoji na server a ziska z neho zoznam casti
	 */
	public void parsujCasti(){
		// Downloads the parts of this programme as a JSON array and adds one Cast per element. The
		// Token header carries the value from JWTutils.dajToken.
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("archiveplayer.api", "https://api.archiveplayer.example") + "/broadcast/"+aNazovRelacie.dajId()).openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Token", JWTutils.dajToken());
			BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
			String jsonResponse = convertStreamToString(in);
			JSONArray jsonArray = new JSONArray(jsonResponse);

			// Each element must have title, desc, date, image and a url array. A missing key
			// throws JSONException, which stops the loop. Parts parsed before the bad element stay
			// in aCasti.
			for(int i=0; i<jsonArray.length(); i++) {
				JSONObject cast = jsonArray.getJSONObject(i);
				String nazov = cast.getString("title");
				String popis = cast.getString("desc");
				String datum = cast.getString("date");
				String ikona = cast.getString("image");
				JSONArray linky = cast.getJSONArray("url");
				ArrayList<String> urls = new ArrayList<String>();
				for(int a=0; a<linky.length();a++){
					urls.add(linky.getString(a));
				}
				aCasti.add(new Cast(aNazovRelacie, nazov, popis, urls, datum, ikona));
			}
		} catch (IOException e) {
		} catch (JSONException e) {
		}
	}



	/**
	 * Vrati textovy zoznam vsetkych nacitanych casti
	 * @return zoznam casti s nazvom a datumom
	 */
	public String dajCasti() {
		String zoznam="";
		for(int i=0; i < aCasti.size(); i++){
			Cast a = aCasti.get(i);
			// Numbering starts at 0, matching list indices, for example "0. Title date".
			zoznam+=i+". "+a.dajNazov()+" "+a.dajDatumSK()+"\n";
		}
		return zoznam;
	}

	/**
	 * Metoda na konverziu Inputstreamu na String
	 * @param is Inputstream
	 * @return Inputstream skonvertovany na string
	 */
	private String convertStreamToString(java.io.InputStream is) {
		// The response is JSON, so it is decoded as UTF-8.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed even if reading fails. Whatever was read up to the failure
				// is still returned.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<Cast> getCasti() {
		return aCasti;
	}
}
