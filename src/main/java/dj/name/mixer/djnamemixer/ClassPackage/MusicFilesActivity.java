/*
 * Shows every audio row of the device's media store as a list and hands the picked row to
 * MainActivity through its static fields. onCreate calls loadMusic first, which fills three
 * parallel lists, and only then builds the adapter. The adapter reads all three lists by the same
 * position: titles for the text, artUris for the thumbnail that Glide loads, and paths for the
 * pick. A tap writes MainActivity.music1Path, MainActivity.music1Name and AppConfig.musicIndex,
 * then finishes the screen. Those static fields are the only channel back to the caller.
 */
package dj.name.mixer.djnamemixer.ClassPackage;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import dj.name.mixer.djnamemixer.AppConfig;
import dj.name.mixer.djnamemixer.R;

import java.util.ArrayList;

/**
 * Lists the device's audio from the media store. Picking one makes it the first track on
 * MainActivity and moves the tick to it.
 */
public class MusicFilesActivity extends AppCompatActivity {
    RecyclerView musicList;
    MusicFilesAdapter adapter;
    /**
     * titles, paths and artUris are parallel lists, so index i of each belongs to the same media
     * store row. Only loadMusic adds to them, and nothing removes from them while the screen is
     * open.
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> paths = new ArrayList<>();
    ArrayList<Uri> artUris = new ArrayList<>();

    /**
     * Reads title, path and album art of every audio row. No media store answer leaves the lists
     * empty.
     */
    private void loadMusic() {
        // The query asks for exactly three columns in this order, so the loop reads them by index
        // 0, 1 and 2. Rows come sorted by title, and that order is both the order on screen and
        // the index that AppConfig.musicIndex stores.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID},
                null, null, MediaStore.Audio.Media.TITLE);
        // A null cursor means no provider answered. All three lists then stay empty and
        // getItemCount reports zero rows.
        if (cursor == null) return;
        // Album art is addressed by album id under this base Uri. For example, album id 7 gives
        // .../audio/albumart/7. The Uri is built for every row, whether or not that album has art.
        Uri albumArt = Uri.parse("content://media/external/audio/albumart");
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(0));
            paths.add(cursor.getString(1));
            artUris.add(ContentUris.withAppendedId(albumArt, cursor.getLong(2)));
        }
        // The cursor is closed only after the loop; the early return above happens before any
        // cursor exists to close.
        cursor.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music_files);
        // The up arrow shown here is handled in onOptionsItemSelected, which finishes the screen
        // without changing any selection.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        musicList = findViewById(R.id.musicListRV);

        // loadMusic must run before the adapter is attached so that the first getItemCount already
        // sees every row. The query runs on the main thread.
        loadMusic();
        adapter = new MusicFilesAdapter();

        musicList.setHasFixedSize(true);
        musicList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        musicList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the list and leaves MainActivity's track and AppConfig.musicIndex as
        // they were.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter uses the raw holder type. onCreateViewHolder and onBindViewHolder only delegate
     * to createHolder and bindHolder, which work with the concrete MusicFilesHolder.
     */
    private class MusicFilesAdapter extends RecyclerView.Adapter {

        public MusicFilesHolder createHolder(ViewGroup parent, int viewType) {
            return new MusicFilesHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null));
        }

        public void bindHolder(MusicFilesHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.titleView.setText(titles.get(position));
            // The background is reset on every bind because holders are reused between positions.
            holder.row.setBackgroundColor(getResources().getColor(R.color.white));
            Glide.with(MusicFilesActivity.this).load(artUris.get(position)).apply(AppConfig.imageOptions).into(holder.thumbnail);
            // Only the row whose index equals the stored AppConfig.musicIndex shows the tick.
            holder.tickIcon.setVisibility(AppConfig.musicIndex == position ? View.VISIBLE : View.GONE);

            // The listener captures the position as it was at bind time, which the annotation on
            // the parameter lets lint accept. The lists never change after onCreate, so that
            // position keeps pointing at the same row.
            holder.row.setOnClickListener(v -> {
                MainActivity.music1Path = paths.get(position);
                // The name is the text after the last slash. For example, "/music/b.mp3" gives
                // "b.mp3". With no slash, lastIndexOf returns -1, so the whole path is kept.
                MainActivity.music1Name = MainActivity.music1Path.substring(MainActivity.music1Path.lastIndexOf("/") + 1);
                // musicIndex is a position in the title-sorted list. The tick lands on the same
                // song next time only while the media store returns the same order.
                AppConfig.musicIndex = position;
                finish();
            });
        }

        @Override
        public int getItemCount() {
            // paths has the same size as titles and artUris, so any of the three could give the
            // count.
            return paths.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
            bindHolder((MusicFilesHolder) viewHolder, i);
        }

        class MusicFilesHolder extends RecyclerView.ViewHolder {

            android.widget.RelativeLayout row;
            android.widget.TextView titleView;
            android.widget.ImageView thumbnail, tickIcon;

            MusicFilesHolder(View itemView) {
                super(itemView);
                row = itemView.findViewById(R.id.rel);
                titleView = itemView.findViewById(R.id.pretv);
                tickIcon = itemView.findViewById(R.id.ticked);
                thumbnail = itemView.findViewById(R.id.img);
                // The thumbnail is turned on here, so this list always shows it in the row layout
                // it inflates.
                thumbnail.setVisibility(View.VISIBLE);
            }
        }
    }
}
