/*
 * Base holder for RecyclerView rows whose subclasses fill their views from the cursor's current
 * row.
 */
package com.garteria.view;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class CursorViewHolder extends RecyclerView.ViewHolder {


    public CursorViewHolder(View itemView) {
        super(itemView);
    }


    public abstract void bindCursor(Cursor cursor);

}
