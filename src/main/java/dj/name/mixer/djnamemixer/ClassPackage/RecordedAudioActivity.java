/*
 * Plays a single recording whose path arrives in the "path" extra. It reuses the recycle_items row
 * layout, shows the file name and makes the play/pause view visible. A tap on that view stops the
 * player if it is playing. Otherwise it reloads the file from the start and plays it.
 */
package dj.name.mixer.djnamemixer.ClassPackage;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dj.name.mixer.djnamemixer.R;

import java.io.IOException;

/**
 * Shows the recording named by the "path" extra; its button plays the recording or stops it.
 */
public class RecordedAudioActivity extends AppCompatActivity {
    MediaPlayer mediaPlayer = new MediaPlayer();
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycle_items);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The starting intent must carry this extra, because the next lines call substring on it
        // without a check.
        path = getIntent().getStringExtra("path");
        TextView nameText = findViewById(R.id.pretv);
        nameText.setText(path.substring(path.lastIndexOf("/") + 1));
        RelativeLayout playPauseButton = findViewById(R.id.playPause);
        playPauseButton.setVisibility(View.VISIBLE);
        playPauseButton.setOnClickListener(v -> {
            // stop leaves the player in the stopped state. That is why the play branch always goes
            // through reset and prepare again rather than calling start alone.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                return;
            }
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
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
        // The player is released when the screen goes away, whether or not it is playing.
        mediaPlayer.release();
        super.onDestroy();
    }
}
