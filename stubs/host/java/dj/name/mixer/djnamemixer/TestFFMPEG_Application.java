// Host stand-in, on the test class path only: Robolectric runs this class in place of
// FFMPEG_Application. It gives the host the device settings that it lacks, then runs the app's own
// onCreate unchanged.
package dj.name.mixer.djnamemixer;

import android.os.Build;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.robolectric.util.ReflectionHelpers;

public class TestFFMPEG_Application extends FFMPEG_Application {
    @Override
    public void onCreate() {
        // Robolectric's CPU_ABI is armeabi-v7a, for which FFmpegAndroid loads an ARM JNI helper. As
        // x86 it copies the asset x86/ffmpeg, here a script that runs Debian's ffmpeg.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        // FFmpeg keeps its first instance, and that instance's Context, in a static field.
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        // FFmpegAndroid masks these flags in place. Robolectric's package manager shares the object
        // and then no longer finds the app.
        int flags = getApplicationInfo().flags;
        super.onCreate();
        getApplicationInfo().flags = flags;
    }
}
