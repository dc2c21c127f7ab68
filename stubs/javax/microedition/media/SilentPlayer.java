/*
 * Stand-in for the phone's MP3 player, made by the Manager stand-in. It plays nothing aloud: it
 * keeps the JSR-135 states, a media clock, a VolumeControl and the duration of the MP3 frames it
 * was given (read with jlayer on realize), and tells its listeners END_OF_MEDIA when the clock
 * reaches the end.
 */
package javax.microedition.media;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

final class SilentPlayer implements Player, VolumeControl {

    private final InputStream stream;
    private final String type;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private long duration = TIME_UNKNOWN;
    /** Media time in microseconds when the clock last started or stopped. */
    private long position;
    /** Wall time in milliseconds when the clock last started. */
    private long startedAt;
    private Timer endTimer;
    private int level = 100;
    private boolean muted;

    SilentPlayer(InputStream stream, String type) {
        this.stream = stream;
        this.type = type;
    }

    public synchronized void realize() throws MediaException {
        if (state == CLOSED) throw new IllegalStateException("closed");
        if (state != UNREALIZED) return;
        double milliseconds = 0;
        Bitstream frames = new Bitstream(stream);
        try {
            Header header;
            while ((header = frames.readFrame()) != null) {
                milliseconds += header.ms_per_frame();
                frames.closeFrame();
            }
        } catch (BitstreamException e) {
            throw new MediaException(e.getMessage());
        }
        if (milliseconds == 0) throw new MediaException("no MP3 frames");
        duration = (long) (milliseconds * 1000);
        state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) state = PREFETCHED;
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) return;
        state = STARTED;
        startedAt = System.currentTimeMillis();
        scheduleEnd();
    }

    public synchronized void stop() {
        if (state == CLOSED) throw new IllegalStateException("closed");
        if (state != STARTED) return;
        position = getMediaTime();
        cancelEnd();
        state = PREFETCHED;
    }

    public synchronized void deallocate() {
        if (state == CLOSED) throw new IllegalStateException("closed");
        if (state == STARTED) stop();
        if (state == PREFETCHED) state = REALIZED;
    }

    public synchronized void close() {
        cancelEnd();
        state = CLOSED;
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        if (state == UNREALIZED || state == CLOSED) throw new IllegalStateException();
        position = Math.max(0, Math.min(now, duration));
        startedAt = System.currentTimeMillis();
        if (state == STARTED) {
            cancelEnd();
            scheduleEnd();
        }
        return position;
    }

    public synchronized long getMediaTime() {
        if (state != STARTED) return position;
        return Math.min(duration, position + (System.currentTimeMillis() - startedAt) * 1000);
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        return duration;
    }

    public String getContentType() {
        return type;
    }

    /**
     * This stub ignores the count; a JSR-135 player repeats playback that many times and rejects a
     * count of 0 with IllegalArgumentException.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener playerListener) {
        listeners.addElement(playerListener);
    }

    public void removePlayerListener(PlayerListener playerListener) {
        listeners.removeElement(playerListener);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String controlType) {
        return controlType.endsWith("VolumeControl") ? this : null;
    }

    public synchronized void setMute(boolean mute) {
        muted = mute;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    /**
     * This stub only clamps and stores the level; a JSR-135 VolumeControl also delivers a
     * VOLUME_CHANGED event to the player's listeners when the level changes.
     */
    public synchronized int setLevel(int newLevel) {
        level = Math.max(0, Math.min(100, newLevel));
        return level;
    }

    public synchronized int getLevel() {
        return level;
    }

    private void scheduleEnd() {
        endTimer = new Timer(true);
        endTimer.schedule(new TimerTask() {
            public void run() {
                synchronized (SilentPlayer.this) {
                    if (state != STARTED) return;
                    position = duration;
                    state = PREFETCHED;
                }
                // Listeners are told outside the lock: they may release this player or start another.
                for (int i = 0; i < listeners.size(); i++) {
                    ((PlayerListener) listeners.elementAt(i)).playerUpdate(SilentPlayer.this, PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
                }
            }
        }, (duration - position) / 1000);
    }

    private void cancelEnd() {
        if (endTimer != null) endTimer.cancel();
        endTimer = null;
    }
}
