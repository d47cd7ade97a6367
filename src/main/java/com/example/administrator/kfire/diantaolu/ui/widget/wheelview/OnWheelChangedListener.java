package com.example.administrator.kfire.diantaolu.ui.widget.wheelview;

/**
 * Told by WheelView each time its current item changes.
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel    the wheel whose current item changed
     * @param oldValue the previous current item
     * @param newValue the new current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
