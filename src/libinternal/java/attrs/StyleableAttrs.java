/*
 * Holds groups of fixed attribute id arrays as static constants shared by every user; the abstract
 * class has no instance members.
 */
package attrs;

public abstract class StyleableAttrs {
    /**
     * stateAttrs and iconAttrs both begin with the same id, so one attribute can belong to more
     * than one group.
     */
    public static final int[] stateAttrs = new int[]{16843173, 16843551, 16844359, 2130968631, 2130969314};
    public static final int[] spacingAttrs = new int[]{2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186};
    public static final int[] insetAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969177, 2130969187, 2130969188, 2130969189, 2130970022};
    public static final int[] marginAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] iconAttrs = new int[]{16843173, 16844052};
}
