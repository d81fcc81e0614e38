/*
 * Opens the high score table on screen 15 and checks that listIndex pages forward with -4. It also
 * checks that -3 pages back, so two steps back from 1 wrap around to 5.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreTableTest {
    @Test
    public void theHighScoreTablePagesThroughTheLevelsBothWays() throws Exception {
	Phone.toMainMenu();
	Phone.select(3);
	Phone.until(15);
	Phone.frame();
	assertEquals(0, Phone.game.listIndex);
	Phone.press(-4);
	assertEquals(1, Phone.game.listIndex);
	Phone.press(-3);
	Phone.press(-3);
	assertEquals(5, Phone.game.listIndex);
	Phone.press(-7);
	Phone.until(6);
    }
}
