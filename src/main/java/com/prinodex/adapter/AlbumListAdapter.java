/*
 * Feeds a horizontal RecyclerView with one card per Album from the caller's list, showing its name
 * and artist; no click handling is set here.
 */
package com.prinodex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodex.djsongshindi.R;
import com.prinodex.model.Album;

import java.util.ArrayList;

/**
 * Horizontal row of album cards (name, artist); taps come from the list's ItemClickListener.
 */
public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.CardHolder> {
    private final ArrayList<Album> albums;

    public AlbumListAdapter(ArrayList<Album> albums) {
        // The caller's list is kept as is, so later changes to it show once the adapter is
        // notified.
        this.albums = albums;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, since this adapter holds none of its own.
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        Album album = albums.get(position);
        holder.name.setText(album.getName());
        holder.artist.setText(album.getArtist());
    }

    @Override
    public int getItemCount() {
        // One card per album; an empty list shows no cards.
        return albums.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView name, artist;

        CardHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_card_title);
            artist = (TextView) view.findViewById(R.id.tv_card_subtitle);
        }
    }
}
