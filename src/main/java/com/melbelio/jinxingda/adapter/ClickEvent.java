/*
 * Callback contract through which a list adapter reports taps and long presses by item position.
 */
package com.melbelio.jinxingda.adapter;

public interface ClickEvent {
    public void click(int position);
    public void longClick(int position);
}
