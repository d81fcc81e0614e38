/*
 * Picks the second language on first run and checks that gameMode becomes 1 and that the Russian
 * texts load. It then returns through the options to the language screen, picks the first
 * language, and checks that the English texts and default player names are back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {
    @Test
    public void russianFromTheFirstRunAndEnglishAgainFromTheOptions() throws Exception {
	Phone.start();
	Phone.until(2);
	Phone.select(1);
	Phone.until(3);
	assertEquals(1, GameCanvas.gameMode);
	assertEquals("Звук", GameCanvas.texts[9]);
	Phone.select(1);
	Phone.until(5);
	Phone.press(53);
	Phone.until(6);
	assertEquals("Быстрая игра", GameCanvas.texts[12]);

	Phone.select(2);
	Phone.until(11);
	Phone.select(1);
	Phone.until(2);
	Phone.select(0);
	Phone.until(11);
	assertEquals(0, GameCanvas.gameMode);
	assertEquals("Quick game", GameCanvas.texts[12]);
	assertEquals("Player 1", GameCanvas.playerNames[0]);
    }
}
