package tk.valrivo.archiveplayer.gui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.List;

import tk.valrivo.archiveplayer.R;
import tk.valrivo.archiveplayer.database.SpravcaDatabazy;
import tk.valrivo.archiveplayer.relacie.Cast;
import tk.valrivo.archiveplayer.relacie.NazovRelacie;

/**
 * <h1>Hlavná vstupná aktivita aplikácie.</h1>
 * <p>Rozširuje triedu AppCompatActivity, ktorá predstavuje obrazovku alebo inak UI okno.
 * <p>Toto okno je sucasne bazovy kontajner pre fragmenty.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Prehravany index casti.
     */
    public static int aPlayCastIndex = -1;

    /**
     * Relacia, ktora sa ma prehravat.
     */
    public static NazovRelacie aRelacia;

    /**
     * Zoznam vsetkych relacii.
     */
    public static List<NazovRelacie> aRelacie;
    /**
     * Zoznam casti relacie.
     */
    public static List<Cast> aCasti;

    //priznaky zmeny relacie a spustenia prehravania
    public static boolean aZmenaRelacie = false;
    /**
     * Static state is shared with the fragments and survives activity recreation while the process
     * lives.
     */
    public static boolean aSpustitPrehravanie = false;

    //uchovávanie referencie na main aktivitu
    public static MainActivity aMainActivity;


    //hlavna databaza appky
    private SpravcaDatabazy aSpravcaDatabazy;


    //lavy pohlad s postrannym menu
    private RelativeLayout aDrawerRelativeLayout;
    //-----------------------------------------
    //postranne menu
    private DrawerLayout aDrawerLayout;
    /**
     * Holds the drawer items whose positions map to the INDEX_DRAWER_* constants.
     */
    private ListView aDrawerList;
    //adapter pre polozky postranneho menu
    private DrawerAdapter aDrawerAdapter;
    //nazov sucasneho pohladu
    private CharSequence aTitle;

    //DrawerToggle pre synchronizaciu toggle buttonu a postranneho menu
    private ActionBarDrawerToggle aDrawerToggle;
    //-----------------------------------------

    //tag pre fragment prehravaca
    private final String PLAYER_FRAGMENT_TAG = "PLAYER_FRAGMENT";
    /**
     * Set by the player; onBackPressed passes it to stopService, so it must be set before the exit
     * dialog is confirmed.
     */
    private Intent aPlayIntent;

    /**
     * konstanty pre indexy poloziek DrawerAdapter
     */
    public static final int INDEX_DRAWER_PREHRAVANIE = 0;
    /**
     * These values must equal the order in which DrawerAdapter adds its items.
     */
    public static final int INDEX_DRAWER_OBLUBENE    = 1;
    public static final int INDEX_DRAWER_RELACIA     = 2;
    public static final int INDEX_DRAWER_PLAYLIST    = 3;
    public static final int INDEX_DRAWER_NASTAVENIA  = 4;

    /**
     * Prvá metoda v cykle vytvorenia aktivity.
     * <p>Táto metoda nastaví UI (User Interface) rozloženie, vo vnutri ktorého sa zobrazujú
     * fragmenty, a postranne menu.
     * <p>Dalej nacita zoznam relacii z databazy a spusti jeho aktualizaciu na pozadi.
     * @param savedInstanceState Bundle pre obnovovanie stavu nazad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_layout);
        //nastavim referenciu na hlavnu aktivitu
        aMainActivity = this;

        // Reset on every creation so playback does not start just because the static flag was left
        // true.
        aSpustitPrehravanie = false;

        aSpravcaDatabazy = new SpravcaDatabazy(this);

        aTitle = getTitle();

        //inicializujem potrebne UI komponenty pre postranne menu
        aDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        aDrawerRelativeLayout = (RelativeLayout) findViewById(R.id.left_drawer);
        aDrawerList = (ListView) findViewById(R.id.list_view_drawer);

        //nastavim adapter polozky postranneho menu (list view)
        aDrawerAdapter = new DrawerAdapter(this);
        aDrawerList.setAdapter(aDrawerAdapter);

        //nastavim listener poloziek v postrannom menu -> ked polozka v menu je stlacena
        aDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        //tlacidlo vlavo v action bare, ktore otvara postranne menu
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //pri zatvoreni/otvoreni menu sa meni titulok action baru
        aDrawerToggle = new ActionBarDrawerToggle(this, aDrawerLayout, R.string.drawer_open,
            R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(aTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(R.string.app_name);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        //a vlozim toto nastavenie ako listener pre zatvaranie/otvaranie postranneho menu
        aDrawerLayout.addDrawerListener(aDrawerToggle);


        if (savedInstanceState == null) {
            // Only on a fresh start; after recreation the fragment manager restores the shown
            // fragment.
            selectItem(INDEX_DRAWER_PREHRAVANIE);
        }

        //nacitanie ulozeneho zoznamu relacii a jeho aktualizacia na pozadi
        aRelacie = aSpravcaDatabazy.nacitajRelacie();
        // The stored list is shown at once; the task replaces it later only if the server has a
        // newer version or the list is empty.
        new ZoznamRelaciiAsyncTask().execute();
    }

    /**
     * Klikacie callback pre tlacidla hore v action bare.
     * <p>V tomto pripade hamburger/sipka pre postranne drawer menu.
     * @param item Polozka menu.
     * @return Booleovska hodnota true ak je to dane menu ošetrené.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        if (item.getItemId() == android.R.id.home) {
            // Handled here directly instead of through aDrawerToggle.
            if (aDrawerLayout.isDrawerOpen(Gravity.START))
                aDrawerLayout.closeDrawers();
            else
                aDrawerLayout.openDrawer(Gravity.START);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Listener pre lavy panel - metoda na otvorenie daneho fragmentu.
     * <p>Pozicia znamena poradie v liste postranneho menu:
     * <p> 0 - Prehravacie okno.
     * <p> 1 - Zoznam oblúbených relácií.
     * <p> 2 - Výber relácií.
     * <p> 3 - Výber časti relácie do playlistu.
     * <p> 4 - Nastavenia.
     * @param pozicia Pozicia/index danej polozky v ListView objekte.
     */
    public void selectItem(int pozicia) {

        //kontrola internetu pre oblubene, relacie a playlist
        if ((pozicia == INDEX_DRAWER_OBLUBENE
                || pozicia == INDEX_DRAWER_RELACIA
                || pozicia == INDEX_DRAWER_PLAYLIST)
                && !jePripojenieKInternetu(MainActivity.this))
            return;

        //Vytvorenie instancie daneho pohladu/fragmentu.
        Fragment fragment;
        // Only the player gets a tag so onBackPressed can find it by PLAYER_FRAGMENT_TAG.
        String fragmentTag = "";

        //rozhodovanie daneho pohladu na zobrazenie, pri neznamej pozicii sa zobrazi prehravac
        switch (pozicia) {
            // Any unknown position falls through to the player fragment.
            default:
            case INDEX_DRAWER_PREHRAVANIE:
                fragmentTag = PLAYER_FRAGMENT_TAG;
                // The constructor takes the activity; on recreation the framework recreates
                // fragments itself.
                fragment = new PlayFragment(this);
                break;

            case INDEX_DRAWER_OBLUBENE:
                fragment = new OblubeneFragment(this);
                break;

            case INDEX_DRAWER_RELACIA:
                fragment = new RelaciaFragment(this);
                break;

            case INDEX_DRAWER_PLAYLIST:
                fragment = new PlaylistFragment(this);
                break;

            case INDEX_DRAWER_NASTAVENIA:
                fragment = new NastaveniaFragment();
                break;
        }

        //fragment sa vlozi do kontajnera obsahu okna
        getFragmentManager().beginTransaction()
            .replace(R.id.content_frame, fragment, fragmentTag)
            .addToBackStack(null) //moze sa vratiť naspat
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commit();

        //oznacenie zvolenej polozky v list view
        aDrawerList.setItemChecked(pozicia, true);
        // The drawer index is also passed to getItemName below, so an out-of-range position would
        // throw there.
        aDrawerList.setSelection(pozicia);

        //nastavim nazov fragmentu v paneli
        setTitle(aDrawerAdapter.getItemName(pozicia));

        //zatvorenie bocneho menu
        aDrawerLayout.closeDrawer(aDrawerRelativeLayout);
    }

    /**
     * Setter pre nastavovanie nazvu aktuálne viditelneho fragmentu.
     * @param title Novy nazov daneho fragmentu.
     */
    @Override
    public void setTitle(CharSequence title) {
        // Kept so onDrawerClosed can restore this title after the drawer showed the app name.
        aTitle = title;
        getSupportActionBar().setTitle(aTitle);
    }

    /**
     * Metoda volana po funkcii onCreate().
     * <p>Synchronizuje stav tlacidla postranneho menu.
     * @param savedInstanceState Bundle pre obnovovanie stavu nazad.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        aDrawerToggle.syncState();
    }

    /**
     * Metoda po zmene konfiguracie v androide.
     * <p>Napriklad rotacia obrazovky.
     * @param newConfig Nová konfigurácia.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        aDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Listener klikov na polozky postranneho menu.
     * <p>Implementuje interface AdapterView.OnItemClickListener
     * (obsluha klikov na polozky v ListView objekte).
     */
    private class DrawerItemClickListener
            implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Zobrazi dialog so spravou a volitelne s titulkom a tlacidlami.
     * <p>Tlacidla a titulok s hodnotou null sa nezobrazia.
     */
    public static void zobrazPotvrdzovaciDialog(String nazovDialogu, String sprava, String pTextTlacidlo, String nTextTlacidlo, int ikona,
                                                    DialogInterface.OnClickListener listener, Context context) {
        // Dialog uses the app alert theme; the ikona parameter is not applied.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AppThemeAlertDialog);

        dialog.setMessage(sprava);

        //ak som dal null tak sa vobec nevytvori
        if (nTextTlacidlo != null)
            dialog.setNegativeButton(nTextTlacidlo, listener);

        if (pTextTlacidlo != null)
            dialog.setPositiveButton(pTextTlacidlo, listener);

        if (nazovDialogu != null)
            dialog.setTitle(nazovDialogu);

        dialog.show();
    }

    /**
     * Metoda zistenia, ci je zariadenie pripojené k internetu.
     * <p>Je zavolana verzia, ktora zároveň zobrazí aj dialogovy upozornovaci info.
     *
     * @param context Kontext kde bolo zistenie pripojenia k internetu pozadovane.
     *                Vyuzity pre zobrazenie dialogu, ak nebolo pripojenie medzi appkou a
     *                internetom najdene.
     * @return Existencia pripojenia k internetu ako booleovska hodnota.
     */
    public static boolean jePripojenieKInternetu(Context context) {
        return jePripojenieKInternetu(context, true);
    }

    /**
     * Metoda zistenia, ci je zariadenie pripojené k internetu.
     * <p>Ak nie je dostupna ziadna siet, podla parametra zobrazi dialogove upozornenie.
     *
     * @param context Kontext kde bolo zistenie pripojenia k internetu pozadovane.
     *                Vyuzity pre zobrazenie dialogu, ak nebolo pripojenie medzi appkou a
     *                internetom najdene.
     * @param zobrazitDialog Ci sa ma pri nedostupnej sieti zobrazit dialog.
     * @return Existencia pripojenia k internetu ako booleovska hodnota.
     */
    public static boolean jePripojenieKInternetu(Context context, boolean zobrazitDialog) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null) {
            // A present but disconnected network returns false without a dialog; only a missing
            // network shows it.
            return networkInfo.isConnected();
        } else {
            if (zobrazitDialog) {
                zobrazPotvrdzovaciDialog(
                        context.getString(R.string.error),
                        context.getString(R.string.error_internet_unavailable),
                        context.getString(R.string.ok),
                        null,
                        android.R.drawable.ic_dialog_alert,
                        null,
                        context);
            }

            return false;
        }
    }

    /**
     * PlayFragment asks for permissions through this activity, so the answer is handed on to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment playerFragment = getFragmentManager().findFragmentByTag(PLAYER_FRAGMENT_TAG);
        if (playerFragment != null)
            playerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setPlayIntent(Intent playIntent) {
        aPlayIntent = playIntent;
    }

    /**
     * Metoda volajuca sa pri stlačení "naspať" v mieste daného UI komponentu.
     * <p>V tomto pripade v hlavnom okne aplikácie.
     * V prípade, že sa používateľ nachádza priamo vo fragmente prehravacieho panela,
     * zobrazí sa mu dialog na ukončenie aplikácie.
     * <p>Inak bude zavolaná metoda zdedená z rodičovskej triedy.
     */
    @Override
    public void onBackPressed() {
        // Null when the player fragment was never added or was replaced and removed.
        PlayFragment playerFragment = (PlayFragment) getFragmentManager()
                .findFragmentByTag(PLAYER_FRAGMENT_TAG);

        //ak som vo fragmente prehravaca, opytam sa na ukoncenie aplikacie
        if (playerFragment != null && playerFragment.isVisible())
            zobrazPotvrdzovaciDialog(
                    getResources().getString(R.string.exit_app),
                    getResources().getString(R.string.really_quit_app),
                    getResources().getString(R.string.yes),
                    getResources().getString(R.string.no),
                    android.R.drawable.ic_dialog_alert,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button exits; stopService runs first so playback
                            // stops before the process ends.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                stopService(aPlayIntent);
                                System.exit(0);
                            }
                        }
                    },
                    this);
        else
            super.onBackPressed();
    }

    // METODY K OBLUBENYM RELACIAM

    public boolean jeOblubene(NazovRelacie relacia) {
        return aSpravcaDatabazy.jeOblubene(relacia);
    }


    /**
     * Toggles the favourite state and returns the new one: true means it was just added.
     */
    public boolean zmenStavOblubene(NazovRelacie relacia) {
        boolean pOblubene = aSpravcaDatabazy.jeOblubene(relacia);

        if (!pOblubene)
            aSpravcaDatabazy.ulozOblubene(relacia);
        else
            aSpravcaDatabazy.vymazOblubene(relacia);

        return !pOblubene;
    }

    public ArrayList<NazovRelacie> dajOblubene() {
        return aSpravcaDatabazy.nacitajOblubene(aRelacie);
    }


    /**
     * Asynchronna uloha pre aktualizaciu zoznamu relacii.
     * <p>Ak zoznam relacii este nie je nacitany alebo je na serveri novsia verzia,
     * stiahne aktualny zoznam a ulozi ho do databazy.
     * <p>Vysledok je nastaveny do premennej aRelacie.
     */
    private class ZoznamRelaciiAsyncTask extends AsyncTask<Void, Void, List<NazovRelacie>> {
        /**
         * Metoda vykonávajúca danú úlohu pre generickú triedu AsyncTask.
         * @param params Void parametre - nepouzivaju sa.
         * @return Novy zoznam relacii alebo null, ak aktualizacia nebola potrebna.
         */
        @Override
        protected List<NazovRelacie> doInBackground(Void... params) {
            //verzia zoznamu relacii ulozena v databaze
            String oldVerzia = aSpravcaDatabazy.nacitajVerziuRelacii();

            //cakanie na pripojenie k internetu
            while (!jePripojenieKInternetu(getApplicationContext(), false)) ;

            // Runs on the background thread because it calls the network.
            String newVerzia = NazovRelacie.dajVerziuRelaciiAPI();

            //aktualizacia ak zoznam chyba alebo je dostupna novsia verzia
            if ((aRelacie == null || aRelacie.size() == 0)
                    || NazovRelacie.jeNovsiaVerziaRelaciiAPI(oldVerzia, newVerzia)) {
                //cakanie na pripojenie k internetu
                while (!jePripojenieKInternetu(getApplicationContext(), false)) ;

                //zisti zoznam aktuálne platných relácii
                List<NazovRelacie> relacie = NazovRelacie.nacitajNazvyRelacie();
                // A failed download keeps the stored list.
                if (relacie == null)
                    return null;

                //prepis do databázy
                aSpravcaDatabazy.vymazRelacie();
                // Old rows are deleted first so the table holds just the new list; version is
                // saved last, so if saving fails it is not marked current.
                aSpravcaDatabazy.ulozRelacie(relacie);
                aSpravcaDatabazy.ulozVerziuRelacii(newVerzia);

                // A non-null result signals onPostExecute to swap in the new list.
                return relacie;
            }

            //zoznam relacii netreba aktualizovat
            return null;
        }

        /**
         * Metóda úpravy progresu počas behu vlákna.
         * @param values Void hodnoty - nepouzivaju sa.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            // No progress is published, so this only forwards to the base class.
            super.onProgressUpdate(values);
        }

        /**
         * Metóda volaná po dokončení vlákna.
         * <p>Nastavuje výsledky do aRelacie
         * @param relacie Zoznam nových platných relácii.
         */
        @Override
        protected void onPostExecute(List<NazovRelacie> relacie) {
            //kontrola nulovosti hodnot
            if (relacie != null) {
                //vycistim list pred novymi datami
                if (aRelacie == null)
                    aRelacie = new ArrayList<>();
                else
                    aRelacie.clear();


                // Runs on the UI thread; the same list object is refilled so code already holding
                // aRelacie sees the new shows.
                for (NazovRelacie relacia : relacie) {
                    aRelacie.add(relacia);
                }
            }

            super.onPostExecute(relacie);
        }

    }

}
