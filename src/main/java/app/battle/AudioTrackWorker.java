/*
 * Plays caller-supplied sample arrays on one AudioTrack owned by SoundEffects, polling every 10 ms
 * on its own thread. playTrack sets a track's trackBusy slot to 1 and names the sound; this loop
 * writes that sound, stops the track, and then clears the flag.
 */
package app.battle;

final class AudioTrackWorker implements Runnable {
    boolean stopped;
    int track;
    final SoundEffects owner;

    AudioTrackWorker(SoundEffects owner) {
        this.owner = owner;
        stopped = false;
        track = -1;
    }

    @Override
    public final void run() {
        while (true) {
            boolean played;
            // SoundEffects.release sets stopped and then joins this thread. The flag is checked
            // once per pass, so a sound already being written finishes first.
            if (!stopped) {
                played = false;
                if (owner.trackBusy[track] == 1) {
                    played = true;
                    owner.tracks[track].setStereoVolume(owner.volume, owner.volume);
                    owner.tracks[track].play();
                    if (Constants.ENABLED) {
                        owner.tracks[track].write(owner.queue[owner.trackSound[track]], 0, owner.queue[owner.trackSound[track]].length);
                    } else {
                        // Otherwise the first 44 bytes of the sound are not written.
                        owner.tracks[track].write(owner.queue[owner.trackSound[track]], 44, owner.queue[owner.trackSound[track]].length - 44);
                    }

                    owner.tracks[track].flush();
                    owner.tracks[track].stop();
                }

                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    return;
                }

                // The flag is cleared only after the sleep, so playTrack cannot offer this track
                // again until at least 10 ms after it stops.
                if (played) {
                    owner.trackBusy[track] = 0;
                }
                continue;
            }
            return;
        }
    }
}
