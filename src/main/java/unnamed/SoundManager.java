/*
 * Keeps one shared music player that loads a single MIDI track out of a track file, loops it, and
 * remembers the track and play state that came before it so restoreMusic can go back. load notes
 * the previous track only when the track number changes, closes the current player, then reads
 * through the file to the wanted track and realizes a looping player for it. A playing flag is
 * kept apart from the player, so a request to play is recorded even when music is disabled, the
 * volume is zero or no player exists.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Background music: one MIDI track at a time out of a track file
// (a byte with the track count, then each track as an int length and its bytes).
public class SoundManager {
    private static SoundManager instance;
    private Player player;
    private boolean enabled = true;
    private int volume = 60;
    private String path;
    /**
     * -1 means nothing loaded yet; restoreMusic does nothing while previousTrack is still -1.
     */
    private int trackIndex = -1, previousTrack = -1;
    private boolean playing, previousPlaying;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public void load(String path, int track) {
        // Reloading the same track keeps the older previous track: after tracks 2 then 5, loading
        // 5 again leaves previousTrack at 2.
        if (track != trackIndex) {
            previousTrack = trackIndex;
            previousPlaying = playing;
        }
        // This has to come after the playing flag is saved, because close calls stop, which clears
        // playing.
        close();
        this.path = path;
        trackIndex = track;
        DataInputStream in = null;
        try {
            in = new DataInputStream(path.getClass().getResourceAsStream(path));
            int count = in.readUnsignedByte();
            // Every track before the wanted one is still read in full to move the stream past it;
            // a track number at or beyond the count leaves player null, so play then does nothing.
            for (int i = 0; i < count; i++) {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (i == track) {
                    player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
                    player.realize();
                    player.setLoopCount(-1);
                    break;
                }
            }
            // Applies the stored volume to the new player.
            setVolume(volume);
        } catch (Exception e) {
            e.printStackTrace();
            close();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Player getPlayer() {
        return player;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void play() {
        // Set before the checks so the wish to play survives a disabled or silent state and is
        // what load copies into previousPlaying.
        playing = true;
        if (!enabled || volume == 0 || player == null) {
            return;
        }
        try {
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the player but leaves the playing flag as it is; disable relies on that.
     */
    public void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        playing = false;
        pause();
    }

    public void close() {
        stop();
        if (player != null) {
            player.close();
            player = null;
        }
    }

    // Reloads the track that played before the last one
    public void restoreMusic() {
        if (previousTrack >= 0) {
            // Copied first because load overwrites previousPlaying and its close clears playing.
            boolean resume = previousPlaying;
            // The current track becomes the new previous one, so calling this again switches back.
            load(path, previousTrack);
            if (resume) {
                play();
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        // enable does not restart the player; play must be called again.
        enabled = false;
        pause();
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        // The level is kept even with no player or no volume control, and load applies it to the
        // next player.
        this.volume = volume;
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
        }
    }
}
