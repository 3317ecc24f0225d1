/*
 * Holds one shared, fixed array of eight integer resource ids.
 */
package app.ads;

public abstract class StyleableIds {
    public static final int[] ids = {2130969124, 2130969125, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133,
            2130969134};
}
