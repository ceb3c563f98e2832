/*
 * Builds one centred text cell per platform for the page's grid and sends taps back to the page.
 * Subclasses set only the column count, which PlatformPage.onCreate reads. Every cell must hold a
 * Platform, since getView casts each one.
 */
package com.ice.onekeyshare.themes.classic;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * Cells of the platform page, one per platform (its name); a tap tells the page.
 */
public abstract class PlatformPageAdapter extends BaseAdapter {

    private final PlatformPage page;
    private final ArrayList<Object> cells;
    /**
     * Number of grid columns, chosen by the subclass.
     */
    final int columns;

    protected PlatformPageAdapter(PlatformPage page, ArrayList<Object> cells, int columns) {
        this.page = page;
        this.cells = cells;
        this.columns = columns;
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Platform platform = (Platform) cells.get(position);
        TextView cell = new TextView(parent.getContext());
        cell.setText(platform.getName());
        cell.setGravity(Gravity.CENTER);
        // Converts a minimum height of 72 dp to pixels; at a density of 2.0 that is 144 px.
        cell.setMinHeight((int) (72 * parent.getResources().getDisplayMetrics().density));
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCellClick dismisses the page's dialog and then calls impl.edit with the
                // platform's name.
                page.onCellClick(platform);
            }
        });
        return cell;
    }
}
