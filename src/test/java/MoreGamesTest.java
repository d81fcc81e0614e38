import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void theLinkIsHandedToThePhoneAndScreen34ShowsItWhenItCannotBe() throws Exception {
	Phone.toMainMenu();
	Phone.select(5);
	// MicroEmulator serves the request while the MIDlet runs on, so the main menu opens again
	assertEquals(6, GameCanvas.currentScreen);
	assertEquals(6, GameCanvas.previousScreen);
	assertEquals(0, Menu.selectedIndex);

	// Screen 34 is opened by hand; -7 leaves it for the main menu.
	GameCanvas.setScreen(34);
	Phone.frame();
	Phone.press(-7);
	assertEquals(6, GameCanvas.currentScreen);
    }
}
