/*
 * Holds one programme episode: its title, description, date, image link, and either a single
 * stream URL or a list of URL parts. Each constructor parses the date string in its own pattern.
 * The getters format that date back for display, file names and the toString label.
 */
package tk.valrivo.archiveplayer.relacie;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Skladba obsahuje URL adresu mp3, ktora URL nie je vzdy vyplnena. Niektore mp3 su
 * rozdelene do viacerych suborov, umestnenych v poli url_casti
 */
public class Cast {
    private String aNazov;
    private Date aDatum;
    private String aURL;
    private List<String> aURL_casti;
    private NazovRelacie aRelacia;
    private String aPopis;
    private String aObrazokUrl;
    private SimpleDateFormat aFormatSK = new SimpleDateFormat("dd.MM.yyyy");
    private SimpleDateFormat aFormatEN = new SimpleDateFormat("yyyyMMdd");

    /**
     * Single-URL form: the date must be dd.MM.yyyy, and the URL part list stays null until
     * setURL_casti is called.
     */
    public Cast(NazovRelacie relacia, String nazov, String popis, String url, String datum, String obrazokUrl) {
        aPopis = popis;
        aRelacia = relacia;
        aNazov = nazov;
        aURL = url;
        try {
            // An unparsable date is swallowed, which leaves aDatum null.
            aDatum = aFormatSK.parse(datum);
        } catch (ParseException e) {
        }
        // An empty image link is stored as null, so callers only need to test for null.
        if (!obrazokUrl.equals("")) {
            aObrazokUrl = obrazokUrl;
        } else {
            aObrazokUrl = null;
        }
    }

    /**
     * Multi-part form: aURL is null and the date must be yyyyMMdd.
     */
    public Cast(NazovRelacie relacia, String nazov, String popis, List<String> url_casti, String datum, String obrazokUrl) {
        aPopis = popis;
        aRelacia = relacia;
        aNazov = nazov;
        aURL = null;
        try {
            aDatum = aFormatEN.parse(datum);
        } catch (ParseException e) {
        }
        aURL_casti = url_casti;
        if (!obrazokUrl.equals("")) {
            aObrazokUrl = obrazokUrl;
        } else {
            aObrazokUrl = null;
        }
    }

    public String dajNazov() {
        return aNazov;
    }

    public String dajPopis() {
        return aPopis;
    }

    public String dajURL() {
        return aURL;
    }

    public Date dajDatum() {
        return aDatum;
    }

    public String dajDatumSK() {
        try {
            // When aDatum is null the formatter throws, and the method returns an empty string
            // instead.
            return aFormatSK.format(aDatum);
        } catch (Exception e) {
            return "";
        }
    }

    public String dajDatumEN() {
        try {
            return aFormatEN.format(aDatum);
        } catch (Exception e) {
            return "";
        }
    }

    public String dajDatumSub() {
        // Drops the first two digits of yyyyMMdd, so eight digits become six in yyMMdd order.
        return aFormatEN.format(aDatum).substring(2);
    }

    public String dajNazovRelacie() {
        return aRelacia.dajNazov();
    }

    public NazovRelacie dajRelaciu() {
        return aRelacia;
    }

    @Override
    public String toString() {
        // Without a parsed date the label is just the title; otherwise it reads dd.MM.yyyy -
        // title.
        if (dajDatumSK().equals(""))
            return dajNazov();
        return dajDatumSK() + " - " + dajNazov();
    }

    public List<String> getURL_casti() {
        return aURL_casti;
    }

    public void setURL_casti(List<String> URL_casti) {
        this.aURL_casti = URL_casti;
    }

    public String dajObrazok() {
        return aObrazokUrl;
    }
}
