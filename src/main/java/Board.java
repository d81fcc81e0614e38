import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Board.java
 * The launcher at the bottom of play: moves with the keys, fires the held ball straight up and
 * times the power-ups
 */
public final class Board {
    /** Half the launcher's width; a falling item is caught within it. */
    public static final int HALF_WIDTH = 32;
    /** Pixels the launcher moves in a frame while left or right is held. */
    private static final int SPEED = 6;
    /** Frames a timed power-up lasts. */
    private static final int DURATION = 160;
    private static final Random random = new Random();

    public Tile heldTile;
    public Tile pendingTile;
    /** Set when the last shot is settled, so the next one may be fired. */
    public boolean needsRefill;
    /** pendingCount at which each power-up type began, or -1 when it is off. */
    public int[] slots = new int[6];
    public int originX;

    /**
     * Only kinds 0 to 3 come from here.
     */
    public static int randomKind() {
	return random.nextInt(4);
    }

    public Tile createTile() {
	return new Tile(originX, Layout.uH + Tile.halfHitHeight, randomKind(), 0);
    }

    public void load() {
	originX = Layout.centerX;
	for (int i = 0; i < slots.length; i++) {
	    slots[i] = -1;
	}
	heldTile = createTile();
	pendingTile = null;
	needsRefill = true;
    }

    public void unload() {
	heldTile = null;
	pendingTile = null;
    }

    /** One play frame: moves the launcher, fires, flies the shot, ends power-ups, then draws. */
    public void draw(Graphics g) {
	// Moving left takes precedence when both directions are held. The bounds keep originX between
	// HALF_WIDTH and width - HALF_WIDTH, so the launcher stays on screen.
	if (GameCanvas.isHeld(16400) && originX - SPEED >= HALF_WIDTH) {
	    originX -= SPEED;
	} else if (GameCanvas.isHeld(32832) && originX + SPEED <= Layout.width - HALF_WIDTH) {
	    originX += SPEED;
	}
	// A shot starts only while the previous one is settled and the held ball rests in phase 0.
	if (GameCanvas.isPressed(65568) && needsRefill && heldTile != null && heldTile.phase == 0) {
	    needsRefill = false;
	    heldTile.x = originX;
	    heldTile.setPhase(4);
	    CurvesOfDesireMIDlet.myGame.director.playSound(4);
	}
	Tile shot = heldTile;
	if (shot != null && shot.phase >= 4 && shot.phase <= 8) {
	    shot.draw(g, true);
	    shot.update();
	    // The phase climbs one step per frame from 4 to 8, lengthening the trail, and then stays
	    // at 8.
	    if (shot.phase >= 4 && shot.phase <= 7) {
		shot.setPhase(shot.phase + 1);
	    }
	}
	for (int i = 0; i < slots.length; i++) {
	    // With DURATION 160, a power-up begun at pendingCount 40 ends when pendingCount reaches
	    // 200. Ending type 0, 1 or 4 puts moveDirection back to 1.
	    if (slots[i] != -1 && GameCanvas.pendingCount - slots[i] >= DURATION) {
		slots[i] = -1;
		if (i == 0 || i == 1 || i == 4) {
		    Tile.moveDirection = 1;
		}
	    }
	}
	draw(g, 11);
    }

    /** Draws the launcher as frame frame of the HUD sheet, the ball in it and the next ball. */
    public void draw(Graphics g, int frame) {
	GameScreen.boardSprite.drawFrame(g, frame, originX, Layout.uH, 0);
	if (heldTile != null && heldTile.phase == 0) {
	    heldTile.x = originX;
	    heldTile.draw(g);
	}
	if (pendingTile != null) {
	    // The next ball sits just inside the launcher's right end.
	    pendingTile.x = originX + HALF_WIDTH - Tile.halfHitHeight;
	    pendingTile.y = Layout.uH + Tile.halfHitHeight;
	    pendingTile.draw(g);
	}
    }
}
