/*
 * Shows the user's favourite programmes as a list whose rows swipe open to reveal a delete button.
 * The list comes from MainActivity when the fragment was built with it, or from ids saved in the
 * instance state. onSaveInstanceState writes those ids and onCreateView reads them back. Tapping a
 * row sets the selected programme in MainActivity's static fields and switches to the playlist
 * drawer item. Deleting removes the row from this fragment's list and toggles the favourite state
 * in the activity.
 */
package tk.valrivo.archiveplayer.gui;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;

import java.util.ArrayList;
import java.util.List;

import tk.valrivo.archiveplayer.R;
import tk.valrivo.archiveplayer.relacie.NazovRelacie;

public class OblubeneFragment extends ListFragment
{
	/**
	 * The adapter is given this list itself, and the delete handler edits it before calling
	 * notifyDataSetChanged.
	 */
	private List<NazovRelacie> aZoznamOblubenych;

	private static final String SAVE_OBLUBENE = "SAVE_OBLUBENE";

	private MainActivity aActivity;
	private OblubeneAdapter<NazovRelacie> aAdapter;

	/**
	 * Android recreates fragments through this public no-argument constructor, so a restored
	 * fragment has no activity reference.
	 */
	public OblubeneFragment()
	{
		super();
		// aActivity stays null here until a list item or a delete button is clicked.
	}

	public OblubeneFragment(MainActivity aActivity)
	{
		super();
		this.aActivity = aActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if(aActivity != null)
		{
			aZoznamOblubenych = aActivity.dajOblubene();
		}

		// Saved state takes priority over the activity's list. If the programme list is not loaded
		// yet, the restored list stays empty instead of null.
		if (savedInstanceState != null)
		{
			aZoznamOblubenych = new ArrayList<>();

			String[] oblSave = savedInstanceState.getStringArray(SAVE_OBLUBENE);
			List<NazovRelacie> aRelacie = MainActivity.aRelacie;
			if (oblSave != null && aRelacie != null) {
				for (String idRelacie : oblSave)
				{
					aZoznamOblubenych.add(NazovRelacie.valueOf(idRelacie, aRelacie));
				}
			}
		}

		// The adapter must be set before super.onCreateView, so the default list view has data.
		aAdapter = new OblubeneAdapter<>(
				inflater.getContext(), R.layout.oblubene_item_layout, R.id.position,
				aZoznamOblubenych);
		setListAdapter(aAdapter);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if (aZoznamOblubenych != null)
		{
			// Ids are stored in list order, so restoring keeps the same row order.
			String[] oblSave = new String[aZoznamOblubenych.size()];
			int i = 0;
			for (NazovRelacie aOblubene : aZoznamOblubenych)
			{
				oblSave[i] = aOblubene.dajId();
				i++;
			}
			outState.putStringArray(SAVE_OBLUBENE, oblSave);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		NazovRelacie aOblubene = (NazovRelacie)l.getItemAtPosition(position);
		// Comparison is by reference. aZmenaRelacie is true only when a different programme than
		// the current one was chosen.
		if (aOblubene != MainActivity.aRelacia)
		{
			MainActivity.aRelacia = aOblubene;
			MainActivity.aZmenaRelacie = true;
		}
		else
		{
			MainActivity.aZmenaRelacie = false;
		}
		if(aActivity == null)
		{
			aActivity = MainActivity.aMainActivity;
		}
		aActivity.selectItem(MainActivity.INDEX_DRAWER_PLAYLIST);
	}

	public class OblubeneAdapter<T> extends ArraySwipeAdapter
	{
		public OblubeneAdapter(Context context, int layoutResourceId)
		{
			super(context, layoutResourceId);
		}

		public OblubeneAdapter(Context context, int resource, int textViewResourceId)
		{
			super(context, resource, textViewResourceId);
		}

		public OblubeneAdapter(Context context, int resource, Object[] objects)
		{
			super(context, resource, objects);
		}

		public OblubeneAdapter(Context context, int resource, int textViewResourceId, Object[] objects)
		{
			super(context, resource, textViewResourceId, objects);
		}

		public OblubeneAdapter(Context context, int resource, List objects)
		{
			super(context, resource, objects);
		}

		public OblubeneAdapter(Context context, int resource, int textViewResourceId, List objects)
		{
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent)
		{
			View v = super.getView(pos, convertView, parent);

			// The position is stored in the button's tag and read back on click. This makes a
			// recycled row's listener use the position of its latest binding.
			Button delete = (Button)v.findViewById(R.id.delete);
			delete.setTag(pos);

			delete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					int pos = (Integer)view.getTag();
					NazovRelacie aOblubene = aZoznamOblubenych.remove(pos);
					if(aActivity == null)
						aActivity = MainActivity.aMainActivity;
					// The removed entry is passed to the activity, so its own favourites record
					// changes along with this list.
					aActivity.zmenStavOblubene(aOblubene);

					ListView aList = getListView();
					// The adapter position is converted to a child index among the visible rows.
					// For example, position 7 with first visible position 5 gives child 2.
					SwipeLayout swp = (SwipeLayout)aList.getChildAt(pos - aList.getFirstVisiblePosition());
					// The swiped row is closed before the refresh, so the reused view does not
					// stay open for whichever item moves into it.
					swp.close();
					aAdapter.notifyDataSetChanged();
				}
			});

			return v;
		}

		@Override
		public int getSwipeLayoutResourceId(int pos)
		{
			// Every row uses the same swipe layout id, whatever its position.
			return R.id.swipe;
		}
	}

}
