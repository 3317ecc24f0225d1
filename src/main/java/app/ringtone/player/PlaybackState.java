/*
 * Playback stages of the view model's player, starting from IDLE.
 */
package app.ringtone.player;

public enum PlaybackState {
    IDLE,
    BUFFERING,
    PLAYING,
    PAUSED,
    COMPLETED,
    ERROR
}
