/*
 * Orders two ContactFilterParams by title, artist or album through the given Collator and returns
 * the result boxed as an Integer, so it can serve as a Kotlin two-argument function; the field is
 * fixed by sortKey at construction.
 */
package app.music;

import java.text.Collator;

import model.ContactFilterParams;

import kotlin.jvm.functions.Function2;

public final class TrackFieldComparator implements Function2 {
	// 0 compares titles, 1 compares artists, anything else compares albums.
	public final int sortKey;
    public final Collator collator;

	/**
	 * The sortMode argument is stored unchecked, so any value other than 0 or 1 compares albums.
	 */
	public TrackFieldComparator(Collator collator, int sortMode) {
        this.sortKey = sortMode;
        this.collator = collator;
	}

    @Override
    public final Object invoke(Object a, Object b) {
        // Both arguments are cast to ContactFilterParams, so any other type throws
        // ClassCastException.
        switch (sortKey) {
            case 0: {
                final String leftTitle = ((ContactFilterParams) a).title;
                final String rightTitle = ((ContactFilterParams) b).title;
                int titleComparison = collator.compare(leftTitle, rightTitle);
                return Integer.valueOf(titleComparison);
            } 
            case 1: {
                final String leftArtist = ((ContactFilterParams) a).artist;
                final String rightArtist = ((ContactFilterParams) b).artist;
                int artistComparison = collator.compare(leftArtist, rightArtist);
                return Integer.valueOf(artistComparison);
            } 
            default: {
                final String leftAlbum = ((ContactFilterParams) a).album;
                final String rightAlbum = ((ContactFilterParams) b).album;
                int albumComparison = collator.compare(leftAlbum, rightAlbum);
                return Integer.valueOf(albumComparison);
            }
        }
    }
}
