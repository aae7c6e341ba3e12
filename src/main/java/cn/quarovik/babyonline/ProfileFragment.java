/*
 * Profile tab of the main screen: it shows the logged-in user's name and opens the change-password
 * screen, the about screen and a logout confirmation. Confirming logout clears the stored access
 * token and submits LogoutRunnable; the reply reaches ProfileFragmentHandler, which opens Login.
 * Screens opened for a result return code 1 when the account must log in again, and
 * onActivityResult then clears the token and returns to Login.
 */
package cn.quarovik.babyonline;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quarovik.babyonline.dialog.AlertDialogBuilder;
import cn.quarovik.babyonline.model.LoginUser;
import cn.quarovik.babyonline.network.LogoutRunnable;
import cn.quarovik.babyonline.util.LogUtil;
import cn.quarovik.babyonline.util.PrefsManager;
import cn.quarovik.babyonline.util.ThreadManager;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    private Button logoutButton;
    private RelativeLayout changePasswordLayout;
    private RelativeLayout aboutLayout;

    private TextView nameText;

    private View rootView;
    private PrefsManager prefs;
    private BabyOnlineApp app;

    private void initViews() {
        // Runs once, from the first onCreateView, so app and prefs are set before any click can
        // reach logout.
        app = (BabyOnlineApp) getActivity().getApplication();
        prefs = PrefsManager.init(getActivity());
        logoutButton = (Button) rootView.findViewById(R.id.btn_logout);
        nameText = (TextView) rootView.findViewById(R.id.name_tv);
        changePasswordLayout = (RelativeLayout) rootView
                .findViewById(R.id.change_password_rl);
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.about_rl);

        // The host must be MainTabActivity, since the cast fails in any other activity. When there
        // is no user, the name shows as empty.
        LoginUser user = ((MainTabActivity) getActivity()).getLoginUser();
        if (user == null) {
            nameText.setText("");
        } else {
            nameText.setText(user.name);
        }

        logoutButton.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
    }

    private void showLogoutDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.logout_app);
        // Only the confirm button acts; no listener is attached to cancel.
        builder.setPositiveButton(R.string.confirm, new ProfileFragmentLogoutListener(this));
        builder.setNegativeButton(R.string.cancel, null);
        Dialog dialog = builder.create();
        dialog.show();
    }

    final void logout() {
        // The stored token is cleared before the request is built; the logout call takes its token
        // from app.getAuthToken.
        prefs.putString("app_access_token", null);
        LogoutRunnable r = new LogoutRunnable(handler, app.getAuthToken());
        ThreadManager.getInstance().submitSingle(r);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view and its listeners are built once per fragment instance and reused when the
        // tab's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.profile_fragment, null);
            initViews();
        }

        ViewGroup p = (ViewGroup) rootView.getParent();
        // Detaching from a previous container avoids adding a view that already has a parent.
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info("ProfileFragment onActivityResult." + requestCode + " " + resultCode);
        // The request code is not checked: EditPassword (code 1) and BabyOnlineAbout (code 5) are
        // both started for a result, and either one returning 1 forces a new login.
        if (resultCode == 1) {
            // 重新登陆
            prefs.putString("app_access_token", null);
            startActivity(new Intent(getActivity(), Login.class));
            getActivity().finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_password_rl:
                Intent passwordIntent = new Intent(getActivity(), EditPassword.class);
                passwordIntent.putExtra("change_password", true);
                startActivityForResult(passwordIntent, 1);
                break;
            case R.id.about_rl:
                Intent aboutIntent = new Intent(getActivity(), BabyOnlineAbout.class);
                startActivityForResult(aboutIntent, 5);
                break;
            case R.id.btn_logout:
                showLogoutDialog();
                break;
        }
    }

    /**
     * Created during field initialization, so logout can pass it to LogoutRunnable.
     */
    private Handler handler = new ProfileFragmentHandler(this);

}
