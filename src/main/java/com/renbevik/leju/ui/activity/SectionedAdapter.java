/*
 * Joins several CursorAdapters into one list, showing each section as a header row followed by its
 * rows, in the order the sections were added. Position lookups walk the sections in that order and
 * subtract each section's size plus one for its header until the position falls inside one;
 * sections with no rows get no header. Row counts are cached per section by countOf until refresh,
 * which requeries every cursor, clears the cache and notifies the list. Headers use view type 0,
 * and each section gets its own block of view types after it.
 */
package com.renbevik.leju.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SectionedAdapter extends BaseAdapter {
    /**
     * LinkedHashMap keeps insertion order, which every position walk relies on.
     */
    private Map adapters = new LinkedHashMap();
    /**
     * Maps each section to its row count; only refresh clears it.
     */
    private Map countCache = new HashMap();
    private TitleArrayAdapter sectionNames;
    private Context context;

    public SectionedAdapter(Context context) {
        this.context = context;
        sectionNames = new TitleArrayAdapter(this, context);
    }

    @Override
    public final Object getItem(int position) {
        Iterator i = adapters.keySet().iterator();

        while (i.hasNext()) {
            Object key = i.next();
            Adapter a = (Adapter) adapters.get(key);
            int size = a.getCount() + 1;

            // empty sections have no header row
            if (size == 1) {
                continue;
            }

            // For example, with section A holding 2 rows and B holding 3: position 0 is A's key, 1
            // and 2 are A's rows, 3 is B's key, and 4 to 6 are B's rows 0 to 2.
            if (position == 0) {
                return key;
            }

            if (position < size) {
                return a.getItem(position - 1);
            }

            position -= size;
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    private int countOf(Object section) {
        Integer count = (Integer) countCache.get(section);

        // The cast means each section must be a CursorAdapter; any other adapter type throws
        // ClassCastException here.
        if (count == null) {
            count = Integer.valueOf(((CursorAdapter) adapters.get(section))
                    .getCount());
            countCache.put(section, count);
        }

        return count;
    }

    public final void refresh() {
        countCache = new HashMap();
        Iterator i = adapters.values().iterator();

        while (i.hasNext()) {
            CursorAdapter adapter = (CursorAdapter) i.next();
            Cursor c = adapter.getCursor();
            // Only a cursor that requeries successfully notifies its own adapter; the outer notify
            // runs in every case.
            if (c.requery()) {
                adapter.notifyDataSetChanged();
            }
        }

        notifyDataSetChanged();
    }

    public final void addSection(String section, CursorAdapter adapter) {
        sectionNames.add(section);
        adapters.put(section, adapter);
    }

    @Override
    public final int getCount() {
        Iterator i = adapters.keySet().iterator();
        int total = 0;

        while (i.hasNext()) {
            Object key = i.next();
            int size = countOf(key);

            if (size == 0) {
                continue;
            }

            total += size + 1;
        }

        return total;
    }

    @Override
    public final int getViewTypeCount() {
        Iterator i = adapters.values().iterator();
        // Starts at 1 so that type 0 stays reserved for headers.
        int total = 1;

        while (i.hasNext()) {
            Adapter adapter = (Adapter) i.next();
            total += adapter.getViewTypeCount();
        }

        return total;
    }

    @Override
    public final int getItemViewType(int position) {
        Iterator i = adapters.keySet().iterator();
        int type = 1;

        while (i.hasNext()) {
            Object key = i.next();
            Adapter a = (Adapter) adapters.get(key);
            int size = countOf(key);

            if (size == 0) {
                continue;
            }

            size++;

            if (position == 0) {
                return 0;
            }

            if (position < size) {
                // For example, if A has 2 view types and B has 1, A's rows get types 1 and 2 and
                // B's rows get type 3.
                return type + a.getItemViewType(position - 1);
            }

            position -= size;
            type += a.getViewTypeCount();
        }

        // A position past the last row gets IGNORE_ITEM_VIEW_TYPE, so the list does not recycle
        // its view.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Iterator i = adapters.keySet().iterator();
        int index = 0;

        while (i.hasNext()) {
            Object key = i.next();
            CursorAdapter adapter = (CursorAdapter) adapters.get(key);
            int size = countOf(key);

            // index counts every section, empty or not, so it matches the position of that
            // section's name in sectionNames, which holds every name in add order.
            if (size == 0) {
                index++;
                continue;
            }

            if (position == 0) {
                return sectionNames.getCountedView(index, convertView, parent, countOf(key), adapter.isEnabled(position));
            }

            if (position < size + 1) {
                return adapter.getView(position - 1, convertView, parent);
            }

            position -= (size + 1);
            index++;
        }

        return null;
    }

    @Override
	public final boolean isEnabled(int position) {
        Iterator i = adapters.keySet().iterator();

        while (i.hasNext()) {
            Object key = i.next();
            CursorAdapter a = (CursorAdapter) adapters.get(key);
            int size = countOf(key);

            if (size == 0) {
                continue;
            }

            size++;

            if (position == 0) {
                // Header rows cannot be clicked.
                return false;
            }

            if (position < size) {
                return a.isEnabled(position - 1);
            }

            position -= size;
        }

        // Positions past the end are reported as enabled.
        return true;
    }
}
