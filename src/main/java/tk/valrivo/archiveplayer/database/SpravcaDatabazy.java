/*
 * Wraps Databaza to store favourite shows, the downloaded show list and the version string of that
 * list. MainActivity replaces the list by calling vymazRelacie, then ulozRelacie, then
 * ulozVerziuRelacii. Favourites hold only a show id and are matched against the full list passed
 * to nacitajOblubene, so a favourite whose id is missing from that list is left out of the result.
 * Saving a list also deletes favourites of shows flagged as not valid.
 */
package tk.valrivo.archiveplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tk.valrivo.archiveplayer.relacie.Krajina;
import tk.valrivo.archiveplayer.relacie.NazovRelacie;

public class SpravcaDatabazy {

    private Databaza aDatabaza;

    private final String NAZOV_DATABAZY = "ArchivePlayerDB.db";
    /**
     * Raising this number makes Android call Databaza.onUpgrade, which only creates tables that
     * are missing.
     */
    private final int VERZIA_DATABAZY = 12;

    public SpravcaDatabazy(Context context) {
        aDatabaza = new Databaza(context, NAZOV_DATABAZY, null, VERZIA_DATABAZY);
    }

    public void ulozOblubene(NazovRelacie relacia) {
        SQLiteDatabase db = aDatabaza.getWritableDatabase();

        ContentValues idValues = new ContentValues();
        idValues.put("nazov", relacia.dajId());

        // No duplicate check is made, so saving twice adds two rows; vymazOblubene deletes every
        // row with that id, and jeOblubene only tests for a count above zero.
        db.insert("Oblubene", null, idValues);
    }

    public void vymazOblubene(NazovRelacie relacia) {
        SQLiteDatabase db = aDatabaza.getWritableDatabase();
        db.delete("Oblubene", "nazov=?", new String[]{String.valueOf(relacia.dajId())});
    }

    public boolean jeOblubene(NazovRelacie relacia) {
        // The result only depends on the row count.
        Cursor cursor = aDatabaza.getReadableDatabase().rawQuery("SELECT * FROM Oblubene WHERE nazov=?;",
                new String[]{String.valueOf(relacia.dajId())});
        boolean oblubene = cursor.getCount() > 0;
        cursor.close();
        return oblubene;
    }

    public ArrayList<NazovRelacie> nacitajOblubene(List<NazovRelacie> vsetkyRelacie) {
        ArrayList<NazovRelacie> vysledokRelacie = new ArrayList<NazovRelacie>();

        Cursor  cursor = aDatabaza.getReadableDatabase().rawQuery("SELECT * FROM Oblubene;", null);

        // On an empty table moveToFirst returns false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                // Column 1 is nazov; rows for which valueOf gives null are skipped rather than
                // added.
                NazovRelacie relacia = NazovRelacie.valueOf(cursor.getString(1), vsetkyRelacie);

                if (relacia != null)
                    vysledokRelacie.add(relacia);

            } while(cursor.moveToNext());
        }
        cursor.close();

        return vysledokRelacie;
    }

    public void ulozRelacie(List<NazovRelacie> relacie) {
        SQLiteDatabase db = aDatabaza.getWritableDatabase();

        for (NazovRelacie relacia : relacie) {
            ContentValues values = new ContentValues();
            values.put("id_relacie", relacia.dajId());
            // The flag is stored as 1 or 0 and read back in nacitajRelacie as getInt(2) != 0.
            values.put("valid", relacia.dajPlatnost() ? 1 : 0);
            values.put("title", relacia.dajNazov());
            values.put("country", relacia.dajKrajinu().getValue());
            values.put("image", relacia.dajObrazokUrl());
            values.put("description", relacia.dajDescription());

            // Rows are only appended, so the table has to be emptied with vymazRelacie first or
            // every show ends up stored twice.
            db.insert("Relacie", null, values);
        }

        // For example, a list holding a show whose dajPlatnost is false removes that show from
        // favourites in the same call.
        vymazNeplatneOblubene(relacie);
    }

    public void vymazRelacie() {
        SQLiteDatabase db = aDatabaza.getWritableDatabase();
        db.delete("Relacie", null, null);
    }

    public ArrayList<NazovRelacie> nacitajRelacie() {
        ArrayList<NazovRelacie> vysledokRelacie = new ArrayList<NazovRelacie>();

        Cursor  cursor = aDatabaza.getReadableDatabase().rawQuery("SELECT * FROM Relacie;", null);

        if (cursor.moveToFirst()) {
            do {
                // Index 0 is the autoincrement key and is skipped; indexes 1 to 6 follow the
                // CREATE TABLE order.
                NazovRelacie nazovRelacie = new NazovRelacie(
                        cursor.getString(1),
                        cursor.getInt(2) != 0,
                        cursor.getString(3),
                        Krajina.valueOf(cursor.getInt(4)),
                        cursor.getString(5),
                        cursor.getString(6));

                vysledokRelacie.add(nazovRelacie);
            } while(cursor.moveToNext());
        }
        cursor.close();

        return vysledokRelacie;
    }

    public void ulozVerziuRelacii(String verziaRelacii) {
        String staraVerziaRelacii = nacitajVerziuRelacii();

        SQLiteDatabase db = aDatabaza.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("version", verziaRelacii);

        // An empty table reads back as "0", so the first save inserts; later saves update with no
        // WHERE clause, rewriting every row.
        if (staraVerziaRelacii == null || staraVerziaRelacii.equals("0"))
            db.insert("VerziaRelacii", null, values);
        else
            db.update("VerziaRelacii", values, null, null);
    }

    public String nacitajVerziuRelacii() {
        String versionRelacii = "0";

        Cursor  cursor = aDatabaza.getReadableDatabase().rawQuery("SELECT * FROM VerziaRelacii;", null);

        // With several rows the loop keeps the value of the last row read.
        if (cursor.moveToFirst()) {
            do {
                versionRelacii = cursor.getString(1);
            } while(cursor.moveToNext());
        }
        cursor.close();

        return versionRelacii;
    }

    public void vymazNeplatneOblubene(List<NazovRelacie> relacie) {
        for (NazovRelacie relacia : relacie) {
            if (!relacia.dajPlatnost()) {
                vymazOblubene(relacia);
            }
        }
    }
}
