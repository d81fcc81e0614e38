/**
 * Layout.java
 * Centralizes UI layout constants resolved from the current canvas size
 */
public final class Layout {
    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;
    public static int spacing;
    public static int arrowWidth;
    public static int stripHeight;
    public static int PY;
    public static int contentTop;
    public static int RA;
    public static int DW;
    public static int CW;
    public static int TW;
    public static int RECT;
    public static int uH;

    // Metrics
    public static final short[][] positions = {
	{313, 100},
	{319, 65},
	{34, 80},
	{230, 36},
	{185, 40},
	{310, 68}
    };

    /**
     * Call only after myGame exists, because every value here is recomputed from its size and from
     * SpriteTable and TextRenderer.
     */
    public static void init() {
	width = CurvesOfDesireMIDlet.myGame.getWidth();
	height = CurvesOfDesireMIDlet.myGame.getHeight();
	centerX = width >> 1;
	centerY = height >> 1;
	spacing = width >> 2;

	arrowWidth = SpriteTable.iconRects[0][2];
	stripHeight = SpriteTable.iconRects[0][3];

	PY = 10;
	RA = 15;
	contentTop = 36;

	DW = TextRenderer.stringWidth("0");
	CW = TextRenderer.stringWidth(".");
	// Room for seven digits and two dots; with DW 8 and CW 3 this is 56 + 6 = 62.
	TW = DW * 7 + (CW << 1);
	RECT = 31 + Tile.halfHitHeight;

	uH = height - RECT;
    }

    public static final short[][] regions = {
	{0, 0, 354, 37},
	{0, 37, 354, 37},
	{0, 0, 37, 124},
	{0, 123, 37, 99},
	{0, 221, 37, 122}
    };

    /**
     * regions[0] is 37 high, so titleY is 39 and marginY is 40; marginX is the width of
     * regions[2], 37, plus 3, which is also 40.
     */
    public static final int titleY = regions[0][3] + 2;
    public static final int marginX  = regions[2][2] + 3;
    public static final int marginY = regions[0][3] + 3;

    public static int L_PADDING = 64;
}
