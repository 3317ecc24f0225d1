/*
 * Orders ContactFilterParams by ascending rank. Long.compare avoids the overflow that subtracting
 * two longs could cause.
 */
package app.media.data;

import model.ContactFilterParams;

import java.util.Comparator;

public final class RankComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return Long.compare(((ContactFilterParams) obj).rank, ((ContactFilterParams) obj2).rank);
    }
}
