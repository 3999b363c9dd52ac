/*
 * Feeds a RecyclerView grid with Playlist2 tiles that can be filtered by name. The full list and
 * the shown list start as the same object. The Filter builds a list of matches on a worker thread,
 * and publishResults swaps it into shown, which getItem, getItemCount and binding all read. A
 * click sends the holder's current adapter position to the ItemClickCallback, and a finished
 * filter also calls the callback's onStart.
 */
package com.prinodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodex.callback.ItemClickCallback;
import com.prinodex.djsongshindi.R;
import com.prinodex.model.Playlist2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Grid of the local playlists (name, song count), filtered by name; a tap reports the shown position.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TileHolder> implements Filterable {
    private final Context context;
    private final ArrayList<Playlist2> playlists;
    private final ItemClickCallback callback;
    // the tiles shown: the playlists list itself, or the playlists whose name matches the filter text
    private ArrayList<Playlist2> shown;

    // online tells which playlists the list holds (false: the local ones); the tiles look the same
    public PlaylistAdapter(Context context, ArrayList<Playlist2> playlists, ItemClickCallback callback, boolean online) {
        this.context = context;
        this.playlists = playlists;
        this.callback = callback;
        this.shown = playlists;
    }

    /**
     * Positions index the shown list, so after filtering, position 0 is the first match rather
     * than the first playlist.
     */
    public Playlist2 getItem(int position) {
        return shown.get(position);
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(context).inflate(R.layout.row_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(final TileHolder holder, int position) {
        Playlist2 playlist = shown.get(position);
        holder.name.setText(playlist.getName());
        // A playlist with a null song list counts as 0 songs.
        int count = playlist.getSongs() == null ? 0 : playlist.getSongs().size();
        holder.count.setText(context.getString(R.string.adapter_song_count, count));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, because rows may have moved since
                // binding; NO_POSITION means the row has no current place, and the tap is dropped.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    callback.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // Null text counts as empty; trimming and lowercasing with the root locale let "
                // Rock " match a playlist named "Classic ROCK".
                String query = text == null ? "" : text.toString().trim().toLowerCase(Locale.ROOT);
                FilterResults results = new FilterResults();
                if (query.isEmpty()) {
                    // Empty text restores the full list, the same object rather than a copy.
                    results.values = playlists;
                } else {
                    ArrayList<Playlist2> found = new ArrayList<>();
                    // Iterates a copy, so the loop runs over a fixed set of playlists.
                    for (Playlist2 playlist : new ArrayList<>(playlists)) {
                        // Playlists without a name never match.
                        if (playlist.getName() != null && playlist.getName().toLowerCase(Locale.ROOT).contains(query)) {
                            found.add(playlist);
                        }
                    }
                    results.values = found;
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                shown = (ArrayList<Playlist2>) results.values;
                // The whole grid is redrawn, because the new shown list may differ at any
                // position.
                notifyDataSetChanged();
                callback.onStart();
            }
        };
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final TextView name, count;

        TileHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_grid_title);
            count = (TextView) view.findViewById(R.id.tv_grid_subtitle);
        }
    }
}
