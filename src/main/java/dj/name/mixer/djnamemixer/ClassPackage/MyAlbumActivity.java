/*
 * Lists the files in the Merged folder under the app's directory on external storage, sorted by
 * path, and lets each row play, share or delete its file. AlbumAdapter is given paths together
 * with this activity as its AlbumActionListener, and it calls back with a row position.
 * onDeleteClicked changes paths and then calls notifyDataSetChanged. A single MediaPlayer serves
 * every row and is released in onDestroy.
 */
package dj.name.mixer.djnamemixer.ClassPackage;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import dj.name.mixer.djnamemixer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the saved mixes in the app's Merged folder. A row plays, shares or deletes its mix.
 */
public class MyAlbumActivity extends AppCompatActivity implements AlbumAdapter.AlbumActionListener {
    RecyclerView albumList;
    AlbumAdapter adapter;
    ArrayList<String> paths = new ArrayList<>();
    MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_echo_param);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // listFiles returns null when the folder does not exist or cannot be read. The list then
        // stays empty.
        File[] files = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/Merged").listFiles();
        if (files != null) {
            // Sorting File objects compares their path names, so "first.mp3" comes before
            // "second.mp3".
            Arrays.sort(files);
            for (File file : files) paths.add(file.getAbsolutePath());
        }

        albumList = findViewById(R.id.recyclerView);
        adapter = new AlbumAdapter(this, paths, this);
        albumList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        albumList.setAdapter(adapter);
    }

    @Override
    public void onItemClicked(int position) {
        try {
            // reset comes first so that a player already holding another mix can accept a new
            // source. prepare is synchronous, and an IOException is only logged, so nothing plays.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(paths.get(position));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeleteClicked(int position) {
        // remove returns the path it took out, and that path names the file to delete. The result
        // of delete is not checked, so the row disappears either way.
        new File(paths.remove(position)).delete();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onShareClicked(int position) {
        // Android 7 and later refuse file Uris between apps, so the mix goes out as a content Uri.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(paths.get(position)));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app could not open the content Uri carried by the send
        // intent.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releasing the player here stops any mix still playing when the screen closes.
        mediaPlayer.release();
        super.onDestroy();
    }
}
