/*
 * Follows the quick-game route from the main menu through screens 29, 25, 30, 18 and 20. It checks
 * the loaded path and the 30-ball chain in the ready state 0, then starts play with key 53 and
 * checks that the front ball rolls along the path.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuickGameTest {
    @Test
    public void levelListKingdomLoadingAndTheReadyScreenLeadIntoPlay() throws Exception {
	Phone.toMainMenu();
	Phone.select(0);
	Phone.until(29);
	Phone.until(25);
	Phone.select(0);
	Phone.until(30);
	Phone.select(0);
	Phone.until(18);
	Phone.until(20);
	Phone.frame();
	assertEquals(0, GameScreen.state);
	assertEquals(GameScreen.pathCount, GameScreen.path.length);
	assertEquals(30, GameScreen.tiles.size());
	assertTrue(GameScreen.board.heldTile != null);

	Phone.press(53);
	assertEquals(2, GameScreen.state);
	Phone.frames(20);
	Tile front = (Tile) GameScreen.tiles.lastElement();
	assertTrue(front.position > 0);
	// The ball's x is taken from the path point at its position.
	assertEquals(GameScreen.path[front.position][0], front.x);
	// rolling is a looping animation of the ball's kind
	assertFalse(front.sprite.finished);
	// Sprite sequences come five to a kind, so sequence / 5 gives the ball's kind.
	assertEquals(front.kind, front.sprite.sequence / 5);
    }
}
