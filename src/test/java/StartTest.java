import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstRunGoesThroughLanguageSoundAndIntroAndASecondStartSkipsToTheIntro() throws Exception {
	Phone.start();
	Phone.until(2);
	assertEquals("English", GameCanvas.texts[0]);
	Phone.select(0);
	Phone.until(3);
	Phone.select(1);
	Phone.until(4);
	Phone.until(5);
	assertEquals(1, GameCanvas.introStep);
	Phone.press(53);
	Phone.until(6);

	// the next start loads the saved introStep on the splash and leaves the menus out
	Phone.game.syncRecord(true);
	GameCanvas.introStep = 0;
	GameCanvas.setScreen(1);
	Phone.until(4);
	// Screen 4 is reached straight from 2, with the menus left out.
	assertEquals(2, GameCanvas.previousScreen);
    }
}
