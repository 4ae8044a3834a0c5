// Stand-in for the AndroidAudioRecorder library, which no registry here serves: a small working
// replacement with only the members that the app calls.
package cafe.adriel.androidaudiorecorder.model;

import android.media.MediaRecorder;

public enum AudioSource {
    /**
     * Only MIC; the library also has CAMCORDER.
     */
    MIC(MediaRecorder.AudioSource.MIC);

    final int source;

    AudioSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
