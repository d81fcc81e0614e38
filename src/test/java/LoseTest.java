/*
 * Lets the chain run with moveDirection 3 until play leaves state 2, and expects the retry state
 * 9. It then checks that retry rebuilds a fresh 30-ball chain and sets moveDirection back to 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LoseTest {
    @Test
    public void theChainReachingTheEndOffersARetryThatRebuildsIt() throws Exception {
	Phone.toPlay();
	Tile.moveDirection = 3;
	// The 3000-frame cap stops the loop if the chain never reaches the end.
	for (int i = 0; i < 3000 && GameScreen.state == 2; i++) {
	    Phone.frame();
	}
	assertEquals(9, GameScreen.state);
	Phone.select(0);
	assertEquals(0, GameScreen.state);
	assertEquals(30, GameScreen.tiles.size());
	assertFalse(GameScreen.levelComplete);
	assertEquals(1, Tile.moveDirection);
    }
}
