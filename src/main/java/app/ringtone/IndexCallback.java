/*
 * Single-method callback that passes one int result back to whoever registered it.
 */
package app.ringtone;

public interface IndexCallback {
    void onValueSelected(int result);
}
