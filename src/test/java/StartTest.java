import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstRunGoesThroughLanguageSoundAndIntroToTheMainMenu() throws Exception {
	Phone.start();
	Phone.until(2);
	assertEquals("English", GameCanvas.texts[0]);
	Phone.select(0);
	Phone.until(3);
	Phone.select(0);
	Phone.until(5);
	assertEquals(1, GameCanvas.introStep);
	Phone.press(53);
	Phone.until(6);
    }
}
