/*
 * Timer job that rewrites the shared alert text as the title plus formatted position and duration,
 * then repaints, only while a title exists and the player is started.
 */
package mellaRel;

import java.util.TimerTask;

import javax.microedition.media.Player;

final class PlaybackTimerTask extends TimerTask {

    /**
     * Задание, периодически вызываемое таймером для отображения текущей позиции и продолжительности воспроизводимой музыки.
     */
    public final void run() {
        // A null player or alert is swallowed, skipping that refresh.
        try {
            if (AudioPlayer.title != null) {
                if (AudioPlayer.player.getState() == Player.STARTED) {
                    mellaRel.alert.setString(AudioPlayer.title + " " + NetUtil.formatTime(AudioPlayer.player.getMediaTime()) + " / "
                            + NetUtil.formatTime(AudioPlayer.player.getDuration()));
                    AudioPlayer.repaintScreen();
                }
            }
        } catch (NullPointerException npe) {
            // ignore
        }
    }

}
