/*
 * Receives the duration that PlayerService reports whenever playback starts.
 */
package tk.valrivo.archiveplayer.service;

public interface PlayCallBack {
    void playCallBack(int dlzka);
}
