package com.belneza.skoopevents.quickscroll;

public interface Scrollable {

    /**
     * Gets the position on screen for a list row
     * @param index         index of row to get position for
     * @param child         child index of that this is called for
     * @return int position
     */
    public int getScrollPosition(int index, int child);

    /**
     * Gets text for popup indicator at a position
     * @param childposition     child position of the row to get indicator text for
     * @param groupposition     group position of the row to get indicator text for
     * @return indicator text
     */
    public String getIndicatorForPosition(int childposition, int groupposition);

}
