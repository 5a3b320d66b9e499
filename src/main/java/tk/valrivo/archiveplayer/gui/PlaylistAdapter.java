/*
 * Playlist adapter that shows each part as its toString text in a playlist_item_layout row, with
 * one selected position highlighted. The list is held by reference, so the owner's changes appear
 * after notifyDataSetChanged.
 */
package tk.valrivo.archiveplayer.gui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tk.valrivo.archiveplayer.R;
import tk.valrivo.archiveplayer.relacie.Cast;

public class PlaylistAdapter extends BaseAdapter
{
	private List<Cast> aZoznam;
	/**
	 * -1 highlights no row, since positions start at 0.
	 */
	private int aSelectedItem;
	
	public PlaylistAdapter(List<Cast> aZoznam)
	{
		this.aZoznam = aZoznam;
		aSelectedItem = -1;
	}
	
	@Override
	public int getCount()
	{
		return aZoznam.size();
	}

	@Override
	public Cast getItem(int position)
	{
		return aZoznam.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		if(view == null)
		{
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_item_layout, parent, false);
		}
		
		// Runs for every row, reused or new, so a recycled view does not keep the selected
		// background.
		highlightItem(position, view);
		
		Cast item = getItem(position);
		TextView aText = (TextView) view.findViewById(R.id.text1);
		aText.setText(item.toString());
		
		return view;
	}

	private void highlightItem(int position, View view)
	{
		if(position == aSelectedItem)
		{
			view.findViewById(R.id.bar).setBackgroundResource(R.drawable.playlist_item_selected);
		}
		else
		{
			view.findViewById(R.id.bar).setBackgroundResource(0);
		}
	}

	/**
	 * Does not refresh the list itself; the caller must redraw it, for example by setting the
	 * adapter again.
	 */
	public void setSelectedItem(int aSelectedItem)
	{
		this.aSelectedItem = aSelectedItem;
	}
}
