// AudioEffects: the vibration that goes with an error sound.
import javax.microedition.lcdui.Display;

final class AudioEffects {

    // Starts a short vibration pulse.
    static void play() {
        Display.getDisplay(HG.midlet).vibrate(200);
    }

    // Stops a running vibration.
    static void stop() {
        Display.getDisplay(HG.midlet).vibrate(0);
    }
}
