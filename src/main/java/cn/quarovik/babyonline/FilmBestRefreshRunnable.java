/*
 * Delayed reload posted by the refresh listener; it asks the fragment to request the film list
 * again.
 */
package cn.quarovik.babyonline;

class FilmBestRefreshRunnable implements Runnable {
    final FilmBestRefreshListener listener;

    FilmBestRefreshRunnable(FilmBestRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.loadFilms();
    }

}
