/*
 * Applies replies from the film-list request to FilmBestFragment. A list of groups refills the
 * adapter with every group expanded, errors show a toast, and a login from another phone sends the
 * user to Login.
 */
package cn.quarovik.babyonline;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.List;

import cn.quarovik.babyonline.util.AppUtils;

class FilmBestHandler extends Handler {
    final FilmBestFragment fragment;

    FilmBestHandler(FilmBestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Replies can arrive after the fragment is detached or after its activity starts
        // finishing; both cases are ignored.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }

        switch (msg.what) {
            case 1016:
                List groups = (List) msg.obj;
                if (fragment.adapter != null) {
                    fragment.adapter.setGroups(groups);
                    // The groups are expanded after setGroups, so the loop counts the new list:
                    // three groups expand indexes 0, 1 and 2.
                    for (int i = 0; i < fragment.adapter.getGroups().size(); i++) {
                        fragment.listView.expandGroup(i);
                    }
                    fragment.adapter.notifyDataSetChanged();
                }
                // Every reply except 1006 ends the refresh, so the pull-to-refresh header is
                // released.
                fragment.listView.onRefreshComplete();
                break;
            case 1003:
                AppUtils.showToast(fragment.getActivity(), "客户端需要升级！");
                fragment.listView.onRefreshComplete();
                break;

            case 2002:
                // 网络通信异常
                Toast.makeText(fragment.getActivity(), "网络请求异常！", Toast.LENGTH_SHORT).show();
                fragment.listView.onRefreshComplete();
                break;

            case 1006:
                // 帐号异地登陆
                AppUtils.showToast(fragment.getActivity(), "帐号已在其它手机登陆，请重新登陆");
                fragment.startActivity(new Intent(fragment.getActivity(), Login.class));
                fragment.getActivity().finish();
                break;
        }
    }

}
