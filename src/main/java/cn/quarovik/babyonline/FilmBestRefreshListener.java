/*
 * Answers a pull-to-refresh by posting a reload to the fragment's handler 2500 ms later;
 * FilmBestRefreshRunnable carries out that reload.
 */
package cn.quarovik.babyonline;

import cn.quarovik.babyonline.ui.OnRefreshListener;

class FilmBestRefreshListener implements OnRefreshListener {
    final FilmBestFragment fragment;

    FilmBestRefreshListener(FilmBestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.handler.postDelayed(new FilmBestRefreshRunnable(this), 2500);
    }

}
