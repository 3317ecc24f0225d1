/*
 * Turns the int codes the screens keep for their display and row states into the 0-based index
 * their switches use: code 1 is index 0, code 2 is index 1, and so on.
 */
package state;

public final class RowState {
    private RowState() {
    }

    public static int ordinal(int code) {
        return code - 1;
    }

    public static int fromCode(int code) {
        return code - 1;
    }
}
