/*
 * Feeds a horizontal RecyclerView with one card per Artist from the caller's list, using the
 * shared card layout with only the title line filled and the subtitle hidden.
 */
package com.prinodex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodex.djsongshindi.R;
import com.prinodex.model.Artist;

import java.util.ArrayList;

/**
 * Horizontal row of artist cards (name); taps come from the list's ItemClickListener.
 */
public class ArtistListAdapter extends RecyclerView.Adapter<ArtistListAdapter.CardHolder> {
    private final ArrayList<Artist> artists;

    public ArtistListAdapter(ArrayList<Artist> artists) {
        this.artists = artists;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the parent's context, since this adapter keeps no context of its own.
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        holder.name.setText(artists.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView name;

        CardHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_card_title);
            // GONE rather than INVISIBLE, so the unused subtitle takes no room in the card.
            view.findViewById(R.id.tv_card_subtitle).setVisibility(View.GONE);
        }
    }
}
