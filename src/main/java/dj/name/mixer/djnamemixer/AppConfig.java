/*
 * Holds app-wide mutable static settings: echo decay, delay and gains as strings, a delay index
 * and a music index, and Glide options that show a placeholder at original image size.
 */
package dj.name.mixer.djnamemixer;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class AppConfig {

    public static String echoDecay = "0.5";
    public static int delayIndex = 0;

    public static String echoDelay = "110";
    public static String inGain = "0.6";
    public static int musicIndex = 0;
    public static RequestOptions imageOptions = new RequestOptions().placeholder(R.drawable.empty_place).override(Target.SIZE_ORIGINAL);
    public static String outGain = "0.6";
}
