/*
 * Player screen that starts and binds PlayerService in onCreate, drives it from its buttons and
 * seek bar, and copies the service's state back into its views. Playback of the part chosen
 * through MainActivity's static aPlayCastIndex and aCasti begins in playOnClick, which shows a
 * loading dialog; the service then calls playCallBack with the duration, which redraws the screen
 * and hides the dialog. While the service is set, a Handler runnable refreshes the seek bar and
 * time label every 100 ms. Dragging the bar stops that loop, and releasing it seeks. Tapping the
 * time labels jumps 5 s, and the save menu item asks the service to download the current track
 * once storage permission is held.
 */
package tk.valrivo.archiveplayer.gui;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.util.List;

import tk.valrivo.archiveplayer.R;
import tk.valrivo.archiveplayer.relacie.Cast;
import tk.valrivo.archiveplayer.service.PlayCallBack;
import tk.valrivo.archiveplayer.service.PlayStatus;
import tk.valrivo.archiveplayer.service.PlayerService;

public class PlayFragment extends Fragment implements OnClickListener, PlayCallBack, OnSeekBarChangeListener
{
	/**
	 * Request code that onRequestPermissionsResult matches to continue the download after a grant.
	 */
	private static final int REQUEST_WRITE_STORAGE = 100;
	
	private ImageButton aPlayTlacidlo;
	private ImageButton aOpakovanieTlacidlo;
	private TextView aNazovRelacie;
	private TextView aNazovCasti;
	private TextView aTrvanie;
	private TextView aDatum;
	
	private TextView aCas;
	private SeekBar aProgress;
	private Handler aHandler;
	private Runnable aVlakno;
	/**
	 * aKusCasti and aPocetCasti persist between redraws, so a part with no URL list keeps the
	 * previous count.
	 */
	private int aKusCasti = 0;
	private int aPocetCasti = 0;
	private ImageView aObrazok;
	
	/**
	 * Null until onServiceConnected and again after onDestroy; the click handlers return early
	 * while it is null.
	 */
	private PlayerService aSluzba;
	private ServiceConnection musicConnection;
	private boolean musicBound = false;
	private Intent playIntent;
	private ProgressDialog aProgressDialog;
	private final String SAVE_PLAY = "SAVE_PLAY";
	private MainActivity aActivity;
	
	public PlayFragment()
	{
	}
	
	public PlayFragment(MainActivity aActivity)
	{
		this.aActivity = aActivity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The connection object must exist before bindService below receives it.
		pripojKSluzbe();
		if(playIntent == null)
		{
			// Starting the service before binding keeps it running after the unbind in onDestroy.
			playIntent = new Intent(this.getActivity(), PlayerService.class);
			this.getActivity().startService(playIntent);
			this.getActivity().bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
		}
		setHasOptionsMenu(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        if (item.getItemId() == R.id.action_playerSave)
        {
        	// With no bound service there is nothing to download, but the item still counts as
        	// handled.
        	if(aSluzba == null)
        		return true;
        	
        	askStoragePermission();
        	
        	return true;
        }

        return super.onOptionsItemSelected(item);
	}

	public void stiahniAktualnuSkladbu()
	{
		// The boolean from the service picks the success or the failure dialog.
		if(aSluzba.stiahniSkladbu())
			MainActivity.zobrazPotvrdzovaciDialog(getString(R.string.success), getString(R.string.download_started),getString(R.string.ok), null, 0, null, aActivity);
		else
			MainActivity.zobrazPotvrdzovaciDialog(getString(R.string.failed), getString(R.string.couldnt_download),getString(R.string.ok), null, 0, null, aActivity);
	}
	
	public void askStoragePermission()
	{
        if (ContextCompat.checkSelfPermission(MainActivity.aMainActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
        {
            // Asked also after a refusal, so the download can still go on once granted.
            ActivityCompat.requestPermissions(MainActivity.aMainActivity, new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_WRITE_STORAGE);
        }
        else
        	stiahniAktualnuSkladbu();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case REQUEST_WRITE_STORAGE:
				{
					// An empty result array, as from a cancelled request, counts as a refusal, and
					// nothing happens.
					if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
						stiahniAktualnuSkladbu();
					return;
				}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		 inflater.inflate(R.menu.player_action, menu);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View aLayout = inflater.inflate(R.layout.player_layout, container, false);
		// Created on the main thread, so the progress runnable runs there and may update views.
		aHandler = new Handler();
		aProgress =  (SeekBar)aLayout.findViewById(R.id.seekBar1);
		aProgress.setOnSeekBarChangeListener(this);
		
		aCas = (TextView) aLayout.findViewById(R.id.twProgress);
		aTrvanie = (TextView) aLayout.findViewById(R.id.twTrvanie);
		
		aNazovRelacie = (TextView) aLayout.findViewById(R.id.twRelacia);
		aNazovCasti = (TextView) aLayout.findViewById(R.id.twNazov);
		aDatum = (TextView) aLayout.findViewById(R.id.twDatum);
		aObrazok = (ImageView) aLayout.findViewById(R.id.songThumbnail);
		
		aPlayTlacidlo= (ImageButton) aLayout.findViewById(R.id.btnPlay);
		aPlayTlacidlo.setOnClickListener(this);
		aOpakovanieTlacidlo= (ImageButton) aLayout.findViewById(R.id.btnOpakovanie);
		
		aLayout.findViewById(R.id.btnDalsia).setOnClickListener(this);
		aLayout.findViewById(R.id.btnOpakovanie).setOnClickListener(this);
		aLayout.findViewById(R.id.btnPredchadzajuca).setOnClickListener(this);
		aLayout.findViewById(R.id.btnStop).setOnClickListener(this);
		
		aTrvanie.setOnClickListener
		(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(aSluzba == null)
							return;
						
						if(aSluzba.getPlayStav() == PlayStatus.PLAYING || aSluzba.getPlayStav() == PlayStatus.PAUSED)
						{
							// Jumps 5000 ms ahead, only while playing or paused; for example 62000
							// becomes 67000. updateProgress then restarts the refresh loop.
							aSluzba.seek(aSluzba.getAktualnaPozicia()+5000);
							updateProgress();
						}
					}
				}
		);
		aCas.setOnClickListener
		(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(aSluzba == null)
							return;
						
						if(aSluzba.getPlayStav() == PlayStatus.PLAYING || aSluzba.getPlayStav() == PlayStatus.PAUSED)
						{
							// Same as the duration label but 5000 ms back, so 62000 becomes 57000.
							aSluzba.seek(aSluzba.getAktualnaPozicia()-5000);
							updateProgress();
						}
					}
				}
		);
		
		// When the view is recreated with the service already bound, it is redrawn at once;
		// otherwise onServiceConnected does it.
		if(aSluzba != null)
			prekresliRozhranie(aSluzba.getDlzka());
		
		return aLayout;
	}
	
	@Override
	public void onClick(View v)
	{
		// Every button is ignored until the service is bound.
		if(aSluzba == null)
			return;
		
		switch (v.getId())
		{
			case R.id.btnPlay:
				playOnClick(v);
				break;
			case R.id.btnDalsia:
				nextOnClick(v);
				break;
			case R.id.btnPredchadzajuca:
				previousOnClick(v);
				break;
			case R.id.btnOpakovanie:
				repeatOnClick(v);
				break;
			case R.id.btnStop:
				stopOnClick(v);
				break;

			default:
				break;
		}
	}
	
	@Override
	public void onStart()
	{
		// -1 means no part is selected, so there is nothing to show.
		if(MainActivity.aPlayCastIndex != -1)
			prekresliCast();

		super.onStart();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	private void pripojKSluzbe() //connect to the service
	{
		musicConnection = new ServiceConnection()
		{
			 @Override
			public void onServiceConnected(ComponentName name, IBinder service)
			 {
				 PlayerService.MusicBinder binder = (PlayerService.MusicBinder)service;
				//get service
				 aSluzba = binder.getService();
				musicBound = true;
				// The no-argument constructor leaves aActivity null, so the static activity is
				// used instead.
				if(aActivity == null)
					aActivity = MainActivity.aMainActivity;
				aActivity.setPlayIntent(playIntent);

				// The playlist sets this flag when a part is picked. It is cleared first so that a
				// later reconnect does not restart playback, and stop followed by play starts the
				// new part from the beginning.
				if(MainActivity.aSpustitPrehravanie)
				{
					MainActivity.aSpustitPrehravanie = false;
					
					stopOnClick(null);
					playOnClick(null);
				}
				else
				{
					// Otherwise the screen adopts whatever part the service is already playing, so
					// it matches the service after returning to this screen.
					int aPlayIndex = aSluzba.getPlayCastIndex();
					
					if(aPlayIndex != -1)
					{
						MainActivity.aPlayCastIndex = aPlayIndex;
						prekresliRozhranie(aSluzba.getDlzka());
						prekresliPlayTlacidlo();
					}
				}
						 
				 // The repeat icon follows the service's stored setting.
				 zmenVzhladOpakovanie(aSluzba.opakovatSkladbu());
			}
	
			 @Override
			public void onServiceDisconnected(ComponentName name)
			 {
				 musicBound = false;
			 }
		};
	}
	
	@Override
	public void onDestroy()
	{
		// Only unbinds; the started service keeps running.
		this.getActivity().unbindService(musicConnection);
		aSluzba = null;
		super.onDestroy();
	}
	
	public void playOnClick(View v)
	{
		// Without a connection, neither pause nor play happens.
		if(!MainActivity.jePripojenieKInternetu(aActivity))
			return;
		
		if(aSluzba.getPlayStav() == PlayStatus.PLAYING)
		{
			aSluzba.pause();
			aPlayTlacidlo.setImageResource(R.drawable.btn_play);
		}
		else
		{
			// With no part selected, play does nothing and no dialog appears.
			if(MainActivity.aPlayCastIndex==-1)
				return;
			
			zobrazProgressDialog();
			
			if(MainActivity.aPlayCastIndex!=-1)
				prekresliCast();
			
			// Hands the service the index and the list, then this fragment as the callback that
			// later receives the duration in playCallBack.
			aSluzba.setPlayCast(MainActivity.aPlayCastIndex,MainActivity.aCasti);
			aSluzba.playCallBack(this);
		}
	}
	
	@Override
	public void playCallBack(int duration)
	{
		// Called by the service once the track is ready, with its length in ms.
		prekresliRozhranie(duration);
		aPlayTlacidlo.setImageResource(R.drawable.btn_pause);
		zrusProgressDialog();
	}

	public void stopOnClick(View v)
	{
		aSluzba.stop();
		// Stops the 100 ms refresh loop so the bar stays at zero.
		aHandler.removeCallbacks(aVlakno);
		aProgress.setProgress(0);
		aCas.setText("00:00");
		aTrvanie.setText("00:00");
		prekresliPlayTlacidlo();
	}
	
	public void repeatOnClick(View v)
	{
		// Toggles repeat: the icon changes first, then the service's setting.
		boolean zapinam_opakovanie = !aSluzba.opakovatSkladbu();
		zmenVzhladOpakovanie(zapinam_opakovanie);
		aSluzba.zmenOpakovanie(zapinam_opakovanie);
	}
	
	public void nextOnClick(View v)
	{
		if(!MainActivity.jePripojenieKInternetu(aActivity))
			return;
		
		// The service switches the part and reports back through this fragment as the callback.
		aSluzba.nextCallBack(this);
	}

	public void previousOnClick(View v)
	{
		if(!MainActivity.jePripojenieKInternetu(aActivity))
			return;
		
		aSluzba.previousCallBack(this);
	}
	
	/**
	 * Redraws the part's text, then sets the bar's maximum to the duration and its progress to the
	 * current position, both in ms. It stops early when the service or the views do not exist yet,
	 * and otherwise restarts the refresh loop.
	 */
	private void prekresliRozhranie(int duration)
	{
		prekresliCast();
		if(aSluzba == null)
			return;
		
		int aPozicia = aSluzba.getAktualnaPozicia();
		
		if(aProgress == null || aCas == null || aTrvanie == null)
			return;

		aProgress.setMax(duration);
		aProgress.setProgress(aPozicia);
			
		aCas.setText(milliSecondsToTimer(aPozicia));
		aTrvanie.setText(milliSecondsToTimer(duration));
		
		updateProgress();
	}
	
	private void prekresliCast()	 
	{
		try
		{
			if(MainActivity.aCasti == null)
				return;
		
			// An index of -1 or one past the end throws IndexOutOfBoundsException, which is caught
			// below so nothing is redrawn.
			Cast cast = MainActivity.aCasti.get(MainActivity.aPlayCastIndex);
			
			// The views are null before onCreateView has run.
			if(aNazovRelacie == null)
				return;
			
			aNazovRelacie.setText(cast.dajNazovRelacie());
	
			// The service's file number is zero-based, so the first file shows as 1.
			if(aSluzba != null)
				aKusCasti = aSluzba.getCisloAktualnejCasti()+1;
			
			List<String> urlCasti = cast.getURL_casti();
			
			if(urlCasti != null)
				aPocetCasti = urlCasti.size();

			// The "n/m" suffix shows the file being played within this part; aKusCasti is
			// one-based.
			if(aPocetCasti > 1)
				aNazovCasti.setText(cast.dajNazov() + " " + aKusCasti + "/" + aPocetCasti);
			else
				aNazovCasti.setText(cast.dajNazov());
	
			aDatum.setText(cast.dajDatumSK());
			
			// Picture order is the part's own image, then the programme's image, then the built-in
			// album art. URLs load asynchronously.
			if(cast.dajObrazok() != null)
				new DownloadImageTask(aObrazok).execute(cast.dajObrazok());
			else if(cast.dajRelaciu().dajObrazokUrl()!= null)
				new DownloadImageTask(aObrazok).execute(cast.dajRelaciu().dajObrazokUrl());
			else
				aObrazok.setImageResource(R.drawable.album_art);
		}
		catch(IndexOutOfBoundsException e)
		{
			//Neplatny index casti, nic sa neprekresli
		}
	}
	
	private void prekresliPlayTlacidlo()
	{
		if(aPlayTlacidlo == null)
			return;
		
		// The icon shows the next action: pause while playing, play otherwise.
		if(aSluzba.getPlayStav() == PlayStatus.PLAYING)
			aPlayTlacidlo.setImageResource(R.drawable.btn_pause);
		else
			aPlayTlacidlo.setImageResource(R.drawable.btn_play);		
	}
	
	public void updateProgress()
	{ //Update timer on seekbar
		// The runnable posted before is removed first, so only aVlakno reschedules itself every
		// 100 ms while the service is set.
		aHandler.removeCallbacks(aVlakno);
		aVlakno = new Runnable()
		{
			
			@Override
			public void run()
			{
				// Once aSluzba is null the runnable no longer reposts itself, so the loop ends.
				if(aSluzba != null)
				{
					int aPozicia = aSluzba.getAktualnaPozicia();
					
					aProgress.setProgress(aPozicia);
					aCas.setText(milliSecondsToTimer(aPozicia));
					
					aHandler.postDelayed(this, 100);
				}
				
			}
		};
		
		aHandler.postDelayed(aVlakno, 100);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		aHandler.removeCallbacks(aVlakno); //remove message handler from updating progress bar
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		aHandler.removeCallbacks(aVlakno);
		
		// Progress is in ms because the bar's maximum was set to the duration.
		int aPozicia = seekBar.getProgress();
		
		if(aSluzba != null)
		{
			aSluzba.seek(aPozicia);
			updateProgress();
		}
	}
	
	/**
	 * Formats ms as m:ss, or h:m:ss from 3600000 ms on. For example, 65000 gives minutes 1 and
	 * seconds 5, so the result is "1:05".
	 */
	public String milliSecondsToTimer(long milliseconds)
	{
		String finalTimerString = "";
		String secondsString = "";
		
		// Convert total duration into time
		int hours = (int)(milliseconds / (1000*60*60));
		int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		
		if(hours > 0)
			finalTimerString = hours + ":";
	
	//	Prepending 0 to seconds if it is one digit
		if(seconds < 10)
			secondsString = "0" + seconds;
		else
			secondsString = "" + seconds;
		
		finalTimerString = finalTimerString + minutes + ":" + secondsString;
		
	//	Return timer string
		return finalTimerString;
	}
	
	/**
	 * Called both from the service state on connect and from the toggle; it does nothing before
	 * the view exists.
	 */
	public void zmenVzhladOpakovanie(boolean zapinam_opakovanie)
	{
		if(aOpakovanieTlacidlo == null)
			return;
		
		if(zapinam_opakovanie)
			aOpakovanieTlacidlo.setImageResource(R.drawable.img_btn_repeat_pressed);
		else
			aOpakovanieTlacidlo.setImageResource(R.drawable.img_btn_repeat);
	}
	
	public void zobrazProgressDialog()
	{
		// An indeterminate dialog that zrusProgressDialog closes from playCallBack.
		aProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.player_loading),true);
	}
	
	public void zrusProgressDialog()
	{
		// Only a dialog that is still showing is dismissed, and an IllegalArgumentException from
		// dismiss is ignored.
		if(aProgressDialog!=null && aProgressDialog.isShowing())
			try
			{
				aProgressDialog.dismiss();
			}
			catch (IllegalArgumentException e)
			{
				
			}
		
	}
	
	/**
	 * Opens the URL and decodes a bitmap on a background thread, then sets it on the main thread.
	 * On any exception the bitmap stays null, so the image view is cleared.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
	{
	    ImageView bmImage;
	
	    public DownloadImageTask(ImageView bmImage) 
	    {
	        this.bmImage = bmImage;
	    }
	
	    @Override
	    protected Bitmap doInBackground(String... urls) 
	    {
	        String urldisplay = urls[0];
	        Bitmap bitmap = null;
	        try (InputStream in = new java.net.URL(urldisplay).openStream())
	        {
	            bitmap = BitmapFactory.decodeStream(in);
	        }
	        catch(Exception e) 
	        {
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }
	        return bitmap;
	    }
	
	    @Override
	    protected void onPostExecute(Bitmap result) 
	    {
	        bmImage.setImageBitmap(result);
	    }
	}
}
