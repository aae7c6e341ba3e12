/*
 * Callback that PullToRefreshExpandableListView runs once a pull-down is released past its
 * threshold.
 */
package cn.quarovik.babyonline.ui;

public interface OnRefreshListener {
    void onRefresh();
}
