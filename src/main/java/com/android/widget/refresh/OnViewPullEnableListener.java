package com.android.widget.refresh;

/**
 * Reports whether a scrolled view may start a pull down or pull up right now.
 */
public interface OnViewPullEnableListener {

    /**
     * @return isPullDownEnable True if this is enable for pull down.
     */
    public boolean isPullDownEnable();

    /**
     * @return isPullUpEnable True if this is enable for pull up.
     */
    public boolean isPullUpEnable();
}
