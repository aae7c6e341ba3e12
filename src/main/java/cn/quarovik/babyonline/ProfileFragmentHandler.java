/*
 * Receives the logout reply for ProfileFragment. On message 1011 it opens Login and finishes the
 * host activity; all other messages are ignored.
 */
package cn.quarovik.babyonline;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class ProfileFragmentHandler extends Handler {
    final ProfileFragment fragment;

    ProfileFragmentHandler(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // A reply that arrives after the fragment has left its activity, or while that activity is
        // finishing, is dropped.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
            return;

        switch (msg.what) {
            case 1011:
                // 登出
                fragment.startActivity(new Intent(fragment.getActivity(), Login.class));
                fragment.getActivity().finish();
                break;
        }
    }

}
