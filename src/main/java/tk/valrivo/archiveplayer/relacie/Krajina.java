package tk.valrivo.archiveplayer.relacie;

/**
 * Each country has an int code that matches the "country" field of the broadcasts JSON.
 */
public enum Krajina {
    SK(0),
    CZ(1),
    UK(2),
    US(3);

    // =========================================================================
    // Data
    // =========================================================================

    private final int aHodnota;


    // =========================================================================
    // Konstruktory
    // =========================================================================

    private Krajina(int aHodnota) {
        this.aHodnota = aHodnota;
    }

    // =========================================================================
    // Instancne metody
    // =========================================================================

    public int getValue() {
        return aHodnota;
    }

    // =========================================================================
    // Triedne metody
    // =========================================================================

    /**
     * Z cisla typu int zisti zodpovedajucu hodnotu vo vyctovom typu Krajina (pouzite
     * static metoda z interface Enum)
     *
     * @param hodnota
     * @return hodnota typu Krajina, ak sa hodnota nenasla vrati null
     */
    public static Krajina valueOf(int hodnota) {
        for (Krajina krajina : Krajina.values()) {
            if (krajina.aHodnota == hodnota)
                return krajina;
        }
        return null;
    }
}
