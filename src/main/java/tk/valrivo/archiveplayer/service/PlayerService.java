/*
 * Plays the files of a list of Cast episodes in the background through one MediaPlayer; activities
 * bind to it through MusicBinder. setPlayCast selects the list and the episode. play() then
 * requests audio focus, which also registers the media-button receiver, and either resumes a
 * paused player or resets it and prepares the current file asynchronously. onPrepared starts
 * playback and posts the foreground notification, while onCompletion and next/previous move
 * through the files of an episode before moving between episodes. An aPlayCastIndex of -1 means no
 * episode is set, and most public methods then do nothing.
 */
package tk.valrivo.archiveplayer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.io.IOException;
import java.util.List;

import tk.valrivo.archiveplayer.R;
import tk.valrivo.archiveplayer.gui.MainActivity;
import tk.valrivo.archiveplayer.relacie.Cast;
import tk.valrivo.archiveplayer.utilities.Downloader;
import tk.valrivo.archiveplayer.utilities.OdstranovacDiakritiky;

/**
 * Trieda, ktora umoznuje na pozadi prehravat MP3 subory.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {
    /**
     * Created in onCreate, reused across files through reset, and released only in onDestroy.
     */
    private MediaPlayer aMediaPlayer;
    /**
     * Episodes indexed by aPlayCastIndex; assigned by setPlayCast.
     */
    public List<Cast> aCasti = null;
    private RemoteControlReceiver aRemoteControlReceiver;
    private boolean aReceiverRegistered;
    /**
     * Set by the callback variants of play, next and previous, and cleared in onUnbind; it is
     * called with the duration each time playback starts.
     */
    private PlayCallBack aPlayCallBack;

    /**
     * Index práve prehrávanej zostavy v zozname súborov pre prehrávanie
     */
    private int aPlayCastIndex = -1;

    /**
     * Aktualny stav prehravania
     */
    private PlayStatus aStavPrehravania;

    /**
     * Index práve prehrávaného súboru v ramci casti. Najcastejsie je tu iba jediny subor.
     */
    private int aAktualneCisloSkladby;

    /**
     * Ak je true, tak sa po dosiahnutí konca skladby pokracuje nasledujucou;
     * inak sa prehravanie zastavi
     */
    public boolean aOpakovanie = true;


    /**
     * Instancia triedy AudioManager
     */
    private AudioManager am;

    /**
     * Urcuje, ci momentalne je audio focus v inej aplikacii
     */
    private boolean aAudioFocusLost;

    /**
     * Zavola sa ked sa meni audio focus
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                // Both kinds of focus loss pause playback; a gain resumes it through play(), which
                // again asks for focus. A duck loss does not pause, so a gain while playing leaves it.
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        aAudioFocusLost = true;
                        pause();
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        aAudioFocusLost = false;
                        // After a focus-loss pause the state is PAUSED, so play() resumes at the
                        // same position instead of reloading.
                        if (!aStavPrehravania.equals(PlayStatus.PLAYING))
                            play();
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        aAudioFocusLost = true;
                        pause();
                    }
                }

            };
    /**
     * The same binder instance is handed to every client.
     */
    private final IBinder musicBind = new MusicBinder();

    /**
     * Trieda, ktorá naviaže aktivitu na túto Service.
     */
    public class MusicBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * Zbezpečí naviazanie. Naviazanie robí interná trieda MusicBinder.
     */
    @Override
    public IBinder onBind(Intent arg) {
        return musicBind;
    }

    /**
     * Vyvolá zakaždým, keď sa ukončí aktivita v ktorej sa pracovalo s touto Service.
     * Odstráni sa aPlayCallBack.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        aPlayCallBack = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        // The player must exist before initMusicPlayer attaches settings and listeners to it.
        aMediaPlayer = new MediaPlayer();
        initMusicPlayer();
        aAktualneCisloSkladby = 0;
        // UNINITIALISED sends the first play() through the reset-and-prepare branch rather than
        // the resume branch.
        aStavPrehravania = PlayStatus.UNINITIALISED;
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        aAudioFocusLost = false;
        // Created once here, but registered only when audio focus is granted.
        aRemoteControlReceiver = new RemoteControlReceiver(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // stop() calls into the player, so it has to run before release.
        stop();
        aMediaPlayer.release();
        stopForeground(true);
    }

    public void initMusicPlayer() {
        // A partial wake lock keeps the CPU running while audio plays with the screen off; the
        // service itself handles prepared, completion and error events.
        aMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        aMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        aMediaPlayer.setOnPreparedListener(this);
        aMediaPlayer.setOnCompletionListener(this);
        aMediaPlayer.setOnErrorListener(this);
    }

    public int getPlayCastIndex() {
        return aPlayCastIndex;
    }

    /**
     * Nastaví nový zoznam skladieb pre prehrávanie a nastaví prvú skladbu
     *
     * @param index
     * @param casti
     */
    public void setPlayCast(int index, List<Cast> casti) {
        // Only records the list and the index and restarts at file 0; nothing is loaded until
        // play() runs.
        aPlayCastIndex = index;
        aCasti = casti;
        aAktualneCisloSkladby = 0;
    }

    /**
     * Vykona hraj
     */
    public void play() {
        if (aPlayCastIndex == -1)
            return;  // nie je nastavena ziadna cast
        if (!dajAudioFocus()) {
            return;  // audio focus nebol prideleny
        }
        // PAUSED resumes in place; any other state, including PLAYING, reloads the current file
        // from the start.
        if (aStavPrehravania.equals(PlayStatus.PAUSED)) {
            aMediaPlayer.start();
            aStavPrehravania = PlayStatus.PLAYING;
            if (aPlayCallBack != null)
                aPlayCallBack.playCallBack(getDlzka());
        } else {
            // reset returns the player to idle, which setDataSource requires after a stop or an
            // earlier source.
            aMediaPlayer.reset();
            Cast cast = aCasti.get(aPlayCastIndex);
            try {
                // A file index past the end of the list lands in the IndexOutOfBounds branch. A
                // cast built with a single URL has no part list, so it takes the
                // NullPointerException branch and nothing plays.
                String url = cast.getURL_casti().get(aAktualneCisloSkladby);
                aMediaPlayer.setDataSource(url);
                // prepareAsync returns at once, and onPrepared starts playback when the file is
                // ready; until then the state keeps its old value.
                aMediaPlayer.prepareAsync();  // asynchrónne čítanie
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                // chyba sa ignoruje
            } catch (IndexOutOfBoundsException e) {
                stop();
            } catch (NullPointerException e) {
                // chyba sa ignoruje
            }
        }
    }

    public void playCallBack(PlayCallBack callBack) {
        aPlayCallBack = callBack;
        // The callback is stored before play() runs, so the start (a resume or onPrepared) reports
        // the duration to it.
        play();
    }

    /**
     * Vyvolané MediaPlayerom po jeho inicializácii. Pozri interface.
     *
     * @param player
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        aMediaPlayer.start();
        aStavPrehravania = PlayStatus.PLAYING;
        if (aPlayCallBack != null)
            aPlayCallBack.playCallBack(getDlzka());
        // The notification is built only once a file actually starts, and this also moves the
        // service to the foreground.
        vytvorNotifikaciu();
    }

    private boolean dajAudioFocus() {
        // Requests long-term focus on the music stream; when it is not granted, play() returns
        // without loading anything.
        int result = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Each grant registers the media-button receiver; the flag in
            // registerBroadcastReceiver prevents a second registration on repeated plays.
            registerBroadcastReceiver();
            return true;
        }
        return false;
    }

    private void zrusAudioFocus() {
        am.abandonAudioFocus(afChangeListener);
        unregisterReceiver(aRemoteControlReceiver);
        // Clearing the flag lets the next focus grant register the receiver again.
        aReceiverRegistered = false;
    }

    /**
     * RemoteControl slúži pre tlačidlá na slúchadlách
     */
    private void registerBroadcastReceiver() {
        if (aReceiverRegistered)
            return;
        aReceiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        registerReceiver(aRemoteControlReceiver, filter);
    }

    private void vytvorNotifikaciu() {
        // The text is the programme title and the dd.MM.yyyy date, or the title and an empty date
        // when the date did not parse.
        Cast cast = aCasti.get(aPlayCastIndex);
        String ntext = cast.dajNazovRelacie() + " - " + cast.dajDatumSK();
        // API 26 and above require a notification channel, which vytvorNotifikaciuOreo sets up.
        boolean newAPI = Build.VERSION.SDK_INT >= 26;
        if (newAPI) {
            vytvorNotifikaciuOreo(ntext);
        } else {
            // Intent, ktory po kliknuti na notifikaciu otvori MainActivity
            Intent notificationIntent = new Intent(this, MainActivity.class);
            NotificationCompat.Builder aBuilder = new NotificationCompat.Builder(this)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.ic_launcher_siluette)
                    .setContentTitle("Archive Player")
                    .setContentText(ntext);
            // The back stack includes the declared parents of MainActivity, so tapping the
            // notification opens it with normal Up navigation.
            TaskStackBuilder tsb = TaskStackBuilder.create(this);
            tsb.addParentStack(MainActivity.class);
            tsb.addNextIntent(notificationIntent);
            aBuilder.setContentIntent(tsb.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
            Notification notification = aBuilder.build();
            // Foreground id is 1 here and 2 on newer APIs; stopForeground(true) in stop() removes
            // either.
            startForeground(1, notification);
        }
    }

    /**
     * Android O introduces a new requirement for notification. In order to post a notification,
     * apps must register a customized channel
     */
    private void vytvorNotifikaciuOreo(String ntext) {
        String NOTIFICATION_CHANNEL_ID = "com.example.simpleapp";
        String channelName = "My Background Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists reuses that channel, so running this on every
        // start adds no new channels.
        manager.createNotificationChannel(chan);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher_siluette)
                .setContentTitle("ArchivePlayer")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentText(ntext)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0))
                .build();
        startForeground(2, notification);
    }

    public void playPause() {
        // Any state other than PLAYING goes to play(), so the toggle also starts a stopped or
        // never-started episode.
        if (aStavPrehravania.equals(PlayStatus.PLAYING))
            pause();
        else
            play();
    }

    public void pause() {
        if (aPlayCastIndex == -1)
            return;
        // Pausing keeps the audio focus, the receiver and the foreground notification.
        if (aStavPrehravania.equals(PlayStatus.PLAYING)) {
            aMediaPlayer.pause();
            aStavPrehravania = PlayStatus.PAUSED;
        }
    }

    public void stop() {
        if (aPlayCastIndex == -1)
            return;
        // Only a playing or paused player is stopped; doing so releases focus, unregisters the
        // receiver and removes the notification, and a later play() resets and prepares again.
        if (aStavPrehravania.equals(PlayStatus.PLAYING) ||
                aStavPrehravania.equals(PlayStatus.PAUSED)) {
            aMediaPlayer.stop();
            aStavPrehravania = PlayStatus.STOPPED;
            zrusAudioFocus();
            stopForeground(true);
        }
    }

    public void next() {
        if (aPlayCastIndex == -1)
            return;
        stop();
        // Example: in an episode with three files, file 1 moves to file 2, and file 2 moves to
        // file 0 of the next episode; at the last file of the last episode it only stops.
        if (aAktualneCisloSkladby < getPocetSkladieb() - 1) {
            aAktualneCisloSkladby++;
            play();
        } else if (aPlayCastIndex < aCasti.size() - 1) {
            aAktualneCisloSkladby = 0;
            ++aPlayCastIndex;
            // The new episode index is mirrored into the static field of MainActivity.
            MainActivity.aPlayCastIndex = aPlayCastIndex;
            play();
        }
    }

    public void nextCallBack(PlayCallBack callBack) {
        if (aPlayCastIndex == -1)
            return;
        stop();
        // Same walk as next(), but each start goes through playCallBack, so the stored callback
        // receives the duration.
        if (aAktualneCisloSkladby < getPocetSkladieb() - 1) {
            aAktualneCisloSkladby++;
            playCallBack(callBack);
        } else if (aPlayCastIndex < aCasti.size() - 1) {
            aAktualneCisloSkladby = 0;
            ++aPlayCastIndex;
            MainActivity.aPlayCastIndex = aPlayCastIndex;
            playCallBack(callBack);
        }
    }

    public void previous() {
        if (aPlayCastIndex == -1)
            return;
        stop();
        // Stepping back past file 0 lands on file 0 of the previous episode, not its last file; at
        // file 0 of episode 0 it only stops.
        if (aAktualneCisloSkladby > 0) {
            --aAktualneCisloSkladby;
            play();
        } else if (aPlayCastIndex > 0) {
            aAktualneCisloSkladby = 0;
            --aPlayCastIndex;
            MainActivity.aPlayCastIndex = aPlayCastIndex;
            play();
        }
    }

    public void previousCallBack(PlayCallBack callBack) {
        if (aPlayCastIndex == -1)
            return;
        stop();
        // Mirror of previous() that starts playback through playCallBack.
        if (aAktualneCisloSkladby > 0) {
            --aAktualneCisloSkladby;
            playCallBack(callBack);
        } else if (aPlayCastIndex > 0) {
            aAktualneCisloSkladby = 0;
            --aPlayCastIndex;
            MainActivity.aPlayCastIndex = aPlayCastIndex;
            playCallBack(callBack);
        }
    }

    public void seek(int position) {
        if (aPlayCastIndex == -1)
            return;
        // Position is in milliseconds, as MediaPlayer.seekTo expects.
        aMediaPlayer.seekTo(position);
    }

    public int getPocetSkladieb() {
        if (aPlayCastIndex == -1)
            return 0; // nie je ziadna cast nastavena
        // Counts the part URLs of the current episode; returns 0 when no episode is set.
        return aCasti.get(aPlayCastIndex).getURL_casti().size();
    }

    public int getCisloAktualnejCasti() {
        return aAktualneCisloSkladby;
    }

    public int getDlzka() {
        if (aPlayCastIndex == -1)
            return 0;
        // Duration in milliseconds, taken from the player.
        return aMediaPlayer.getDuration();
    }

    public PlayStatus getPlayStav() {
        return aStavPrehravania;
    }

    public int getAktualnaPozicia() {
        if (aPlayCastIndex == -1)
            return 0;
        // A stopped player reports 0 instead of being queried.
        if (aStavPrehravania.equals(PlayStatus.STOPPED))
            return 0;
        else
            return aMediaPlayer.getCurrentPosition();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Stopping first releases focus and the notification. With aOpakovanie false playback ends
        // here; otherwise it advances, through the callback variant when a callback is set.
        stop();
        if (aOpakovanie) {
            if (aPlayCallBack != null)
                nextCallBack(aPlayCallBack);
            else
                next();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion, so an error also advances to the
        // next file when aOpakovanie is true.
        return false;
    }

    public boolean opakovatSkladbu() {
        return aOpakovanie;
    }

    public void zmenOpakovanie(boolean nastav) {
        aOpakovanie = nastav;
    }

    /**
     * Stiahne skladbu. Vráti true, ak sa skladba spustila na stiahnutie.
     */
    public boolean stiahniSkladbu() {
        if (aCasti == null)
            return false;
        // With no episode selected, aCasti.get(-1) throws and the catch returns false.
        try {
            Cast cast = aCasti.get(aPlayCastIndex);
            if (!cast.dajRelaciu().daSaStiahnut())
                return false;
            List<String> url_casti = cast.getURL_casti();
            // Nazov suboru bez diakritiky
            String lfilename = cast.dajDatumEN() + "; ";
            lfilename += cast.dajNazovRelacie() + "-";
            lfilename += cast.dajNazov();
            lfilename = OdstranovacDiakritiky.odstran(lfilename);
            String title = cast.dajNazovRelacie() + " - " + cast.dajDatumSK();
            for (int i = 0; i < url_casti.size(); i++) {
                String filename = lfilename;
                if (url_casti.size() > 1) {
                    filename += "_" + i + ".mp3";
                    Downloader.download(this, filename, url_casti.get(i),
                            title + "_" + i);
                } else {
                    filename += ".mp3";
                    Downloader.download(this, filename, url_casti.get(i),
                            title);
                }
            }
            // true only means every part was handed to Downloader, not that any download finished.
            return true;
        } catch (Exception e) {
            // An exception partway through returns false, even though earlier parts were already
            // handed to Downloader.
            return false;
        }
    }
}
