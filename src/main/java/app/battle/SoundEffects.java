/*
 * Plays audio three ways: short effects loaded from .ogg assets into a SoundPool, caller-supplied
 * sample arrays played on three streaming AudioTracks by AudioTrackWorker threads, and one
 * MediaPlayer music track. getInstance creates one shared instance on its first call. On the track
 * path, the workers read trackSound, trackBusy, queue and volume, and playTrack hands a sound to a
 * worker by setting its trackBusy slot to 1. queueSound must run before playTrack because it
 * creates the tracks and starts the threads, and release stops the threads before releasing the
 * tracks.
 */
package app.battle;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public final class SoundEffects implements MediaPlayer.OnCompletionListener {
    private static SoundEffects instance;
    private final int maxSounds;
    private final int maxTracks;
    private int nextTrack;
    private SoundPool soundPool;
    MediaPlayer musicPlayer;
    AudioTrack[] tracks;
    int[] trackSound;
    /**
     * Holds 1 while a track has a pending request or is playing and 0 when it is free; playTrack
     * sets it and the worker clears it.
     */
    int[] trackBusy;
    /**
     * One volume serves all tracks: the latest playTrack call sets it, and a worker applies it
     * when it starts a sound.
     */
    float volume;
    byte[][] queue;
    private HashMap soundIds;
    private int lastStreamId;
    private AudioTrackWorker[] workers;
    private Thread[] threads;
    int queuedCount;
    private int loadedCount;

    public SoundEffects() {
        maxSounds = 20;
        maxTracks = 3;
        tracks = null;
        queuedCount = 0;
        nextTrack = 0;
        trackSound = new int[maxTracks];
        trackBusy = new int[maxTracks];
        workers = new AudioTrackWorker[maxTracks];
        volume = 1.0F;
        musicPlayer = null;
        lastStreamId = -1;
        threads = new Thread[maxTracks];
        soundPool = null;
        soundIds = null;
        loadedCount = 0;
        // The queue holds up to 40 arrays, twice the effect limit.
        queue = new byte[maxSounds * 2][];
    }

    public static SoundEffects getInstance() {
        if (instance == null) {
            instance = new SoundEffects();
        }
        return instance;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
    }

    public final int loadEffect(Context context, String name) {
        // Returns the effect's index (0..19), which playEffect takes. It returns -1 when 20
        // effects are loaded or the asset fails to load; in that case loadedCount does not
        // advance, so the index is reused.
        if (loadedCount >= maxSounds) {
            return -1;
        }
        try {
            int index = loadedCount;
            if (soundPool == null) {
                // The pool plays up to 20 streams at once.
                soundPool = new SoundPool(maxSounds, AudioManager.STREAM_MUSIC, 80);
            }

            if (soundIds == null) {
                soundIds = new HashMap();
            }

            AssetManager manager = context.getAssets();
            AssetFileDescriptor descriptor = manager.openFd(name + ".ogg");
            // Maps the effect index to the sample id that SoundPool.load returns, loaded at
            // priority 1.
            soundIds.put(loadedCount, soundPool.load(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength(), 1));
            descriptor.close();
            ++loadedCount;
            return index;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public final int queueSound(byte[] data) {
        int result;
        try {
            if (tracks == null) {
                // Tracks and threads are built once, on the first queued sound, and are rebuilt
                // only after release has set tracks to null.
                int minBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                tracks = new AudioTrack[maxTracks];

                for (int k = 0; k < tracks.length; ++k) {
                    tracks[k] = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
                }

                for (int k = 0; k < maxTracks; ++k) {
                    if (workers[k] == null) {
                        workers[k] = new AudioTrackWorker(this);
                    }
                    // Each worker is bound to its track index before its thread starts.
                    workers[k].track = k;
                    threads[k] = new Thread(workers[k]);
                    threads[k].start();
                }
            }

            queue[queuedCount] = data;
            // Returns the new count, which is one more than the slot index the data was stored at;
            // playTrack takes the index.
            result = ++queuedCount;
        } catch (Exception e) {
            Log.e("SoundEffect", "233:" + e);
            result = -1;
        }

        return result;
    }

    public final void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            soundIds.clear();
            soundIds = null;
        }

        loadedCount = 0;
        lastStreamId = -1;
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.stop();
            }

            musicPlayer.release();
            musicPlayer = null;
        }

        // Workers are stopped and joined before any track is stopped or released, and join waits
        // for any sound a worker is still writing.
        for (int k = 0; k < maxTracks; ++k) {
            try {
                if (threads[k] != null) {
                    workers[k].stopped = true;
                    threads[k].join();
                }
            } catch (Exception e) {
            }

            workers[k] = null;
            threads[k] = null;
        }

        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {
        }

        if (tracks != null) {
            for (int k = 0; k < tracks.length; ++k) {
                if (tracks[k] != null && tracks[k].getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    tracks[k].stop();
                }
            }

            for (int k = 0; k < tracks.length; ++k) {
                // Busy flags are reset so the rebuilt tracks start free; queue and queuedCount are
                // kept.
                trackBusy[k] = 0;
                if (tracks[k] != null) {
                    tracks[k].release();
                    tracks[k] = null;
                }
            }

            tracks = null;
        }
    }

    public final void playTrack(int sound, float trackVolume) {
        if (sound < queuedCount) {
            if (queue[sound] != null) {
                int freeTrack = -1;
                if (tracks != null) {
                    for (int k = 0; k < tracks.length; ++k) {
                        // The search starts at nextTrack and wraps. For example, nextTrack 4 with
                        // 3 tracks tries 1, 2 and then 0. nextTrack grows by one on each success
                        // rather than jumping to the chosen index.
                        int candidate = (nextTrack + k) % maxTracks;
                        // A track qualifies only when it has no pending request and is both
                        // stopped and initialized.
                        if (tracks[candidate] != null && trackBusy[candidate] == 0 && tracks[candidate].getPlayState() != AudioTrack.PLAYSTATE_PLAYING && tracks[candidate].getPlayState() == AudioTrack.PLAYSTATE_STOPPED && (tracks[candidate].getState() == AudioTrack.STATE_INITIALIZED || tracks[candidate].getState() == AudioTrack.STATE_NO_STATIC_DATA)) {
                            freeTrack = candidate;
                            ++nextTrack;
                            break;
                        }
                    }
                }

                // When no track is free, the request is dropped.
                if (freeTrack >= 0) {
                    volume = trackVolume;
                    trackSound[freeTrack] = sound;
                    trackBusy[freeTrack] = 1;
                }
            }
        }
    }

    public final void playMusic(Context context, String name, float musicVolume, boolean looping) {
        // Any previous player is stopped and released first, so only one music track plays at a
        // time.
        synchronized (this) {
            if (musicPlayer != null) {
                if (musicPlayer.isPlaying()) {
                    musicPlayer.stop();
                }

                musicPlayer.release();
                musicPlayer = null;
            }

            musicPlayer = new MediaPlayer();

            try {
                AssetManager manager = context.getAssets();
                AssetFileDescriptor descriptor = manager.openFd(name + ".ogg");
                musicPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                musicPlayer.prepare();
                descriptor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            musicPlayer.setVolume(musicVolume, musicVolume);
            musicPlayer.setLooping(looping);
            musicPlayer.start();
            musicPlayer.setOnCompletionListener(this);
        }
    }

    public final void playEffect(int sound, float effectVolume) {
        // Unknown indices and calls made before any effect is loaded are ignored; lastStreamId
        // keeps the stream id of the most recent play.
        if (sound >= 0 && sound < loadedCount && soundPool != null) {
            lastStreamId = soundPool.play((Integer) soundIds.get(sound), effectVolume, effectVolume, 1, 0, 1.0F);
        }
    }
}
