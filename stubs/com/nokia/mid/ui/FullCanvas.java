package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * FullCanvas.java
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: a canvas
 * that covers the whole screen, soft-key strip included.
 */
public abstract class FullCanvas extends Canvas {

    /**
     * Commands stay allowed here, unlike Nokia's FullCanvas, whose addCommand throws.
     */
    protected FullCanvas() {
	setFullScreenMode(true);
    }
}
