package tk.valrivo.archiveplayer.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tk.valrivo.archiveplayer.R;

/**
 * <h1>Adaptér pre polozky menu.</h1>
 * <p>Trieda predstavuje adaptér (adapter) pre polozky bocneho menu (draweru).
 * <p>Poskytuje metody na pridavanie a nacitavanie poloziek menu.
 */
public class DrawerAdapter extends BaseAdapter {
    /**
     * Kontext aplikacie.
     */
    private Context aContext;
    /**
     * Zoznam poloziek menu.
     */
    private ArrayList<DrawerItem> aPolozky;


    /**
     * Konštruktor adaptéra poloziek menu.
     * <p>Pri vytvarani novej instancie tejto triedy su do
     * datovej struktury poloziek DrawerItem automaticky pridane
     * aj defaultne polozky menu,
     * <p>nastaveny kontext aplikácie, do ktoreho je adaptér
     * vkladany.
     * @param context Kontext aplikacie.
     */
    public DrawerAdapter(Context context) {
        // Five fixed items are added in order; their positions must match the INDEX_DRAWER_*
        // constants in MainActivity.
        super();
        //nastavim kontext menu adaptera
        aContext = context;

        //dynamicky vytvorim zoznam poloziek menu
        aPolozky = new ArrayList<DrawerItem>();

        //polozka prehravania
        pridajPolozku(context.getString(R.string.drawer_player), R.drawable.ic_play_arrow_white_24dp);
        //polozka obluheneho
        pridajPolozku(context.getString(R.string.drawer_favourite), R.drawable.ic_grade_white_24dp);
        //polozka vyberu relaci
        pridajPolozku(context.getString(R.string.drawer_show), R.drawable.ic_music_note_white_24dp);
        //polozka playlistu
        pridajPolozku(context.getString(R.string.drawer_playlist), R.drawable.ic_queue_music_white_24dp);
        //polozka nastaveni
        pridajPolozku(context.getString(R.string.drawer_settings), R.drawable.ic_settings_white_24dp);
    }

    /**
     * Metoda na pridavanie poloziek menu.
     * <p>Do datovej struktury poloziek DrawerItem vytvori
     * novu polozku s danym nazvom a ikonou.
     * @param nazov Nazov pridavanej polozky.
     * @param icon Ikona pridavanej polozky.
     */
    private void pridajPolozku(String nazov, int icon) {
        // Items are kept in insertion order, which is the order shown in the list.
        aPolozky.add(new DrawerItem(nazov, icon));
    }

    /**
     * Metoda ziskania poctu prvkov menu.
     * <p>Vracia pocet poloziek menu.
     * @return Pocet poloziek v zozname menu.
     */
    @Override
    public int getCount() {
        // Always five with the constructor as written.
        return aPolozky.size();
    }

    /**
     * Metoda ziskania danej polozky z menu.
     * <p>Kedze menu adaptér používa datovú strukturu
     * ArrayList, táto polozka je vyzdvihnuta z tejto
     * štruktúry na danom indexe (pozícií).
     * @param i Index polozky v menu, ktoru chceme získat.
     * @return Polozka menu na danom indexe.
     */
    @Override
    public Object getItem(int i) {
        // Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
        return aPolozky.get(i);
    }

    /**
     * Metoda ziskania nazvu polozky na danej pozícií.
     * @param pozicia Pozicia danej polozky.
     * @return Nazov polozky.
     */
    public String getItemName(int pozicia) {
        // Used by MainActivity.selectItem to title the action bar.
        return aPolozky.get(pozicia).getNazov();
    }

    /**
     * Metoda ziskania unikátneho ID danej polozky.
     * <p>Jednoduche vracia danu poziu/index.
     * @param i Index polozky.
     * @return Unikátne ID danej polozky.
     */
    @Override
    public long getItemId(int i) {
        // The position doubles as the id, which is stable because the list never changes after
        // construction.
        return i;
    }

    /**
     * Metoda vyplnenia pohladu polozky menu.
     * <p>Pracuje s XML layout prvkom pre polozky menu - R.layout.drawer_item.
     * <p>Jednotlive pohlady z tohto XML layoutu vyplna nazvami a ikonami z poloziek menu.
     * @param i Pozicia polozky.
     * @param view Recyklovany pohlad - nepouziva sa, vzdy sa vytvara novy pohlad.
     * @param viewGroup Rodicovsky kontajner pohladu.
     * @return Pohlad polozky priradeny na danu pozíciu menu.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        //ziskanie LayoutInflatera - "vyplnovaca" pohladov z XML layoutu
        LayoutInflater inflater = (LayoutInflater) aContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        //vytvorenie pohladu rozlozenia polozky - pohlad polozky menu v drawer lavom paneli
        View itemView = inflater.inflate(R.layout.drawer_item, viewGroup, false);

        //v rozložení polozky menu su dva prvky, ktore treba vyplnit: nazov a ikona polozky
        TextView textView = (TextView) itemView.findViewById(R.id.twDrawerItem_Nazov);
        // Passing viewGroup with attachToRoot false keeps the parent's layout params without
        // adding the view twice.
        ImageView itemIcon = (ImageView) itemView.findViewById(R.id.twDrawerItem_Icon);

        // Cast is safe only because aPolozky holds nothing but DrawerItem objects.
        DrawerItem i_polozka = (DrawerItem) getItem(i);

        textView.setText(i_polozka.getNazov());
        // aIcon must be a drawable resource id or setImageResource fails to load it.
        itemIcon.setImageResource(i_polozka.getIcon());

        return itemView;
    }
}
