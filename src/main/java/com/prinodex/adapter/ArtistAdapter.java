/*
 * Feeds a RecyclerView grid with one tile per Artist, reusing the shared grid-tile layout with its
 * subtitle hidden so that only the name shows; clicks are not handled here.
 */
package com.prinodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodex.djsongshindi.R;
import com.prinodex.model.Artist;

import java.util.ArrayList;

/**
 * Grid of artist tiles (name); taps come from the grid's ItemClickListener.
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.TileHolder> {
    private final Context context;
    private final ArrayList<Artist> artists;

    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        this.context = context;
        // The caller's list is kept as is, so changes to it appear after the adapter is notified.
        this.artists = artists;
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(context).inflate(R.layout.row_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        holder.name.setText(artists.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final TextView name;

        TileHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_grid_title);
            // The grid layout's subtitle line has nothing to show for an artist; GONE also removes
            // the space it would take in the tile.
            view.findViewById(R.id.tv_grid_subtitle).setVisibility(View.GONE);
        }
    }
}
