package tk.valrivo.archiveplayer.gui;

import android.app.ListFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import tk.valrivo.archiveplayer.parser.ParserRelacie;
import tk.valrivo.archiveplayer.relacie.Cast;
import tk.valrivo.archiveplayer.relacie.NazovRelacie;

public class PlaylistFragment extends ListFragment
{
	private PlaylistAdapter aAdapter;
	private NazovRelacie aRelacia;
	private List<Cast> aCasti;
	private int aVybrataCast;
	private boolean aZmenaRelacie;
	
	private MainActivity aActivity;
	private final int POCET_ZAC_PARSOVANYCH_CASTI = 10;
	
	public PlaylistFragment()
	{
		// The fields are set from MainActivity as below; aActivity stays null and is looked up
		// later from MainActivity.aMainActivity, as the one set now may be a destroyed activity.
		this(null);
	}
	
	/**
	 * When the programme has changed, a fresh list replaces MainActivity.aCasti, and this fragment
	 * shares that same list object so the player sees parsed parts.
	 */
	public PlaylistFragment(MainActivity aActivity)
	{
		super();
		this.aActivity = aActivity;
		
		aZmenaRelacie = MainActivity.aZmenaRelacie;
		
		if(aZmenaRelacie || MainActivity.aCasti == null)
			MainActivity.aCasti = new ArrayList<Cast>();
		
		aRelacia = MainActivity.aRelacia;
		aCasti = MainActivity.aCasti;
		aVybrataCast = MainActivity.aPlayCastIndex;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		if(MainActivity.aCasti != null)
			aCasti = MainActivity.aCasti;
		
		aAdapter = new PlaylistAdapter(aCasti);
		setListAdapter(aAdapter);
		
		vyberCasti();
	}

	private void vyberCasti()
	{
		if(aRelacia == null)
			return;

//		Ak je zmenená relácia, parsuje sa
		if(aZmenaRelacie)
		{
			new ParserRelaciiAsyncTask().execute();
			setListShown(false);
		}
		else
		{
//			Zvýrazní sa uložený index aktuálnej časti
			highlightListItem(aVybrataCast);
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id)
	{
		aVybrataCast = position;
		// Selecting a part stores it globally and asks the player to start it once bound;
		// selectItem(INDEX_DRAWER_PREHRAVANIE) switches to the player screen.
		MainActivity.aPlayCastIndex = position;
		MainActivity.aSpustitPrehravanie = true;
		
//		Otvorí sa prehrávanie
		if(aActivity == null)
			aActivity = MainActivity.aMainActivity;
		
		aActivity.selectItem(MainActivity.INDEX_DRAWER_PREHRAVANIE);
	}
	
	private void highlightListItem(int position)
	{
		PlaylistAdapter aAdapt = (PlaylistAdapter) getListView().getAdapter();
		aAdapt.setSelectedItem(position);
		setListAdapter(aAdapt);
	}
	
	private class ParserRelaciiAsyncTask extends AsyncTask<Void, Void, List<Cast>>
	{

		@Override
		protected List<Cast> doInBackground(Void... params)
		{
			// If the parts already belong to this programme (identity compare), parsing is
			// skipped; null then makes onPostExecute keep the list.
			if(aCasti != null && aCasti.size()!=0)
				if(aCasti.get(0).dajRelaciu() == aRelacia)
					return null;
				
			ParserRelacie p_relacie = new ParserRelacie(
					aRelacia,
					POCET_ZAC_PARSOVANYCH_CASTI);
			p_relacie.parsujCasti();
			return p_relacie.getCasti();
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(List<Cast> result)
		{
			// The shared list is filled in place rather than replaced, so the adapter and
			// MainActivity.aCasti keep seeing the same object.
			if(result!=null)
			{
				aCasti.clear();
				for (Cast cast : result)
					aCasti.add(cast);
			}
			
			aAdapter.notifyDataSetChanged();
			
			// setListShown throws IllegalStateException when the fragment has no content view
			// anymore; the change flag then stays set, so parsing happens again next time.
			try
			{
				setListShown(true);
				aZmenaRelacie = false;
				MainActivity.aZmenaRelacie = aZmenaRelacie;
			}
			catch (IllegalStateException e)
			{
				
			}
			
			super.onPostExecute(result);
		}
		
	}
}
