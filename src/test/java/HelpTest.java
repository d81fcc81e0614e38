/*
 * Walks the help menu from the main menu. On the controls page, screen 8, each key plays a cursor
 * animation that falls back to animation 0 after eight frames. The pages on screens 9, 10 and 32
 * then open, and each closes again with key -7.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class HelpTest {
    @Test
    public void controlsPlayEachKeyThenIdleAndTheTextAndPowerUpPagesOpen() throws Exception {
	Phone.toMainMenu();
	Phone.select(4);
	Phone.until(7);
	Phone.select(0);
	Phone.until(8);
	Phone.frame();
	assertEquals(0, GameCanvas.cursorSprite.animation);
	Phone.press(-3);
	assertEquals(2, GameCanvas.cursorSprite.animation);
	assertFalse(GameCanvas.cursorSprite.finished);
	Phone.frames(8);
	assertEquals(0, GameCanvas.cursorSprite.animation);
	Phone.press(-7);
	Phone.until(7);

	Phone.select(1);
	Phone.until(9);
	Phone.press(-7);
	Phone.until(7);
	Phone.select(3);
	Phone.until(10);
	Phone.press(-7);
	Phone.until(7);

	Phone.select(2);
	Phone.until(32);
	Phone.frame();
	assertEquals(0, Phone.game.scoreIndex);
	// Key -4 pages forward. Two presses of -3 from page 1 land on 5, going back past 0 and
	// wrapping to the last page.
	Phone.press(-4);
	assertEquals(1, Phone.game.scoreIndex);
	Phone.press(-3);
	Phone.press(-3);
	assertEquals(5, Phone.game.scoreIndex);
	Phone.press(-7);
	Phone.until(7);
    }
}
