package com.github.mikephil.charting.components;

/*
 * Stand-in for MPAndroidChart's Description (com.github.mikephil.charting, v3.1.0; the library is
 * not served by any registry): the chart's caption. The app only switches it off, and the stand-in
 * charts draw no caption.
 */
public class Description extends ComponentBase {
}
