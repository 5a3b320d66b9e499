/*
 * Stand-in for the swipe-list library's ArraySwipeAdapter (com.daimajia.swipe.adapters), which no
 * registry here serves: an ArrayAdapter whose rows hold a SwipeLayout, with only the members that
 * ArchivePlayer calls. A recycled row comes back closed.
 */
package com.daimajia.swipe.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.List;

public abstract class ArraySwipeAdapter<T> extends ArrayAdapter<T> {

    public ArraySwipeAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ArraySwipeAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public ArraySwipeAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }

    public ArraySwipeAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public ArraySwipeAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public ArraySwipeAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public abstract int getSwipeLayoutResourceId(int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (convertView != null)
            ((SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position))).close();
        return view;
    }
}
