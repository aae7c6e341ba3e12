/*
 * Callback that SingleLayoutListView runs once a pull-down is released past its threshold.
 */
package cn.quarovik.babyonline.ui;

public interface OnPullListener {
    void onPullDown();
}
