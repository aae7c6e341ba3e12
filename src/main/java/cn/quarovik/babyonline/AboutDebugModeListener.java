/*
 * Reacts to the debug-mode slip switch on the about screen. It shows a toast, stores the new state
 * under app_debug_mode, and clears the saved access token.
 */
package cn.quarovik.babyonline;

import cn.quarovik.babyonline.ui.SlipButton;
import cn.quarovik.babyonline.ui.SlipButtonListener;
import cn.quarovik.babyonline.util.AppUtils;

class AboutDebugModeListener implements SlipButtonListener {
    final BabyOnlineAbout activity;

    AboutDebugModeListener(BabyOnlineAbout activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(SlipButton slipButton, boolean checkState) {
        AppUtils.showToast(activity, checkState ? "开启测试模式" : "关闭测试模式");
        activity.prefs.putBoolean("app_debug_mode", checkState);
        // The stored token is cleared on every change, whether the mode is turned on or off.
        activity.prefs.putString("app_access_token", null);
    }

}
