package tk.valrivo.archiveplayer.gui;

/**
 * <h1>Model polozky bocneho menu.</h1>
 * <p>Trieda predstavuje model (entitu) polozky bocneho menu (draweru).
 * <p>Predstavuje teda dany nazov a ikonu polozky v bocnom menu.
 * <p>Na zobrazenie tejto polozky v menu je pouzity adapter {@link DrawerAdapter}.
 */
public class DrawerItem {
    /**
     * Nazov polozky menu.
     * <p>Jednoduchy textovy reazec.
     */
    private String aNazov;
    /**
     * Ikona polozky menu.
     * <p>Identifikator drawable zdroja.
     */
    private int aIcon;

    /**
     * Konštruktor triedy.
     * <p>Pri vytvarani novej instancie tejto triedy je vlozeny
     * nazov polozky menu a jej ikona.
     * @param aNazov Nazov polozky menu.
     * @param aIcon Ikona polozky menu.
     */
    public DrawerItem(String aNazov, int aIcon) {
        // Plain holder; name and icon are fixed at construction with no setters.
        this.aNazov = aNazov;
        this.aIcon = aIcon;
    }

    /**
     * Metoda ziskania nazvu polozky menu.
     * @return Nazov polozky menu.
     */
    public String getNazov() {
        return aNazov;
    }

    /**
     * Metoda ziskania ikony polozky menu.
     * @return Ikona polozky menu.
     */
    public int getIcon() {
        return aIcon;
    }

    /**
     * Metoda reprezentácie danej polozky v podobe textového
     * reazca pre zobrazovanie.
     * <p>V tomto pripade vracia iba jej nazov.
     * @return Reprezentácia polozky ako String.
     */
    @Override
    public String toString() {
        // Lets the item show its name if used with a plain ArrayAdapter.
        return aNazov;
    }
}
