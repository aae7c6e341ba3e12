/*
 * Confirm-button handler of the logout dialog; it hands off to ProfileFragment.logout, which
 * clears the token and sends the request.
 */
package cn.quarovik.babyonline;

import android.content.DialogInterface;

class ProfileFragmentLogoutListener implements DialogInterface.OnClickListener {
    final ProfileFragment fragment;

    ProfileFragmentLogoutListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.logout();
    }

}
