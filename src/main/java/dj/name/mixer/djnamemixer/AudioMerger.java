/*
 * Produces a two-track mix with FFmpeg. One input may first be repeated into a temporary MP3, and
 * that file, or the chosen input itself, is then mixed with the other track into the Merged folder
 * under the given title. The constructor prepares the folders and the concat command, shows a
 * progress dialog and starts MergeTask or MixTask. Both FFmpeg runs report to FfmpegListener,
 * whose onFinish starts the mix after a concat. After the mix it clears MainActivity's input
 * fields, scans the file and shows the closing dialog. All input paths are read from static fields
 * on MainActivity.
 */
package dj.name.mixer.djnamemixer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import dj.name.mixer.djnamemixer.ClassPackage.MainActivity;
import dj.name.mixer.djnamemixer.ClassPackage.MyAlbumActivity;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class AudioMerger {
    /**
     * merging is set only when a concat command was built, and it tells runMix to use the
     * temporary file. failed is set by any FFmpeg failure and never cleared, so later onFinish
     * calls of this instance do nothing.
     */
    private boolean merging, failed;
    private ArrayList<String> ffmpegArgs;
    /**
     * Duration in milliseconds of the track that is not repeated (music2 when useMainInput, else
     * music1), read from its metadata.
     */
    int durationMs;
    /**
     * Starts as the requested copy count. onFinish sets it to 1 after the concat, so the mix's own
     * onFinish takes the final branch.
     */
    private int fileCount;
    private Context context;
    ProgressDialog progressDialog;
    /**
     * outputPath is the final MP3 in Merged, named by the title. tempOutputPath holds the concat
     * result in the hidden .MidFolder and is made unique by the current time in milliseconds.
     */
    private String outputPath, tempOutputPath;
    /**
     * True repeats music1 alone; false repeats music2 with the silence clip after each copy.
     */
    private boolean useMainInput;

    File midFolder;
    Dialog dialog;
    Button okButton;

    private InterstitialAd interstitialAd;

    /**
     * size is how many copies of the repeated track to join. A value of 1 or less skips the concat
     * and mixes the original files.
     */
    public AudioMerger(Context context, int size, boolean useMainInput, String title) {
        ffmpegArgs = new ArrayList<>();

        merging = false;

        this.context = context;

        this.fileCount = size;
        this.useMainInput = useMainInput;

        File SDCardRoot = Environment.getExternalStorageDirectory();

        File mergedDir = new File(SDCardRoot.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Merged");
        if (!mergedDir.exists()) {
            mergedDir.mkdirs();
        }

        midFolder = new File(SDCardRoot.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.MidFolder");
        if (!midFolder.exists()) {
            midFolder.mkdirs();
        }

        if (midFolder != null && midFolder.exists()) {
            clearDirectory(midFolder);
        }

        createDialog();

        outputPath = SDCardRoot.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Merged/" +  title + ".mp3";
        tempOutputPath = SDCardRoot.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.MidFolder/" + "silenceMerged" + System.currentTimeMillis() + ".mp3";

        // Nothing is built or started unless a silence path is set. A size above 1 first builds the
        // concat command; a size of 1 goes straight to the mix.
        if (MainActivity.silencePath != null) {
            String silencePath = MainActivity.silencePath;
            String joinFilter = "";
            ArrayList<String> commandArgs = new ArrayList<>();

            MediaMetadataRetriever mmr;

            // Input 0 is the first copy of music1. The duration comes from music2, the track it
            // will be mixed with.
            if (useMainInput) {
                joinFilter += "[0:0]";
                commandArgs.add("-i");
                commandArgs.add(MainActivity.music1Path);

                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(context, Uri.parse(MainActivity.music2Path));
                durationMs = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) ;
            } else {
                // Inputs 0 and 1 are the first copy of music2 and the silence clip, so the join
                // starts with one track-silence pair.
                joinFilter += "[0:0][1:0]";
                commandArgs.add("-i");
                commandArgs.add(MainActivity.music2Path);
                commandArgs.add("-i");
                commandArgs.add(silencePath);

                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(context, Uri.parse(MainActivity.music1Path));
                durationMs = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            }
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (size > 1) {
                // Next free input index in the two-input case; each pair takes two indexes.
                int lastAudio = 2;
                for (int i = 1; i < size; i++) {

                    if (useMainInput) {
                        commandArgs.add("-i");
                        commandArgs.add(MainActivity.music1Path);
                        joinFilter += "[" + i + ":0]";
                    } else {
                        commandArgs.add("-i");
                        commandArgs.add(MainActivity.music2Path);
                        commandArgs.add("-i");
                        commandArgs.add(silencePath);

                        // Appends the labels of the pair just added, then moves past it. For size
                        // 3 the loop adds [2:0][3:0] and [4:0][5:0], giving six inputs in the
                        // order track, silence, track, silence, track, silence.
                        joinFilter += "[" + lastAudio++ + ":0]" + "[" + lastAudio + ":0]";
                        lastAudio++;
                    }
                }

                if (useMainInput) {
                    ffmpegArgs.addAll(commandArgs);
                    ffmpegArgs.add("-filter_complex");
                    // For size 3 this reads [0:0][1:0][2:0]concat=n=3:v=0:a=1[out], which joins
                    // three copies of music1 into one audio stream.
                    ffmpegArgs.add(joinFilter + "concat=n=" + size + ":v=0:a=1[out]");
                    ffmpegArgs.add("-map");
                    ffmpegArgs.add("[out]");
                    ffmpegArgs.add(tempOutputPath);

                    Log.d("ffmpegCommand", "" + ffmpegArgs);
                } else {
                    ffmpegArgs.addAll(commandArgs);
                    ffmpegArgs.add("-filter_complex");
                    // Each copy brings a silence segment, so the segment count is twice the size,
                    // matching the labels built above.
                    ffmpegArgs.add(joinFilter + "concat=n=" + size * 2 + ":v=0:a=1[out]");
                    ffmpegArgs.add("-map");
                    ffmpegArgs.add("[out]");
                    ffmpegArgs.add(tempOutputPath);

                    Log.d("ffmpegCommand", "" + ffmpegArgs);
                }

                // Reached only for a size above 1, so runMix uses tempOutputPath only when the
                // concat command exists.
                merging = true;
            }

            // The dialog is bound to MainActivity.instance, not to the passed context. It stays
            // open across both FFmpeg runs and closes in onFinish or onFailure.
            progressDialog = new ProgressDialog(MainActivity.instance);
            progressDialog.setMessage("Generating Audio");
            progressDialog.setProgress(100);
            progressDialog.setCancelable(false);
            progressDialog.show();

            startTask();
        }
    }

    /**
     * Builds the closing dialog and starts loading the interstitial during construction, so the ad
     * loads while FFmpeg runs. The OK button shows the ad if it has loaded. Otherwise, as after
     * the ad is dismissed, it finishes MainActivity and opens MyAlbumActivity with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void createDialog() {

        dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ad_dialog);

        okButton = dialog.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    MainActivity.instance.finish();
                    Intent i = new Intent(context, MyAlbumActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                }
            }
        });

        interstitialAd = new InterstitialAd(context, context.getString(R.string.fb_interestial_id));

        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                MainActivity.instance.finish();
                Intent i = new Intent(context, MyAlbumActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * Asks the media scanner to index the finished MP3 so other apps can list it; the listener
     * ignores the result.
     */
    private void scanFile(File dir) {
        MediaScannerConnection.scanFile(context, new String[]{dir.toString()}, null, new ScanListener());
    }

    /**
     * A fileCount above 1 runs the concat first, and the mix follows from onFinish. Otherwise the
     * mix runs at once.
     */
    private void startTask() {
        if (fileCount > 1) {
            System.out.println("STEP==1");
            new MergeTask().execute(new String[]{""});
        } else {
            System.out.println("STEP==2");
            new MixTask().execute(new String[]{""});
        }
    }

    /**
     * Shared by both FFmpeg runs. Its callbacks, together with the fileCount and failed fields,
     * decide which step comes next.
     */
    private class FfmpegListener extends ExecuteBinaryResponseHandler {

        @Override
        public void onSuccess(String s) {
            Log.d("ffmpegExecuting", "Succeed :>> " + s);
        }

        @Override
        public void onFailure(String s) {
            // The progress dialog closes and the user is told; the MainActivity fields are left as
            // they are, and onFinish stops the run.
            failed = true;
            LoadingDialog.hideLoading();
            progressDialog.dismiss();
            Toast.makeText(context, R.string.save_failed, Toast.LENGTH_SHORT).show();
            Log.d("ffmpegExecuting", "Failed :>> " + s);
        }

        @Override
        public void onFinish() {
            Log.d("ffmpegExecuting", "finished");
            if (failed) {
                return;
            }
            // A fileCount above 1 here means the concat just ended. Setting it to 1 makes the next
            // onFinish, from the mix, take the final branch.
            if (fileCount > 1) {
                new MixTask().execute(new String[]{""});
                fileCount = 1;
            } else {
                // With these shared selections cleared, a later AudioMerger does nothing until new
                // paths, including silencePath, are chosen.
                MainActivity.music1Path = null;
                MainActivity.music2Path = null;
                MainActivity.music1Name = null;
                MainActivity.music2Name = null;
                MainActivity.silencePath = null;
                MainActivity.delayValue = null;

                progressDialog.setProgress(100);
                progressDialog.dismiss();

                scanFile(new File(outputPath));

                dialog.show();
            }
        }

        @Override
        public void onStart() {
            Log.d("ffmpegExecuting", "started");
        }

        /**
         * Reads the time= field from an FFmpeg log line such as time=00:00:30.00 bitrate=... and
         * turns it into progress. Lines without both markers are ignored.
         */
        @Override
        public void onProgress(String message) {
            String searchStarter = "time=";
            String searchEnderIndicator = " bitrate";

            int startIndex = message.indexOf(searchStarter);
            int endIndex = message.indexOf(searchEnderIndicator);

            if (startIndex != -1 && endIndex != -1) {
                startIndex += searchStarter.length();

                String timePart = message.substring(startIndex, endIndex);

                if (timePart != "") {
                    try {
                        // Parsing the time against the epoch date in UTC makes getTime return the
                        // elapsed milliseconds, so 00:00:30.00 gives 30000.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date dt = dateFormat.parse("1970-01-01 " + timePart);

                        // The cast applies before the division, so 30000 ms becomes 100. Progress
                        // therefore reaches the dialog's default maximum of 100 at 30 seconds of
                        // output, whatever the track length.
                        int progress = (int) dt.getTime() / 300;

                        progressDialog.setProgress(progress);

                        Log.d("ffmpegExecutingprogress", "=======PROGRESS======== " + progress);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Deletes each direct child of dir. Non-empty subfolders stay, since File.delete removes only
     * files and empty folders. A path that is not a directory is left alone.
     */
    private void clearDirectory(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                new File(dir, child).delete();
            }
        }
    }

    /**
     * Runs the concat command built in the constructor; the String[] passed to execute is not
     * used.
     */
    @SuppressLint("StaticFieldLeak")
    private class MergeTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Generating Audio");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runConcat((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onResult((String) o);
        }

        protected String runConcat(String... cmds) {
            try {
                // If a command is already running, the exception is only printed and this concat
                // does not start.
                FFMPEG_Application.ffmpeg.execute(ffmpegArgs.toArray(new String[ffmpegArgs.size()]), new FfmpegListener());
            } catch (FFmpegCommandAlreadyRunningException e) {
                e.printStackTrace();
            }
            // The result is fixed. The next step is driven by FfmpegListener.onFinish, not by
            // onPostExecute.
            return "executed";
        }

        protected void onResult(String result) {
            super.onPostExecute(result);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class MixTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setTitle("Saving File");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runMix((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onResult((String) o);
        }

        /**
         * Inputs default to the two selected tracks. After a concat, the joined file replaces the
         * repeated track.
         */
        protected String runMix(String... cmds) {
            String audioPath1 = MainActivity.music1Path;
            String audioPath2 = MainActivity.music2Path;

            if (useMainInput && merging) {
                audioPath1 = tempOutputPath;
                audioPath2 = MainActivity.music2Path;
            } else if (!useMainInput && merging) {
                audioPath1 = MainActivity.music1Path;
                audioPath2 = tempOutputPath;
            }

            try {
                // amix stops at the shorter input (duration=shortest), and volume=4 raises the
                // mixed level by a factor of four.
                FFMPEG_Application.ffmpeg.execute(
                        new String[]{
                                "-i",
                                audioPath1,
                                "-i",
                                audioPath2,
                                "-filter_complex",
                                "amix=inputs=2:duration=shortest:dropout_transition=2,volume=4",
                                outputPath
                        },
                        new FfmpegListener()
                );
            } catch (FFmpegCommandAlreadyRunningException e) {
                e.printStackTrace();
            }

            System.out.println("COMMAND==" + audioPath1 + " / " + audioPath2 + " / " + outputPath);

            return "executed";
        }

        protected void onResult(String result) {
            super.onPostExecute(result);
        }
    }

    private class ScanListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }
}
