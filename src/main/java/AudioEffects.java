// AudioEffects: the vibration that goes with an error sound.
import javax.microedition.lcdui.Display;

final class AudioEffects {

    // Starts a short vibration pulse.
    static void vibrate() {
        Display.getDisplay(HG.midlet).vibrate(200);
    }

    // Stops a running vibration.
    static void stopVibration() {
        // A duration of 0 ms ends a vibration that is still running.
        Display.getDisplay(HG.midlet).vibrate(0);
    }
}
