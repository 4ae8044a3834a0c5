// Stand-in for the AndroidAudioRecorder library, which no registry here serves: a small working
// replacement with only the members that the app calls.
package cafe.adriel.androidaudiorecorder.model;

import android.media.AudioFormat;

public enum AudioChannel {
    /**
     * Only STEREO here; the library also has MONO.
     */
    STEREO(AudioFormat.CHANNEL_IN_STEREO, 2);

    final int channelConfig;
    final int channelCount;

    AudioChannel(int channelConfig, int channelCount) {
        this.channelConfig = channelConfig;
        this.channelCount = channelCount;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public int getChannelCount() {
        return channelCount;
    }
}
