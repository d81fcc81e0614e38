/*
 * Changes one value in each saved table, then resets from the options through screens 11, 13 and
 * 14. It checks that every value returns to its default and introStep to 0, and that key -7 then
 * leads back to the options.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResetTest {
    @Test
    public void resettingFromTheOptionsClearsEverySlot() throws Exception {
	Phone.toMainMenu();
	GameCanvas.unlockedModes[1] = 1;
	GameCanvas.playerNames[1] = "Ana";
	GameCanvas.scoreTable[1][2][0] = 500;
	GameCanvas.enabledRules[1][1] = 0;
	GameCanvas.visibleRules[3][0] = 0;
	Phone.select(2);
	Phone.until(11);
	Phone.select(2);
	Phone.until(13);
	Phone.select(0);
	Phone.until(14);
	// One frame on screen 14 lets the reset take effect before the values are read.
	Phone.frame();
	assertEquals(0, GameCanvas.unlockedModes[1]);
	assertEquals("Player 2", GameCanvas.playerNames[1]);
	assertEquals(0, GameCanvas.scoreTable[1][2][0]);
	assertEquals(1, GameCanvas.enabledRules[1][1]);
	assertEquals(1, GameCanvas.visibleRules[3][0]);
	assertEquals(0, GameCanvas.introStep);
	Phone.press(-7);
	assertEquals(11, GameCanvas.currentScreen);
    }
}
