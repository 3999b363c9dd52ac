/*
 * Feeds a RecyclerView grid with one tile per Album, plus one loading row after the last album
 * while the footer flag is set. Item count, view type and getItem all index the same albums list,
 * so positions 0 to size-1 are albums and position size is the footer. hideFooter clears the flag
 * and tells the view that this last row is gone.
 */
package com.prinodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodex.djsongshindi.R;
import com.prinodex.model.Album;

import java.util.ArrayList;

/**
 * Grid of album tiles (name, artist) with a loading footer row while more pages may come.
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes that getItemViewType returns and onCreateViewHolder switches on.
     */
    private static final int TYPE_ALBUM = 0, TYPE_FOOTER = 1;

    private final Context context;
    private final ArrayList<Album> albums;
    private boolean footer;

    public AlbumAdapter(Context context, ArrayList<Album> albums, boolean footer) {
        this.context = context;
        this.albums = albums;
        this.footer = footer;
    }

    /**
     * Only album positions are valid here; the footer position equals albums.size() and has no
     * album behind it.
     */
    public Album getItem(int position) {
        return albums.get(position);
    }

    // the footer is the row after the last album
    public boolean isFooter(int position) {
        return footer && position == albums.size();
    }

    public void hideFooter() {
        if (footer) {
            footer = false;
            // The footer sits at albums.size(), so with 20 albums it is reported removed at
            // position 20; the flag check above stops a second call from reporting it twice.
            notifyItemRemoved(albums.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : TYPE_ALBUM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the loading row; it has
            // no fields and binds nothing.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_loading, parent, false)) { };
        }
        return new TileHolder(inflater.inflate(R.layout.row_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are skipped, so only tiles receive album text.
        if (holder instanceof TileHolder) {
            Album album = albums.get(position);
            ((TileHolder) holder).name.setText(album.getName());
            ((TileHolder) holder).artist.setText(album.getArtist());
        }
    }

    @Override
    public int getItemCount() {
        // For example, 20 albums with the footer on give 21 rows.
        return albums.size() + (footer ? 1 : 0);
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final TextView name, artist;

        TileHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_grid_title);
            artist = (TextView) view.findViewById(R.id.tv_grid_subtitle);
        }
    }
}
