/*
 * Feeds a vertical RecyclerView with song rows, and draws a null entry in the list as a loading
 * row. The full songs list and the shown list start as one object. The Filter matches on title or
 * artist, and publishResults swaps the new list into shown, which view types, counts and binding
 * all read. A tap sends the song's index in the full list to the ItemClickCallback.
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
import com.prinodex.model.Song;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Vertical list of songs (title, artist); a null item is a loading row; filters by title or artist.
 */
public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private static final int TYPE_SONG = 0, TYPE_LOADING = 1;

    private final Context context;
    private final ArrayList<Song> songs;
    private final ItemClickCallback callback;
    // the rows shown: the songs list itself, or the songs that match the filter text
    private ArrayList<Song> shown;

    // mode names the list's source ("online" at the callers); the rows look the same for every mode
    public SongAdapter(Context context, ArrayList<Song> songs, ItemClickCallback callback, String mode) {
        this.context = context;
        this.songs = songs;
        this.callback = callback;
        this.shown = songs;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item stands for a loading row; any other item is a song.
        return shown.get(position) == null ? TYPE_LOADING : TYPE_SONG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_LOADING) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the loading row, which
            // binds nothing.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_loading, parent, false)) { };
        }
        return new SongHolder(inflater.inflate(R.layout.row_song, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongHolder) {
            // Final so that the click listener can look this song up when tapped.
            final Song song = shown.get(position);
            SongHolder songHolder = (SongHolder) holder;
            songHolder.title.setText(song.getTitle());
            songHolder.artist.setText(song.getArtist());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the index in the whole list, so a filtered row plays the right song
                    int index = songs.indexOf(song);
                    // indexOf returns the first element equal to the song, or -1 once the song is
                    // no longer in the full list; in that case the tap is ignored.
                    if (index >= 0) {
                        callback.onItemClick(index);
                    }
                }
            });
        }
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
                // Null text counts as empty; the query is trimmed and lowercased with the root
                // locale so that matching ignores case.
                String query = text == null ? "" : text.toString().trim().toLowerCase(Locale.ROOT);
                FilterResults results = new FilterResults();
                if (query.isEmpty()) {
                    // Empty text restores the full list object, with any loading rows in it.
                    results.values = songs;
                } else {
                    ArrayList<Song> found = new ArrayList<>();
                    // Iterates a copy of the full list, so the loop runs over a fixed set of
                    // songs.
                    for (Song song : new ArrayList<>(songs)) {
                        // Loading rows are null and never match, so a filtered list has none of
                        // them; for example, the query "love" matches the title "Endless Love".
                        if (song != null && (contains(song.getTitle(), query) || contains(song.getArtist(), query))) {
                            found.add(song);
                        }
                    }
                    results.values = found;
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                shown = (ArrayList<Song>) results.values;
                // The whole list is redrawn, because rows may differ at any position.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * A null field never matches; the value is lowercased the same way as the query.
     */
    private static boolean contains(String value, String query) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(query);
    }

    private static class SongHolder extends RecyclerView.ViewHolder {
        final TextView title, artist;

        SongHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_song_title);
            artist = (TextView) view.findViewById(R.id.tv_song_artist);
        }
    }
}
