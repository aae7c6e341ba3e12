/*
 * Lets the Back key on a film-player dialog dismiss the dialog and close the player screen.
 */
package cn.quarovik.babyonline;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PlayFilmDialogKeyListener implements DialogInterface.OnKeyListener {
    final PlayFilmActivity activity;

    PlayFilmDialogKeyListener(PlayFilmActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Other keys return false, so the dialog handles them as usual.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            activity.finish();
            result = true;
        }
        return result;
    }
}
