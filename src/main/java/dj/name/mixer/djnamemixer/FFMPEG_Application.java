/*
 * Sets up process-wide services when the app starts. It stores the FFmpeg wrapper in a static
 * field for the merge tasks, asks it to load its binary, then initializes the Audience Network and
 * AdMob ad SDKs.
 */
package dj.name.mixer.djnamemixer;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.MobileAds;

public class FFMPEG_Application extends Application {
    /**
     * Set in onCreate, before any activity runs, and read by AudioMerger's tasks.
     */
    public static FFmpeg ffmpeg;

    private void loadFfmpeg() {

        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                }


            });
        } catch (FFmpegNotSupportedException e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ffmpeg = FFmpeg.getInstance(this);
        loadFfmpeg();

        AudienceNetworkAds.initialize(FFMPEG_Application.this);
        MobileAds.initialize(FFMPEG_Application.this, getString(R.string.admob_app_id));

    }
}
