import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * TextRenderer.java
 * Draws the game's texts with the device font in two styles: 0 plain, 1 highlighted
 */
public final class TextRenderer {
    public static int style;
    public static final int[] lineHeights = new int[2];
    public static final int[] gaps = new int[2];
    private static final Font[] fonts = new Font[2];
    private static final int[] colors = {0x000000, 0xFFFFFF};

    static {
	// Both fonts are set here, so drawing works before any other setSize call.
	setSize(0);
	setSize(1);
    }

    public static void setStyle(int i) {
	style = i;
    }

    /** Takes the device font for style i and its metrics. */
    public static void setSize(int i) {
	fonts[i] = Font.getFont(Font.FACE_PROPORTIONAL, i == 0 ? Font.STYLE_PLAIN : Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	lineHeights[i] = fonts[i].getHeight();
	gaps[i] = 2;
    }

    public static int stringWidth(String s) {
	// Widths use the current style, so the style must be set before measuring.
	return fonts[style].stringWidth(s);
    }

    /** anchor is a Graphics anchor; VCENTER is allowed, and a missing vertical part means TOP. */
    public static void drawText(Graphics g, String s, int x, int y, int anchor) {
	if ((anchor & Graphics.HCENTER) != 0) {
	    // Halving rounds down, so an odd width leaves the text half a pixel left of centre.
	    x -= stringWidth(s) >> 1;
	} else if ((anchor & Graphics.RIGHT) != 0) {
	    x -= stringWidth(s);
	}
	if ((anchor & Graphics.VCENTER) != 0) {
	    y -= lineHeights[style] >> 1;
	} else if ((anchor & Graphics.BOTTOM) != 0) {
	    y -= lineHeights[style];
	}
	g.setFont(fonts[style]);
	g.setColor(colors[style]);
	g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Breaks s between words into lines no wider than w and lays them out in the box: TOP or
     * BOTTOM in anchor puts them at that edge, otherwise they are centred vertically.
     */
    public static void drawText(Graphics g, String s, int x, int y, int w, int h, int anchor) {
	Vector lines = new Vector();
	int start = 0;
	while (start < s.length()) {
	    int end = start;
	    int next = start;
	    while (next < s.length()) {
		int space = s.indexOf(' ', next);
		if (space < 0) {
		    space = s.length();
		}
		// The end > start test lets a word wider than w form a line of its own, so every line
		// takes at least one word and the loop always advances.
		if (end > start && stringWidth(s.substring(start, space)) > w) {
		    break;
		}
		end = space;
		next = space + 1;
	    }
	    lines.addElement(s.substring(start, end));
	    start = next;
	}
	int row = lineHeights[style] + gaps[style];
	// The last line has no gap after it; 3 lines of height 16 with gap 2 take 3 * 18 - 2 = 52 px.
	int total = lines.size() * row - gaps[style];
	if ((anchor & Graphics.BOTTOM) != 0) {
	    y += h - total;
	} else if ((anchor & Graphics.TOP) == 0) {
	    // A box shorter than the text gives a negative shift, and the text rises above y.
	    y += (h - total) >> 1;
	}
	if ((anchor & Graphics.HCENTER) != 0) {
	    x += w >> 1;
	} else if ((anchor & Graphics.RIGHT) != 0) {
	    x += w;
	}
	for (int i = 0; i < lines.size(); i++) {
	    // Only the horizontal bits are passed on, since y already gives each line's top.
	    drawText(g, (String) lines.elementAt(i), x, y + i * row, anchor & (Graphics.HCENTER | Graphics.RIGHT));
	}
    }
}
