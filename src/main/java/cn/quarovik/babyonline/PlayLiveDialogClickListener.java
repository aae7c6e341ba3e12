/*
 * Button handler for live-player dialogs; pressing any button closes the live screen.
 */
package cn.quarovik.babyonline;

import android.content.DialogInterface;

class PlayLiveDialogClickListener implements DialogInterface.OnClickListener {
    final PlayLiveActivity activity;

    PlayLiveDialogClickListener(PlayLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
