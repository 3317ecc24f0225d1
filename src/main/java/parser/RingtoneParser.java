/*
 * Reads the ringtone list of a category from the server's JSON: either an array of ringtone
 * objects or an object holding that array under "ringtones". Each object gives title, artist, url
 * (the storage object path of the audio), license, authorUrl and duration (whole seconds).
 * Entries without a url are skipped.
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
            JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray("ringtones");
            if (array == null) {
                return items;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.optJSONObject(i);
                if (entry == null || entry.optString("url", "").isEmpty()) {
                    continue;
                }
                MediaItem item = new MediaItem();
                item.title = entry.optString("title", "");
                item.artist = entry.optString("artist", "");
                item.url = entry.optString("url");
                item.license = entry.optString("license", "");
                item.authorUrl = entry.optString("authorUrl", entry.optString("author_url", ""));
                item.durationSeconds = entry.optInt("duration", entry.optInt("durationSeconds", 0));
                items.add(item);
            }
        } catch (JSONException e) {
            throw new IOException("Bad ringtone list", e);
        }
        return items;
    }
}
