/*
 * Integer constants for two live modes: Render is 0 and Capture is 1.
 */
package com.example.administrator.kfire.diantaolu.hardware;

public class pgLibLiveMode {
    public static final int Render = 0;
    public static final int Capture = 1;
}
