import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PowerUpTest {
    @Test
    public void caughtItemsRushTheChainOrChangeTheNextBallAndTheRushWearsOff() throws Exception {
	Phone.toPlay();
	// a miss drops a rush item straight back into the launcher
	PlayTest.fire(Layout.width - 40);
	// slots[4] stays -1 until the rush item is caught.
	for (int i = 0; i < 150 && GameScreen.board.slots[4] == -1; i++) {
	    Phone.frame();
	}
	assertEquals(3, Tile.moveDirection);
	assertEquals(0, GameScreen.effects.size());
	// After 170 frames the rush has worn off: the slot is empty and the chain is back at mode 1.
	Phone.frames(170);
	assertEquals(-1, GameScreen.board.slots[4]);
	assertEquals(1, Tile.moveDirection);

	// An item at the launcher's x, two pixels above uH, is caught on the next frame; type 3 makes
	// the held ball kind 4.
	GameScreen.effects.addElement(new PowerUp(GameScreen.board.originX, Layout.uH - 2, 3));
	Phone.frame();
	assertEquals(4, GameScreen.board.heldTile.kind);
	// Type 1 stops the chain.
	GameScreen.effects.addElement(new PowerUp(GameScreen.board.originX, Layout.uH - 2, 1));
	Phone.frame();
	assertEquals(0, Tile.moveDirection);
	// below the launcher's strip an item is no longer caught, and it falls off the screen
	GameScreen.effects.addElement(new PowerUp(GameScreen.board.originX, Layout.height + 18, 5));
	Phone.frame();
	assertEquals(-1, GameScreen.board.slots[5]);
	assertEquals(0, GameScreen.effects.size());
    }
}
