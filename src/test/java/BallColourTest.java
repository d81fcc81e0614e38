/*
 * Draws one ball of each of the six kinds at the same spot of a 16 by 16 image, reads the pixel at
 * its centre, and checks that the six pixels all differ.
 */
import static org.junit.Assert.assertEquals;

import java.util.HashSet;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BallColourTest {
    @Test
    public void eachKindOfBallShowsAColourOfItsOwn() throws Exception {
	Phone.toPlay();
	Image image = Image.createImage(16, 16);
	HashSet<Integer> colours = new HashSet<Integer>();
	int[] pixel = new int[1];
	for (int kind = 0; kind < 6; kind++) {
	    new Tile(8, 8, kind, 0).draw(image.getGraphics());
	    image.getRGB(pixel, 0, 1, 8, 8, 1, 1);
	    colours.add(pixel[0]);
	}
	assertEquals(6, colours.size());
    }
}
