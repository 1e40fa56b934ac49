// Sound: music tracks and sound effects through javax.microedition.media; an id with no sound resource stays silent.
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class Sound {

    // One player per sound id: music tracks 0..5 (MIDI "/snd<id>.mid"), effects 7..22 (WAV "/snd<id>.wav").
    static Player[] players;
    // The current music track (-1: none) and its loop count, resumed by play().
    static int music = -1;
    static int musicLoops = 1;

    static void init() {
        // Slots cover ids 0..22; load() fills only 7..22, so a music track stays silent until
        // loadSound is called for its id.
        players = new Player[23];
    }

    // Loads the sound effects.
    static void load() {
        // Sound effects start at id 7; ids below 7 are MIDI music tracks.
        for (int id = 7; id < players.length; id++) {
            loadSound(id);
        }
    }

    // Creates the player of sound id from its resource; without the resource the id stays silent.
    static void loadSound(int id) {
        String name = id < 7 ? "/snd" + id + ".mid" : "/snd" + id + ".wav";
        InputStream in = Sound.class.getResourceAsStream(name);
        if (in == null) {
            return;
        }
        Player p = null;
        try {
            // Realizing and prefetching at load time means start() does not have to fetch the
            // media when the sound is first played.
            p = Manager.createPlayer(in, id < 7 ? "audio/midi" : "audio/x-wav");
            p.realize();
            p.prefetch();
            players[id] = p;
        } catch (Exception e) {
            // On any failure the half-built player and the stream are closed and the slot is left
            // null, so the id plays nothing.
            if (p != null) {
                p.close();
            }
            try {
                in.close();
            } catch (Exception ignored) {
            }
            players[id] = null;
        }
    }

    // Starts sound id from its beginning at the volume of setting (0..100); volume 0 stops it.
    static void start(int id, int setting, int loops) {
        Player p = players[id];
        // The setting is read even for an id with no player; the lookup does not depend on the
        // player.
        int volume = HG.getSetting(setting);
        if (p == null) {
            return;
        }
        if (volume <= 0) {
            stopSound(id);
            return;
        }
        try {
            // Stopping and rewinding first makes a sound that is already playing restart from the
            // beginning.
            p.stop();
            p.setMediaTime(0);
            VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(volume);
            }
            p.setLoopCount(loops);
            p.start();
        } catch (Exception e) {
            // A player that fails to start is closed and dropped; the id stays silent until
            // loadSound runs again.
            p.close();
            players[id] = null;
        }
    }

    // Resumes the current music after a loading task.
    static void play() {
        // A value of -1 means there is no current music, so play() does nothing.
        if (music >= 0) {
            start(music, 4, musicLoops);
        }
    }

    // One-shot sound effect at the effects volume (setting 5).
    static void play(int id) {
        start(id, 5, 1);
    }

    // Plays music track n once at the music volume (setting 4).
    static void playMusic(int n) {
        music = n;
        musicLoops = 1;
        start(n, 4, 1);
    }

    // Loops music track n at the music volume (setting 4).
    static void startLoop(int n) {
        music = n;
        // A loop count of -1 makes the player repeat until it is stopped; play() reuses it to
        // resume the loop.
        musicLoops = -1;
        start(n, 4, -1);
    }

    // Volume preview: sound id at the volume of settingId.
    static void playPreview(int settingId, int soundId) {
        start(soundId, settingId, 1);
    }

    // One-shot voice clip id at the effects volume, leaving the current music as it is.
    static void playVoice(int id) {
        start(id, 5, 1);
    }

    static void stopSound(int id) {
        if (players[id] != null) {
            try {
                players[id].stop();
            } catch (Exception e) {
                // A player that cannot be stopped is closed and dropped, the same as in start().
                players[id].close();
                players[id] = null;
            }
        }
    }

    static void stopAll() {
        for (int id = 0; id < players.length; id++) {
            stopSound(id);
        }
    }
}
