/*
 * Walks each item of the pause menu, state 3, which key -7 opens. Resume returns to state 2,
 * options on screen 11 come back to the paused game, item 1 goes through the level list back into
 * play, item 3 asks and ends on the main menu, and item 4 ends with currentScreen -1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    @Test
    public void thePauseMenuResumesRestartsOpensOptionsQuitsAndExits() throws Exception {
	Phone.toPlay();
	Phone.press(-7);
	assertEquals(3, GameScreen.state);
	Phone.select(0);
	assertEquals(2, GameScreen.state);

	Phone.press(-7);
	Phone.select(2);
	Phone.until(11);
	assertTrue(GameScreen.exitRequested);
	// Eight frames let the options screen finish its entry before key -7 leaves it for screen 20.
	Phone.frames(8);
	Phone.press(-7);
	Phone.until(20);
	Phone.frame();
	assertEquals(3, GameScreen.state);

	Phone.select(1);
	Phone.until(29);
	Phone.fromLevelList();
	assertEquals(2, GameScreen.state);

	Phone.press(-7);
	Phone.select(3);
	assertEquals(7, GameScreen.state);
	Phone.select(0);
	Phone.until(31);
	Phone.until(6);

	Phone.select(0);
	Phone.fromLevelList();
	Phone.press(-7);
	Phone.select(4);
	assertEquals(8, GameScreen.state);
	Phone.select(0);
	assertEquals(-1, GameCanvas.currentScreen);
    }
}
