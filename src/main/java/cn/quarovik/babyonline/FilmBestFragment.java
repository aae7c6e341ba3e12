/*
 * Shows the best-films list as a pull-to-refresh expandable list. The first view build loads films
 * by submitting a GetFilmsListRunnable to the thread manager; its reply reaches FilmBestHandler,
 * which fills the adapter. Pulling the list goes through FilmBestRefreshListener, which reloads
 * after a delay.
 */
package cn.quarovik.babyonline;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quarovik.babyonline.adapter.FilmGroupAdapter;
import cn.quarovik.babyonline.network.GetFilmsListRunnable;
import cn.quarovik.babyonline.ui.PullToRefreshExpandableListView;
import cn.quarovik.babyonline.util.ThreadManager;

public class FilmBestFragment extends Fragment {
    PullToRefreshExpandableListView listView;

    private View rootView;
    FilmGroupAdapter adapter;
    private BabyOnlineApp app;

    private void initViews() {
        listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.mListView);
        adapter = new FilmGroupAdapter(getActivity(), handler);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new FilmBestRefreshListener(this));
        listView.setMoveToFirstItemAfterRefresh(true);
        loadFilms();
    }

    final void loadFilms() {
        // app must be set before this runs; onCreateView assigns it just before calling initViews.
        GetFilmsListRunnable r = new GetFilmsListRunnable(handler, app.getAuthToken());
        ThreadManager.getInstance().submitSingle(r);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView is kept when the view is recreated, so inflation and the first load happen only
        // once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.film_best, null);
            app = (BabyOnlineApp) getActivity().getApplication();
            initViews();
        }
        ViewGroup p = (ViewGroup) rootView.getParent();
        // A cached view may still be attached to its old container; detaching it avoids adding a
        // child that already has a parent.
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Created during field initialization, before onCreateView, so initViews can pass it to the
     * adapter and to the load request.
     */
    Handler handler = new FilmBestHandler(this);

}
