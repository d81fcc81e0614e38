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
	// The system class loader makes the MIDlet's statics the ones the tests read. The device is
	// resizable to 352×416.
	Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "352", "416", "CurvesOfDesireMIDlet"});
	// Layout.width stays 0 until the canvas has its size.
	while (CurvesOfDesireMIDlet.myGame == null || Layout.width == 0) {
	    Thread.sleep(10);
	}
	game = CurvesOfDesireMIDlet.myGame;
	// Pausing the run loop leaves these methods as the only thing stepping the game.
	game.paused = true;
	Thread.sleep(200);
	// An off-screen 352×416 target, the device's size, for paint.
	screen = Image.createImage(352, 416).getGraphics();
    }

    /** One pass of the run loop's body. */
    static void frame() {
	// In the run loop's order: count the frame, paint, then update.
	GameCanvas.frameCount++;
	game.paint(screen);
	game.director.update();
    }

    static void frames(int n) {
	for (int i = 0; i < n; i++) {
	    frame();
	}
    }

    /** Presses a key, holds it for two frames as a finger does, and releases it. */
    static void press(int keyCode) {
	// Two frames while held. A one-frame tap behaves differently, as AdventureTest shows.
	game.keyPressed(keyCode);
	frame();
	frame();
	game.keyReleased(keyCode);
    }

    /** Waits out the menu's entry, moves down to item index and fires on it. */
    static void select(int index) {
	// At least one frame runs, so the previous screen's menu state cannot pass for this one's.
	// There are at most 100 frames.
	for (int i = 0; i < 100 && (i == 0 || Menu.menuState != 1); i++) {
	    frame();
	}
	// -2 moves down; -5 fires on the item.
	for (int i = 0; i < 10 && Menu.selectedIndex != index; i++) {
	    press(-2);
	}
	press(-5);
	frame();
    }

    /** First run: English, sound off, the intro and a key, up to the main menu. */
    static void toMainMenu() throws Exception {
	start();
	until(2);
	select(0);
	until(3);
	select(1);
	until(5);
	press(53);
	until(6);
    }

    /** Quick game on the first level and kingdom, past the ready screen into play. */
    static void toPlay() throws Exception {
	toMainMenu();
	select(0);
	fromLevelList();
    }

    /** From the level list: the selected level in the first kingdom, into play. */
    static void fromLevelList() throws Exception {
	until(25);
	select(0);
	until(30);
	select(0);
	until(20);
	frame();
	press(53);
    }

    /** Makes the chain of play these balls, each {position, kind, phase}, in path order. */
    static void chain(int[][] balls) {
	// Position indexes GameScreen.path. The last element is the chain's front.
	GameScreen.tiles.removeAllElements();
	for (int i = 0; i < balls.length; i++) {
	    short[] at = GameScreen.path[balls[i][0]];
	    Tile ball = new Tile(at[0], at[1], balls[i][1], balls[i][2]);
	    ball.position = (short) balls[i][0];
	    GameScreen.tiles.addElement(ball);
	}
    }

    static Tile ball(int index) {
	return (Tile) GameScreen.tiles.elementAt(index);
    }

    /** Steps frames until the screen shows, or fails after a few seconds. */
    static void until(int screenId) throws Exception {
	// 400 frames with 10 ms sleeps is about four seconds plus frame time.
	for (int i = 0; i < 400 && GameCanvas.currentScreen != screenId; i++) {
	    frame();
	    Thread.sleep(10);
	}
	if (GameCanvas.currentScreen != screenId) {
	    throw new AssertionError("screen " + screenId + " not reached, at " + GameCanvas.currentScreen);
	}
    }
}
