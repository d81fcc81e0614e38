import javax.microedition.lcdui.Graphics;

/**
 * PowerUp.java
 * A power-up item falling from where a shot missed or a run was cleared towards the launcher
 */
public final class PowerUp {
    /** One frame for each power-up type; also shown by the help's power-up pages. */
    public static AnimatedSprite sprite;
    /** Pixels an item falls in a frame. */
    private static final int SPEED = 4;

    public int x;
    public int y;
    public int type;

    public PowerUp(int x, int y, int type) {
	this.x = x;
	this.y = y;
	this.type = type;
    }

    public void update() {
	y += SPEED;
    }

    public void draw(Graphics g) {
	sprite.drawFrame(g, type, x, y, 0);
    }

    public void draw(Graphics g, boolean restore) {
	sprite.drawFrame(g, type, x, y, 0, restore);
    }

    /** True once the item is in the launcher's strip within the launcher's width. */
    public boolean hits(Board board) {
	// The x test is strict, so an item exactly HALF_WIDTH from originX is not caught; y counts
	// from uH to height inclusive.
	return y >= Layout.uH && y <= Layout.height && x > board.originX - Board.HALF_WIDTH && x < board.originX + Board.HALF_WIDTH;
    }
}
