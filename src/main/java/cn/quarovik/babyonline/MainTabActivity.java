/*
 * Main screen after login, hosting four tabs in a FragmentTabHost, with each tab's fragment class,
 * icon and title taken from three arrays at the same index. The message tab, index 2, carries a
 * badge that updateMessageBadge shows or hides. onCreate sends a restored instance to
 * AppGuideActivity; otherwise it records the static instance, sets up the tabs and reads the
 * LoginUser from the intent. A user with an expired password goes to EditPassword for a result.
 * Any other user is subscribed to push channels and triggers a version request. onResume loads the
 * message list once after each refresh request, and results come back through MainTabHandler.
 */
package cn.quarovik.babyonline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.quarovik.babyonline.dialog.AlertDialogBuilder;
import cn.quarovik.babyonline.dialog.UpdateDialog;
import cn.quarovik.babyonline.model.LoginUser;
import cn.quarovik.babyonline.model.VersionInfo;
import cn.quarovik.babyonline.network.GetAppVersionRunnable;
import cn.quarovik.babyonline.request.MessageListRequest;
import cn.quarovik.babyonline.ui.TabBadgeView;
import cn.quarovik.babyonline.util.LogUtil;
import cn.quarovik.babyonline.util.PrefsManager;
import cn.quarovik.babyonline.util.ThreadManager;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;

public class MainTabActivity extends FragmentActivity {

    /**
     * FragmentTabHost to click on the tabs.
     */
    private FragmentTabHost tabHost;


    /**
     * Null until setupTabs builds tab 2, which is why updateMessageBadge checks it first.
     */
    private TabBadgeView messageBadge;

    private LayoutInflater inflater;

    /**
     * Represents the array of fragmentclasses declared in the MainTabActivity.
     */
    @SuppressWarnings("rawtypes")
    private Class[] tabClasses = {HomeFragment.class,
            FilmBestFragment.class, MessageFragment.class,
            ProfileFragment.class};

    /**
     * Resource IDs of the tab icon images.
     */
    private int[] tabIcons = {R.drawable.tab_home_btn,
            R.drawable.tab_film_btn,
            R.drawable.tab_message_btn,
            R.drawable.tab_profile_btn};

    /**
     * Array of tab text for the tabs.
     */
    private String[] tabTitles = {"宝宝在线",
            "精彩视频", "消息列表",
            "我的资料"};

    private PrefsManager prefs;

    private LoginUser user;

    /**
     * Passed to the version and message list requests, which report their results through it.
     */
    private Handler handler = new MainTabHandler(this);

    // Whether messages are reloaded on the next resume
    private boolean needsRefresh;

    /**
     * Set together with needsRefresh, but onResume never clears it; it stays true until a caller
     * runs clearUpdatePending.
     */
    private boolean updatePending;

    // Store MainTabActivity's own instance.
    private static MainTabActivity instance;

    BabyOnlineApp app;

    /**
     * Get a modified tab display View.
     *
     * @param index The tab index.
     */
    private View createTabView(int index) {
        // Inflated without a parent because the tab host takes the view as its indicator.
        View v = inflater.inflate(R.layout.tab_item_view, null);
        ImageView iv = (ImageView) v.findViewById(R.id.imageview);
        TextView tv = (TextView) v.findViewById(R.id.name_tv);
        LogUtil.info("getTabItemView" + index);
        // The icon and title arrays are indexed like tabClasses, so all three must keep the same
        // order and length.
        iv.setBackgroundResource(tabIcons[index]);
        LogUtil.info("getTabItemView" + index);
        tv.setText(tabTitles[index]);
        // Index 2 is the message tab (MessageFragment), and its badge starts hidden on the tab
        // icon.
        if (index == 2) {
            messageBadge = new TabBadgeView(this, iv);
            messageBadge.hide();
        }
        return v;
    }

    /**
     * Throws rather than returning null; callers can check isInstantiated first. The field is set
     * only in onCreate's normal path and never cleared, so the last such activity stays reachable
     * after it is destroyed.
     */
    public static final MainTabActivity getInstance() {
        if (instance == null) {
            throw new RuntimeException("MainTabActivity not instantiated yet");
        }
        return instance;
    }

    public static final boolean isInstantiated() {
        return instance != null;
    }


    /**
     * Initializes the tab host and its tabs.
     */
    private void setupTabs() {
        app = (BabyOnlineApp) this.getApplication();
        inflater = LayoutInflater.from(this);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // FragmentTabHost needs setup before any addTab call.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        prefs = PrefsManager.init(this);

        // The loop length comes from tabClasses, so a longer icon or title array is ignored and a
        // shorter one throws.
        int len = tabClasses.length;

        for (int i = 0; i < len; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(
                    createTabView(i));
            tabHost.addTab(tabSpec, tabClasses[i], null);
            tabHost.getTabWidget().setDividerDrawable(null);
        }
    }

    /**
     * Subscribe the user to the avos push notification service.
     */
    private void subscribePush() {
        // Each channel is subscribed. A null user or an empty list subscribes
        // nothing and does not save the installation.
        if (user != null && user.channels != null) {
            int size = user.channels.size();
            if (size > 0) {
                // Sets MainTabActivity as the activity opened for pushes on any channel.
                PushService.setDefaultPushCallback(this,
                        MainTabActivity.class);
                for (int i = 0; i < size; i++) {
                    LogUtil.info("MainTabActivity avos subscribe channel:" + user.channels.get(i));
                    PushService.subscribe(this, user.channels.get(i),
                            MainTabActivity.class);
                }
                LogUtil.info("这个设备的 id: "
                        + AVInstallation.getCurrentInstallation()
                        .getInstallationId());
                // The save runs in the background, and MainTabSaveCallback receives the outcome.
                AVInstallation.getCurrentInstallation().saveInBackground(
                        new MainTabSaveCallback(this));
            }
        }
    }

    /**
     * Sends a request to the app server with the application's UID.
     */
    private void fetchVersionInfo() {
        String uid = getResources().getString(R.string.app_uid);
        ThreadManager.getInstance().submitSingle(new GetAppVersionRunnable(handler, uid));
    }

    /**
     * Shows the update dialog with the download address.
     */
    final void showUpdateDialog() {
        VersionInfo versionInfo = app.getVersionInfo();
        // A missing VersionInfo passes a null URL. Unlike the Login screen, login mode is not set
        // here.
        UpdateDialog dialog = new UpdateDialog(this, R.style.myDialogStyle, versionInfo == null ? null : versionInfo.downloadUrl);
        dialog.show();
    }

    /**
     * Updates the message notification badge to display the specified number of messages.
     *
     * @param messageCount The number of unread messages to be indicated.
     */
    public void updateMessageBadge(int messageCount) {
        if (messageBadge != null) {
            // Zero or a negative count hides the badge; a count of 5 shows the text "5".
            if (messageCount <= 0) {
                messageBadge.hide();
            } else {
                messageBadge.setText("" + messageCount);
                messageBadge.show();
            }
        }
    }

    /**
     * Fetches the subscribed messages for the current user.
     */
    public void loadMessages() {
        MessageListRequest task = new MessageListRequest(1, handler);
        // Goes to the pooled executor, while version requests use submitSingle.
        ThreadManager.getInstance().submitPooled(task);
    }

    public LoginUser getLoginUser() {
        return user;
    }

    public void requestRefresh() {
        needsRefresh = true;
        updatePending = true;
    }

    public boolean isUpdatePending() {
        return updatePending;
    }

    public void clearUpdatePending() {
        updatePending = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info("MainTabActivity onActivityResult." + requestCode + " "

                + resultCode);
        // Request 1 is the EditPassword launch in onCreate; result 1 clears only the saved access
        // token, keeping the refresh token, and returns to Login. Every other result goes to the
        // superclass.
        if (requestCode == 1 && resultCode == 1) {
            // Clear the saved access token
            prefs.putString("app_access_token", null);

            Intent i = new Intent(MainTabActivity.this, Login.class);
            startActivity(i);

            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.exit_app);
        // Confirm is handled by MainTabDialogListener, and cancel has no listener, so it only
        // dismisses.
        builder.setPositiveButton(R.string.confirm, new MainTabDialogListener(this));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main_tab_layout);
        LogUtil.info("MainTabActivity oncreate savedInstatnceState: " + savedInstanceState);
        // A restored instance returns early, so instance, tabs and prefs are never set for it.
        if (savedInstanceState != null) {

            Intent home = new Intent(this, AppGuideActivity.class);
            startActivity(home);
            finish();
            return;
        }

        instance = this;
        // Both flags start true, so the first onResume loads the messages.
        this.needsRefresh = true;
        this.updatePending = true;
        setupTabs();
        Intent intent = getIntent();
        if (intent != null) {
            user = (LoginUser) intent.getSerializableExtra("user");
            // A user whose password has expired must first go through EditPassword, and
            // subscribePush and fetchVersionInfo are skipped on this path.
            if (user != null && user.passwordExpired) {
                startActivityForResult(
                        new Intent(this, EditPassword.class), 1);
                return;
            }
        }
        subscribePush();
        fetchVersionInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before loading so that one request triggers a single load, even across later
        // resumes.
        if (needsRefresh) {
            needsRefresh = false;
            loadMessages();
        }
        Log.i("appdebug", "Maintabactivity onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.info("MainTabActivity onSaveInstanceState ");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("appdebug", "Maintabactivity onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("appdebug", "Maintabactivity onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("appdebug", "Maintabactivity onPause");
    }
}
