import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A list longer than Menu.visibleItems scrolls so that the selected item is always a drawn row. */
public class MenuTest {
    /**
     * menuY moves up one item height for each row scrolled out at the top.
     */
    private static void shown() {
	assertTrue(Menu.firstVisibleIndex <= Menu.selectedIndex && Menu.selectedIndex <= Menu.lastVisibleIndex);
	assertEquals(Menu.originalMenuY - Menu.firstVisibleIndex * Menu.MENU_ITEM_HEIGHT, Menu.menuY);
    }

    /** Waits for the screen and its menu's entry, so that keys move the selection. */
    private static void enter(int screenId) throws Exception {
	Phone.until(screenId);
	while (Menu.menuState != 1) {
	    Phone.frame();
	}
    }

    @Test
    public void movingOverLockedLevelsAndWrappingKeepTheSelectionInTheWindow() throws Exception {
	Phone.toMainMenu();
	// levels 1 and 4 open, the rest locked in every slot
	for (int slot = 0; slot < 4; slot++) {
	    // A rule flag of 0 opens the level; indices 1 and 4 are open.
	    GameCanvas.enabledRules[slot] = new byte[] {1, 0, 1, 1, 0, 1};
	    GameCanvas.visibleRules[slot][4] = 1;
	}
	// Three rows, so selecting index 4 needs a scroll.
	Menu.visibleItems = 3;
	Phone.select(0);
	enter(25);
	// Down skips locked levels: 0 to 1, then 1 to 4, then wraps from 4 to 1.
	Phone.press(-2);
	assertEquals(1, Menu.selectedIndex);
	Phone.press(-2);
	assertEquals(4, Menu.selectedIndex);
	shown();
	Phone.press(-2);
	assertEquals(1, Menu.selectedIndex);
	shown();
	// Up from 1 wraps to the last open level, 4.
	Phone.press(-1);
	assertEquals(4, Menu.selectedIndex);
	shown();

	// with credits shown, up from the first kingdom wraps to the one before the last
	Menu.visibleItems = 1;
	// Index 4 is still selected, so this fires on it at once.
	Phone.select(4);
	enter(30);
	Phone.press(-1);
	assertEquals(1, Menu.selectedIndex);
	shown();
    }
}
