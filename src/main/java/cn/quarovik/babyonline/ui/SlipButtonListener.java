/*
 * Callback for SlipButton, given the new checked state after each toggle.
 */
package cn.quarovik.babyonline.ui;

public interface SlipButtonListener {
    void onChanged(SlipButton slipButton, boolean checkState);
}
