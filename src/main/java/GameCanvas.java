/*
 * Runs the game's shell on a full-screen canvas. A thread started by start() loops at a fixed
 * rate, and each frame calls repaint and serviceRepaints, so paint first turns pending key events
 * into bitmask state and then hands off to the draw method for currentScreen. Each screen method
 * does its one-time setup while screenJustEntered is set, reads input through isPressed, and moves
 * on by calling setScreen, which records previousScreen so the next screen can branch on where it
 * came from. Loading screens spread heavy work over several frames using stepIndex and a progress
 * bar from drawWipe. Images load by index into a shared array, text lines come from a resource
 * picked by gameMode, and settings, unlocks, rule flags, scores and names are packed into a single
 * record-store record by syncRecord.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Both the loop and all screen logic live in this class. run() only times frames; every state
 * change happens inside paint, which serviceRepaints forces to finish before run continues. Almost
 * all state is static, so screens and other classes read and write it directly.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    // ── Core loop ─────────────────────────────────────────────────────────────
    public SoundPlayer director;
    /**
     * Starts true, so nothing is painted until start() or resume(). While it is set, run() still
     * sleeps each frame but skips painting, frame counting and sound updates.
     */
    public boolean       paused          = true;          // true = loop stopped (see start/pause/resume)
    /**
     * The frame budget is 1000 / 16 = 62 ms by integer division. run() reads this field every
     * iteration, so a change takes effect on the next frame.
     */
    private int          frameRate       = 6 * 2 + 4;     // ~16 FPS
    private long         frameStart;                      // timestamp at top of loop
    /**
     * Advances only on unpaused frames. Screens use it for blinking; for example, frameCount % 14
     * < 7 keeps one colour for 7 frames (about 0.4 s at 62 ms) and the other colour for the next
     * 7.
     */
    public static int    frameCount;                      // frame counter (animation timing)
    /**
     * Set by setScreen and resume. Screens that draw a static backdrop draw it only while this is
     * set and then clear it, so setting it again forces a full repaint.
     */
    public static boolean redrawNeeded;                   // flag to trigger sub-screen repaints

    // ── Screen routing ────────────────────────────────────────────────────────
    public static int currentScreen;
    /**
     * currentScreen selects the draw method in paint, and -1 ends the run loop. previousScreen
     * lets a screen branch on its caller; for example, the language menu moves on to screen 3 when
     * entered from the splash but returns to 11 otherwise. A second setScreen in the same frame
     * overwrites it.
     */
    public static int previousScreen;
    /**
     * Set by every setScreen call and cleared by the entered screen after its one-time setup, so
     * that setup runs only on the first paint after a change.
     */
    private static boolean screenJustEntered;             // first-tick-of-screen guard
    /**
     * When true, drawOptionsMenu uses a list that contains text 18. When false, it uses a list
     * without it and shifts the selected index to match.
     */
    public  static boolean secondaryMode = false;         // changes the item list of the options menu

    // ── Input state (bitmask) ─────────────────────────────────────────────────
    public static int heldKeys;         // all keys pressed since the last release
    /**
     * Written on the key-event thread by keyPressed and moved into keysDown by updateKeys at the
     * start of paint, so each press is seen by isPressed in exactly one frame. Only the last press
     * before a frame survives.
     */
    public static int keysNewlyPressed; // mask set by keyPressed, consumed in updateKeys()
    public static int keysCarry;        // cleared together with the other key state
    /**
     * Cleared by updateKeys on the next frame unless another press arrives, which is why isPressed
     * fires once per press rather than while a key is held.
     */
    public static int keysDown;         // keys down this tick
    /**
     * Keeps the last non-zero keysDown across frames without a press and across key releases, so
     * isDoubleTapped can compare a new press with the previous one.
     */
    private static int lastKeys;            // keysDown from previous tick
    /**
     * Time between the last two key presses, measured from press to press; a release does not
     * change it.
     */
    private static long keyGapMillis = System.currentTimeMillis();       // ms since last key event (for double-tap)
    private static long lastKeyTime = System.currentTimeMillis();        // System.currentTimeMillis() at last key event

    // ── Global resources ──────────────────────────────────────────────────────
    public static Image[]  images = new Image[26];
    /**
     * Resource paths by image index. The order must stay in step with the literal indices used
     * throughout this class, such as 22 and 23 for the HUD.
     */
    private static final String[] imagePaths = {
        "/image/l.b","/image/w.b","/image/ms.b","/image/fsn.b","/image/fss.b",
        "/image/b.b","/image/s.b","/image/co.b","/image/m.b","/image/hope.b",
        "/image/need.b","/image/trust.b","/image/want.b","/image/lust.b","/image/des.b",
        "/image/es.b","/image/gpi.b","/image/pni.b","/image/e.b","/image/go.b",
        "/image/pgo.b","/image/ic.b","/image/mSuIn.b","/image/mLat.b","/image/cor.b",
        "/image/b2.b"};
    /**
     * Filled by loadTexts with 165 entries, and the rest of the code indexes it with fixed text
     * ids; for example, menus pass arrays of ids to Menu.open. Blank lines and lines past the end
     * of the resource become null.
     */
    public static String[]  texts;
    /**
     * These five bytes are the first five bytes of the saved record, in this order, and gameMode
     * also picks the text resource in loadTexts. lastSelection starts at -1, and readByte restores
     * it as -1 because it is read back as a signed byte.
     */
    public static byte gameMode   = 0;
    public static byte difficulty = 1;
    public static byte selection  = 1;
    public static byte lastSelection  = -1;
    public static byte introStep  = 0;
    /**
     * One entry per player slot. drawNameEntry sets an entry to 1 when a name is accepted, and
     * drawNameMenu uses the value 1 to skip name entry for that slot.
     */
    public static byte[]    unlockedModes   = new byte[4];
    /**
     * Each name is stored as 20 space-padded bytes. drawScoreTable shows the name of the slot that
     * holds each best score.
     */
    public static String[]  playerNames     = { "---", "---", "---", "---" };
    // Score table: [player slot 0–3][item 0–5][column 0–2]
    public static int[][][] scoreTable = new int[4][6][3];

	/** enabledRules: per player slot, flags checked by isLocked(). */
	public static final byte[][] enabledRules = {{0, 1, 1, 1, 1, 1}, {0, 1, 1, 1, 1, 1}, {0, 1, 1, 1, 1, 1}, {0, 1, 1, 1, 1, 1}};
	/** visibleRules: per player slot, flags checked by isVisible(). */
	public static final byte[][] visibleRules = {{1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1}};

    // ── Storage ───────────────────────────────────────────────────────────────
    public String storeName = "CODXPISL";
    /**
     * A single read/write cursor shared by all the pack and unpack helpers. syncRecord sets it to
     * 0 before each pass, and every helper advances it by the number of bytes it handles.
     */
    private static int    writeOffset;

    // ── Countdown timer ───────────────────────────────────────────────────────
    private static long timerStart;
    /**
     * Milliseconds that must pass after startTimer before isTimerDone reports true; the splash
     * screen uses 2500.
     */
    private static long timerDuration;
    /**
     * False until startTimer runs. setTimer clears it, so a timer that is armed but not started
     * never reports done.
     */
    public static boolean timerRunning;

    // ── Shared UI sprites ─────────────────────────────────────────────────────
    public static AnimatedSprite spriteSheet;

    // ── Menu item text indices ────────────────────────────────────────────────
    public int[] titleMenuItems = {  0,  6 };
    /**
     * Arrays like these hold text ids for Menu.open. Menu.selectedIndex returns the position of
     * the picked entry, not its id.
     */
    public int[] modeMenuItems = {  7,  8 };
    /**
     * Step counter for the multi-frame screens (the intro and the three loading screens). Each
     * frame runs the step for the current value, draws the progress bar from it, then increments
     * it.
     */
    public static int stepIndex;

    // ── Main menu ─────────────────────────────────────────────────────────────
    public int[] mainMenuItems = {  12,  13,  14,  15,  16,  17 };

    // ── Help submenu ──────────────────────────────────────────────────────────
    public int[] helpMenuItems = { 23,  24, 83,  25 };

    // ── Options menu ──────────────────────────────────────────────────────────
    public static AnimatedSprite cursorSprite;
    /**
     * Four option lists. With exitRequested set, the menu uses altMenuItems1 or altMenuItems3;
     * otherwise it uses selectMenuItems or altMenuItems2. The lists chosen when secondaryMode is
     * false lack text 18.
     */
    public int[] selectMenuItems = {  9,  18,  19,  20 };
    public int[] altMenuItems1 = {  9,  18,  19 };
    public int[] altMenuItems2 = {  9,  19,  20 };
    public int[] altMenuItems3 = {  9,  19 };
    // ── Submenus ──────────────────────────────────────────────────────────────
    public int[] subMenuItems = {  7,  8 };
    /**
     * Shared by the reset and clear confirmations: entry 0 confirms and entry 1 goes back.
     */
    public int[] subMenuItems2 = {  7,  8 };
    // ── Score table and slideshow navigation ──────────────────────────────────
    public int    listIndex;
    /**
     * For slideshow page scoreIndex, resultItems gives the page title and scoreItems the page
     * body. Pages wrap on scoreItems.length, so both arrays must keep the same length.
     */
    public int[] resultItems = {  84,  85,  86,  87,  88,  89 };
    public int[] scoreItems = {  77,  78,  79,  80,  81,  82 };
    /**
     * Reset to 0 each time the slideshow screen is entered.
     */
    public        int scoreIndex = 0;    // current slideshow page
    // ── Player slots / name entry ─────────────────────────────────────────────
    public int[] confirmItems = {  35,  34 };
    /**
     * Default slot labels. On cancel, drawNameEntry reads texts[38 + slot] directly, so these ids
     * must stay 38 to 41 in order.
     */
    public int[] nameItems = {  38,  39,  40,  41 };
    /**
     * Number of pixels the marquee has moved left. drawNameEntry adds 1 per frame and resets it
     * once the text has fully left the screen.
     */
    public int    scrollOffset;  // scroll position of the marquee text in name entry

    // ── Save slots ────────────────────────────────────────────────────────────
    public int[]      slotItems   = {  13,  44 };

    // ── Text entry (tap-cycle) ────────────────────────────────────────────────
    public StringBuffer nameBuffer;
    // Characters for each keypad digit
    public static final char[][] keyChars = {{48 },{49, 32 },{ 65,  66,  67,  50, 97, 98, 99,  50 },{ 68,  69,  70,  51, 100, 101, 102,  51 },{ 71,  72,  73,  52, 103, 104, 105,  52 },{ 74,  75,  76,  53, 106, 107, 108,  53 },{ 77,  78,  79,  54, 109, 110, 111,  54 },{ 80,  81,  82,  83,  55,  112, 113, 114, 115,  55 },{ 84,  85,  86,  56, 116, 117, 118,  56 },{ 87,  88,  89,  90,  57,  119, 120, 121, 122,  57 }};
    /**
     * Reset to 0 by any new key press, and wrapped back to 0 after the last variant in the row.
     */
    private int charIndex; // cycling through variants for current key

    // ── Cursor movement ────────────────────────────────────────────────────────
    private int cursorPos;   // character position in the name being edited

    // ── Pre-game choice ───────────────────────────────────────────────────────
    public int[] characterItems;

	/**
	 * Set to 0 when the level-loading screen is entered.
	 */
	public static int pendingCount;

    /**
     * The sound player is created here because pause, run and several screens use it; the loop
     * itself only begins when start() is called.
     */
    public GameCanvas() {
		this.charIndex = 0;
		this.characterItems = new int[] {55, 56, 57};
		this.setFullScreenMode(true);
		this.director = new SoundPlayer();
    }

    /** Set current screen; saves previous for transition logic. */
	public static void setScreen(int arg0) {
		// Order matters: previousScreen must take the old value before currentScreen changes.
		// Setting redrawNeeded makes the new screen paint its full backdrop on its first frame.
		previousScreen = currentScreen;
		currentScreen = arg0;
		screenJustEntered = true;
		redrawNeeded = true;
    }

    /**
     * Called from main midlet
     */
    public final void start() {
	// paused is cleared before the thread starts so that its first frame is painted.
	paused = false;
	new Thread(this).start();
    }

    public final void resume() {
	// Only clears the pause; the existing thread keeps running, and calling start() again would
	// add a second loop thread. redrawNeeded makes screens with cached backdrops repaint them.
	paused = false;
	redrawNeeded = true;
    }

    public final void pause() {
	// Resetting the director silences sound while paused; screens reopen their music when they are
	// entered.
	paused = true;
	director.reset();
    }

    /** Fixed-step loop targeting frameRate FPS. Exits when currentScreen == –1. */
    public final void run() {
		// Screen 1 is set before Layout.init so the splash setup runs on the first painted frame.
		GameCanvas.setScreen(1);
		Layout.init();
		frameStart = System.currentTimeMillis();
	
		while (GameCanvas.currentScreen != -1) {
			int arg5;
			int arg0 = frameRate;
			// The sleep is the budget minus the time spent since frameStart, clamped to at least 1
			// ms. With a 62 ms budget, 50 ms of work gives a 12 ms sleep, while 70 ms gives -8,
			// which becomes 1, so a slow frame never skips the sleep.
			int arg1 = 1000 / arg0;
			if ((arg5 = arg1 - (int)(System.currentTimeMillis() - frameStart)) <= 1) {
				arg5 = 1;
			}
		
			try {
				Thread.sleep(arg5);
			} catch(Exception e){}
		
			// Taken after the sleep so that the next iteration's elapsed time covers the repaint,
			// the paint and the sound update below.
			frameStart = System.currentTimeMillis();
			if(!this.paused) {
				++frameCount;
				// serviceRepaints blocks until paint has run, so a screen's logic for this frame
				// completes before the sound update and the next sleep.
				this.repaint();
				this.serviceRepaints();
				this.director.update();
			}
		}
	
		// Reached after a screen sets -1, either from the quit confirmation or after a platform
		// request that requires the MIDlet to exit.
		CurvesOfDesireMIDlet.myMIDlet.destroyApp(true);
    }

    /** Tracks keypress timing for double-tap detection, then converts to bitmask. */
    public final void keyPressed(int arg0) {
	// The gap is measured from press to press, not from the release.
	keyGapMillis = System.currentTimeMillis() - lastKeyTime;
	lastKeyTime = System.currentTimeMillis();
	// Overwrites rather than ORs, so if two presses arrive within one frame only the second
	// reaches the screens.
	keysNewlyPressed = keyToMask(arg0);
    }

    /** Clear all input state on release. */
    public final void keyReleased(int arg0) {
	// Any release wipes all key state at once, including keys that are still physically down.
	clearKeys();
    }

    /** Reset the input tracking fields on key-up; lastKeys takes the key just down, for isDoubleTapped. */
    private static void clearKeys() {
	// Runs before keysDown is cleared, so a key released in the same frame it was pressed is still
	// remembered for double-tap detection.
	lastKeys = (keysDown != 0 ? keysDown : lastKeys);
	keysNewlyPressed = 0;
	keysDown = 0;
	heldKeys = 0;
	keysCarry = 0;
    }

    /** Merge keysNewlyPressed into heldKeys; snapshot lastKeys for double-tap detection. */
    private static void updateKeys() {
    	// lastKeys is copied before keysDown is replaced; copying it afterwards would make every
    	// press look like a repeat of itself. Example with key 2 (mask 4): frame 1 sets keysDown
    	// to 4, and frame 2 copies 4 into lastKeys and clears keysDown.
    	lastKeys = (keysDown != 0 ? keysDown : lastKeys);
		// heldKeys accumulates every press until a release clears it.
		heldKeys |= keysNewlyPressed;
		keysDown = keysNewlyPressed;
		keysCarry = 0;
		keysNewlyPressed = 0;
    }

    /** Returns true if any bit in arg0 is currently held. */
    public static boolean isHeld(int arg0) {
    	return (arg0 & heldKeys) != 0;
    }

    /** Returns true if any key was newly pressed in the last updateKeys call. */
    private static boolean anyKeyDown() {
    	return (keysDown) != 0;
    }

    /** Returns true if any bit in arg0 was newly pressed this tick. */
    public static boolean isPressed(int arg0) {
    	return (arg0 & keysDown) != 0;
    }

    /** True if any bit in arg0 is being double-tapped (pressed twice within 1 s). */
    private static boolean isDoubleTapped(int arg0) {
    	// Example with key 2 (mask 4): the first press sets keysDown to 4, and the next frame
    	// moves 4 into lastKeys. A second press 600 ms later sets keysDown to 4 with keyGapMillis
    	// at 600, so this returns true. lastKeys is never cleared on its own, so any repeat of the
    	// same key within 1 s counts.
    	return (((arg0 & lastKeys) != 0) && (isPressed(arg0)) && (keyGapMillis < 1000L));
    }

    /** Maps a raw key code to a game bitmask (one bit per key). */
    private static int keyToMask(int arg0) {
	// getGameAction throws IllegalArgumentException for an invalid key code. The empty catch lets
	// such codes, and codes with none of the actions listed here, fall through to the raw mapping
	// below.
	try {
	    // MIDP action values are 1 up, 6 down, 2 left, 5 right and 8 fire. A digit key that
	    // carries the action (key codes 50, 56, 52, 54 or 53, the keys 2, 8, 4, 6 and 5) keeps its
	    // digit bit so text entry still sees it. Any other key with that action gets a separate
	    // direction bit: 4096, 8192, 16384, 32768 or 65536.
	    int arg1 = CurvesOfDesireMIDlet.myGame.getGameAction(arg0);
	    if (arg1 == 1) {
	    	return ((arg0 == 50 ? 4 : 4096));
	    }

	    if (arg1 == 6) {
	    	return ((arg0 == 56 ? 256 : 8192));
	    }

	    if (arg1 == 2) {
	    	return ((arg0 == 52 ? 16 : 16384));
	    }

	    if (arg1 == 5) {
	    	return ((arg0 == 54 ? 64 : 32768));
	    }

	    if (arg1 == 8) {
	    	return ((arg0 == 53 ? 32 : 65536));
	    }
		
	} catch(Exception e) {}
	
	// Digit codes 48 to 57 map to bit (code - 48); for example, 53 gives 32. The star code 42
	// gives 1024 and the pound code 35 gives 2048. Screens often test a pair such as 16400 = 16384
	// | 16 to accept either the left action or digit 4.
	switch (arg0) {
		case 35:
			return 2048;
	
		case 42:
			return 1024;
	
		case 48:
			return 1;
	
		case 49:
			return 2;
	
		case 50:
			return 4;
	
		case 51:
			return 8;
	
		case 52:
			return 16;
	
		case 53:
			return 32;
	
		case 54:
			return 64;
	
		case 55:
			return 128;
	
		case 56:
			return 256;
	
		case 57:
			return 512;
	
		default:
			// Negative codes -1 to -7 take bits 12 to 18 (4096 to 262144). 262144, from -7, is the
			// key most screens use to go back, and 131072, from -6, accepts a name. Any other code
			// becomes 524288, so unknown keys still register as a press.
			if (arg0 == -1) {
				return 4096;
			}
	
			if (arg0 == -2) {
				return 8192;
			}
	
			if (arg0 == -3) {
				return 16384;
			}
	
			if (arg0 == -4) {
				return 32768;
			}
	
			if (arg0 == -5) {
				return 65536;
			}
	
			if (arg0 == -6) {
				return 131072;
			}
	
			if (arg0 == -7) {
				return 262144;
			}
	
			return 524288;
    	}
    }

	/**
	 * Loads image 2 only if it is absent and builds spriteSheet only once; later calls do nothing.
	 */
	private static void loadSprites() {
		if(images[2] == null) {
			GameCanvas.loadImage(2);
		}

		if(spriteSheet == null) {
			spriteSheet = new AnimatedSprite(GameCanvas.images[2], SpriteTable.iconRects, SpriteTable.animFrames, SpriteTable.emptyFrames);
		}
	}

	/**
	 * Draws arrow frames in the bottom strip. A value of 0 in arg1 or arg2 requests frame 1 and a
	 * value of 1 requests frame 2; the frame goes at the left edge when arg1 holds the value,
	 * otherwise at the right edge, and -1 draws nothing for that side. For example, (0, 1) puts
	 * frame 1 at x 0 and frame 2 at width - arrowWidth, while (-1, 1) draws only frame 2 on the
	 * right.
	 */
	public static void drawArrows(Graphics arg0, int arg1, int arg2) {
		int arg3 = arg0.getClipX();
		int arg4 = arg0.getClipY();
		int arg5 = arg0.getClipWidth();
		int arg6 = arg0.getClipHeight();
		// The clip is narrowed to the strip and restored afterwards, so callers keep their own
		// clip.
		arg0.setClip(0, Layout.height - Layout.stripHeight, Layout.width, Layout.stripHeight);

		if(arg1 == 0 || arg2 == 0) {
			spriteSheet.drawFrame(arg0, 1, (arg1 == 0 ? 0 : Layout.width - Layout.arrowWidth), Layout.height - Layout.stripHeight, 0);
		}

		if(arg1 == 1 || arg2 == 1) {
			spriteSheet.drawFrame(arg0, 2, (arg1 == 1 ? 0 : Layout.width - Layout.arrowWidth), Layout.height - Layout.stripHeight, 0);
		}

		arg0.setClip(arg3, arg4, arg5, arg6);
	}

	/**
	 * Ignores out-of-range indices and slots that are already filled. A failed load leaves the
	 * slot null, which is why drawTitle checks for null before drawing.
	 */
	public static void loadImage(int arg0) {
		if(arg0 >= GameCanvas.images.length || arg0 < 0) {
			return;
		}

		if(GameCanvas.images[arg0] != null) {
			return;
		}

		try {
			GameCanvas.images[arg0] = Image.createImage(GameCanvas.imagePaths[arg0]);
		} catch (Exception e) {}
	}

	/**
	 * Only drops the reference so the garbage collector can free the image; callers must pass an
	 * index inside images. Several screens call System.gc right after.
	 */
	public static void unloadImage(int arg0) {
		if(GameCanvas.images[arg0] == null) {
			return;
		}

		GameCanvas.images[arg0] = null;
	}
    /** Opens the text resource selected by arg0 and reads 165 lines (UTF-8). */
	private void loadTexts(int arg0) {
		// A fresh array is made before reading, so a failed read leaves nulls rather than a mix of
		// old and new language lines.
		GameCanvas.texts = new String[165];
	
		try {
			// The argument indexes ResourcePaths.paths; drawTitle and drawLanguageMenu pass
			// gameMode.
			InputStream arg1 = this.getClass().getResourceAsStream(ResourcePaths.paths[arg0]);
			InputStreamReader arg2 = new InputStreamReader(arg1, "UTF-8");
			
			try {
				// Reads exactly 165 lines. Past the end of the file readLine keeps returning null,
				// so missing lines become null entries.
				for(int i = 0; i < 165;) {
					GameCanvas.texts[i++] = GameCanvas.readLine(arg2);
				}
			} catch (IOException arg3) {
				arg3.printStackTrace();
			} finally {
				try {
					arg2.close();
					arg1.close();
				} catch (Exception e){}
			}
	
			// GameScreen.restoreTiles runs once the texts are in place; an exception while opening
			// the resource skips it.
			GameScreen.restoreTiles();
			return;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

    /** Reads one line from a Reader, skipping \r; returns null at EOF. */
    private static String readLine(Reader arg0) throws IOException {
	String arg1 = null;
	StringBuffer arg2 = new StringBuffer();
	
	try {
	    int arg3;
	    // Stops at a line feed (10) or the end of the stream (-1) and drops carriage returns (13),
	    // so files with CRLF endings read the same as files with LF endings.
	    while ((arg3 = arg0.read()) != 10 && arg3 != -1) {
		if (arg3 != 13) {
		    arg2.append((char)arg3);
		}
	    }
	    
	    // An empty line and the end of the file both give null; for example, a line holding only a
	    // carriage return yields null.
	    arg1 = (arg2.length() == 0 ? null : arg2.toString());
	} catch (Exception arg4) {
	    arg4.printStackTrace();
	}
	
	return arg1;
    }

    /** Full reset of the progress fields and the level data of every slot. */
	private void resetSaveData() {
		// Restores the five setting bytes to their field initial values. This method itself does
		// not change names, unlockedModes or scores, and writes nothing to the record store.
		this.director.reset();
		GameCanvas.gameMode = 0;
		GameCanvas.difficulty = 1;
		GameCanvas.selection = 1;
		GameCanvas.lastSelection = -1;
		GameCanvas.introStep = 0;
		
		// GameScreen.resetLevel acts on GameScreen.profile, so each slot is selected in turn, and
		// profile is left at 3 afterwards.
		for(int i = 0; i < 4; i++) {
			GameScreen.profile = (byte)i;
			GameScreen.resetLevel();
		}
	}
    
    /**
     * With true, packs the state into a 425-byte record and writes it. With false, reads the
     * record back if one exists and otherwise keeps the current values. Only one record is ever
     * added, because a write replaces the first enumerated record when one exists.
     */
    public final void syncRecord(boolean arg0) {
		RecordStore arg1 = null;

		try {
			arg1 = RecordStore.openRecordStore(this.storeName, true);
			RecordEnumeration arg2 = arg1.enumerateRecords(null, null, false);
	
			if(arg0) {
				// Byte layout: 5 settings (offsets 0-4), 4 unlockedModes (5-8), 24 enabledRules
				// (9-32), 24 visibleRules (33-56), 72 scores at 4 bytes each (57-344), and 4 names
				// of 20 bytes (345-424), so 5 + 4 + 24 + 24 + 288 + 80 = 425.
				byte[] arg3 = new byte[425];
				// The shared cursor must start at 0 for each pass.
				GameCanvas.writeOffset = 0;
				GameCanvas.writeByte(arg3, GameCanvas.gameMode);
				GameCanvas.writeByte(arg3, GameCanvas.difficulty);
				GameCanvas.writeByte(arg3, GameCanvas.selection);
				GameCanvas.writeByte(arg3, GameCanvas.lastSelection);
				GameCanvas.writeByte(arg3, GameCanvas.introStep);
				int arg5;
			
				for(arg5 = 0; arg5 < 4; ++arg5) {
					GameCanvas.writeByte(arg3, GameCanvas.unlockedModes[arg5]);
				}
	
				for(arg5 = 0; arg5 < 4; ++arg5) {
					int arg6;
				
					for(arg6 = 0; arg6 < 6; ++arg6) {
						GameCanvas.writeByte(arg3, GameCanvas.enabledRules[arg5][arg6]);
					}
				}
	
				for(arg5 = 0; arg5 < 4; ++arg5) {
					int arg6;
				
					for(arg6 = 0; arg6 < 6; ++arg6) {
						GameCanvas.writeByte(arg3, GameCanvas.visibleRules[arg5][arg6]);
					}
				}
	
				for(arg5 = 0; arg5 < 4; ++arg5) {
					int arg6;
				
					for(arg6 = 0; arg6 < 6; ++arg6) {
						int arg7;
				    
						for(arg7 = 0; arg7 < 3; ++arg7) {
							GameCanvas.writeInt(arg3, GameCanvas.scoreTable[arg5][arg6][arg7]);
						}
					}
				}
	
				GameCanvas.writeNames(arg3);

				// Overwrites the existing record in place, or adds the first one.
				if(arg2.hasNextElement()) {
					arg1.setRecord(arg2.nextRecordId(), arg3, 0, arg3.length);
				}
				else {
					arg1.addRecord(arg3, 0, arg3.length);
				}
			}
			else if(arg2.hasNextElement()) {
				// Reads consume the bytes in exactly the order written above, so adding a field
				// needs matching changes in both branches and in the 425-byte size.
				byte[] arg7 = arg1.getRecord(arg2.nextRecordId());
				GameCanvas.writeOffset = 0;
				GameCanvas.gameMode = GameCanvas.readByte(arg7);
				GameCanvas.difficulty = GameCanvas.readByte(arg7);
				GameCanvas.selection = GameCanvas.readByte(arg7);
				GameCanvas.lastSelection = GameCanvas.readByte(arg7);
				GameCanvas.introStep = GameCanvas.readByte(arg7);
	
				int arg5;
			
				// Loops over unlockedModes.length here, which equals the fixed 4 used when
				// writing.
				for(arg5 = 0; arg5 < GameCanvas.unlockedModes.length; ++arg5) {
					GameCanvas.unlockedModes[arg5] = GameCanvas.readByte(arg7);
				}
	
				for(arg5 = 0; arg5 < 4; ++arg5) {
					int arg6;
					
					for(arg6 = 0; arg6 < 6; ++arg6) {
						GameCanvas.enabledRules[arg5][arg6] = GameCanvas.readByte(arg7);
					}
				}
	
				for(arg5 = 0; arg5 < 4; ++arg5) {
					int arg6;
					
					for(arg6 = 0; arg6 < 6; ++arg6) {
						GameCanvas.visibleRules[arg5][arg6] = GameCanvas.readByte(arg7);
					}
				}
	
				for(arg5 = 0; arg5 < 4; ++arg5) {
					int arg6;
					
					for(arg6 = 0; arg6 < 6; ++arg6) {
						int arg8;
				    
						for(arg8 = 0; arg8 < 3; ++arg8) {
							GameCanvas.scoreTable[arg5][arg6][arg8] = GameCanvas.readInt(arg7);
						}
					}
				}
	
				GameCanvas.readNames(arg7);
			}
	
			// The enumeration is destroyed before the store is closed.
			arg2.destroy();
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Closing sits in its own try after the main block, so the store is closed even when
		// reading or writing threw.
		try {
			if(arg1 != null) {
				arg1.closeRecordStore();
			}
		} catch(Exception e) {}

		System.gc();
    }

    /** Little-endian field serializer. */
	private static void writeByte(byte[] array, byte arg1) {
		// Advances the shared cursor by one.
		array[writeOffset++] = (byte)(arg1 & 255);
	}

	/**
	 * Little-endian, low byte first: 300 is written as 44, 1, 0, 0, and negative values keep their
	 * two's-complement bytes.
	 */
	private static void writeInt(byte[] array, int arg1) {
		array[writeOffset++] = (byte)(arg1 & 255);
		array[writeOffset++] = (byte)(arg1 >>> 8 & 255);
		array[writeOffset++] = (byte)(arg1 >>> 16 & 255);
		array[writeOffset++] = (byte)(arg1 >>> 24 & 255);
	}

	/**
	 * The byte cast undoes the & 255, so stored bytes come back signed; for example, 255 reads as
	 * -1, matching how lastSelection's -1 was written.
	 */
	private static byte readByte(byte[] array) {
		return (byte)(array[writeOffset++] & 255);
	}
	
	/**
	 * Java evaluates the operands left to right, so the four increments read bytes 0 to 3 of the
	 * field in order; 44, 1, 0, 0 rebuilds 300.
	 */
	private static int readInt(byte[] array) {
		return array[writeOffset++] & 255 | (array[writeOffset++] & 255) << 8 | (array[writeOffset++] & 255) << 16 | (array[writeOffset++] & 255) << 24;
	}

	/**
	 * Takes 20 bytes per slot, turns each byte into one char, then trims the space padding that
	 * writeNames added.
	 */
	private static void readNames(byte[] array) {
		int i = 0;
	
		while(i < 4) {
			StringBuffer arg2 = new StringBuffer();
	
			for(int a = 0; a < 20; ++a) {
				arg2.append((char)GameCanvas.readByte(array));
			}
	
			GameCanvas.playerNames[i] = arg2.toString().trim();
			++i;
		}
	}

	/**
	 * Names are cut to their first 20 bytes and padded with spaces (32). If UTF-8 is refused, the
	 * platform default encoding is used.
	 */
	private static void writeNames(byte[] array) {
		byte[] arg1 = null;

		for(int i = 0; i < 4; ++i) {
			try {
				arg1 = GameCanvas.playerNames[i].getBytes("UTF-8");
			} catch(Exception e) {
				arg1 = GameCanvas.playerNames[i].getBytes();
			}

			for(int a = 0; a < 20; ++a) {
				GameCanvas.writeByte(array, (byte)(a < arg1.length ? arg1[a] : 32));
			}
		}
	}

    /** Set countdown duration in ms (arms the timer but does not start it). */
	private static void setTimer(int arg0) {
		GameCanvas.timerDuration = arg0;
	 	GameCanvas.timerRunning = false;
    }

    /** Start the countdown timer. */
    private static void startTimer() {
	timerRunning = true;
	timerStart = System.currentTimeMillis();
    }

    /** Returns true once the timer has been running for at least timerDuration ms. */
    private static boolean isTimerDone() {
	if (!timerRunning)
	    return false;
	// Example: after setTimer(2500) and then startTimer at time t, this returns false until t +
	// 2500 ms and true from then on, until setTimer clears timerRunning.
	return (System.currentTimeMillis() - timerStart >= timerDuration);
    }

    /** Draws the HUD frame using sprite region data from Layout.regions. */
    public static void drawHud(Graphics g) {
	// Anchors are Graphics constants: 17 is TOP|HCENTER, 33 is BOTTOM|HCENTER, 6 and 10 are
	// VCENTER with LEFT or RIGHT, 20 and 24 are TOP with LEFT or RIGHT, and 36 and 40 are BOTTOM
	// with LEFT or RIGHT. Images 22 and 23 must be loaded first; drawTitle loads them before
	// leaving the splash.
	drawSpriteRegion(g, GameCanvas.images[22], Layout.regions[0][0], 
		Layout.regions[0][1], Layout.regions[0][2], Layout.regions[0][3],
		0, Layout.centerX,    0, 17);                              //  Top Hud layer
	drawSpriteRegion(g, GameCanvas.images[22], Layout.regions[1][0], 
		Layout.regions[1][1], Layout.regions[1][2], Layout.regions[1][3],
		0, Layout.centerX, Layout.height, 33);                     // Bottom Hud layer
	drawSpriteRegion(g, GameCanvas.images[23], Layout.regions[3][0], 
		Layout.regions[3][1], Layout.regions[3][2], Layout.regions[3][3],
		0,                   0, Layout.centerY,                  6);         // Left edge
	drawSpriteRegion(g, GameCanvas.images[23], Layout.regions[3][0], 
		Layout.regions[3][1], Layout.regions[3][2], Layout.regions[3][3],
		0, Layout.width, Layout.centerY,          10);         // Right edge
	drawSpriteRegion(g, GameCanvas.images[23], Layout.regions[2][0], 
		Layout.regions[2][1], Layout.regions[2][2], Layout.regions[2][3],
		0,           0, Layout.regions[0][3], 20);         // Top Left
	// Transform 2 is the Sprite mirror, so the right corners reuse the left corner region flipped.
	// The top corners sit at y = regions[0][3], the height of the top bar.
	drawSpriteRegion(g, GameCanvas.images[23], Layout.regions[2][0], 
		Layout.regions[2][1], Layout.regions[2][2], Layout.regions[2][3],
		2, Layout.width, Layout.regions[0][3], 24);           // Top right
	// The bottom corners are anchored at the screen height minus the bottom bar's height, so they
	// sit just above it.
	drawSpriteRegion(g, GameCanvas.images[23], Layout.regions[4][0], 
		Layout.regions[4][1], Layout.regions[4][2], Layout.regions[4][3],
		0,           0, Layout.height - Layout.regions[1][3], 36); // Bottom Left
	drawSpriteRegion(g, GameCanvas.images[23], Layout.regions[4][0], 
		Layout.regions[4][1], Layout.regions[4][2], Layout.regions[4][3],
		2, Layout.width, Layout.height - Layout.regions[1][3], 40); // Bottom right
    }

    /** Fill the background with pink, then draw the HUD overlay. */
	public static void drawBackground(Graphics g) {
		// Clears the whole screen before the HUD so that pixels from the previous screen do not
		// show.
		g.setColor(12545224);
		g.fillRect(0, 0, Layout.width, Layout.height);
		drawHud(g);
    }
   
	/**
	 * Same as drawBackground; used by the slideshow screen.
	 */
	private static void drawBackdrop(Graphics g) {
		drawBackground(g);
    }

    /**
     * The HUD is drawn after the border, so it lies over the border wherever the two overlap.
     */
    private static void drawFrame(Graphics arg0) {
		drawFrameBorder(arg0);
		drawHud(arg0);
    }

    private static void drawFrameBorder( Graphics arg0) {
		// Both images are loaded on demand because the loading screens unload them;
		// drawMenuLoading loads them again before the main menu.
		if(GameCanvas.images[5] == null) {
			loadImage(5);
		}

		if(GameCanvas.images[25] == null) {
			loadImage(25);
		}

		arg0.drawImage(GameCanvas.images[5], Layout.centerX, Layout.regions[0][3], 17);
		// Image 25 is placed so that its top overlaps the last 30 pixels of image 5.
		arg0.drawImage(GameCanvas.images[25], Layout.centerX, Layout.regions[0][3] + GameCanvas.images[5].getHeight() - 30, 17);
    }

	/**
	 * Passes its arguments straight to Graphics.drawRegion: source x, y, width, height and
	 * transform, then destination x, y and anchor.
	 */
	public static void drawSpriteRegion(Graphics arg0, Image arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9) {
		arg0.drawRegion(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
    }

    public final void paint(Graphics arg0) {
	// Input is latched before any screen code, so every screen sees one consistent set of presses
	// per frame. The clip is reset because drawArrows and the name entry screen narrow it.
	GameCanvas.updateKeys();
	arg0.setClip(0, 0, Layout.width, Layout.height);                                                                              

	// Screen numbers without a case here, including -1, paint nothing.
	switch (GameCanvas.currentScreen) {
		case 1:
			drawTitle(arg0);
			break;
	
		case 2:
			drawLanguageMenu(arg0);
			break;
	
		case 3:
			drawSoundMenu(arg0);
			break;
	
		case 4:
			drawIntro(arg0);
			break;
	
		case 5:
			drawStartPrompt(arg0);
			break;
	
		case 6:
			drawMainMenu(arg0);
			break;
	
		case 7:
			drawHelpMenu(arg0);
			break;
	
		case 8:
			drawControls(arg0);
			break;
	
		case 9:
			drawHowToPlay(arg0);
			break;
	
		case 10:
			drawAbout(arg0);
			break;
	
		case 11:
			drawOptionsMenu(arg0);
			break;
	
		case 12:
			drawChoice(arg0);
			break;
	
		case 13:
			drawResetConfirm(arg0);
			break;
	
		case 14:
			drawResetNotice(arg0);
			break;
	
		case 15:
			drawScoreTable(arg0);
			break;
	
		case 16:
			drawNameMenu(arg0);
			break;
	
		case 17:
			drawNameEntry(arg0);
			break;
	
		case 18:
			drawLevelLoading(arg0);
			break;
	
		case 19:
			drawSlotMenu(arg0);
			break;
	
		case 20:
			drawPlay(arg0);
			break;
	
		case 23:
			drawConfirm(arg0);
			break;
	
		case 24:
			drawClearConfirm(arg0);
			break;
	
		case 25:
			drawLevelList(arg0);
			break;
	
		case 26:
			drawClearNotice(arg0);
			break;
	
		case 29:
			drawLoading(arg0);
			break;
	
		case 30:
			drawKingdomMenu(arg0);
			break;
	
		case 31:
			drawMenuLoading(arg0);
			break;
	
		case 32:
			drawPowerUpHelp(arg0);
			break;
	
		case 33:
			drawQuitConfirm(arg0);
			break;

		case 34:
			drawWebLink(arg0);
			break;

		default:
			break;
		}
    }

    /** Screen 1 — logo splash; loads resources and advances once the timer expires. */
	private void drawTitle(Graphics arg0) {
		// On entry the logo (image 0), image 24, the shared sprite sheet and the title sprite are
		// prepared, and the 2500 ms timer starts.
		if(GameCanvas.screenJustEntered) {
			GameCanvas.loadImage(0);
			GameCanvas.loadImage(24);
			GameCanvas.loadSprites();
			Menu.titleSprite = new AnimatedSprite(GameCanvas.images[24], SpriteTable.uiRects, SpriteTable.uiFrames, SpriteTable.glyphFrames);
			GameCanvas.setTimer(2500);
			GameCanvas.startTimer();
			GameCanvas.screenJustEntered = false;
		}

		// Nothing is drawn until the logo image has loaded.
		if(GameCanvas.images[0] == null) {
			return;
		}

		arg0.setColor(16777215);
		arg0.fillRect(0, 0, Layout.width, Layout.height);
		arg0.drawImage(GameCanvas.images[0], Layout.centerX, Layout.centerY, 3);

		// Order matters: syncRecord(false) runs before loadTexts so that a saved gameMode picks
		// the text resource, and images 22 and 23 are loaded before any screen that calls drawHud.
		// Layout.init runs again after the text sizes are set.
		if(isTimerDone()) {
			GameCanvas.unloadImage(0);
			Menu.preload();
			syncRecord(false);
			this.loadTexts(gameMode);
			TextRenderer.setSize(0);
			TextRenderer.setSize(1);
			GameCanvas.loadImage(22);
			GameCanvas.loadImage(23);
			Layout.init();
			GameCanvas.setScreen(2);
		}
	}

    /** Screen 2 — selects gameMode, which also picks the text resource. */
    private void drawLanguageMenu(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			Menu.open(titleMenuItems, GameCanvas.gameMode, 21 - 2);
			GameCanvas.screenJustEntered = false;
		}

		// Once introStep is non-zero, a launch from the splash skips this menu and screen 3 and
		// goes straight to the intro.
		if(introStep != 0 && previousScreen == 1) {
			GameCanvas.setScreen(4);
			return;
		}

		if(Menu.update(arg0)) {
			GameCanvas.gameMode = (byte)Menu.selectedIndex;
			// Texts are reloaded at once so that the next screen already uses the chosen resource.
			this.loadTexts(gameMode);

			if(GameCanvas.previousScreen == 1) {
				GameCanvas.setScreen(3);
			}
			else {
				GameCanvas.setScreen(11);
			}
		}

		// Going back is only allowed when the menu was not entered from the splash.
		if(GameCanvas.isPressed(262144) && GameCanvas.previousScreen != 1) {
			Menu.menuState = 3;
		}

		if(Menu.exitPending) {
			GameCanvas.setScreen(11);
		}

		// On the splash path only the left arrow shows. The currentScreen == 3 test covers the
		// frame in which the choice was just made, because setScreen(3) has already replaced
		// previousScreen with 2.
		if(GameCanvas.previousScreen == 1 || GameCanvas.currentScreen == 3) {
			drawArrows(arg0, 0, -1);
			return;
		}

		drawArrows(arg0, 0, 1);
    }

    /** Screen 3 difficulty selection */
    private void drawSoundMenu(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			Menu.open(this.modeMenuItems, GameCanvas.difficulty, 9);
			GameCanvas.screenJustEntered = false;
		}

		if(Menu.update(arg0)) {
			// Stored before branching, so the sound check below uses the new value.
			GameCanvas.difficulty = (byte)Menu.selectedIndex;

			if(previousScreen == 2) {
				GameCanvas.setScreen(4);
			}
			else {
				// Only when this screen was opened from the options menu: a value of 0 makes the
				// director play (playSound(4) while GameScreen.exitRequested is set, otherwise
				// open(0, true)), and any other value resets it.
				if(GameCanvas.difficulty == 0) {
					if(GameScreen.exitRequested) {
						this.director.playSound(4);
					}
					else {
						this.director.open(0, true);
					}
				}
				else {
					this.director.reset();
				}

				GameCanvas.setScreen(11);
			}
		}

		if(GameCanvas.isPressed(262144) && GameCanvas.previousScreen != 2) {
			Menu.menuState = 3;
		}

		if(Menu.exitPending) {
			GameCanvas.setScreen(11);
		}

		// The currentScreen == 4 test covers the frame in which setScreen(4) has already replaced
		// previousScreen.
		if(previousScreen == 2 || currentScreen == 4) {
			drawArrows(arg0, 0, -1);
			return;
		}

		drawArrows(arg0, 0, 1);
    }

    /** Screen 4 — intro text wipe; advances to 5 after 5 steps. */
    private void drawIntro(Graphics g) {
		if(GameCanvas.screenJustEntered) {
			// introStep becomes 1 here; drawLanguageMenu skips ahead when introStep is non-zero
			// and the screen was entered from the splash.
			GameCanvas.introStep = 1;
			GameCanvas.stepIndex = 0;
			GameCanvas.screenJustEntered = false;
		}

		// Step 0 loads image 6 for the prompt screen. Steps 1 to 4 only advance the bar, and step
		// 5 switches to screen 5 while still drawing this frame.
		switch (stepIndex) {
			case 0: {
				loadImage(6);
				break;
			}
		
			case 1:
			case 2:
			case 3:
			case 4: 
			break;

			default: {
				setScreen(5);
				break;
			}
		}

		if(GameCanvas.redrawNeeded) {
			GameCanvas.drawFrame(g);
			GameCanvas.redrawNeeded = false;
		}

		TextRenderer.setStyle(1);
		TextRenderer.drawText(g, GameCanvas.texts[10], Layout.centerX, Layout.centerY, 3);
		GameCanvas.drawWipe(g, 5);
		GameCanvas.stepIndex++;
    }

    /** Wipe transition bar at the bottom of the screen (stepIndex = progress). */
	private static void drawWipe(Graphics g, int total) {
		int i;
		
		// The empty track is tiled across the bottom first, then the filled part is drawn over it
		// up to width / total * stepIndex. The division comes first: with a width of 176 and a
		// total of 5, each step adds 35 pixels, so step 5 fills 175.
		for(i = 0; i < Layout.width; i += SpriteTable.iconRects[7][2]) {
			GameCanvas.spriteSheet.drawFrame(g, 12, i, Layout.height - Layout.contentTop, 0);
		}

		for(i = 0; i < Layout.width / total * GameCanvas.stepIndex; i += SpriteTable.iconRects[6][2]) {
			GameCanvas.spriteSheet.drawFrame(g, 11, i, Layout.height - Layout.contentTop, 0);
		}
    }

    /** Screen 5 — "Press any key" blinking prompt. */
	private void drawStartPrompt(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			// Music starts and text style 1 is set once, on entry.
			this.director.open(0, true);
			TextRenderer.setStyle(1);
			GameCanvas.screenJustEntered = false;
		}

		arg0.drawImage(GameCanvas.images[6], 0, 0, 0);

		// The prompt shows on 5 of every 10 frames, giving a blink cycle of about 0.6 s at the 62
		// ms frame budget.
		if(GameCanvas.frameCount % 10 < 5) {
			TextRenderer.drawText(arg0, GameCanvas.texts[11], 10, 0, Layout.width - 20, Layout.height, 1);
		}

		// The key that leaves this screen is consumed in this frame, so the main menu does not see
		// it as a press.
		if(GameCanvas.anyKeyDown()) {
			GameCanvas.unloadImage(6);
			System.gc();
			GameCanvas.setScreen(6);
		}
    }

    /** Screen 6 — main menu. */
	private void drawMainMenu(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			// director.open is called on every entry, including returns from sub-screens.
			this.director.open(0, true);
			Menu.open(mainMenuItems, 0, 36);
			GameCanvas.screenJustEntered = false;
		}

		if(Menu.update(arg0)) {
			switch (Menu.selectedIndex) {
				// Entry 0 plays level 0 in mode 0 through loading screen 29. Entry 1 sets mode 1
				// and goes through the player slot picker.
				case 0: {
					GameScreen.level = 0;
					GameScreen.mode = 0;
					GameCanvas.setScreen(29);
					break;
				}
	
				case 1: {
					GameScreen.mode = 1;
					GameCanvas.setScreen(16);
					break;
				}
	
				case 2: {
					GameCanvas.setScreen(11);
					break;
				}
	
				case 3: {
					GameCanvas.setScreen(15);
					break;
				}
	
				case 4: {
					GameCanvas.setScreen(7);
					break;
				}
	
				case 5: {
					// platformRequest returns true when the MIDlet must exit before the request
					// can be served, so the loop is ended. A false result stays on this screen,
					// and a thrown exception shows the address on screen 34 instead.
					try {
						if (CurvesOfDesireMIDlet.myMIDlet.platformRequest("http://wap.publisher.example")) {
							GameCanvas.setScreen(-1);
							break;
				    	}
	
					    GameCanvas.setScreen(6);
					} catch (Exception arg1) {
					    GameCanvas.setScreen(34);
					}
				
					break;
				}
			}
		}

		// The back key hands exit to Menu by setting menuState to 3; once Menu reports
		// exitPending, the quit confirmation opens.
		if(GameCanvas.isPressed(262144)) {
			Menu.menuState = 3;
		}

		if(Menu.exitPending) {
			GameCanvas.setScreen(33);
		}

		GameCanvas.drawArrows(arg0, 0, 1);
    }

    /** Screen 33 — quit confirmation. */
	private static void drawQuitConfirm(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			// Uses GameScreen's two-item list. Entry 0 sets screen -1, which ends run() and
			// destroys the MIDlet.
			Menu.open(GameScreen.subMenuItems, 0, -1);
			GameCanvas.screenJustEntered = false;
		}

		if(Menu.update(arg0)) {
			switch (Menu.selectedIndex) {
				case 0: {
					GameCanvas.setScreen(-1);
					break;
				}
	
				case 1: {
					GameCanvas.setScreen(6);
					break;
				}
			}
		}

		TextRenderer.setStyle(1);
		// The body text fills the space above the menu, from marginY down to Menu.menuY.
		TextRenderer.drawText(arg0, GameCanvas.texts[71], Layout.marginX, Layout.marginY, Layout.width - (Layout.marginX << 1), Menu.menuY - Layout.marginY, 1);

		if(GameCanvas.isPressed(262144)) {
			Menu.menuState = 3;
		}

		if(Menu.exitPending) {
			GameCanvas.setScreen(6);
		}

		GameCanvas.drawArrows(arg0, 0, 1);
    }

    /** Screen 7 — help submenu. */
	private void drawHelpMenu(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			Menu.open(helpMenuItems, 0, 33 - 17);
			GameCanvas.screenJustEntered = false;
		}

		if(Menu.update(arg0)) {
			// Entries map in order to screens 8, 9, 32 and 10.
			switch (Menu.selectedIndex) {
				case 0: {
					GameCanvas.setScreen(8);
					break;
				}
	
				case 1: {
					GameCanvas.setScreen(9);
					break;
				}
	
				case 2: {
					GameCanvas.setScreen(32);
					break;
				}
	
				case 3: {
					GameCanvas.setScreen(10);
					break;
				}
			}
		}

		if(GameCanvas.isPressed(262144)) {
			Menu.menuState = 3;
		}

		if(Menu.exitPending) {
			GameCanvas.setScreen(6);
		}

		GameCanvas.drawArrows(arg0, 0, 1);
    }
  
    /** Screen 8 — controls demo; each key plays its animation, the right soft key returns. */
	private static void drawControls(Graphics arg0) {
		// Image 7 and its sprite exist only while this screen is open; the back key frees both.
		if(GameCanvas.screenJustEntered) {
			GameCanvas.loadImage(7);
			GameCanvas.cursorSprite = new AnimatedSprite(GameCanvas.images[7], SpriteTable.cardRects, SpriteTable.enemyFrames, SpriteTable.buttonFrames);
			GameCanvas.cursorSprite.start(0, 0, 0);
			GameCanvas.screenJustEntered = false;
		}

		drawBackground(arg0);
		drawArrows(arg0, -1, 1);
		GameCanvas.cursorSprite.animate();

		// A one-shot animation (any animation other than 0) returns to animation 0 once it
		// finishes.
		if(GameCanvas.cursorSprite.animation != 0 && GameCanvas.cursorSprite.finished) {
			GameCanvas.cursorSprite.start(0, 0, 0);
		}

		// Each mask pairs an action bit with its digit bit: 65568 = 65536 | 32 for fire or key 5,
		// 16400 for left or 4, 32832 for right or 6, 4100 for up or 2, and 8448 for down or 8.
		// Both the navigation keys and the keypad therefore trigger the same animation.
		if(GameCanvas.isPressed(65568)) {
			GameCanvas.cursorSprite.start(1, 0, 1);
		}

		if(GameCanvas.isPressed(16400)) {
			GameCanvas.cursorSprite.start(2, 0, 1);
		}

		if(GameCanvas.isPressed(32832)) {
			GameCanvas.cursorSprite.start(3, 0, 1);
		}

		if(GameCanvas.isPressed(4100)) {
			GameCanvas.cursorSprite.start(4, 0, 1);
		}

		if(GameCanvas.isPressed(8448)) {
			GameCanvas.cursorSprite.start(5, 0, 1);
		}

		// Returns before drawing because cursorSprite is now null.
		if(GameCanvas.isPressed(262144)) {
			GameCanvas.cursorSprite = null;
			unloadImage(7);
			GameCanvas.setScreen(7);
			System.gc();
			return;
		}
		
		TextRenderer.setStyle(1);
		TextRenderer.drawText(arg0, GameCanvas.texts[23], Layout.centerX, Layout.titleY, 21 - 4);
		TextRenderer.setStyle(0);
		// The labels sit one Layout.spacing away from the centre on each side, around the sprite
		// drawn there at the end.
		TextRenderer.drawText(arg0, GameCanvas.texts[29], Layout.centerX - Layout.spacing, Layout.centerY, 10);
		TextRenderer.drawText(arg0, GameCanvas.texts[30], Layout.spacing + Layout.centerX, Layout.centerY, 2 + 4);
		TextRenderer.drawText(arg0, GameCanvas.texts[26], Layout.centerX, Layout.centerY - Layout.spacing, 15 + 18);
		TextRenderer.drawText(arg0, GameCanvas.texts[28], Layout.centerX, Layout.spacing + Layout.centerY, 21 - 4);
		TextRenderer.drawText(arg0, GameCanvas.texts[27], Layout.centerX - (Layout.spacing >> 1), Layout.centerY - (Layout.spacing >> 1), 3);
		TextRenderer.drawText(arg0, GameCanvas.texts[31], Layout.centerX - 69, Layout.centerY + Layout.spacing + 15, 138, 35, 17);	
		arg0.setColor(14524688);
		arg0.fillRoundRect(Layout.centerX - Layout.spacing, Layout.centerY - Layout.spacing, Layout.spacing * 2,  Layout.spacing * 2, 10, 10);
		TextRenderer.drawText(arg0, GameCanvas.texts[27], Layout.centerX - (Layout.spacing >> 1), Layout.centerY - (Layout.spacing >> 1), 3);
		GameCanvas.cursorSprite.draw(arg0, Layout.centerX, Layout.centerY);
    }

  	/** Screen 9 — text page from the help submenu. */
	private static void drawHowToPlay(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			GameCanvas.screenJustEntered = false;
		}

		drawBackground(arg0);
		TextRenderer.setStyle(0);
		// The body starts one line below marginY, and its height excludes both margins and that
		// line, leaving room for the title drawn next.
		TextRenderer.drawText(arg0, GameCanvas.texts[32], Layout.marginX, Layout.marginY + TextRenderer.lineHeights[TextRenderer.style], Layout.width - (Layout.marginX << 1), Layout.height - (Layout.marginY << 1) - TextRenderer.lineHeights[TextRenderer.style], 1);	
		TextRenderer.setStyle(1);
		TextRenderer.drawText(arg0, GameCanvas.texts[24], Layout.centerX, Layout.titleY, 21 - 4);

		if(GameCanvas.isPressed(262144)) {
			GameCanvas.setScreen(7);
		}

		GameCanvas.drawArrows(arg0, -1, 1);
    }

  	/** Screen 10 — text page from the help submenu. */
	private static void drawAbout(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			GameCanvas.screenJustEntered = false;
		}

		drawBackground(arg0);
		TextRenderer.setStyle(0);
		// Uses the same body layout as the other help page.
		TextRenderer.drawText(arg0, GameCanvas.texts[33], Layout.marginX, Layout.marginY + TextRenderer.lineHeights[TextRenderer.style], Layout.width - (Layout.marginX << 1), Layout.height - (Layout.marginY << 1) - TextRenderer.lineHeights[TextRenderer.style], 1);
		TextRenderer.setStyle(1);
		TextRenderer.drawText(arg0, GameCanvas.texts[25], Layout.centerX, Layout.titleY, 21 - 4);

		if(GameCanvas.isPressed(262144)) {
			GameCanvas.setScreen(7);
		}

		GameCanvas.drawArrows(arg0, -1, 1);
    }

    /** Screen 34 — shows the link when it cannot be opened. */
    private static void drawWebLink(Graphics g) {
		// The frame is drawn once per entry, and the address text is redrawn on top each frame.
		if(GameCanvas.redrawNeeded) {
			GameCanvas.drawFrame(g);
			GameCanvas.redrawNeeded = false;
		}

		if(GameCanvas.isPressed(262144)) {
			GameCanvas.setScreen(6);
		}

		TextRenderer.setStyle(1);
		TextRenderer.drawText(g, "http://wap.publisher.example", Layout.centerX, Layout.centerY, 21 - 20);
		GameCanvas.drawArrows(g, -1, 1);
    }

    /** Screen 11 — options menu; the item list depends on exitRequested and secondaryMode. */
    private void drawOptionsMenu(Graphics arg0) {
	int arg1;
	
	if(GameCanvas.screenJustEntered) {
	    // The list depends on whether the options were opened from gameplay (exitRequested) and on
	    // secondaryMode; the list fields above describe the four combinations.
	    Menu.open(GameScreen.exitRequested ? 
		    (GameCanvas.secondaryMode ? this.altMenuItems1 : this.altMenuItems3) : 
			(GameCanvas.secondaryMode ? this.selectMenuItems : this.altMenuItems2), 
			0, 21 - 7);
	    GameCanvas.screenJustEntered = false;
	}

	if(Menu.update(arg0)) {
	    // Lists without text 18 lack the second entry, so indices above 0 shift up by one to line
	    // up with the full four-case switch. For example, in altMenuItems2 index 1 is text 19,
	    // which becomes case 2 and opens screen 2, the same screen as index 2 of selectMenuItems.
	    arg1 = GameCanvas.secondaryMode || Menu.selectedIndex <= 0 ? 
		    Menu.selectedIndex : Menu.selectedIndex + 1;

	    // The cases send text 9 to screen 3, text 18 to screen 12, text 19 to screen 2 and text 20
	    // to screen 13.
	    switch (arg1) {
		case 0: {
		    GameCanvas.setScreen(3);
		    break;
		}
	    
		case 1: {
		    GameCanvas.setScreen(12);
		    break;
		}
	    
		case 2: {
		    GameCanvas.setScreen(2);
		    break;
		}
	    
		case 3: {
		    GameCanvas.setScreen(13);
		    break;
		}
	    }
	    }
	    
	    if(GameCanvas.isPressed(262144)) {
	    	Menu.menuState = 3;
	    }
	    
	    // Leaving an options menu opened from gameplay returns to screen 20, puts GameScreen into
	    // state 3, and clears exitRequested so the next visit shows the non-gameplay lists.
	    if(Menu.exitPending) {
			if(GameScreen.exitRequested) {
				GameCanvas.setScreen(20);
				GameScreen.setState(3);
				GameScreen.exitRequested = false;
			}
			else {
				GameCanvas.setScreen(6); //Game Menu
			}
	    }
	    
	    GameCanvas.drawArrows(arg0, 0, 1);
	}

    /** Screen 12 — picks the selection value. */
    private void drawChoice(Graphics g) {
		if(GameCanvas.screenJustEntered) {
			// The menu starts on the stored selection. Picking an entry stores its index and
			// passes -1 to director.playSound.
			Menu.open(subMenuItems, selection, 21 - 3);
			GameCanvas.screenJustEntered = false;
		}

		if(Menu.update(g)) {
			selection = (byte) Menu.selectedIndex;
			this.director.playSound(-1);
			setScreen(11);
		}

		if(GameCanvas.isPressed(262144)) {
			Menu.menuState = 3;
		}

		if(Menu.exitPending) {
			setScreen(11);
		}

		drawArrows(g, 0, 1);
    }

    /** Screen 13 — confirms resetting the saved progress. */
    private void drawResetConfirm(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			// Entry 0 goes on to screen 14, which wipes progress; entry 1 and the back key return
			// to the options menu.
			Menu.open(subMenuItems2, 0, -1);
			GameCanvas.screenJustEntered = false;
		}

		if(Menu.update(arg0)) {
			switch (Menu.selectedIndex) {
				case 0: {
					GameCanvas.setScreen(14);
					break;
				}
	
				case 1: {
					GameCanvas.setScreen(11);
					break;
				}
			}
		}

		TextRenderer.setStyle(1);
		TextRenderer.drawText(arg0, GameCanvas.texts[21], Layout.marginX, Layout.marginY, Layout.width - (Layout.marginX << 1), Menu.menuY - Layout.marginY, 1);

		if(GameCanvas.isPressed(262144)) {
			Menu.menuState = 3;
		}

		if(Menu.exitPending) {
			GameCanvas.setScreen(11);
		}

		GameCanvas.drawArrows(arg0, 0, 1);
    }

    /** Screen 14 — resets all save data. */
	private void drawResetNotice(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			// resetSaveData runs once on entry, not every frame.
			this.resetSaveData();
			GameCanvas.screenJustEntered = false;
		}

		// The background is repainted every frame because the body text is drawn over it each
		// time.
		drawBackground(arg0);

		if(GameCanvas.isPressed(262144)) {
			GameCanvas.setScreen(11);
		}

		TextRenderer.setStyle(0);
		TextRenderer.drawText(arg0, GameCanvas.texts[22], Layout.marginX, Layout.marginY + TextRenderer.lineHeights[TextRenderer.style], Layout.width - (Layout.marginX << 1), Layout.height - (Layout.marginY << 1) - TextRenderer.lineHeights[TextRenderer.style], 1);
		TextRenderer.setStyle(1);
		TextRenderer.drawText(arg0, GameCanvas.texts[20], Layout.centerX, Layout.titleY, 21 - 4);
		GameCanvas.drawArrows(arg0, -1, 1);
    }

    /** Screen 32 — slideshow (pages wrap around). */
	private void drawPowerUpHelp(Graphics g) {
		if(GameCanvas.screenJustEntered) {
			// Image 21 and PowerUp.sprite are built on entry and released by the back key;
			// drawLevelLoading builds them the same way for play.
			GameCanvas.loadImage(21);
			PowerUp.sprite = new AnimatedSprite(GameCanvas.images[21], SpriteTable.labelRects, SpriteTable.bossFrames, SpriteTable.trapFrames);
			this.scoreIndex = 0;
			GameCanvas.screenJustEntered = false;
		}

		// Static page content is drawn only while redrawNeeded is set, which the page keys set;
		// the blinking arrows below are drawn every frame.
		if(GameCanvas.redrawNeeded) {
			drawBackdrop(g);
			g.setColor(10066329);
			g.fillRoundRect(Layout.marginX, 20, Layout.width - (Layout.marginX << 1), TextRenderer.lineHeights[TextRenderer.style], TextRenderer.lineHeights[TextRenderer.style], TextRenderer.lineHeights[TextRenderer.style]);
			g.setColor(2236962);
			g.drawRoundRect(Layout.marginX, 20, Layout.width - (Layout.marginX << 1), TextRenderer.lineHeights[TextRenderer.style], TextRenderer.lineHeights[TextRenderer.style], TextRenderer.lineHeights[TextRenderer.style]);
			TextRenderer.setStyle(1);
			TextRenderer.drawText(g, GameCanvas.texts[resultItems[this.scoreIndex]], Layout.centerX, 20, 21 - 4);
			// The sprite frame number equals the page index, so frames 0 to 5 must match the six
			// pages.
			PowerUp.sprite.drawFrame(g, this.scoreIndex, Layout.centerX, Layout.contentTop, 0);
			TextRenderer.drawText(g, GameCanvas.texts[scoreItems[this.scoreIndex]], Layout.marginX, Layout.contentTop + 15, Layout.width - (Layout.marginX << 1), Layout.centerY, 1);	
			GameCanvas.redrawNeeded = false;
		}

		// The arrow colour flips every 7 frames.
		g.setColor(GameCanvas.frameCount % 14 < 7 ? 6820608 : 14619392);
		g.fillTriangle(Layout.marginX + 1, 21 + (TextRenderer.lineHeights[TextRenderer.style] >> 1), TextRenderer.lineHeights[TextRenderer.style] + Layout.marginX, 21, TextRenderer.lineHeights[TextRenderer.style] + Layout.marginX, 20 + TextRenderer.lineHeights[TextRenderer.style]);
		g.fillTriangle(Layout.width - 1 - Layout.marginX, 21 + (TextRenderer.lineHeights[TextRenderer.style] >> 1), Layout.width - TextRenderer.lineHeights[TextRenderer.style] - Layout.marginX, 21, Layout.width - TextRenderer.lineHeights[TextRenderer.style] - Layout.marginX, 20 + TextRenderer.lineHeights[TextRenderer.style]);

		if(GameCanvas.isPressed(16400)) {
			// Adding the length before the modulo keeps the index non-negative; from page 0, (6 +
			// -1) % 6 = 5.
			this.scoreIndex = (this.scoreItems.length + (this.scoreIndex - 1)) % this.scoreItems.length;
			// The pressed arrow is flashed in a third colour for this frame only; the redraw on
			// the next frame covers it.
			g.setColor(2167719);
			g.fillTriangle(Layout.marginX + 1, 21 + (TextRenderer.lineHeights[TextRenderer.style] >> 1), TextRenderer.lineHeights[TextRenderer.style] + Layout.marginX, 21, TextRenderer.lineHeights[TextRenderer.style] + Layout.marginX, 20 + TextRenderer.lineHeights[TextRenderer.style]);
			GameCanvas.redrawNeeded = true;
		}
		else if(GameCanvas.isPressed(32832)) {
			this.scoreIndex = (this.scoreIndex + 1) % this.scoreItems.length;
			g.setColor(2167719);
			g.fillTriangle(Layout.width - 1 - Layout.marginX, 21 + (TextRenderer.lineHeights[TextRenderer.style] >> 1), Layout.width - TextRenderer.lineHeights[TextRenderer.style] - Layout.marginX, 21, Layout.width - TextRenderer.lineHeights[TextRenderer.style] - Layout.marginX, 20 + TextRenderer.lineHeights[TextRenderer.style]);
			GameCanvas.redrawNeeded = true;
		}
		
		if(GameCanvas.isPressed(262144)) {
			PowerUp.sprite = null;
			unloadImage(21);
			GameCanvas.setScreen(7);
		}

		GameCanvas.drawArrows(g, -1, 1);
    }

    /** Screen 15 — high-score table, one page per item with three score columns. */
    private void drawScoreTable(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			this.listIndex = 0;
			GameCanvas.screenJustEntered = false;
		}

		// Top of the title bar: four row steps (line height plus gap) above the centre, minus 2.
		// The rows below sit at -4, -2, -1, 0, +1, +2 and +3 row steps from the centre.
		int arg2 = Layout.centerY - 2 - (TextRenderer.lineHeights[TextRenderer.style] + TextRenderer.gaps[TextRenderer.style]) * 4;

		if(GameCanvas.redrawNeeded) {
			drawBackground(arg0);
			TextRenderer.setStyle(1);
			TextRenderer.drawText(arg0, GameCanvas.texts[15], Layout.centerX, Layout.titleY, 21 - 4);
			arg0.setColor(10066329);
			arg0.fillRoundRect(Layout.marginX, arg2, Layout.width - (Layout.marginX << 1), TextRenderer.lineHeights[TextRenderer.style], TextRenderer.lineHeights[TextRenderer.style], TextRenderer.lineHeights[TextRenderer.style]);
			arg0.setColor(2236962);
			arg0.drawRoundRect(Layout.marginX, arg2, Layout.width - (Layout.marginX << 1), TextRenderer.lineHeights[TextRenderer.style], TextRenderer.lineHeights[TextRenderer.style], TextRenderer.lineHeights[TextRenderer.style]);
			TextRenderer.drawText(arg0, GameCanvas.texts[GameScreen.levelItems[this.listIndex]], Layout.centerX, Layout.centerY - (TextRenderer.lineHeights[TextRenderer.style] + TextRenderer.gaps[TextRenderer.style]) * 4, 21 - 4);
			TextRenderer.drawText(arg0, GameCanvas.texts[55], Layout.centerX, Layout.centerY - (TextRenderer.lineHeights[TextRenderer.style] + TextRenderer.gaps[TextRenderer.style]) * 2, 21 - 4);
			// Each of the three columns shows the slot with the highest score and that score, or
			// dashes when no slot has a score above zero.
			int arg3 = GameCanvas.findMaxRow(this.listIndex, 0);
			TextRenderer.drawText(arg0, arg3 < 0 ? "-----" : GameCanvas.playerNames[arg3], Layout.marginX, Layout.centerY - (TextRenderer.lineHeights[TextRenderer.style] + TextRenderer.gaps[TextRenderer.style]), 24 - 4);
			TextRenderer.drawText(arg0, arg3 < 0 ? "---" : Integer.toString(GameCanvas.scoreTable[arg3][this.listIndex][0]), Layout.width - Layout.marginX, Layout.centerY - (TextRenderer.lineHeights[TextRenderer.style] + TextRenderer.gaps[TextRenderer.style]), 21 + 3);
			TextRenderer.drawText(arg0, GameCanvas.texts[56], Layout.centerX, Layout.centerY, 21 - 4);
			arg3 = GameCanvas.findMaxRow(this.listIndex, 1);
			TextRenderer.drawText(arg0, arg3 < 0 ? "-----" : GameCanvas.playerNames[arg3], Layout.marginX, Layout.centerY + (TextRenderer.lineHeights[TextRenderer.style] + TextRenderer.gaps[TextRenderer.style]), 24 - 4);
			TextRenderer.drawText(arg0, arg3 < 0 ? "---" : Integer.toString(GameCanvas.scoreTable[arg3][this.listIndex][1]), Layout.width - Layout.marginX, Layout.centerY + (TextRenderer.lineHeights[TextRenderer.style] + TextRenderer.gaps[TextRenderer.style]), 21 + 3);
			TextRenderer.drawText(arg0, GameCanvas.texts[57], Layout.centerX, Layout.centerY + (TextRenderer.lineHeights[TextRenderer.style] + TextRenderer.gaps[TextRenderer.style]) * 2, 21 - 4);
			arg3 = GameCanvas.findMaxRow(this.listIndex, 2);
			TextRenderer.drawText(arg0, arg3 < 0 ? "-----" : GameCanvas.playerNames[arg3], Layout.marginX, Layout.centerY + (TextRenderer.lineHeights[TextRenderer.style] + TextRenderer.gaps[TextRenderer.style]) * 3, 24 - 4);
			TextRenderer.drawText(arg0, arg3 < 0 ? "---" : Integer.toString(GameCanvas.scoreTable[arg3][this.listIndex][2]), Layout.width - Layout.marginX, Layout.centerY + (TextRenderer.lineHeights[TextRenderer.style] + TextRenderer.gaps[TextRenderer.style]) * 3, 21 + 3);
			GameCanvas.redrawNeeded = false;
		}

		arg0.setColor(GameCanvas.frameCount % 14 < 7 ? 6820608 : 14619392);
        arg0.fillTriangle(Layout.marginX + 1, arg2 + 1 + (TextRenderer.lineHeights[TextRenderer.style] >> 1), Layout.marginX + TextRenderer.lineHeights[TextRenderer.style], arg2 + 1, Layout.marginX + TextRenderer.lineHeights[TextRenderer.style], arg2 + TextRenderer.lineHeights[TextRenderer.style]);
        arg0.fillTriangle(Layout.width - 1 - Layout.marginX, arg2 + 1 + (TextRenderer.lineHeights[TextRenderer.style] >> 1), Layout.width - TextRenderer.lineHeights[TextRenderer.style] - Layout.marginX, arg2 + 1, Layout.width - TextRenderer.lineHeights[TextRenderer.style] - Layout.marginX, arg2 + TextRenderer.lineHeights[TextRenderer.style]);

		if(GameCanvas.isPressed(16400)) {
			// Pages wrap over GameScreen.levelItems, so pressing left on page 0 goes to the last
			// level.
			this.listIndex = (GameScreen.levelItems.length + (this.listIndex - 1)) % GameScreen.levelItems.length;
			arg0.setColor(2167719);
			arg0.fillTriangle(Layout.marginX + 1, arg2 + 1 + (TextRenderer.lineHeights[TextRenderer.style] >> 1), Layout.marginX + TextRenderer.lineHeights[TextRenderer.style], arg2 + 1, Layout.marginX + TextRenderer.lineHeights[TextRenderer.style], arg2 + TextRenderer.lineHeights[TextRenderer.style]);
			GameCanvas.redrawNeeded = true;
		}
		else if(GameCanvas.isPressed(32832)) {
			this.listIndex = (this.listIndex + 1) % GameScreen.levelItems.length;
			arg0.setColor(2167719);
			arg0.fillTriangle(Layout.width - 1 - Layout.marginX, arg2 + 1 + (TextRenderer.lineHeights[TextRenderer.style] >> 1), Layout.width - TextRenderer.lineHeights[TextRenderer.style] - Layout.marginX, arg2 + 1, Layout.width - TextRenderer.lineHeights[TextRenderer.style] - Layout.marginX, arg2 + TextRenderer.lineHeights[TextRenderer.style]);
			GameCanvas.redrawNeeded = true;
		}

		if(GameCanvas.isPressed(262144)) {
			GameCanvas.setScreen(6);
		}

		GameCanvas.drawArrows(arg0, -1, 1);
    }

    /** Screen 19 — slot menu */
    private void drawSlotMenu(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			Menu.open(this.confirmItems, 0, 34);
			GameCanvas.screenJustEntered = false;
		}

		if(Menu.update(arg0)) {
			switch (Menu.selectedIndex) {
				case 0: {
					GameCanvas.setScreen(16);
					break;
				}
	
				case 1: {
					GameCanvas.setScreen(28);
					break;
				}
			}
		}

		if(GameCanvas.isPressed(262144)) {
			Menu.menuState = 3;
		}

		if(Menu.exitPending) {
			GameCanvas.setScreen(6);
		}

		GameCanvas.drawArrows(arg0, 0, 1);
    }

    /** Screen 16 — player slot picker. */
	private void drawNameMenu(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			Menu.open(nameItems, 0, 37);
			this.scrollOffset = 0;
			GameCanvas.screenJustEntered = false;
		}

		if(Menu.update(arg0)) {
			// The picked index becomes the active slot. A slot with unlockedModes at 1 already has
			// a name, so it goes to the continue/clear screen with its level set by
			// firstOpenIndex; a new slot starts at level 0 in name entry.
			GameScreen.profile = (byte)Menu.selectedIndex;

			if(GameCanvas.unlockedModes[GameScreen.profile] == 1) {
				GameScreen.level = GameCanvas.firstOpenIndex();
				GameCanvas.setScreen(23);
			}
			else {
				GameScreen.level = 0;
				GameCanvas.setScreen(17);
			}
		}

		if(GameCanvas.isPressed(262144)) {
			Menu.menuState = 3;
		}

		if(Menu.exitPending) {
			GameCanvas.setScreen(6);
		}

		GameCanvas.drawArrows(arg0, 0, 1);
    }

    /** Screen 23 — continue with the selected slot or clear its progress. */
    private void drawConfirm(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			Menu.open(slotItems, 0, 37);
			GameCanvas.screenJustEntered = false;
		}

		if(Menu.update(arg0)) {
			// Continue goes through cleanup screen 29 to the level list, while clear asks first on
			// screen 24.
			switch (Menu.selectedIndex) {
				case 0: {
					GameCanvas.setScreen(29);
					break;
				}
	
				case 1: {
					GameCanvas.setScreen(24);
					break;
				}
			}
		}

		if(GameCanvas.isPressed(262144)) {
			Menu.menuState = 3;
		}

		if(Menu.exitPending) {
			GameCanvas.setScreen(16);
		}

		GameCanvas.drawArrows(arg0, 0, 1);
    }

    /** Screen 24 — asks before clearing the selected slot's progress. */
    private void drawClearConfirm(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			Menu.open(subMenuItems2, 0, -1);
			GameCanvas.screenJustEntered = false;
		}

		if(Menu.update(arg0)) {
			switch (Menu.selectedIndex) {
				case 0: {
					GameCanvas.setScreen(26);
					break;
				}
	
				case 1: {
					GameCanvas.setScreen(23);
					break;
				}
			}
		}

		TextRenderer.setStyle(1);
		TextRenderer.drawText(arg0, GameCanvas.texts[45], Layout.marginX, Layout.marginY, Layout.width - (Layout.marginX << 1), Menu.menuY - Layout.marginY, 1);

		if(GameCanvas.isPressed(262144)) {
			Menu.menuState = 3;
		}

		if(Menu.exitPending) {
			GameCanvas.setScreen(23);
		}

		GameCanvas.drawArrows(arg0, 0, 1);
    }

    /** Screen 26 — clears the selected slot's level data and shows a notice. */
    private static void drawClearNotice(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			// GameScreen.resetLevel clears only the slot in GameScreen.profile, which the slot
			// picker set.
			GameScreen.resetLevel();
			GameCanvas.screenJustEntered = false;
		}

		// redrawNeeded is not cleared here, so while it stays set the background is repainted
		// every frame under the text.
		if(GameCanvas.redrawNeeded) {
			drawBackground(arg0);
		}

		if(GameCanvas.isPressed(262144)) {
			GameCanvas.setScreen(16);
		}

		TextRenderer.setStyle(0);
		TextRenderer.drawText(arg0, GameCanvas.texts[46], Layout.marginX, Layout.marginY + TextRenderer.lineHeights[TextRenderer.style], Layout.width - (Layout.marginX << 1), Layout.height - (Layout.marginY << 1) - TextRenderer.lineHeights[TextRenderer.style], 1);
		TextRenderer.setStyle(1);
		TextRenderer.drawText(arg0, GameCanvas.texts[37], Layout.centerX, Layout.titleY, 21 - 4);
		GameCanvas.drawArrows(arg0, -1, 1);
    }

    /** Screen 17 — name entry (tap-cycle keypad text). */
    private void drawNameEntry(Graphics g) {
		if(GameCanvas.screenJustEntered) {
			scrollOffset = 0;
			// Editing starts from the stored name, which may be a placeholder. cursorPos points at
			// its last character, or is -1 when the name is empty.
			nameBuffer = new StringBuffer(playerNames[GameScreen.profile]);
			cursorPos = nameBuffer.length() - 1;
			GameCanvas.screenJustEntered = false;
		}

		if(GameCanvas.redrawNeeded) {
			drawFrame(g);
			GameCanvas.redrawNeeded = false;
		}

		// Limits the name to 10 characters; see handleTextInput.
		handleTextInput(10);
		TextRenderer.setStyle(1);
		TextRenderer.drawText(g, GameCanvas.texts[48], Layout.centerX, Layout.titleY, 17);
		g.setColor(16766053);
		g.fillRect(Layout.marginX, Layout.centerY - TextRenderer.lineHeights[TextRenderer.style], Layout.width - (Layout.marginX << 1), TextRenderer.lineHeights[TextRenderer.style] << 1);
		g.setColor(0);
		g.drawRect(Layout.marginX, Layout.centerY - TextRenderer.lineHeights[TextRenderer.style], Layout.width - (Layout.marginX << 1), TextRenderer.lineHeights[TextRenderer.style] << 1);
		TextRenderer.setStyle(0);
		// A '-' cursor is appended only when the name is under 10 characters and at least 1.1 s
		// has passed since the last key; it then blinks on 11 of every 20 frames.
		TextRenderer.drawText(g, nameBuffer.toString() + (System.currentTimeMillis() - GameCanvas.lastKeyTime < 1100L || nameBuffer.length() >= 10 ? "" : (GameCanvas.frameCount % 20 > 10 ? "" : "-")), Layout.marginX + 5, Layout.centerY, 6);
		TextRenderer.setStyle(0);
		g.setColor(14524688);
		g.fillRect(Layout.marginX, Layout.height - Layout.stripHeight - TextRenderer.lineHeights[TextRenderer.style] - 1, Layout.width - (Layout.marginX << 1), TextRenderer.lineHeights[TextRenderer.style]);
		// The marquee x starts at centerX minus scrollOffset and is drawn inside a strip-sized
		// clip that is reset right after.
		int i = Layout.centerX - scrollOffset;
		g.setClip(Layout.marginX, Layout.height - Layout.stripHeight - TextRenderer.lineHeights[TextRenderer.style] - 1, Layout.width - (Layout.marginX << 1), TextRenderer.lineHeights[TextRenderer.style]);
		TextRenderer.drawText(g, GameCanvas.texts[47], i, Layout.height - Layout.stripHeight - (TextRenderer.lineHeights[TextRenderer.style] >> 1), 6);
		g.setClip(0, 0, Layout.width, Layout.height);
		// Once the text's right end has passed x 0 (i below minus its width), scrollOffset becomes
		// -(centerX - marginX), so the next frame draws the text at 2 * centerX - marginX; with
		// centerX 88 and marginX 8 that is 168.
		scrollOffset = TextRenderer.stringWidth(GameCanvas.texts[47]) * -1 > i ? -(Layout.centerX - Layout.marginX) : scrollOffset + 1;

		// 131072 accepts only a non-empty name: the slot is marked used, the trimmed name is put
		// in playerNames, and play proceeds through cleanup screen 29. 262144 restores the slot's
		// default label and returns to the picker.
		if(GameCanvas.isPressed(131072)) {
			if(nameBuffer.length() >= 1) {
				unlockedModes[GameScreen.profile] = 1;
				playerNames[GameScreen.profile] = nameBuffer.toString().trim();
				GameCanvas.setScreen(29);
			}
		}
		else if(GameCanvas.isPressed(262144)) {
		    playerNames[GameScreen.profile] = GameCanvas.texts[38 + GameScreen.profile];
		    GameCanvas.setScreen(16);
		}

		// With an empty name, the frame is redrawn inside the bottom strip only, covering the left
		// arrow left over from earlier frames, because drawArrows below then leaves it out.
		if(nameBuffer.length() < 1) {
			g.setClip(0, Layout.height - Layout.stripHeight, Layout.width, Layout.stripHeight);
			GameCanvas.drawFrame(g);
		}

		GameCanvas.drawArrows(g, nameBuffer.length() >= 1 ? 0 : -1, 1);
    }

    /** Screen 29 — staged cleanup with a progress bar, then the level list. */
	private void drawLoading(Graphics g) {
		if(GameCanvas.screenJustEntered) {
			this.director.reset();
			GameCanvas.stepIndex = 0;
			GameCanvas.screenJustEntered = false;
		}

		// One stage runs per frame, so the progress bar advances between the heavy releases. Stage
		// 0 also drops images 5, 25 and 21. At stepIndex 5 the level list opens and music
		// restarts, and nothing is drawn that frame.
		switch(GameCanvas.stepIndex) {
			case 0: {
				PowerUp.sprite = null;
				GameScreen.effects = null;
				GameCanvas.unloadImage(5);
				GameCanvas.unloadImage(25);
				GameCanvas.unloadImage(21);
				System.gc();
				break;
			}
		
			case 1: {
				GameScreen.unloadLevelImages();
				break;
			}
	
			case 2: {
				GameScreen.releaseTiles();
				break;
			}
		
			case 3: {
				GameScreen.clearPath();
				GameScreen.unloadBoard();
				break;
			}
		
			case 4: {
				break;
			}
	
			default: {
				GameCanvas.setScreen(25);
				this.director.open(0, true);
				return;
			}
		}

		if(GameCanvas.redrawNeeded) {
			drawBackground(g);
			GameCanvas.redrawNeeded = false;
		}

		TextRenderer.setStyle(1);
		TextRenderer.drawText(g, GameCanvas.texts[10], Layout.centerX, Layout.titleY, 21 - 4);
		GameCanvas.drawWipe(g, 5);
		GameCanvas.stepIndex++;
    }

    /** Screen 25 — level list. */
    private static void drawLevelList(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			// The list opens on GameScreen.level, which the slot picker or the main menu set.
			Menu.open(GameScreen.levelItems, GameScreen.level, -1);
			GameCanvas.screenJustEntered = false;
		}

		if(Menu.update(arg0)) {
			GameCanvas.setScreen(30);
		}

		if(GameCanvas.isPressed(262144)) {
			Menu.menuState = 3;
		}

		if(Menu.exitPending) {
			GameCanvas.setScreen(31);
		}

		// The left arrow is shown only when the current level is not locked.
		GameCanvas.drawArrows(arg0, !GameCanvas.isLocked(GameScreen.level) ? 0 : -1, 1);
    }

    /** 
	 * In mode 0, true only when every slot has arg0 flagged in visibleRules;
	 * otherwise checks the selected slot.
	 */
	public static boolean isVisible(int arg0) {
		boolean arg1;
	
		// Example: if only slot 2 has visibleRules[2][3] = 0, isVisible(3) is false in mode 0, but
		// true in any other mode when slot 0 is selected.
		if(GameScreen.mode == 0) {
			arg1 = true;
			int arg2;
		
			for(arg2 = 0; arg2 < GameCanvas.visibleRules.length; ++arg2) {
				if(GameCanvas.visibleRules[arg2][arg0] == 0) {
					arg1 = false;
					break;
				}
			}
	
			return arg1;
		}
	
		return GameCanvas.visibleRules[GameScreen.profile][arg0] == 1;
    }

    /**
    * In mode 0, true only when every slot has arg0 flagged in enabledRules;
    * otherwise checks the selected slot.
    */
    public static boolean isLocked(int arg0) {
	boolean arg1;
	
	// With the initial tables, entry 0 is 0 in every slot and entries 1 to 5 are 1, so in mode 0
	// isLocked(0) is false and isLocked(1) through isLocked(5) are true.
	if (GameScreen.mode == 0) {
	    arg1 = true;
	    
	    int arg2;
	    for (arg2 = 0; arg2 < GameCanvas.enabledRules.length; arg2++) {
		if (GameCanvas.enabledRules[arg2][arg0] == 0) {
		    arg1 = false;
			break;
		    }
		}
	    
	    return arg1;
    }
	    
	    return GameCanvas.enabledRules[GameScreen.profile][arg0] == 1;
	}

    /** Screen 31 — staged cleanup with a progress bar, then back to the main menu. */
	private void drawMenuLoading(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			this.director.reset();
			GameCanvas.stepIndex = 0;
			GameCanvas.screenJustEntered = false;
		}

		// Same stages as screen 29, except that stage 0 keeps images 5 and 25 and the end reloads
		// them (doing nothing if they are present) before the main menu, whose entry restarts the
		// music.
		switch(GameCanvas.stepIndex) {
			case 0: {
				PowerUp.sprite = null;
				GameScreen.effects = null;
				GameCanvas.unloadImage(21);
				System.gc();
				break;
			}
	
			case 1: {
				GameScreen.unloadLevelImages();
				break;
			}
	
			case 2: {
				GameScreen.releaseTiles();
				break;
			}
	
			case 3: {
				GameScreen.clearPath();
				GameScreen.unloadBoard();
				break;
			}
	
			case 4: {
				break;
			}
	
			default: {
				GameCanvas.loadImage(5);
				GameCanvas.loadImage(25);
				GameCanvas.setScreen(6);
				return;
			}
		}

		if(GameCanvas.redrawNeeded) {
			drawBackground(arg0);
			GameCanvas.redrawNeeded = false;
		}

		TextRenderer.setStyle(1);
		TextRenderer.drawText(arg0, GameCanvas.texts[10], Layout.centerX, Layout.titleY, 21 - 4);
		GameCanvas.drawWipe(arg0, 5);
		++GameCanvas.stepIndex;
    }

    /** Screen 30 — picks one of three options before the level is loaded. */
    private void drawKingdomMenu(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			Menu.open(this.characterItems, 0, 58);
			GameCanvas.screenJustEntered = false;
		}

		if(Menu.update(arg0)) {
			// The picked index becomes GameScreen.world before the level loads on screen 18.
			GameScreen.world = (byte)Menu.selectedIndex;
			GameCanvas.setScreen(18);
		}

		if(GameCanvas.isPressed(262144)) {
			Menu.menuState = 3;
		}

		if(Menu.exitPending) {
			GameCanvas.setScreen(25);
		}

		GameCanvas.drawArrows(arg0, 0, 1);
    }

	/** Screen 18 — loads the level in steps, then starts play. */
	private void drawLevelLoading(Graphics arg0) {
		if(GameCanvas.screenJustEntered) {
			this.director.reset();
			GameCanvas.stepIndex = 0;
			GameCanvas.screenJustEntered = false;
			GameCanvas.pendingCount = 0;
		}

		// Stage order matters: counters and state are reset before the path and tiles, loadPath
		// comes before buildTiles, and image 21, PowerUp.sprite and the effects list, which the
		// cleanup screens set to null, are created last, right before play.
		switch(GameCanvas.stepIndex) {
			case 0:
				GameCanvas.unloadImage(5);
				GameCanvas.unloadImage(25);
				System.gc();
				break;
			case 1:
				GameScreen.matchStreak = 0;
				GameScreen.failCount = 0;
				Tile.moveDirection = 1;
				GameScreen.comboCounts = new int[3];
				GameScreen.bestCombo = 0;
				GameScreen.combo = 0;
				GameScreen.displayCombo = 0;
				GameScreen.score = 0;
				GameScreen.sliding = false;
				GameScreen.settling = false;
				GameScreen.levelComplete = false;
				GameScreen.setState(0);
				break;
			case 2:
				GameScreen.loadPath();
				GameScreen.buildTiles();
				break;
			case 3:
				GameScreen.loadBoard();
				break;
			case 4:
				GameScreen.loadLevelImages();
				break;
			default:
				GameCanvas.loadImage(21);
				PowerUp.sprite = new AnimatedSprite(GameCanvas.images[21], SpriteTable.labelRects, SpriteTable.bossFrames, SpriteTable.trapFrames);
				GameScreen.effects = new Vector();
				GameCanvas.setScreen(20);
				return;
		}

		if(GameCanvas.redrawNeeded) {
			GameCanvas.drawBackground(arg0);
			GameCanvas.redrawNeeded = false;
		}

		TextRenderer.setStyle(1);
		TextRenderer.drawText(arg0, GameCanvas.texts[10], Layout.centerX, Layout.titleY, 21 - 4);
		GameCanvas.drawWipe(arg0, 5);
		GameCanvas.stepIndex++;
    }

    /** Screen 20 — gameplay; hands off to GameScreen.paint. */
    private static void drawPlay(Graphics g) {
		if(GameCanvas.screenJustEntered) {
			GameCanvas.screenJustEntered = false;
		}

		// All gameplay input and drawing happen in GameScreen.paint.
		GameScreen.paint(g);
    }

    /** 
	 * Returns the player slot with the highest score for item `row`
	 * and column `column`, or -1 when no score is above zero.
	 */
	private static int findMaxRow(int row, int column) {
		// Starts with a best of 0 and uses a strict <, so scores of 0 or below never win and a tie
		// keeps the lower slot. For example, column values 0, 50, 50, 20 give slot 1.
		int arg1 = 0;
		int arg2 = -1;
	
		for(int i = 0; i < GameCanvas.scoreTable.length; ++i) {
			if(arg1 < GameCanvas.scoreTable[i][row][column]) {
				arg1 = GameCanvas.scoreTable[i][row][column];
				arg2 = i;
			}
		}
	
		return arg2;
    }

    /** Returns the index before the first enabled entry of the selected slot, or the last index if none is enabled. */
    private static byte firstOpenIndex() {
		// The default row 0, 1, 1, 1, 1, 1 finds its first 1 at index 1 and returns 0. A row of
		// all zeros returns 5, and a row starting with 1 returns -1.
		for(int i = 0; i < GameCanvas.enabledRules[GameScreen.profile].length; ++i) {
			if(GameCanvas.enabledRules[GameScreen.profile][i] == 1) {
				return (byte)(i - 1);
			}
		}
	
		return (byte)(GameCanvas.enabledRules[GameScreen.profile].length - 1);
    }

    /** 
	 * Key tap-cycle text input (like old phones). 
	 * Cycles through variants on double-tap; advances to next char position on new key. 
	 */
	private void handleTextInput(int maxLen) {
		// Digit i uses mask 1 << i, the bit keyToMask gives key code 48 + i. The double-tap test
		// comes first: a repeat of the same key within 1 s replaces the last character with the
		// next variant, so tapping key 2 three times quickly types A, then B, then C in the same
		// place. Only one key is handled per frame.
		for(int i = 0; i <= 9; ++i) {
			if(GameCanvas.isDoubleTapped(1 << i)) {
				if(++this.charIndex >= GameCanvas.keyChars[i].length) {
					this.charIndex = 0;
				}
	
				this.nameBuffer.setCharAt(this.cursorPos, GameCanvas.keyChars[i][this.charIndex]);
				return;
			}
	
			if(GameCanvas.isPressed(1 << i)) {
				this.charIndex = 0;
	
				// A new key appends while the name is shorter than maxLen; at maxLen it overwrites
				// the last character instead. Typing two identical letters in a row needs a gap of
				// 1 s or more between the presses.
				if(this.cursorPos < maxLen - 1) {
					++this.cursorPos;
					this.nameBuffer.append(GameCanvas.keyChars[i][this.charIndex]);
				}
				else {
					this.nameBuffer.setCharAt(this.cursorPos, GameCanvas.keyChars[i][this.charIndex]);
				}
	
				return;
			}
		}
	
		// Mask 1024 comes from key code 42. The post-decrement deletes the last character and then
		// moves cursorPos back, and deletion stops once cursorPos reaches -1.
		if(GameCanvas.isPressed(1024) && this.cursorPos >= 0) {
			this.nameBuffer.deleteCharAt(this.cursorPos--);
		}
    }
}
