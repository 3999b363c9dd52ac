/*
 * Feeds a horizontal RecyclerView with one card per Song from the caller's list, showing title and
 * artist. Each card's click listener sends the card's current adapter position to the
 * ItemClickCallback; this adapter has no filter, so that position is also the song's index in the
 * list.
 */
package com.prinodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodex.callback.ItemClickCallback;
import com.prinodex.djsongshindi.R;
import com.prinodex.model.Song;

import java.util.ArrayList;

/**
 * Horizontal row of song cards (title, artist); a tap reports the card's position.
 */
public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.CardHolder> {
    private final Context context;
    private final ArrayList<Song> songs;
    private final ItemClickCallback callback;

    public SongListAdapter(Context context, ArrayList<Song> songs, ItemClickCallback callback) {
        this.context = context;
        this.songs = songs;
        this.callback = callback;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.row_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        // Every entry must be a song; unlike SongAdapter, this adapter has no loading row for null
        // items.
        Song song = songs.get(position);
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, because the position from binding can be stale after inserts
                // or removals; a tap with NO_POSITION is dropped.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    callback.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView title, artist;

        CardHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_card_title);
            artist = (TextView) view.findViewById(R.id.tv_card_subtitle);
        }
    }
}
