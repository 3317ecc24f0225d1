/*
 * Reads a song's artist and title (MediaMetadataRetriever) for the editor's toolbar title. Until
 * the read is done the editor shows the file name, from titleFromPath.
 */
package editor;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

public final class SongMetadataReader {
    public final Context context;
    public final String path;
    public String artist = "";
    public String title = "";

    public SongMetadataReader(Context context, String path) {
        this.context = context;
        this.path = path;
        this.title = titleFromPath(path);
    }

    /** The file name without folder and extension: "/music/My Song.mp3" gives "My Song". */
    public static String titleFromPath(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Fills artist and title from the file's tags; a missing tag keeps its value. */
    public void read() throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String tagArtist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String tagTitle = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (tagArtist != null && !tagArtist.isEmpty()) {
                artist = tagArtist;
            }
            if (tagTitle != null && !tagTitle.isEmpty()) {
                title = tagTitle;
            }
        } catch (RuntimeException e) {
            throw new IOException("Cannot read metadata of " + path, e);
        } finally {
            retriever.release();
        }
    }
}
