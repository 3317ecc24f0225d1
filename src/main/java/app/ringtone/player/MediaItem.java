/*
 * Serializable record of one ringtone: display text, links, license name and duration in whole
 * seconds.
 */
package app.ringtone.player;

import java.io.Serializable;

public final class MediaItem implements Serializable {

    public String title;
    public String artist;
    public String url;
    public String license;
    public String authorUrl;
    public int durationSeconds;
}
