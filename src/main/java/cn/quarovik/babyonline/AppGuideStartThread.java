package cn.quarovik.babyonline;

class AppGuideStartThread extends Thread {
    final AppGuideActivity activity;

    AppGuideStartThread(AppGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Posts to the main handler, so startNextActivity runs there about one second (1000 ms)
        // later.
        activity.handler.postDelayed(new AppGuideStartRunnable(this), 1000);
        activity.startThread = null;
    }

}
