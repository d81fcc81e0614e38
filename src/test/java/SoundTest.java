/*
 * Checks sound both ways. With sound on, playSound swaps in a new player and closes the old one;
 * with sound off, playSound keeps the same player. On the options screen, item 1 is the language
 * unless the vibration item is shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {
    /**
     * Reads the director's private player field through reflection, so the test can compare
     * players by identity.
     */
    private static Object player() throws Exception {
	Field f = SoundPlayer.class.getDeclaredField("player");
	f.setAccessible(true);
	return f.get(Phone.game.director);
    }

    @Test
    public void soundOnPlaysTracksSoundOffNoneAndVibrationIsOfferedWhereTheDeviceVibrates() throws Exception {
	Phone.start();
	Phone.until(2);
	Phone.select(0);
	Phone.until(3);
	Phone.select(0);
	// Choosing item 0 on the sound screen leaves difficulty at 0, which is sound on here.
	assertEquals(0, GameCanvas.difficulty);
	Phone.until(5);
	Phone.frame();
	Object title = player();
	assertNotNull(title);
	Phone.game.director.playSound(4);
	Phone.frame();
	assertNotSame(title, player());
	// The title track's player is closed once it is replaced, not just stopped.
	assertEquals(Player.CLOSED, ((Player) title).getState());

	Phone.press(53);
	Phone.until(6);
	Phone.select(2);
	Phone.until(11);
	Phone.select(0);
	Phone.until(3);
	Phone.select(1);
	Phone.until(11);
	assertEquals(1, GameCanvas.difficulty);
	Object last = player();
	Phone.game.director.playSound(4);
	Phone.frame();
	// With difficulty 1, playSound leaves the current player in place.
	assertSame(last, player());

	// MicroEmulator cannot vibrate, so item 1 is the language; a phone that can shows vibration
	Phone.select(1);
	Phone.until(2);
	// Setting secondaryMode by hand shows the vibration item, so item 1 now leads to screen 12
	// instead of the language screen.
	GameCanvas.secondaryMode = true;
	GameCanvas.setScreen(11);
	Phone.select(1);
	Phone.until(12);
	Phone.select(0);
	Phone.until(11);
	assertEquals(0, GameCanvas.selection);
    }
}
