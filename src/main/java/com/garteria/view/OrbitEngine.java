/*
 * Adapts a cursor to RecyclerView by wrapping a support CursorAdapter that inflates rows and
 * supplies the item count. Subclasses must call setupCursorAdapter before the count is read, and
 * setViewHolder before any row is bound, because binding goes through that single stored holder.
 */
package com.garteria.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class OrbitEngine<T extends CursorViewHolder> extends RecyclerView.Adapter<T> {

    protected final Context context;
    protected CursorAdapter cursorAdapter;
    private T viewHolder;


    protected OrbitEngine(Context context) {
        this.context = context;
    }


    protected void setupCursorAdapter(Cursor cursor, int flags, final int layoutResId, final boolean attachToRoot) {
        cursorAdapter = new CursorAdapter(context, cursor, flags) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(layoutResId, parent, attachToRoot);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Every bound row is passed to the one holder from setViewHolder, whichever view
                // is being bound.
                viewHolder.bindCursor(cursor);
            }
        };
    }

    public void changeCursor(Cursor cursor){
        // swapCursor hands back the old cursor without closing it.
        cursorAdapter.swapCursor(cursor);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cursorAdapter.getCount();
    }


    protected void setViewHolder(T viewHolder) {
        this.viewHolder = viewHolder;
    }

}
