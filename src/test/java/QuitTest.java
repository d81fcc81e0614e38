/*
 * Key -7 on the main menu opens the confirm screen 33. Item 1 goes back to screen 6, and item 0
 * ends with currentScreen -1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuitTest {
    @Test
    public void theMainMenuAsksBeforeTheGameEnds() throws Exception {
	Phone.toMainMenu();
	Phone.press(-7);
	Phone.until(33);
	Phone.select(1);
	Phone.until(6);
	Phone.press(-7);
	Phone.until(33);
	Phone.select(0);
	assertEquals(-1, GameCanvas.currentScreen);
    }
}
