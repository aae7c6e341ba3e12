/*
 * Runnable posted by the guide start thread; when it runs, it asks the guide activity to open the
 * next screen.
 */
package cn.quarovik.babyonline;

class AppGuideStartRunnable implements Runnable {
    final AppGuideStartThread thread;

    AppGuideStartRunnable(AppGuideStartThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.activity.startNextActivity();
    }

}
