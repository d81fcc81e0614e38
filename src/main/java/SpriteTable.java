/**
 * SpriteTable.java
 * Regions, frames and animations of every sprite sheet: rects are {x, y, w, h}, a frame is a list
 * of parts {rect, x offset, y offset}, an animation a list of frame ids. Frames no caller draws are
 * null.
 */
public final class SpriteTable {
    /**
     * Shared empty animation list for the sheets that have none.
     */
    private static final short[][] NONE = {};

    // Icon sheet (image 2): soft keys 1 and 2, wipe bar 11 and 12, menu arrow 10, mark 14
    public static final short[][] iconRects = {
	{0, 0, 36, 20},
	{0, 0, 36, 20},
	null, null, null, null,
	{0, 20, 8, 10},
	{8, 20, 8, 10},
	null, null, null, null, null,
	{0, 30, 10, 12},
	{10, 30, 10, 10}
    };
    /**
     * Frame 14 is drawn 5 px above the given point.
     */
    public static final short[][][] animFrames = {
	null,
	{{0, 0, 0}},
	{{1, 0, 0}},
	null, null, null, null, null, null, null,
	{{13, 0, 0}},
	{{6, 0, 0}},
	{{7, 0, 0}},
	null,
	{{14, 0, -5}}
    };
    public static final short[][] emptyFrames = NONE;

    // Balls (image 15): five rolling frames for each of the six kinds (rects 0 and 3-7), the
    // shot's trail 30-34, the cleared ball 35 and the matched overlay 36
    public static final short[][] fontRects = {
	{0, 0, 16, 16}, {0, 16, 12, 12}, {0, 28, 20, 20}, {16, 0, 16, 16}, {32, 0, 16, 16}, {48, 0, 16, 16}, {64, 0, 16, 16}, {80, 0, 16, 16}
    };
    /**
     * Offsets are minus half the rect size, so each ball is centred on its point: -8 for the 16 px
     * rects, -6 for the 12 px trail, -10 for the 20 px rect.
     */
    public static final short[][][] npcFrames = {
	{{0, -8, -8}}, {{0, -8, -8}}, {{0, -8, -8}}, {{0, -8, -8}}, {{0, -8, -8}},
	{{3, -8, -8}}, {{3, -8, -8}}, {{3, -8, -8}}, {{3, -8, -8}}, {{3, -8, -8}},
	{{4, -8, -8}}, {{4, -8, -8}}, {{4, -8, -8}}, {{4, -8, -8}}, {{4, -8, -8}},
	{{5, -8, -8}}, {{5, -8, -8}}, {{5, -8, -8}}, {{5, -8, -8}}, {{5, -8, -8}},
	{{6, -8, -8}}, {{6, -8, -8}}, {{6, -8, -8}}, {{6, -8, -8}}, {{6, -8, -8}},
	{{7, -8, -8}}, {{7, -8, -8}}, {{7, -8, -8}}, {{7, -8, -8}}, {{7, -8, -8}},
	{{1, -6, -6}}, {{1, -6, -6}}, {{1, -6, -6}}, {{1, -6, -6}}, {{1, -6, -6}},
	{{2, -10, -10}}, {{2, -10, -10}}
    };
    /**
     * Animation k holds frames 5k to 5k + 4, matching Tile.TILE_FRAME and Tile.SPRITE_OFFSET.
     */
    public static final short[][] cellFrames = { {0, 1, 2, 3, 4}, {5, 6, 7, 8, 9}, {10, 11, 12, 13, 14}, {15, 16, 17, 18, 19}, {20, 21, 22, 23, 24}, {25, 26, 27, 28, 29} };

    // Title sprite (image 24): a panel unrolling downwards as the menu enters
    public static final short[][] uiRects = {
	{0, 0, 240, 30}, {0, 0, 240, 60}, {0, 0, 240, 90}, {0, 0, 240, 120}, {0, 0, 240, 150}, {0, 0, 240, 180}
    };
    /**
     * The x offset -120 centres the 240 px panel on the given x; its top is at y.
     */
    public static final short[][][] uiFrames = {
	{{0, -120, 0}}, {{1, -120, 0}}, {{2, -120, 0}}, {{3, -120, 0}}, {{4, -120, 0}}, {{5, -120, 0}}
    };
    public static final short[][] glyphFrames = { {0, 1, 2, 3, 4, 5} };

    // Controls (image 7): the keypad at rest, then fire, left, right, up and down pressed
    public static final short[][] cardRects = { {0, 0, 48, 48}, {0, 0, 16, 16}, {0, 0, 60, 60} };
    /**
     * Frames 2 to 5 add the 16 px pressed key at the left, right, top or bottom edge of the 48 px
     * keypad.
     */
    public static final short[][][] enemyFrames = {
	{{0, -24, -24}},
	{{2, -30, -30}},
	{{0, -24, -24}, {1, -44, -8}},
	{{0, -24, -24}, {1, 28, -8}},
	{{0, -24, -24}, {1, -8, -44}},
	{{0, -24, -24}, {1, -8, 28}}
    };
    /**
     * Animation k repeats frame k six times, so a pressed key shows for six steps; animation 0 is
     * the keypad at rest.
     */
    public static final short[][] buttonFrames = {
	{0}, {1, 1, 1, 1, 1, 1}, {2, 2, 2, 2, 2, 2}, {3, 3, 3, 3, 3, 3}, {4, 4, 4, 4, 4, 4}, {5, 5, 5, 5, 5, 5}
    };

    // Power-ups (image 21): one frame for each type 0-5
    public static final short[][] labelRects = { {0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}, {48, 0, 16, 16}, {64, 0, 16, 16}, {80, 0, 16, 16} };
    /**
     * Each 16 px icon is centred horizontally and hangs below the point.
     */
    public static final short[][][] bossFrames = {
	{{0, -8, 0}}, {{1, -8, 0}}, {{2, -8, 0}}, {{3, -8, 0}}, {{4, -8, 0}}, {{5, -8, 0}}
    };
    public static final short[][] trapFrames = NONE;

    // HUD (image 16): level emblems 7-9, launcher 11, top pieces 16 and 17, combo badge 18-20
    public static final short[][] panelRects = {
	{0, 0, 60, 40}, {0, 0, 58, 40}, {0, 40, 30, 30}, {0, 70, 64, 30}, {0, 100, 20, 14}, {0, 100, 28, 20}, {0, 100, 36, 26}
    };
    /**
     * Frame 11 is 64 px wide and drawn from -32, matching Board.HALF_WIDTH.
     */
    public static final short[][][] itemFrames = {
	null, null, null, null, null, null, null,
	{{2, -15, -15}},
	{{2, -15, -15}},
	{{2, -15, -15}},
	null,
	{{3, -32, 4}},
	null, null, null, null,
	{{1, 0, 0}},
	{{0, 0, 0}},
	{{4, -10, -7}},
	{{5, -14, -10}},
	{{6, -18, -13}}
    };
    /**
     * The badge grows, holds frame 20 for fourteen steps, then shrinks: 18 entries in all.
     */
    public static final short[][] effectFrames = { {18, 19, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 19, 18} };

    // End-of-game tip (image 20): a banner growing once
    public static final short[][] bannerRects = { {0, 0, 80, 20}, {0, 0, 160, 40}, {0, 0, 240, 62} };
    /**
     * Each banner step is centred by minus half its width.
     */
    public static final short[][][] doorFrames = {
	{{0, -40, 0}},
	{{1, -80, 0}},
	{{2, -120, 0}}
    };
    public static final short[][] keyFrames = { {0, 1, 2} };

    // End-of-game prompt (image 17): the text panel 6 and the picture 7
    public static final short[][] tileRects = { {0, 0, 224, 62}, {0, 62, 200, 40} };
    /**
     * Both frames are centred by half their width; the picture sits 20 px higher.
     */
    public static final short[][][] actorFrames = {
	null, null, null, null, null, null, {{0, -112, 0}}, {{1, -100, -20}}
    };
    public static final short[][] blankFrames = NONE;
}
