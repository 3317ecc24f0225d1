/*
 * One row of the folder multi-select list: the text shown, the path it stands for, a second line
 * (the path, or size and type of an audio file) and its type: 1 current folder, 2 up one level,
 * 3 default folder, 4 folder, 5 audio file.
 */
package app.ringtone;

public final class FileItem {
    public final String name;
    public final String path;
    public final String subtitle;
    public final int type;

    public FileItem(String name, String path, String subtitle, int type) {
        this.name = name;
        this.path = path;
        this.subtitle = subtitle;
        this.type = type;
    }
}
