/*
 * Button handler for film-player dialogs; whichever button is pressed, the player screen is
 * closed.
 */
package cn.quarovik.babyonline;

import android.content.DialogInterface;

class PlayFilmDialogClickListener implements DialogInterface.OnClickListener {
    final PlayFilmActivity activity;

    PlayFilmDialogClickListener(PlayFilmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
