import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * AnimatedSprite.java
 * Draws frames cut from one image and steps through the frame lists of its animations
 */
public final class AnimatedSprite {
    private Image image;
    /** {x, y, w, h} regions of the image. */
    private short[][] rects;
    /** [frame][part] = {rect index, x offset, y offset}. */
    private short[][][] frames;
    /** [animation] = frame ids in order. */
    private short[][] animations;

    /**
     * -1 until start is called; sequence is the frame id that draw uses.
     */
    public int animation = -1;
    public int sequence;
    /** Set once a once-only animation has shown its last frame; true while none runs. */
    public boolean finished = true;
    /**
     * step indexes animations[animation], and sequence always holds the frame at that step.
     */
    private int step;
    private boolean once;

    public AnimatedSprite(Image image, short[][] rects, short[][][] frames, short[][] animations) {
	this.image = image;
	this.rects = rects;
	this.frames = frames;
	this.animations = animations;
    }

    /** once 0 loops the animation, 1 plays it a single time and then sets finished. */
    public void start(int anim, int firstStep, int once) {
	animation = anim;
	step = firstStep;
	this.once = once == 1;
	finished = false;
	// firstStep must be a valid index into that animation's frame list.
	sequence = animations[anim][step];
    }

    public void animate() {
	if (finished) {
	    return;
	}
	// A once-only animation stays on its last frame after finishing, because sequence is left as
	// it was.
	if (step < animations[animation].length - 1) {
	    sequence = animations[animation][++step];
	} else if (once) {
	    finished = true;
	} else {
	    step = 0;
	    sequence = animations[animation][0];
	}
    }

    public void draw(Graphics g, int x, int y) {
	drawFrame(g, sequence, x, y, 0, false);
    }

    public void draw(Graphics g, int x, int y, boolean restore) {
	drawFrame(g, sequence, x, y, 0, restore);
    }

    public void drawFrame(Graphics g, int frame, int x, int y, int transform) {
	drawFrame(g, frame, x, y, transform, false);
    }

    /**
     * restore paints the level's background back over each part's area instead of the part, which
     * erases the frame between the full redraws of play.
     */
    public void drawFrame(Graphics g, int frame, int x, int y, int transform, boolean restore) {
	for (int p = 0; p < frames[frame].length; p++) {
	    short[] part = frames[frame][p];
	    short[] r = rects[part[0]];
	    if (restore) {
		// clipRect only narrows the clip, so the old clip is saved and put back; otherwise every
		// later part would be cut to the earlier parts' areas.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x + part[1], y + part[2], r[2], r[3]);
		g.drawImage(GameCanvas.images[GameScreen.imageIds[GameScreen.level]], 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	    } else {
		g.drawRegion(image, r[0], r[1], r[2], r[3], transform, x + part[1], y + part[2], Graphics.TOP | Graphics.LEFT);
	    }
	}
    }
}
