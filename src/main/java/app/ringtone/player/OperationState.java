/*
 * Stages of a download-and-set operation, with NONE as idle and ERROR as failure.
 */
package app.ringtone.player;

public enum OperationState {
    NONE,
    DOWNLOADING,
    DOWNLOAD_COMPLETE,
    SETTING_RINGTONE,
    SETTING_NOTIFICATION,
    SETTING_ALARM,
    ERROR
}
