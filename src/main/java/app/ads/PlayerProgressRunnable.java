/*
 * Progress updater of MusicPlayerDialog: shows the elapsed and total time and the position in
 * percent, every 100 ms while the player plays.
 */
package app.ads;

public final class PlayerProgressRunnable implements Runnable {
    public final MusicPlayerDialog dialog;

    public PlayerProgressRunnable(MusicPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            if (dialog.player == null || !dialog.player.isPlaying()) {
                return;
            }
            int position = dialog.player.getCurrentPosition();
            dialog.elapsedText.setText(MusicPlayerDialog.formatTime(dialog, position));
            dialog.totalText.setText(MusicPlayerDialog.formatTime(dialog, dialog.durationMs));
            dialog.seekBar.setProgress(dialog.durationMs > 0 ? (int) (100L * position / dialog.durationMs) : 0);
            dialog.handler.postDelayed(this, 100L);
        } catch (IllegalStateException e) {
            // The player was released when the dialog closed.
        }
    }
}
