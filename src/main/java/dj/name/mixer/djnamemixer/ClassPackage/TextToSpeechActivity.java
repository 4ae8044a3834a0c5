/*
 * Turns typed text into speech with the platform TextToSpeech engine. It can then run the file
 * through ffmpeg's aecho and volume filters, and publishes the resulting path in MainActivity's
 * static music2Path and music2Name. The speak button previews: with echo on it synthesizes,
 * filters and plays the file; with echo off it speaks aloud. The Next menu item synthesizes with
 * playAfterSpeak false, so completion publishes the file and closes the screen. Echo settings live
 * in static AppConfig fields edited by EchoParamActivity; onResume rebuilds the filter from them,
 * and back or up resets them.
 */
package dj.name.mixer.djnamemixer.ClassPackage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import dj.name.mixer.djnamemixer.FFMPEG_Application;
import dj.name.mixer.djnamemixer.LoadingDialog;
import dj.name.mixer.djnamemixer.R;


import java.io.File;
import java.io.IOException;
import java.util.Locale;

import static dj.name.mixer.djnamemixer.AppConfig.inGain;
import static dj.name.mixer.djnamemixer.AppConfig.outGain;
import static dj.name.mixer.djnamemixer.AppConfig.echoDelay;
import static dj.name.mixer.djnamemixer.AppConfig.echoDecay;

public class TextToSpeechActivity extends AppCompatActivity implements View.OnClickListener {
    File audioFile;
    Button speakButton;
    EditText speechEditText;
    TextToSpeech tts;
    SeekBar speechRateSeekBar, pitchSeekBar;
    /**
     * Static, so the chosen rate and pitch survive leaving and reopening the screen. Seek bar
     * progress is the value times ten; for example, 1.0 is progress 10 of 20.
     */
    public static float speechRate = 1.0f, pitch = 1.0f;
    String speechText;
    RelativeLayout ingainLayout, outgainLayout, delayLayout, decayLayout;
    TextView ingainText, outgainTextView, delayText, decayText;
    MediaPlayer mediaPlayer;
    SwitchCompat echoSwitch;
    LinearLayout echoParamsLayout;
    /**
     * echoEnabled mirrors the switch, which onCreate turns on. playAfterSpeak is true for a
     * preview from the speak button and false for Next, and decides whether ffmpeg's finish plays
     * the output or closes the screen.
     */
    boolean echoEnabled = true, playAfterSpeak = false;
    /**
     * ffmpeg aecho argument in the form in_gain:out_gain:delays:decays, built from AppConfig's
     * static strings. It is rebuilt in onResume and on exit, because those statics can change
     * while this instance is alive.
     */
    String echoFilter = "aecho=" + inGain + ":" + outGain + ":" + echoDelay + ":" + echoDecay;
    /**
     * Set in ConvertTask.onPreExecute, then read by the utterance done callback and by
     * FfmpegCallback.onFinish.
     */
    String outputPath;

    private LinearLayout adContainer;
    private NativeBannerAd nativeAd;
    private int bgColor, titleColor, buttonColor, descColor;
    private NativeBannerAdView.Type adType = NativeBannerAdView.Type.HEIGHT_50;
    private final NativeAdViewAttributes adAttributes = new NativeAdViewAttributes();


            /**
             * No-op completion callback that scanFile takes; the scan result is not used.
             */
            private class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {


        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }

    /**
     * Asks the media scanner to index the given path so it appears to other apps.
     */
    private void scanMediaFile(File file) {
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{file.toString()}, null,
                new ScanCompletedListener());
    }


    /**
     * Logs ffmpeg progress and hides the loading dialog on failure; onFinish decides the next
     * step, either playing the output for a preview or shutting the engine down and closing for
     * Next.
     */
    private class FfmpegCallback extends ExecuteBinaryResponseHandler {
        private FfmpegCallback() {

        }      @Override
        public void onSuccess(String s) {
            Log.d("ffmpegExecuting", "Succeed :>> " + s);

        }

        @Override
        public void onStart() {
            Log.d("ffmpegExecuting", "started");
        }

        @Override
        public void onFinish() {
            Log.d("ffmpegExecuting", "finished");

            LoadingDialog.hideLoading();


            // Preview path: a new MediaPlayer is built for every play, and playAfterSpeak is
            // cleared after one use.
            if (playAfterSpeak) {
                try {
                    if (mediaPlayer != null) mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(outputPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(TextToSpeechActivity.this, R.string.play_failed, Toast.LENGTH_SHORT).show();
                }
                playAfterSpeak = false;

            } else {
                // Next path: onDone has already published the output path to MainActivity, so the
                // screen can close.
                tts.shutdown();
                finish();
            }

            // Scans the app's top folder rather than the output file inside the hidden
            // .TextToSpeech folder.
            scanMediaFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name)));


        }

        @Override
        public void onProgress(String s) {

            Log.d("ffmpegExecuting", "onProgress :>> " + s);

        }


        @Override
        public void onFailure(String s) {
            LoadingDialog.hideLoading();
            Log.d("ffmpegExecuting", "Failed :>> " + s);

        }
    }


    // Applies the echo filter to the synthesized speech with ffmpeg
    @SuppressLint("StaticFieldLeak")
    private class ConvertTask extends AsyncTask<Void, Void, Void> {

        ConvertTask() {
        }

        /**
         * The ffmpeg result comes back through FfmpegCallback, not through this method's return
         * value, which is always null.
         */
        protected Void runFfmpeg(Void... params) {

            try {
                // "-map 0" keeps all input streams and "-c:v copy" passes any video through
                // unchanged. "-af" chains aecho and then volume, scaling amplitude by 6.5, into
                // outputPath.
                FFMPEG_Application.ffmpeg.execute(new String[]{
                        "-i",
                        audioFile.getAbsolutePath(),
                        "-map",
                        "0",
                        "-c:v",
                        "copy",
                        "-af",
                        echoFilter + ",volume" + "=6.5",
                        outputPath}, new FfmpegCallback());
            } catch (FFmpegCommandAlreadyRunningException e) {
                // Thrown while another ffmpeg command is still running; the dialog is hidden so
                // the screen is not left blocked, and no output is written.
                e.printStackTrace();
                LoadingDialog.hideLoading();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            Log.d("ffmpegTesting", echoFilter);
            // The output name is fixed, so every run replaces EchoTextToSpeech.mp3; the old file
            // is deleted first so ffmpeg never finds a file already there.
            outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.TextToSpeech/" + "EchoTextToSpeech.mp3";

            if (fileExists(outputPath)) {
                new File(outputPath).delete();
            }
            super.onPreExecute();

        }


        @Override
        protected Void doInBackground(Void... voids) {
            return runFfmpeg(voids);
        }
    }


    /**
     * Used only to decide whether to delete a previous output before ffmpeg writes.
     */
    private boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    private void renderAd() {
        // Does nothing until the ad has loaded; onAdLoaded calls this again once it is ready.
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return;
        }

        adContainer.removeAllViews();
        adAttributes.setBackgroundColor(bgColor);
        adAttributes.setTitleTextColor(titleColor);
        adAttributes.setDescriptionTextColor(descColor);
        adAttributes.setButtonBorderColor(buttonColor);
        adAttributes.setButtonTextColor(buttonColor);
        // Renders with the fixed HEIGHT_50 banner type and the colours chosen in loadAd, then
        // inserts the view at index 0 of the cleared container.
        View adView = NativeBannerAdView.render(this, nativeAd, adType, adAttributes);
        adContainer.addView(adView, 0);
        adContainer.setBackgroundColor(Color.TRANSPARENT);
    }

    private void bindViews() {
        speechEditText = findViewById(R.id.speech_text);
        speechRateSeekBar = findViewById(R.id.speechRateSB);
        pitchSeekBar = findViewById(R.id.pitchSB);
        speakButton = findViewById(R.id.speakbtn);

        ingainLayout = findViewById(R.id.ingain_rel);
        ingainText = findViewById(R.id.ingain_tv);
        outgainLayout = findViewById(R.id.outgain_rel);
        outgainTextView = findViewById(R.id.outgain_tv);
        delayLayout = findViewById(R.id.delay_rel);
        delayText = findViewById(R.id.delay_tv);
        decayLayout = findViewById(R.id.decay_rel);
        decayText = findViewById(R.id.decay_tv);

        echoSwitch = findViewById(R.id.echoswitch);
        echoParamsLayout = findViewById(R.id.echoParams);

        mediaPlayer = new MediaPlayer();

        speakButton.setOnClickListener(this);
        ingainLayout.setOnClickListener(this);
        outgainLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
        decayLayout.setOnClickListener(this);

        // Fills the labels from AppConfig; onResume repeats this after returning from
        // EchoParamActivity.
        ingainText.setText(inGain);
        outgainTextView.setText(outGain);
        delayText.setText(echoDelay);
        decayText.setText(echoDecay);

    }


    private void synthesizeSpeech() {
        // Text that is only whitespace is rejected, but the untrimmed text is what gets spoken.
        if (speechEditText.getText().toString().trim().isEmpty()) {
            speechEditText.setError(getString(R.string.error_text));
        } else {
            speechText = speechEditText.getText().toString();

            File sdcard = Environment.getExternalStorageDirectory();
            String appName = getResources().getString(R.string.app_name);

            // The leading dot makes the folder hidden, and mkdirs also creates the app folder when
            // missing. This is the same directory as rootPath below.
            File dir = new File(sdcard, "/" + appName + "/" + "." + "TextToSpeech");

            if (!dir.exists()) {
                dir.mkdirs();
            }

            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + "." + "TextToSpeech";
            audioFile = new File(rootPath + "/", "SpeechAudio" + ".mp3");

            LoadingDialog.showLoading(TextToSpeechActivity.this);


            // The listener is set before synthesizeToFile so onDone cannot be missed. Its
            // callbacks arrive on an engine thread, not the UI thread.
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {
                    Log.d("speechTest", "started");
                }

                @Override
                public void onDone(String s) {
                    // Echo on: filtering starts and the echo output path is published before
                    // ffmpeg has written it. Echo off with Next: the raw file is published and the
                    // screen closes. Echo off with playAfterSpeak true does nothing here.
                    if (echoEnabled) {
                        // AsyncTask.execute runs onPreExecute synchronously on the calling thread,
                        // so outputPath is already set when the next line reads it.
                        new ConvertTask().execute();
                        MainActivity.music2Path = outputPath;

                        // The name is the text after the last slash; for example,
                        // ".../.TextToSpeech/EchoTextToSpeech.mp3" gives "EchoTextToSpeech.mp3".
                        MainActivity.music2Name = MainActivity.music2Path.substring(MainActivity.music2Path.lastIndexOf("/") + 1);

                        System.out.println("TTS==" + MainActivity.music2Path);


                    } else if (!playAfterSpeak) {
                        MainActivity.music2Path = audioFile.getAbsolutePath();

                        MainActivity.music2Name = MainActivity.music2Path.substring(MainActivity.music2Path.lastIndexOf("/") + 1);

                        System.out.println("TTS==" + MainActivity.music2Path);

                        LoadingDialog.hideLoading();
                        tts.shutdown();
                        finish();
                    }

                    Log.d("speechTest", "done");

                }

                @Override
                public void onError(String s) {
                    Log.d("speechTest", "error");
                    LoadingDialog.hideLoading();

                }
            });


            // Overwrites SpeechAudio.mp3 on every call, using the rate and pitch set through the
            // seek bars; the utterance id is what the listener callbacks receive.
            tts.synthesizeToFile(speechText, null, audioFile, "utteranceId");


        }

    }

    /**
     * Called from onCreate after setContentView, so the container lookup can find its view.
     * Loading is asynchronous, and rendering happens in onAdLoaded.
     */
    protected void loadAd() {
 
        adContainer = findViewById(R.id.native_ad_container);

        bgColor = Color.DKGRAY;
        titleColor = Color.WHITE;
        buttonColor = Color.GREEN;
        descColor = Color.WHITE;

        nativeAd = new NativeBannerAd(this, getString(R.string.fb_native_banner1));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad object other than the current one.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                renderAd();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        nativeAd.setAdListener(nativeAdListener);
        nativeAd.loadAd();
    }




    @Override
    public void onBackPressed() {
        // Restores fixed echo defaults in the shared AppConfig statics so the next visit starts
        // from them. The published path is cleared so MainActivity sees no speech track.
        inGain = "0.6";
        outGain = "0.6";
        echoDelay = "110";
        echoDecay = "0.5";
        echoFilter = "aecho=" + inGain + ":" + outGain + ":" + echoDelay + ":" + echoDecay;
        tts.stop();
        tts.shutdown();
        mediaPlayer.stop();
        mediaPlayer.release();
        MainActivity.music2Path = null;
        MainActivity.music2Name = null;
        super.onBackPressed();

    }

    /**
     * Each echo row stops playback and opens EchoParamActivity with "pp" set to 1 to 4 for in
     * gain, out gain, delay and decay; onResume picks up the new value.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.decay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }

                startActivity(new Intent(TextToSpeechActivity.this, EchoParamActivity.class).putExtra("pp", 4));
                return;
            case R.id.delay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                startActivity(new Intent(TextToSpeechActivity.this, EchoParamActivity.class).putExtra("pp", 3));
                return;
            case R.id.ingain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }

                startActivity(new Intent(TextToSpeechActivity.this, EchoParamActivity.class).putExtra("pp", 1));
                return;
            case R.id.outgain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                startActivity(new Intent(TextToSpeechActivity.this, EchoParamActivity.class).putExtra("pp", 2));
                return;
            case R.id.speakbtn:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                // Stops speech in progress; QUEUE_FLUSH below also drops anything still queued.
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                // Marks this as a preview, so the echo path plays the result instead of closing
                // the screen.
                playAfterSpeak = true;

                if (speechEditText.getText().toString().trim().isEmpty()) {
                    speechEditText.setError(getString(R.string.error_text));
                } else {

                    if (echoEnabled) {
                        synthesizeSpeech();
                    } else {
                    speechText = speechEditText.getText().toString();
                    // Echo off: speaks aloud directly with the current rate and pitch, and writes
                    // no file.
                    tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");

                }}

                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_tts);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindViews();
        Log.d("ffmpegTesting", echoFilter);

        // Initialisation is asynchronous; the language is set only after onInit reports a status
        // other than ERROR.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                Log.d("ttsStatus", "" + status);
                if (status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.UK);
                }

            }
        });

        // A range of 0 to 20 divided by 10 gives rates from 0.0 to 2.0 in steps of 0.1; for
        // example, progress 15 sets 1.5.
        speechRateSeekBar.setMax(20);
        speechRateSeekBar.setProgress(Math.round(speechRate * 10));
        tts.setSpeechRate(speechRate);
        speechRateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                speechRate = progress / 10f;
                tts.setSpeechRate(speechRate);

            }
        });

        // Pitch uses the same mapping; for example, progress 8 gives 0.8.
        pitchSeekBar.setMax(20);
        pitchSeekBar.setProgress(Math.round(pitch * 10));
        tts.setPitch(pitch);
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                pitch = progress / 10f;
                tts.setPitch(pitch);

            }
        });

        loadAd();

        // Checked before the listener is attached, so the listener does not fire for this starting
        // state and echoEnabled keeps its default of true.
        echoSwitch.setChecked(true);
        echoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                echoEnabled = isChecked;

                if (echoEnabled) {
                    echoParamsLayout.setVisibility(View.VISIBLE);
                } else {
                    echoParamsLayout.setVisibility(View.GONE);
                }

            }
        });

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tts_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up does what onBackPressed does: reset the echo defaults, stop the engine, release the
     * player, clear the published path and close.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                inGain = "0.6";
                outGain = "0.6";
                echoDelay = "110";
                echoDecay = "0.5";
                echoFilter = "aecho=" + inGain + ":" + outGain + ":" + echoDelay + ":" + echoDecay;
                tts.stop();
                tts.shutdown();

                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }

                MainActivity.music2Path = null;
                MainActivity.music2Name = null;

                finish();
                return true;

            // Next synthesizes to a file with playAfterSpeak false, so completion publishes the
            // path and finishes instead of playing.
            case R.id.action_next:
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                if (speechEditText.getText().toString().trim().isEmpty()) {
                    speechEditText.setError(getString(R.string.error_text));
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    playAfterSpeak = false;
                    synthesizeSpeech();
                }
                return true;

        }

        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Runs on first start and after returning from EchoParamActivity. It refreshes the labels and
     * rebuilds echoFilter from the possibly edited AppConfig values before the next ConvertTask
     * reads it.
     */
    @Override
    protected void onResume() {
        ingainText.setText(inGain);
        outgainTextView.setText(outGain);
        delayText.setText(echoDelay);
        decayText.setText(echoDecay);
        echoFilter = "aecho=" + inGain + ":" + outGain + ":" + echoDelay + ":" + echoDecay;
        mediaPlayer.stop();

        super.onResume();
    }

}
