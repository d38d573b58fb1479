/*
 * Shows each Song of a list as one plain TextView row. The row reads the title, two spaces, a
 * dash, two spaces, then the label for 432 Hz or the bypass. Taps and long presses go to an
 * OnItemClickListener with the adapter, the position and the song. MainTest expects rows such as
 * "Alpha  -  432 Hz".
 */
package view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvinix.music_pitcher.R;

import java.util.List;

import managers.other.OnItemClickListener;

import objects.Song;

/**
 * Rows of songs, each with its title and its 432 / bypass state.
 */
public class AdvancedArrayAdapter extends RecyclerView.Adapter<AdvancedArrayAdapter.SongHolder> {

    private final Context context;
    /**
     * Held by reference, so changes made to the list elsewhere show up once this adapter is
     * notified.
     */
    private final List<Song> songs;
    private final OnItemClickListener listener;

    public AdvancedArrayAdapter(Context context, List<Song> songs, OnItemClickListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        SongHolder(TextView view) {
            super(view);
        }
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is built in code with no layout file; its padding of 24 is in pixels.
        TextView view = new TextView(parent.getContext());
        view.setPadding(24, 24, 24, 24);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SongHolder(view);
    }

    @Override
    public void onBindViewHolder(final SongHolder holder, int position) {
        // A song with override432 false shows bypass_432 ("432 Hz"); one with it true shows
        // bypass_440 ("440 Hz (bypass)").
        final Song song = songs.get(position);
        ((TextView) holder.itemView).setText(song.getTitle() + "  -  "
                + context.getString(song.isOverride432() ? R.string.bypass_440 : R.string.bypass_432));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so the listener gets the row's current
                // position even after items have moved. It can be -1 (NO_POSITION) while a layout
                // is pending.
                listener.onItemClick(AdvancedArrayAdapter.this, holder.getAdapterPosition(), song);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The listener's return value decides whether the long press is consumed.
                return listener.onItemLongClick(AdvancedArrayAdapter.this, holder.getAdapterPosition(), song);
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
