/*
 * Hosts the five song pages in a ViewPager and links the screen to the music service through local
 * broadcasts. onCreate builds the pages, starts the service and registers a receiver: a finished
 * song scan fills the all-songs page, a track end plays the next song, and an exit closes the
 * screen. The first time songs are shown, it either plays a file sent by another app or restores
 * the saved music state, and onPause saves that state again. The selected page is mirrored into
 * the shared Constants.whichFragment.
 */
package com.pelvinix.music_pitcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

import managers.data.ArrayHelper;
import managers.data.MusicCommandsManager;
import managers.data.MusicManagerHelper;
import managers.other.OnItemClickListener;

import objects.Constants;
import objects.LocalDataBase;
import objects.Song;

import view.adapters.AdvancedArrayAdapter;

/**
 * The launcher screen: one page of songs per TYPE_FRAGMENT tab.
 */
public class Main extends FragmentActivity {

    /**
     * Public because helpers reach the pages through a Main context, as PlayerUiHelper does.
     */
    public ViewPager fragmentPager;
    public PagerAdapter pagerAdapter;
    /**
     * The file from another app, or else the saved screen, is opened once the songs are known.
     */
    private boolean opened;
    /**
     * True only while loadMusicState runs, so page changes it causes can be told apart from the
     * user's swipes.
     */
    private boolean restoring;

    /**
     * The scan action is checked first; the two callback actions share one extra, and an intent
     * matching none of them is ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("inner_async_callback_action", -1) == Constants.ASYNC_TYPE.SONG_SCAN.getValue()) {
                showAllSongs();
            } else if (intent.getIntExtra("inner_callback_action", -1) == Constants.TYPE_CALLBACK.TRACK_END.getValue()) {
                MusicCommandsManager.nextCommand(Main.this, true);
            } else if (intent.getIntExtra("inner_callback_action", -1) == Constants.TYPE_CALLBACK.EXIT.getValue()) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        fragmentPager = (ViewPager) findViewById(R.id.fragment_pager);
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        // All pages stay alive, so each SongsFragment keeps its view and adapter, and setSongs on
        // a page that is off screen still updates it.
        fragmentPager.setOffscreenPageLimit(pagerAdapter.getCount());
        fragmentPager.setAdapter(pagerAdapter);
        fragmentPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page switch of loadMusicState keeps the inner screen that it restored
                if (!restoring || Constants.whichFragment < Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue()) {
                    // Values below ALBUMS_INNER are plain page indexes and are simply replaced by
                    // the new page.
                    Constants.whichFragment = position;
                }
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(Constants.BROADCAST_INTENT_ACTION));
        // The database lives in Constants and may outlast this activity, so it is created only
        // once.
        if (Constants.localDataBase == null) {
            Constants.localDataBase = new LocalDataBase(this);
        }
        // Starting a service that is already running does not create a second instance.
        startService(new Intent(this, MusicManagerService.class));
        // Else the service's song scan shows them
        if (Constants.songsList != null && !Constants.songsList.isEmpty()) {
            showAllSongs();
        }
    }

    private void showAllSongs() {
        // setSongs copies the list into the page, so later changes to songsList show only after
        // the next call.
        pagerAdapter.getFragment(Constants.TYPE_FRAGMENT.ALL_SONGS.getValue()).setSongs(Constants.songsList);
        // Runs once per activity; later scans only refresh the list.
        if (!opened) {
            opened = true;
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                // An ACTION_VIEW launch plays the given file instead of restoring the saved state.
                MusicManagerHelper.initSpecificFileFromDevice(this, getIntent().getData());
            } else {
                restoring = true;
                MusicManagerHelper.loadMusicState(this);
                restoring = false;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A file sent to the running activity is played at once, whatever opened says.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            MusicManagerHelper.initSpecificFileFromDevice(this, intent.getData());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only between onResume and onPause.
        Constants.isActivityRunning = true;
    }

    @Override
    protected void onPause() {
        Constants.isActivityRunning = false;
        // Saved on every pause, so loadMusicState later restores the last state left on screen.
        MusicManagerHelper.saveMusicState(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Builds the five pages up front and always returns the same instances, so getFragment can
     * reach a page before the pager has shown it. Each page's index is its TYPE_FRAGMENT value,
     * which getFoldersFragment and getPlayListFragment rely on.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {

        private final SongsFragment[] fragments = new SongsFragment[5];

        PagerAdapter(FragmentManager fm) {
            super(fm);
            for (int i = 0; i < fragments.length; i++) {
                // Each page stores its index as the "page" argument, which onItemClick reads back.
                fragments[i] = SongsFragment.newInstance(i);
            }
        }

        public SongsFragment getFragment(int page) {
            return fragments[page];
        }

        public SongsFragment getFoldersFragment() {
            return fragments[Constants.TYPE_FRAGMENT.FOLDERS.getValue()];
        }

        public SongsFragment getPlayListFragment() {
            return fragments[Constants.TYPE_FRAGMENT.PLAYLISTS.getValue()];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    /**
     * A page's list of songs. A tap plays the song, a long press toggles its 432 bypass.
     */
    public static class SongsFragment extends Fragment implements OnItemClickListener {

        /**
         * The adapter shows this very list, so setSongs changes it in place rather than replacing
         * it.
         */
        private final LinkedList<Song> songs = new LinkedList<>();
        private AdvancedArrayAdapter adapter;

        static SongsFragment newInstance(int page) {
            SongsFragment fragment = new SongsFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("page", page);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Each new view gets a new adapter over the same songs list, so songs set before the
            // view existed appear.
            RecyclerView list = new RecyclerView(getContext());
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new AdvancedArrayAdapter(getContext(), songs, this);
            list.setAdapter(adapter);
            return list;
        }

        public void setSongs(List<Song> newSongs) {
            songs.clear();
            songs.addAll(newSongs);
            // adapter is null until onCreateView; the list is still filled, so the view shows it
            // once made.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object object) {
            // Playback from an album, artist or playlist page goes on through that list
            Constants.playingSongsList = getArguments().getInt("page") == Constants.TYPE_FRAGMENT.ALL_SONGS.getValue()
                    ? new LinkedList<String>() : ArrayHelper.getIdsFromSongs(songs);
            // The list is set before the song plays, so next and previous follow it; the empty
            // list from the all-songs page matches no song, and ArrayHelper then falls back to the
            // other lists.
            MusicCommandsManager.playSong(getContext(), (Song) object);
        }

        @Override
        public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object object) {
            // Returns true to report the long press as handled.
            MusicManagerHelper.updateSongOverride(getContext(), (AdvancedArrayAdapter) adapter, position, (Song) object);
            return true;
        }
    }
}
