/*
 * Creates the app's SQLite schema: one table for favourite shows, one caching the downloaded show
 * list and one holding that list's version string. onCreate and onUpgrade run the same three
 * statements, each guarded by IF NOT EXISTS. A version bump therefore only adds tables that are
 * missing and keeps existing rows and columns unchanged.
 */
package tk.valrivo.archiveplayer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Databaza extends SQLiteOpenHelper {

    public Databaza(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each favourite stores only a show id, in nazov, which SpravcaDatabazy reads back by
        // column index 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS Oblubene(" +
                "  id_oblubene INTEGER NOT NULL" +
                "        CONSTRAINT Key1 PRIMARY KEY AUTOINCREMENT," +
                "  nazov TEXT" +
                ");");

        // Columns are read by position in SpravcaDatabazy.nacitajRelacie (index 1 id_relacie
        // through 6 description), so reordering them here breaks that read.
        db.execSQL("CREATE TABLE IF NOT EXISTS Relacie(" +
                "  id INTEGER NOT NULL" +
                "        CONSTRAINT Key1 PRIMARY KEY AUTOINCREMENT," +
                "  id_relacie TEXT," +
                "  valid INTEGER," +
                "  title TEXT," +
                "  country INTEGER," +
                "  image TEXT," +
                "  description TEXT" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS VerziaRelacii(" +
                "  id INTEGER NOT NULL" +
                "        CONSTRAINT Key1 PRIMARY KEY AUTOINCREMENT," +
                "  version TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because of IF NOT EXISTS, a changed column list here does not reach a device that
        // already has the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS Oblubene(" +
                "  id_oblubene INTEGER NOT NULL" +
                "        CONSTRAINT Key1 PRIMARY KEY AUTOINCREMENT," +
                "  nazov TEXT" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS Relacie(" +
                "  id INTEGER NOT NULL" +
                "        CONSTRAINT Key1 PRIMARY KEY AUTOINCREMENT," +
                "  id_relacie TEXT," +
                "  valid INTEGER," +
                "  title TEXT," +
                "  country INTEGER," +
                "  image TEXT," +
                "  description TEXT" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS VerziaRelacii(" +
                "  id INTEGER NOT NULL" +
                "        CONSTRAINT Key1 PRIMARY KEY AUTOINCREMENT," +
                "  version TEXT" +
                ");");
    }

}
