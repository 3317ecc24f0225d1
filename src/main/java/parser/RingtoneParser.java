/*
 * Reads the ringtone list of a category from the server's JSON: an array of ringtone objects, each
 * giving title, artist, url (the storage object path of the audio), license, authorUrl and
 * duration (whole seconds). A list of another shape fails as an IOException.
 */
package parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.ringtone.player.MediaItem;

public final class RingtoneParser {
    private RingtoneParser() {
    }

    public static ArrayList<MediaItem> parseRingtones(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = inputStream) {
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
        }
        String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
        ArrayList<MediaItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                MediaItem item = new MediaItem();
                item.title = entry.getString("title");
                item.artist = entry.getString("artist");
                item.url = entry.getString("url");
                item.license = entry.getString("license");
                item.authorUrl = entry.getString("authorUrl");
                item.durationSeconds = entry.getInt("duration");
                items.add(item);
            }
        } catch (JSONException e) {
            throw new IOException("Bad ringtone list", e);
        }
        return items;
    }
}
