import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator inside the test's JVM, stops its loop, and steps frames and
 * key presses by hand the way GameCanvas.run and the phone do.
 */
final class Phone {
    static GameCanvas game;
    private static Graphics screen;

    static void start() throws Exception {
	Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "352", "416", "CurvesOfDesireMIDlet"});
	while (CurvesOfDesireMIDlet.myGame == null || Layout.width == 0) {
	    Thread.sleep(10);
	}
	game = CurvesOfDesireMIDlet.myGame;
	game.paused = true;
	Thread.sleep(200);
	screen = Image.createImage(352, 416).getGraphics();
    }

    /** One pass of the run loop's body. */
    static void frame() {
	GameCanvas.frameCount++;
	game.paint(screen);
	game.director.update();
    }

    static void frames(int n) {
	for (int i = 0; i < n; i++) {
	    frame();
	}
    }

    /** Presses and releases a key across one frame. */
    static void press(int keyCode) {
	game.keyPressed(keyCode);
	frame();
	game.keyReleased(keyCode);
    }

    /** Waits out the menu's entry, moves down to item index and fires on it. */
    static void select(int index) {
	do {
	    frame();
	} while (Menu.pendingKey != 1);
	while (Menu.selectedIndex != index) {
	    press(-2);
	}
	press(-5);
	frame();
    }

    /** Steps frames until the screen shows, or fails after a few seconds. */
    static void until(int screenId) throws Exception {
	for (int i = 0; i < 400 && GameCanvas.currentScreen != screenId; i++) {
	    frame();
	    Thread.sleep(10);
	}
	if (GameCanvas.currentScreen != screenId) {
	    throw new AssertionError("screen " + screenId + " not reached, at " + GameCanvas.currentScreen);
	}
    }
}
