package app.media.data;

import app.media.model.ContactFilterParams;

import java.util.Comparator;

public final class RankComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // Orders ContactFilterParams by their rank field alone.
        return r8.b_2.j(((ContactFilterParams) obj).rank, ((ContactFilterParams) obj2).rank);
    }
}
