package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import rpg.Engine;

/**
 * Music and sound effects through MMAPI. Music track n is /snd/m{n}.wav and effect n is
 * /snd/s{n}.wav; a missing file or a device without audio leaves the sound out silently.
 * Music obeys Engine.musicOn, effects Engine.soundOn, both at Engine.volume.
 */
public final class Sound {
    public static final int EFFECT_COUNT = 32;

    private static final Sound instance = new Sound();

    /** The effect bank, filled by prepare or on first use. */
    public static Player[] sounds = new Player[EFFECT_COUNT];
    /** Media time the music resumes at. */
    public static long position = 0L;
    /** When the current music track started, 0 when none. */
    public static long startTime = 0L;
    /** When the last effect started. */
    public static long lastPlayTime = 0L;
    /** The track to come back to (saved when the world is entered). */
    public static byte savedTrack = -1;

    private static Player music = null;
    private static byte musicTrack = -1;
    private static byte lastTrack = -1;
    private static boolean suspended = false;
    /** Set when the device has no audio output; no player is tried after that. */
    private static boolean unavailable = false;

    private Sound() {
    }

    public static Sound getInstance() {
        return instance;
    }

    /** Loads the effect bank. */
    public static synchronized void prepare(int bank) {
        for (int i = 0; i < EFFECT_COUNT; ++i) {
            if (sounds[i] == null) {
                sounds[i] = create("/snd/s" + i + ".wav");
            }
        }
    }

    /** Gets ready for a level: loads the bank if it was freed and forgets the last effect time. */
    public static void init() {
        prepare(0);
        lastPlayTime = 0L;
    }

    /** Forgets the tracks to come back to and stops everything. */
    public static void reset() {
        stopAll();
        savedTrack = -1;
        lastTrack = -1;
        position = 0L;
    }

    /** Applies the current volume setting to the players. */
    public static synchronized void refresh() {
        applyVolume(music);
        for (int i = 0; i < EFFECT_COUNT; ++i) {
            applyVolume(sounds[i]);
        }
    }

    /** Plays effect id. */
    public static void play(byte id) {
        play(sounds, id);
    }

    /** Plays entry id of an effect bank. */
    public static synchronized void play(Player[] bank, int id) {
        if (!Engine.soundOn || suspended || bank == null || id < 0 || id >= bank.length) {
            return;
        }
        if (bank[id] == null) {
            bank[id] = create("/snd/s" + id + ".wav");
        }
        Player p = bank[id];
        if (p == null) {
            return;
        }
        try {
            p.stop();
            p.setMediaTime(0L);
            applyVolume(p);
            p.start();
            lastPlayTime = System.currentTimeMillis();
        } catch (Throwable t) {
        }
    }

    /** Plays music track id, repeating it when loop is set. */
    public static synchronized void play(byte id, boolean loop) {
        lastTrack = id;
        stopMusic();
        if (!Engine.musicOn || id < 0) {
            return;
        }
        music = create("/snd/m" + id + ".wav");
        if (music == null) {
            return;
        }
        try {
            music.setLoopCount(loop ? -1 : 1);
            applyVolume(music);
            if (!suspended) {
                music.start();
            }
            musicTrack = id;
            position = 0L;
            startTime = System.currentTimeMillis();
        } catch (Throwable t) {
            stopMusic();
        }
    }

    public static void playMusic(int id, boolean loop) {
        play((byte) id, loop);
    }

    /** Plays the last music track again. */
    public static void play() {
        if (lastTrack >= 0) {
            play(lastTrack, true);
        }
    }

    /** Plays the saved track. */
    public static void startMusic() {
        if (savedTrack >= 0) {
            play(savedTrack, true);
        }
    }

    public static byte currentTrack() {
        return musicTrack;
    }

    /** Stops the music and the effects. */
    public static synchronized void stop() {
        stopMusic();
        for (int i = 0; i < EFFECT_COUNT; ++i) {
            if (sounds[i] != null) {
                try {
                    sounds[i].stop();
                } catch (Throwable t) {
                }
            }
        }
    }

    /** Stops everything and frees the players. */
    public static synchronized void stopAll() {
        stop();
        for (int i = 0; i < EFFECT_COUNT; ++i) {
            if (sounds[i] != null) {
                try {
                    sounds[i].close();
                } catch (Throwable t) {
                }
                sounds[i] = null;
            }
        }
    }

    /** Lowers the music to silence over a few steps, then stops it. */
    public static void fadeOut() {
        Player p = music;
        if (p != null) {
            try {
                VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
                if (vc != null) {
                    for (int level = vc.getLevel(); level > 0; level -= 20) {
                        vc.setLevel(level);
                        Thread.sleep(40L);
                    }
                }
            } catch (Throwable t) {
            }
        }
        stopMusic();
    }

    /** Pauses the music, remembering where, and the effects. */
    public static synchronized void suspend() {
        suspended = true;
        if (music != null) {
            try {
                position = music.getMediaTime();
                music.stop();
            } catch (Throwable t) {
            }
        }
        for (int i = 0; i < EFFECT_COUNT; ++i) {
            if (sounds[i] != null) {
                try {
                    sounds[i].stop();
                } catch (Throwable t) {
                }
            }
        }
    }

    /** Continues the music from position. */
    public static synchronized void resume() {
        suspended = false;
        if (music != null && Engine.musicOn) {
            try {
                music.setMediaTime(position < 0L ? 0L : position);
                applyVolume(music);
                music.start();
            } catch (Throwable t) {
            }
        }
    }

    private static synchronized void stopMusic() {
        if (music != null) {
            try {
                music.stop();
                music.close();
            } catch (Throwable t) {
            }
        }
        music = null;
        musicTrack = -1;
        startTime = 0L;
    }

    private static void applyVolume(Player p) {
        if (p == null) {
            return;
        }
        try {
            VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
            if (vc != null) {
                int level = Engine.volume * 25;
                vc.setLevel(level > 100 ? 100 : level);
            }
        } catch (Throwable t) {
        }
    }

    private static Player create(String path) {
        if (unavailable) {
            return null;
        }
        InputStream in = Sound.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            Player p = Manager.createPlayer(in, "audio/x-wav");
            p.realize();
            p.prefetch();
            return p;
        } catch (Throwable t) {
            unavailable = true;
            return null;
        }
    }
}
