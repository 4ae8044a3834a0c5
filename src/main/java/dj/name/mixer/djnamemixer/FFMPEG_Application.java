package dj.name.mixer.djnamemixer;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.github.hiteshsondhi88.libffmpeg.e_2;
import com.github.hiteshsondhi88.libffmpeg.k_2;
import com.google.android.gms.ads.i_2;

public class FFMPEG_Application extends Application {
    public static e_2 ffmpeg;

    private void loadFfmpeg() {

        try {
            ffmpeg.a(new k_2() {
                @Override
                public void c() {
                }


            });
        } catch (bp.b_2 e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before loadFfmpeg runs and before any AudioMerger work, since both reach the
        // instance only through this static field.
        ffmpeg = e_2.a(this);
        loadFfmpeg();

        AudienceNetworkAds.initialize(FFMPEG_Application.this);
        i_2.a(FFMPEG_Application.this, getString(R.string.admob_app_id));

    }
}
