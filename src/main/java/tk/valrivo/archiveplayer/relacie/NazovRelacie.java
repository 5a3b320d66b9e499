/*
 * Describes one programme from the archive backend and provides static helpers that fetch the
 * programme list and its version over HTTP. Both fetches build the address from the
 * archiveplayer.api system property, falling back to a built-in default. Each sends a Token header
 * from JWTutils, reads the whole body through convertStreamToString and parses it with org.json.
 * Callers can compare a cached version with jeNovsiaVerziaRelaciiAPI and resolve stored ids
 * against the fetched list with valueOf.
 */
package tk.valrivo.archiveplayer.relacie;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.valrivo.archiveplayer.utilities.JWTutils;

public class NazovRelacie {
    private String aNazov;
    private String aId;
    private Krajina aKrajina;
    private boolean aDaSaStiahnut;
    private boolean aPlatnost;
    private String aImage;
    private String aDescription;

    /**
     * aDaSaStiahnut is set true here and nowhere else, so every programme reports itself as
     * downloadable; a null or empty image becomes null.
     */
    public NazovRelacie(String id, boolean platnost, String nazov, Krajina krajina, String image, String description) {
        aId = id;
        aPlatnost = platnost;
        aNazov = nazov;
        aKrajina = krajina;
        aDaSaStiahnut = true;
        if (image!= null && !image.equals("")) {
            aImage = image;
        } else {
            aImage = null;
        }
        aDescription = description;
    }

    public boolean dajPlatnost() {
        return aPlatnost;
    }

    public String dajId() {
        return aId;
    }

    public String dajNazov() {
        return aNazov;
    }

    public Krajina dajKrajinu() {
        return aKrajina;
    }

    public boolean daSaStiahnut() {
        return aDaSaStiahnut;
    }

    public String dajObrazokUrl() {
        return aImage;
    }

    public String dajDescription() {
        return aDescription;
    }

    @Override
    public String toString() {
        return aNazov;
    }

    // Nasledujuce metody su staticke

    public static NazovRelacie valueOf(String id, List<NazovRelacie> relacie) {
        // Linear search that returns the first programme whose id matches, or null when the list
        // is null or nothing matches.
        if (relacie == null)
            return null;
        for (NazovRelacie r: relacie) {
            if (id.equals(r.dajId()))
                return r;
        }
        return null;
    }

    public static List<NazovRelacie> nacitajNazvyRelacie() {
        List<NazovRelacie> list = new ArrayList<NazovRelacie>();
        try {
            URL u = new URL(System.getProperty("archiveplayer.api", "https://api.archive-backend.example") + "/broadcasts");
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Token", JWTutils.dajToken());
            InputStream in = new BufferedInputStream(conn.getInputStream());
            String odpoved = convertStreamToString(in);
            JSONArray jsonArray = new JSONArray(odpoved);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("id");
                boolean platnost = jsonObject.getBoolean("valid");
                String title = jsonObject.getString("title");
                int krajinaInt = jsonObject.getInt("country");
                String image = jsonObject.getString("image");
                String description = jsonObject.getString("desc");
                // A country code with no matching Krajina value gives a programme whose country is
                // null.
                list.add(new NazovRelacie(id, platnost, title, Krajina.valueOf(krajinaInt), image, description));
            }
        } catch (IOException | JSONException e) {
            // Any IOException or JSONException discards everything and returns null rather than a
            // partial or empty list; this includes a missing field in a single entry.
            return null;
        }
        return list;
    }

    public static String dajVerziuRelaciiAPI() {
        String verzia = null;
        try {
            URL u = new URL(System.getProperty("archiveplayer.api", "https://api.archive-backend.example") + "/broadcasts/version");
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Token", JWTutils.dajToken());
            InputStream in = new BufferedInputStream(conn.getInputStream());
            String odpoved = convertStreamToString(in);
            JSONObject jsonObject = new JSONObject(odpoved);
            // Returns the version field as a string; a failed request or a body without that field
            // yields null.
            verzia = jsonObject.getString("version");
        } catch (IOException | JSONException e) {
            return null;
        }
        return verzia;
    }

    public static boolean jeNovsiaVerziaRelaciiAPI(String lokalnaVerzia, String api_verzia) {
        int v1, v2;
        try {
            // Both versions must be integer strings; if either fails to parse, including a null
            // local version, the API copy counts as newer. Example: 3 and 4 give true, 4 and 4
            // give false, abc and 4 give true.
            v1 = Integer.parseInt(lokalnaVerzia);
            v2 = Integer.parseInt(api_verzia);
        } catch (NumberFormatException e) {
            return true;
        }
        return v1 < v2;
    }

    private static String convertStreamToString(java.io.InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            // Each line gets a trailing newline, so the result always ends with one; a read error
            // keeps whatever was read so far.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not reading failed.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
