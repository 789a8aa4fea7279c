/*
 * A CursorAdapter that shows only the last rows of its cursor, starting with 20 from the end, and
 * lets callers uncover 20 earlier rows at a time through revealMore. The number of hidden leading
 * rows is kept in offset. getCount subtracts it, view-type lookups add it, and newView and
 * bindView move the cursor by it before handing it to the subclass hooks.
 */
package com.renbevik.leju.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

public abstract class PagedCursorAdapter extends CursorAdapter {
	
	private final int pageSize = 20;
	private boolean firstBind = true;
	private int offset;
	
	public PagedCursorAdapter(Context context, Cursor c) {
		super(context, c);
		// E.g. 50 rows gives offset 30 and a count of 20, so position 0 asks for the view type of
		// row 30; fewer than 20 rows clamp to 0.
		this.offset = c.getCount() - pageSize;
		if(offset < 0) {
			offset = 0;
		}

		
	}
	
	public final boolean revealMore() {
		// E.g. offset 30 becomes 10 and returns true; offset 10 clamps to 0 and returns false.
		offset -= pageSize;
		if(offset < 0) {
			offset = 0;
			return false;
		}
		return true;
	}
	
	public final int getOffset() {
		return offset;
  }
	
	public abstract int resolveViewType(int location);
	
	public abstract View createItemView(Context context, Cursor cursor);
	
	public abstract void bindItemView(View view, Cursor cursor);
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if(!firstBind) {
			cursor.move(this.offset);
		}else {
			firstBind = false;
		}
		
		bindItemView(view, cursor);
  }

	@Override
  public int getCount() {
	  return getCursor().getCount() - offset;
  }

	@Override
  public int getItemViewType(int position) {
	  return resolveViewType(offset + position);
  }

	@Override
  public View getView(int position, View convertView, ViewGroup parent) {
	  return super.getView(position, convertView, parent);
  }

	@Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
	  cursor.move(this.offset);
	  this.firstBind = true;
	  return createItemView(context, cursor);
  }

}
