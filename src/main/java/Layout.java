/**
 * Layout.java
 * Centralizes UI layout constants resolved from the current canvas size
 */
public final class Layout {
    public static int W;
    public static int H;
    public static int HW;
    public static int HH;
    public static int QW;
    public static int RX;
    public static int RY;
    public static int PY;
    public static int RH;
    public static int RA;
    public static int DW;
    public static int CW;
    public static int TW;
    public static int RECT;
    public static int uH;

    // Metrics
    public static final short[][] CELL = {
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
    public static void initLayout() {
	W = CurvesOfDesireMIDlet.myGame.getWidth();
	H = CurvesOfDesireMIDlet.myGame.getHeight();
	HW = W >> 1;
	HH = H >> 1;
	QW = W >> 2;

	RX = SpriteTable.iconRects[0][2];
	RY = SpriteTable.iconRects[0][3];

	PY = 10;
	RA = 15;
	RH = 36;

	DW = TextRenderer.stringWidth("0");
	CW = TextRenderer.stringWidth(".");
	// Room for seven digits and two dots; with DW 8 and CW 3 this is 56 + 6 = 62.
	TW = DW * 7 + (CW << 1);
	RECT = 31 + Stage.halfHitHeight;

	uH = H - RECT;
    }

    public static final short[][] clipRects = {
	{0, 0, 354, 37},
	{0, 37, 354, 37},
	{0, 0, 37, 124},
	{0, 123, 37, 99},
	{0, 221, 37, 122}
    };

    /**
     * clipRects[0] is 37 high, so SCR_Y is 39 and SCR_Y_OFF is 40; SCR_X is the width of
     * clipRects[2], 37, plus 3, which is also 40.
     */
    public static final int SCR_Y = clipRects[0][3] + 2;
    public static final int SCR_X  = clipRects[2][2] + 3;
    public static final int SCR_Y_OFF = clipRects[0][3] + 3;

    public static int L_PADDING = 64;
}
