/*
 * Runs the main mixing screen, which combines a first track, a second track and a silence gap into
 * a preview or a saved mix. The track paths, their display names and the delay label live in
 * public static fields, and onResume redraws the labels from them. Tapping the second-track row
 * shows a list whose rows clear the track, open text-to-speech, open the system audio picker or
 * start the recorder, and onActivityResult takes in the picker and recorder results. Play chains
 * three MediaPlayers through completion listeners, while save asks for a name and hands the repeat
 * count and the longer-track flag to AudioMerger.
 */
package dj.name.mixer.djnamemixer.ClassPackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cafe.adriel.androidaudiorecorder.AndroidAudioRecorder;
import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import dj.name.mixer.djnamemixer.AppConfig;
import dj.name.mixer.djnamemixer.AudioMerger;
import dj.name.mixer.djnamemixer.FilePathResolver;
import dj.name.mixer.djnamemixer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to the current activity in bindViews. The lint annotation silences the warning about
     * holding a Context in a static field.
     */
    @SuppressLint("StaticFieldLeak")
    public static MainActivity instance;
    /**
     * Shared selection state, where null means nothing is chosen for that slot. onBackPressed and
     * the home button clear all six, and onCreate sets silencePath and delayValue to defaults.
     */
    public static String music1Path, music2Path, silencePath, music1Name, music2Name, delayValue;
    /**
     * Play replaces these players with new ones, and the completion listeners set them to null
     * when playback finishes, so every later use checks for null first.
     */
    MediaPlayer music1Player, music2Player, silencePlayer;
    RecyclerView musicList;
    OptionsAdapter optionsAdapter;
    Button saveButton, playButton;
    RelativeLayout previewLayout;
    SeekBar volumeBar;
    Uri selectedUri;
    RelativeLayout music1Layout, music2Layout, delayLayout;
    TextView delayText, music1Text, music2Text;
    /**
     * Loaded from R.array.postfix in onCreate. The array supplies both the label and the count of
     * the rows in musicList.
     */
    private String[] optionNames;
    String recordPath;
    /**
     * Index of the row that shows the tick. It goes back to 0 when a pick fails, when recording is
     * cancelled, or when onResume finds no second-track name.
     */
    int selectedOption = 0;
    /**
     * Written by computeRepeatCount and passed to AudioMerger on save. It is true only when the
     * second track is strictly longer than the first.
     */
    boolean music2Longer = false;
    private NativeBannerAd nativeAd;
    private NativeBannerAdView.Type adType = NativeBannerAdView.Type.HEIGHT_50;
    private LinearLayout adContainer;
    private final NativeAdViewAttributes adAttributes = new NativeAdViewAttributes();
    private int adBackgroundColor, adTitleColor, adDescColor, adButtonColor;

    /**
     * Copies a raw resource to filePath in 1024-byte chunks until read returns no more bytes.
     * Try-with-resources closes both streams even when a read or write throws, and the IOException
     * then goes to the caller.
     */
    private void copyRawToFile(int rawResId, String filePath) throws IOException {
        byte[] buff = new byte[1024];
        int read;
        try (InputStream in = getResources().openRawResource(rawResId);
             FileOutputStream out = new FileOutputStream(filePath)) {
            while ((read = in.read(buff)) > 0) out.write(buff, 0, read);
        }
    }

    private boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * Parses the path as a Uri and asks MediaMetadataRetriever for the duration metadata, a
     * millisecond count stored as text. The retriever is released before the text is parsed. If
     * the metadata has no duration, Integer.parseInt receives null and throws
     * NumberFormatException, which reaches the caller.
     */
    private int getDurationMs(String path) {
        Uri uri = Uri.parse(path);
        // Logs the two static track paths whatever path was passed in.
        Log.d("pathofm1andm2", "m1: " + music1Path);
        Log.d("pathofm1andm2", "m2: " + music2Path);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getApplicationContext(), uri);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(duration);
    }

    /**
     * Does nothing until the native banner ad has loaded. It then empties the container, applies
     * the colours chosen in setupAd, and inserts the rendered 50-dp banner at index 0.
     */
    private void renderAdView() {
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return;
        }
        adContainer.removeAllViews();
        adAttributes.setBackgroundColor(adBackgroundColor);
        adAttributes.setTitleTextColor(adTitleColor);
        adAttributes.setDescriptionTextColor(adDescColor);
        adAttributes.setButtonBorderColor(adButtonColor);
        adAttributes.setButtonTextColor(adButtonColor);
        View adView = NativeBannerAdView.render(this, nativeAd, adType, adAttributes);
        adContainer.addView(adView, 0);
        adContainer.setBackgroundColor(Color.TRANSPARENT);
    }

    // Number of times the shorter track has to repeat (with the silence gap) to cover the longer one
    private int computeRepeatCount() {
        int duration1 = getDurationMs(music1Path);
        int duration2 = getDurationMs(music2Path);
        int durationS = getDurationMs(silencePath);
        // Worked example: with duration1 60000, duration2 10000 and silence 2000, the result is
        // 60000 / 12000 = 5, plus 1, giving 6, and music2Longer becomes false. Equal durations
        // take this first branch.
        if (duration1 >= duration2) {
            music2Longer = false;
            return (duration1 / (durationS + duration2)) + 1;
        } else {
            music2Longer = true;
            return (duration2 / (durationS + duration1)) + 1;
        }
    }

    /**
     * Must run after setContentView because it looks up views in activity_main. It creates fresh
     * players and the adapter, and it registers this activity as the click listener for the five
     * controls that onClick handles.
     */
    private void bindViews() {
        music1Layout = findViewById(R.id.music1Lay);
        music2Layout = findViewById(R.id.music2Lay);
        delayLayout = findViewById(R.id.delayLay);
        music1Text = findViewById(R.id.music1);
        music2Text = findViewById(R.id.music2);
        delayText = findViewById(R.id.delaytime);
        previewLayout = findViewById(R.id.preReLay);
        saveButton = findViewById(R.id.save);
        playButton = findViewById(R.id.play);
        volumeBar = findViewById(R.id.volumeSB);
        musicList = findViewById(R.id.musiclistRecyclerView);
        music1Player = new MediaPlayer();
        music2Player = new MediaPlayer();
        silencePlayer = new MediaPlayer();
        optionsAdapter = new OptionsAdapter();
        instance = MainActivity.this;
        // mkdirs also creates the missing app-name parent. The leading dot in ".Recordings" hides
        // the folder from many file browsers.
        File dir = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name) + "/.Recordings");
        if (!dir.exists()) dir.mkdirs();
        // Every recording uses this one fixed path, which is both the recorder's target and the
        // second-track path after a successful recording.
        recordPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.Recordings/RecordedAudio.mp3";
        music1Layout.setOnClickListener(this);
        music2Layout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
    }

    /**
     * Fixes the banner colours before the load starts, so renderAdView can use them as soon as the
     * listener reports a loaded ad.
     */
    protected void setupAd() {
        adContainer = findViewById(R.id.native_ad_container);
        adBackgroundColor = Color.DKGRAY;
        adTitleColor = Color.WHITE;
        adButtonColor = Color.GREEN;
        adDescColor = Color.WHITE;
        nativeAd = new NativeBannerAd(this, getString(R.string.fb_native_banner));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad object other than the one currently held, so a
                // replaced or cleared ad is never rendered.
                if (nativeAd == null || nativeAd != ad) return;
                renderAdView();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        // Hides the option list for any result, including one whose request code neither branch
        // below handles.
        previewLayout.setVisibility(View.GONE);
        // Request code 1 comes from the audio picker opened by row 2 of the option list.
        if (req == 1 && data != null) {
            try {
                selectedUri = data.getData();
                // If the resolver throws, or returns null so that substring throws, the catch
                // moves the tick back to row 0. music2Path keeps whatever was assigned before the
                // failure.
                music2Path = FilePathResolver.getPath(getApplicationContext(), data.getData());
                Log.d("bbbbbbbb", "pathact" + music2Path);
                // Keeps the text after the last slash, so "/x/y/song.mp3" gives "song.mp3". With
                // no slash, lastIndexOf returns -1 and the whole string is kept.
                music2Name = music2Path.substring(music2Path.lastIndexOf("/") + 1);
                music2Text.setText(music2Name);
            } catch (Exception e) {
                e.printStackTrace();
                selectedOption = 0;
            }
        }
        // Request code 0 comes from the recorder started by row 3. Result codes other than OK and
        // CANCELED are ignored.
        if (req == 0) {
            if (res == Activity.RESULT_OK) {
                music2Path = recordPath;
                music2Name = music2Path.substring(music2Path.lastIndexOf("/") + 1);
                music2Text.setText(music2Name);
                // After a successful recording, the recorded file's path is passed to
                // RecordedAudioActivity under the "path" extra.
                Intent intent = new Intent(MainActivity.this, RecordedAudioActivity.class);
                intent.putExtra("path", recordPath);
                startActivity(intent);
            } else if (res == Activity.RESULT_CANCELED) {
                selectedOption = 0;
                Toast.makeText(MainActivity.this, "No audio is recorded.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back works in two stages. The first press only closes the option list and stops
        // playback, and a later press resets everything and closes the screen.
        if (previewLayout.getVisibility() == View.VISIBLE) {
            previewLayout.setVisibility(View.GONE);
            if (music1Player != null) music1Player.stop();
            if (music2Player != null) music2Player.stop();
            if (silencePlayer != null) silencePlayer.stop();
        } else {
            // Clears the static selections and the AppConfig indices so that a later launch starts
            // with nothing chosen, then releases the players before finish().
            music1Path = null;
            music2Path = null;
            music1Name = null;
            music2Name = null;
            silencePath = null;
            delayValue = null;
            AppConfig.delayIndex = 0;
            AppConfig.musicIndex = 0;
            delayText.setText(R.string.none);
            music1Text.setText(R.string.none);
            music2Text.setText(R.string.none);
            if (music1Player != null) {
                music1Player.stop();
                music1Player.reset();
                music1Player.release();
            }
            if (music2Player != null) {
                music2Player.stop();
                music2Player.reset();
                music2Player.release();
            }
            if (silencePlayer != null) {
                silencePlayer.stop();
                silencePlayer.reset();
                silencePlayer.release();
            }
            finish();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // The three navigation cases stop and reset the players without releasing them, so the
        // same objects can take a new data source later.
        switch (v.getId()) {
            case R.id.music1Lay:
                if (music1Player != null) {
                    music1Player.stop();
                    music1Player.reset();
                }
                if (music2Player != null) {
                    music2Player.stop();
                    music2Player.reset();
                }
                if (silencePlayer != null) {
                    silencePlayer.stop();
                    silencePlayer.reset();
                }
                startActivity(new Intent(MainActivity.this, MusicFilesActivity.class));
                break;
            case R.id.music2Lay:
                if (music1Player != null) {
                    music1Player.stop();
                    music1Player.reset();
                }
                if (music2Player != null) {
                    music2Player.stop();
                    music2Player.reset();
                }
                if (silencePlayer != null) {
                    silencePlayer.stop();
                    silencePlayer.reset();
                }
                // Unlike the other rows, this one opens no screen. It reveals the option list, and
                // notifyDataSetChanged redraws the tick for the current selectedOption.
                previewLayout.setVisibility(View.VISIBLE);
                optionsAdapter.notifyDataSetChanged();
                break;
            case R.id.delayLay:
                if (music1Player != null) {
                    music1Player.stop();
                    music1Player.reset();
                }
                if (music2Player != null) {
                    music2Player.stop();
                    music2Player.reset();
                }
                if (silencePlayer != null) {
                    silencePlayer.stop();
                    silencePlayer.reset();
                }
                startActivity(new Intent(MainActivity.this, DelaytimeActivity.class));
                break;
            case R.id.play:
                // Play discards the old players entirely, because a completion listener from an
                // earlier run may have released them and set them to null. It then builds three
                // new ones.
                if (music1Player != null) {
                    music1Player.stop();
                    music1Player.reset();
                    music1Player.release();
                }
                if (music2Player != null) {
                    music2Player.stop();
                    music2Player.reset();
                    music2Player.release();
                }
                if (silencePlayer != null) {
                    silencePlayer.stop();
                    silencePlayer.reset();
                    silencePlayer.release();
                }
                music1Player = new MediaPlayer();
                music2Player = new MediaPlayer();
                silencePlayer = new MediaPlayer();
                // All three paths are needed. The failed onCreate copy and the back or home reset
                // leave silencePath null, which also leads to this dialog.
                if (music1Path == null || music2Path == null || silencePath == null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getResources().getString(R.string.dlg_confm_title));
                    alert.setMessage(getResources().getString(R.string.music_path_empty));
                    alert.setPositiveButton(getResources().getString(R.string.okay), (di, which) -> {
                    });
                    alert.show();
                    return;
                }
                // Here the count only goes to the log, but the call also updates music2Longer.
                int repeatCount = computeRepeatCount();
                Log.d("repetition", ": " + repeatCount);
                // The second track starts before the first, and the silence player is only
                // prepared. Any IOException during setup cancels play with a toast, leaving the
                // new players unstarted.
                try {
                    music1Player.setDataSource(music1Path);
                    music2Player.setDataSource(music2Path);
                    silencePlayer.setDataSource(silencePath);
                    music2Player.prepare();
                    music2Player.start();
                    music1Player.prepare();
                    music1Player.start();
                    silencePlayer.prepare();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    Toast.makeText(MainActivity.this, R.string.play_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                int duration1 = music1Player.getDuration();
                int duration2 = music2Player.getDuration();
                // The shorter track alternates with the silence gap until the longer track ends
                if (duration1 > duration2) {
                    // The shorter track and the silence hand off to each other. Calling start on a
                    // MediaPlayer that has completed plays it again from the beginning, which
                    // keeps this loop running until the longer track finishes.
                    music2Player.setOnCompletionListener(mediaPlayer -> silencePlayer.start());
                    silencePlayer.setOnCompletionListener(mediaPlayer -> music2Player.start());
                    // When the longer track ends, all three players are released and set to null,
                    // which stops the loop, and the null checks elsewhere then skip them.
                    music1Player.setOnCompletionListener(mediaPlayer -> {
                        music2Player.stop();
                        music2Player.reset();
                        music2Player.release();
                        music2Player = null;
                        silencePlayer.stop();
                        silencePlayer.reset();
                        silencePlayer.release();
                        silencePlayer = null;
                        music1Player.reset();
                        music1Player.release();
                        music1Player = null;
                    });
                } else {
                    // Also taken when both durations are equal, in which case the first track
                    // loops and the second track's end stops everything.
                    music1Player.setOnCompletionListener(mediaPlayer -> silencePlayer.start());
                    silencePlayer.setOnCompletionListener(mediaPlayer -> music1Player.start());
                    music2Player.setOnCompletionListener(mediaPlayer -> {
                        music1Player.stop();
                        music1Player.reset();
                        music1Player.release();
                        music1Player = null;
                        silencePlayer.stop();
                        silencePlayer.reset();
                        silencePlayer.release();
                        silencePlayer = null;
                        music2Player.reset();
                        music2Player.release();
                        music2Player = null;
                    });
                }
                break;
            case R.id.save:
                // Uses the same guard as play. The repeat count is computed before the dialog
                // opens, and the okay handler captures that value.
                if (music2Path == null || music1Path == null || silencePath == null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getResources().getString(R.string.dlg_confm_title));
                    alert.setMessage(getResources().getString(R.string.music_path_empty));
                    alert.setPositiveButton(getResources().getString(R.string.okay), (di, which) -> {
                    });
                    alert.show();
                    return;
                }
                int repeat = computeRepeatCount();
                if (music1Player != null) {
                    music1Player.stop();
                    music1Player.reset();
                }
                if (music2Player != null) {
                    music2Player.stop();
                    music2Player.reset();
                }
                if (silencePlayer != null) {
                    silencePlayer.stop();
                    silencePlayer.reset();
                }
                Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
                dialog.setContentView(R.layout.rename_d);
                EditText input = dialog.findViewById(R.id.editText);
                Button okay = dialog.findViewById(R.id.okay);
                Button cancel = dialog.findViewById(R.id.cancel);
                TextView heading = dialog.findViewById(R.id.heading);
                heading.setText(R.string.save);
                // The default name ends with the current millisecond clock value, so saves made at
                // different moments get different suggestions.
                input.setText("DjName-" + System.currentTimeMillis());
                okay.setOnClickListener(clicked -> {
                    // A blank or whitespace-only name shows an error and keeps the dialog open.
                    // Otherwise the trimmed name goes to AudioMerger together with the count and
                    // flag captured earlier.
                    if (input.getText().toString().trim().isEmpty()) {
                        input.setError(MainActivity.this.getString(R.string.error_name));
                    } else {
                        dialog.dismiss();
                        new AudioMerger(MainActivity.this, repeat, music2Longer, input.getText().toString().trim());
                    }
                });
                cancel.setOnClickListener(clicked -> dialog.dismiss());
                dialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // bindViews must come before the list setup because it assigns musicList and
        // optionsAdapter. optionNames must be loaded before the list is first laid out, because
        // getItemCount reads it.
        bindViews();
        optionNames = getResources().getStringArray(R.array.postfix);
        musicList.setHasFixedSize(true);
        musicList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        musicList.setAdapter(optionsAdapter);
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // The bar's range and starting point mirror the system music stream. Moving it
                // sets that stream's volume with flags 0, which shows no system volume UI.
                volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first entry of DelaytimeActivity.sampleResIds serves both as the raw resource to
        // copy and as the file name stem. With the first delay label, this gives a default gap
        // before the delay screen is ever opened.
        silencePath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Silence" + File.separator + DelaytimeActivity.sampleResIds[0] + ".mp3";
        delayValue = DelaytimeActivity.delayLabels[0];
        setupAd();
        // The silence file is copied out of the raw resources only when it is missing. The app
        // folder and ".Silence" are created one level at a time with mkdir.
        if (!fileExists(silencePath)) {
            File baseDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            if (!baseDir.exists()) baseDir.mkdir();
            File outDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Silence");
            if (!outDir.exists()) outDir.mkdir();
            String aFile = DelaytimeActivity.sampleResIds[0] + ".mp3";
            try {
                copyRawToFile(DelaytimeActivity.sampleResIds[0], outDir.getAbsolutePath() + File.separator + aFile);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // Clearing both values on a failed copy makes play and save show the missing-path
                // dialog instead of using a file that does not exist.
                silencePath = null;
                delayValue = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Back and home release the players already; a screen destroyed otherwise releases them here.
        if (music1Player != null) music1Player.release();
        if (music2Player != null) music2Player.release();
        if (silencePlayer != null) silencePlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (previewLayout.getVisibility() == View.VISIBLE) {
                    previewLayout.setVisibility(View.GONE);
                    if (music1Player != null) music1Player.stop();
                    if (music2Player != null) music2Player.stop();
                    if (silencePlayer != null) silencePlayer.stop();
                } else {
                    music1Path = null;
                    music2Path = null;
                    music1Name = null;
                    music2Name = null;
                    silencePath = null;
                    delayValue = null;
                    AppConfig.delayIndex = 0;
                    AppConfig.musicIndex = 0;
                    delayText.setText(R.string.none);
                    music1Text.setText(R.string.none);
                    music2Text.setText(R.string.none);
                    if (music1Player != null) {
                        music1Player.stop();
                        music1Player.reset();
                        music1Player.release();
                    }
                    if (music2Player != null) {
                        music2Player.stop();
                        music2Player.reset();
                        music2Player.release();
                    }
                    if (silencePlayer != null) {
                        silencePlayer.stop();
                        silencePlayer.reset();
                        silencePlayer.release();
                    }
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Redraws the labels from the static fields, picking up any values that changed while
        // another screen was in front. A null value is replaced by the "none" text.
        previewLayout.setVisibility(View.GONE);
        music1Text.setText(music1Name);
        music2Text.setText(music2Name);
        delayText.setText(delayValue);
        if (music1Name == null) music1Text.setText(R.string.none);
        if (music2Name == null) {
            music2Text.setText(R.string.none);
            // Without a second-track name, the tick moves back to row 0, the row that clears the
            // second track.
            selectedOption = 0;
        }
        if (delayValue == null) delayText.setText(R.string.none);
        super.onResume();
    }

    /**
     * Builds one row per entry in optionNames and marks the selectedOption row with a tick. Each
     * row's click handler branches on the position captured when the row was bound.
     */
    private class OptionsAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
            bindHolder((OptionViewHolder) viewHolder, i);
        }

        public OptionViewHolder createHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycle_items, null);
            return new OptionViewHolder(view);
        }

        public void bindHolder(OptionViewHolder optionViewHolder, int position) {
            optionViewHolder.playPauseLayout.setVisibility(View.GONE);
            optionViewHolder.titleText.setText(optionNames[position]);
            // Only the row whose position equals selectedOption shows the tick, and
            // notifyDataSetChanged in onClick refreshes this after the list reappears.
            optionViewHolder.tickIcon.setVisibility(selectedOption == position ? View.VISIBLE : View.GONE);
            // Both branches apply the same colour, so every row is white.
            if (position % 2 == 0) {
                optionViewHolder.rowLayout.setBackgroundColor(getResources().getColor(R.color.white));
            } else
                optionViewHolder.rowLayout.setBackgroundColor(getResources().getColor(R.color.white));
            optionViewHolder.rowLayout.setOnClickListener(v -> {
                // Each listener captures the bound position. Positions above 3 have no case and do
                // nothing when tapped.
                switch (position) {
                    case 0:
                        // Row 0 means no second track. It clears the path and name and shows the
                        // row's own label in place of a file name.
                        previewLayout.setVisibility(View.GONE);
                        selectedOption = 0;
                        music2Path = null;
                        music2Name = null;
                        music2Text.setText(optionNames[0]);
                        break;

                    case 1:

                        selectedOption = 1;
                        // The echo values are reset to their defaults before the
                        // text-to-speech screen opens. Option 3 sets the same values before
                        // recording.
                        AppConfig.inGain = "0.6";
                        AppConfig.outGain = "0.6";
                        AppConfig.echoDelay = "110";
                        AppConfig.echoDecay = "0.5";
                        startActivity(new Intent(getApplicationContext(), TextToSpeechActivity.class));
                        break;
                    case 2:
                        selectedOption = 2;
                        // Request code 1 here is matched in onActivityResult, where the chosen Uri
                        // is resolved to a file path.
                        Intent intent = new Intent();
                        intent.setType("audio/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, 1);
                        break;
                    case 3:
                        selectedOption = 3;
                        AppConfig.inGain = "0.6";
                        AppConfig.outGain = "0.6";
                        AppConfig.echoDelay = "110";
                        AppConfig.echoDecay = "0.5";
                        System.out.println("FILE==" + recordPath);
                        // Records stereo microphone audio at 48 kHz to recordPath. Because
                        // auto-start is off, the user starts recording on the recorder screen, and
                        // request code 0 routes its result to onActivityResult.
                        AndroidAudioRecorder.with(MainActivity.this).setFilePath(recordPath).setColor(getResources().getColor(R.color.colorPrimary)).setRequestCode(0).setSource(AudioSource.MIC).setChannel(AudioChannel.STEREO).setSampleRate(AudioSampleRate.HZ_48000).setAutoStart(false).setKeepDisplayOn(true).record();
                }
            });
        }

        @Override
        public int getItemCount() {
            return optionNames.length;
        }

        /**
         * Caches the four views of a row so that bindHolder does not repeat the lookups. The
         * play/pause area is looked up but always hidden in this list.
         */
        class OptionViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rowLayout, playPauseLayout;
            TextView titleText;
            ImageView tickIcon;

            OptionViewHolder(View view) {
                super(view);
                rowLayout = view.findViewById(R.id.rel);
                playPauseLayout = view.findViewById(R.id.playPause);
                titleText = view.findViewById(R.id.pretv);
                tickIcon = view.findViewById(R.id.ticked);
            }
        }
    }
}
