package tk.valrivo.archiveplayer.service;

/**
 * Stav prehravania
 *  PLAYING - aktualne sa prehrava
 *  PAUSED - pauza (metoda play prehravanie znova spusti od aktualnej pozicie)
 *  STOPPED - zastavena (pouzite metoda play, aby sa prehavanie znova spustilo)
 *  UNINITIALISED - inicializacna hodnota - este sa nic neprehravalo
 */
public enum PlayStatus {
    PLAYING,
    PAUSED,
    STOPPED,
    /**
     * The state set in onCreate; play() treats it like STOPPED and prepares the source from
     * scratch.
     */
    UNINITIALISED
}
