/*
 * An action a button runs when clicked (PlayButtonListener action 2).
 */
package dialogs;

public interface DialogAction {
    void perform();
}
