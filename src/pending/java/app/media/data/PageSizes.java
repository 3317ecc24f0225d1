package app.media.data;

import java.util.List;

public abstract class PageSizes {
    /**
     * Listed largest first: 100, 50, 25.
     */
    public static final List PAGE_SIZES = c7.k.V(new Integer[]{100, 50, 25});
}
