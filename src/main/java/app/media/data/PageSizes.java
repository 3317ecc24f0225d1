/*
 * Holds a fixed list of page sizes in descending order: 100, 50, then 25.
 */
package app.media.data;

import java.util.Arrays;
import java.util.List;

public abstract class PageSizes {
    public static final List PAGE_SIZES = Arrays.asList(new Integer[]{100, 50, 25});
}
