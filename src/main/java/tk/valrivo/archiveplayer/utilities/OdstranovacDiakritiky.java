package tk.valrivo.archiveplayer.utilities;

import java.text.Normalizer;

/**
 * Removes diacritics, so that "Štúdio Svet" becomes "Studio Svet".
 */
public class OdstranovacDiakritiky {

    public static String odstran(String text) {
        // NFD splits "Š" into "S" plus a combining mark, which the pattern then drops.
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
