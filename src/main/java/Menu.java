import javax.microedition.lcdui.Graphics;

/**
 * Menu.java
 * Draws and updates menu screens displayed by the game director
 */
public final class Menu {

    public static int menuX = 5;
    public static int menuState;
    public static int[] menuItemIndices;
    public static int selectedIndex;
    public static int visibleItems = 6;
    public static boolean hasOverflow;
    public static int visibleCount;
    public static int firstVisibleIndex;
    public static int lastVisibleIndex;
    public static int menuY;
    public static int originalMenuY;
    public static int scrollRange;
    public static final int MENU_ITEM_HEIGHT = TextRenderer.lineHeights[0] + 2;
    public static int menuHeight;
    public static int titleIndex;
    public static boolean exitPending;

    public static int arrowOffset;
    public static boolean selectionMoved;
    public static AnimatedSprite titleSprite;

    // Precarga una imagen usada por el menú
    public static void preload() {
        GameCanvas.loadImage(2);
    }

    /**
     * itemIndices must be non-empty and startIndex must be inside it, since
     * texts[menuItemIndices[selectedIndex]] is read at once. Each entry is an index into
     * GameCanvas.texts.
     */
    public static void open(int[] itemIndices, int startIndex, int titleIndex) {
        menuItemIndices = itemIndices;
        selectedIndex = startIndex;
        menuState = 0;

        hasOverflow = visibleItems < menuItemIndices.length;
        visibleCount = visibleItems < menuItemIndices.length ? visibleItems : menuItemIndices.length;
        firstVisibleIndex = 0;
        lastVisibleIndex = visibleCount - 1;
        // The "* 0" term adds no gap between items; menuX is added once above and once below the
        // list.
        menuHeight = visibleCount * MENU_ITEM_HEIGHT + (visibleCount - 1) * 0 + (menuX << 1);
        Menu.titleIndex = titleIndex;
        // Centres the list on L_PADDING + marginY (64 + 40 = 104), then adds menuX. With 6 items
        // of height 14, menuHeight is 94, so menuY = 104 - 47 + 5 = 62.
        menuY = (Layout.L_PADDING + Layout.marginY) - (menuHeight >> 1) + menuX;
        originalMenuY = menuY;
        // Number of items past the window, e.g. 9 items and 6 visible give 3.
        scrollRange = visibleItems < menuItemIndices.length ? (menuItemIndices.length - visibleItems) : 0;

        if (GameCanvas.currentScreen == 16 && GameCanvas.unlockedModes[selectedIndex] == 1) {
            // On screen 16, a mode whose unlockedModes entry is 1 shows its playerNames text
            // instead of texts. arrowOffset is half the label width plus 3, so the arrows sit 3 px
            // beyond each side of the label.
            arrowOffset = (TextRenderer.stringWidth(GameCanvas.playerNames[selectedIndex]) + 6) >> 1;
        } else {
            arrowOffset = (TextRenderer.stringWidth(GameCanvas.texts[menuItemIndices[selectedIndex]]) + 6) >> 1;
        }
        exitPending = false;

        // Asegurar cursor en frame seleccionable por defecto
        titleSprite.start(0, 0, 1);
    }

    /**
     * Returns true only in state 2, and keeps doing so on every call while menuState stays 2.
     * State 0 plays the entry animation until titleSprite is done. State 3 sets exitPending and
     * returns false.
     */
    public static boolean update(Graphics g) {
        switch (menuState) {
            case 0:
                drawBackground(g);

                // Panel del título, que se despliega al entrar
                titleSprite.animate();
                titleSprite.draw(g, Layout.centerX, Layout.regions[0][3]);

                // Dibujar título
                drawTitle(g);

                if (titleSprite.finished) {
                    menuState = 1;
                } else {
                    // While the title sprite is still animating, the item list is clipped to the
                    // height of the sprite's current first frame. The clip is reset before the HUD
                    // is drawn.
                    g.setClip(Layout.marginX, Layout.marginY, Layout.width - (Layout.marginX << 1), SpriteTable.uiRects[SpriteTable.uiFrames[titleSprite.sequence][0][0]][3]);
                }

                drawLevels(g);
                g.setClip(0, 0, Layout.width, Layout.height);

                GameCanvas.drawHud(g);
                break;

            case 1:
                drawBackground(g);
                
                if (selectionMoved) {
                    selectionMoved = false;
                }

                titleSprite.draw(g, Layout.centerX, Layout.regions[0][3]);
                drawTitle(g);
                drawLevels(g);
                GameCanvas.drawHud(g);

                // Down wraps to 0 after the last item. On screen 30, when
                // isVisible(GameScreen.level) holds, the condition below reduces to just that
                // test. Wrapping then happens after length - 2, so the last item is never reached
                // from here.
                if (GameCanvas.isPressed(8448)) {
                    if (GameCanvas.currentScreen == 25) {
                        // On screen 25 this skips every index for which isLocked is true and
                        // wraps at the end. At least one index must test false, or this loop never
                        // ends.
                        do {
                            selectedIndex = (selectedIndex < menuItemIndices.length - 1) ? selectedIndex + 1 : 0;
                        } while (GameCanvas.isLocked(selectedIndex));
                        GameScreen.level = selectedIndex;
                    } 
                    else if (GameCanvas.currentScreen == 30 && (GameCanvas.currentScreen != 30 || GameCanvas.isVisible(GameScreen.level))) {
                        // Si hay créditos activos, terminamos en length - 2
                        selectedIndex = (selectedIndex < menuItemIndices.length - 2) ? selectedIndex + 1 : 0;
                    } 
                    else {
                        // Lógica estándar para carteleras y niveles normales
                        selectedIndex = (selectedIndex < menuItemIndices.length - 1) ? selectedIndex + 1 : 0;
                    }

                    // The window moves only when there are more items than visibleItems. A wrap to
                    // an item above the window restores the top window and originalMenuY. Stepping
                    // past lastVisibleIndex, over any skipped items, makes the selected item the
                    // last row.
                    if (hasOverflow) {
                        if (selectedIndex < firstVisibleIndex) {
                            firstVisibleIndex = 0;
                            lastVisibleIndex = visibleCount - 1;
                            menuY = originalMenuY;
                        }
                        if (selectedIndex > lastVisibleIndex) {
                            lastVisibleIndex = selectedIndex;
                            firstVisibleIndex = lastVisibleIndex - visibleCount + 1;
                            menuY = originalMenuY - (firstVisibleIndex * MENU_ITEM_HEIGHT);
                        }
                    }
                    if (GameCanvas.currentScreen == 16 && GameCanvas.unlockedModes[selectedIndex] == 1) {
                        arrowOffset = (TextRenderer.stringWidth(GameCanvas.playerNames[selectedIndex]) + 6) >> 1;
                    } else {
                        arrowOffset = (TextRenderer.stringWidth(GameCanvas.texts[menuItemIndices[selectedIndex]]) + 6) >> 1;
                    }

                    selectionMoved = true;
                    
                } else if (GameCanvas.isPressed(4100)) {
                    if (GameCanvas.currentScreen == 25) {
                        do {
                            selectedIndex = (selectedIndex > 0) ? selectedIndex - 1 : menuItemIndices.length - 1;
                        } while (GameCanvas.isLocked(selectedIndex));
                        GameScreen.level = selectedIndex;
                    }
                    else if (GameCanvas.currentScreen == 30 && (GameCanvas.currentScreen != 30 || GameCanvas.isVisible(GameScreen.level))) {
                        // Mover al anterior frenando justo encima de los créditos
                        selectedIndex = (selectedIndex > 0) ? selectedIndex - 1 : menuItemIndices.length - 2;
                    } 
                    else {
                        selectedIndex = (selectedIndex > 0) ? selectedIndex - 1 : menuItemIndices.length - 1;
                    }

                    // A wrap to an item below the window shows the final visibleCount items. With 9
                    // items and 6 visible, the window is 3..8 and menuY is originalMenuY - 3 *
                    // MENU_ITEM_HEIGHT. Stepping above firstVisibleIndex makes the selected item
                    // the first row.
                    if (hasOverflow) {
                        if (selectedIndex > lastVisibleIndex) {
                            lastVisibleIndex = menuItemIndices.length - 1;
                            firstVisibleIndex = lastVisibleIndex - visibleCount + 1;
                            menuY = originalMenuY - (scrollRange * MENU_ITEM_HEIGHT);
                        }
                        if (selectedIndex < firstVisibleIndex) {
                            firstVisibleIndex = selectedIndex;
                            lastVisibleIndex = firstVisibleIndex + visibleCount - 1;
                            menuY = originalMenuY - (firstVisibleIndex * MENU_ITEM_HEIGHT);
                        }
                    }
                    if (GameCanvas.currentScreen == 16 && GameCanvas.unlockedModes[selectedIndex] == 1) {
                        arrowOffset = (TextRenderer.stringWidth(GameCanvas.playerNames[selectedIndex]) + 6) >> 1;
                    } else {
                        arrowOffset = (TextRenderer.stringWidth(GameCanvas.texts[menuItemIndices[selectedIndex]]) + 6) >> 1;
                    }

                    selectionMoved = true;
                    
                } else if (GameCanvas.isPressed(196640)) {
                    menuState = 2;
                }

                if (GameCanvas.redrawNeeded) {
                    GameCanvas.redrawNeeded = false;
                }
                break;

            case 2:
            case 3:
                if (menuState == 2) {
                    return true;
                }
                exitPending = true;
                break;
        }

        return false;
    }

    // Fondo escenario
    private static void drawBackground(Graphics g) {
        if (GameCanvas.images[5] == null) {
            GameCanvas.loadImage(5);
        }
        g.drawImage(GameCanvas.images[5], Layout.centerX, Layout.regions[0][3], Graphics.HCENTER | Graphics.TOP);
    }

    // Logo principal
    private static void drawTitle(Graphics g) {
        if (GameCanvas.images[25] == null) {
            GameCanvas.loadImage(25);
        }
        g.drawImage(GameCanvas.images[25], Layout.centerX, Layout.regions[0][3] + GameCanvas.images[5].getHeight() - 30, Graphics.HCENTER | Graphics.TOP);
    }

    // Lógica de dibujado de niveles
    private static void drawLevels(Graphics g) {
        // titleIndex of -1 means no header; a header is drawn only for lists of at most 4
        // items.
        if (titleIndex != -1 && menuItemIndices.length <= 4) {
            TextRenderer.setStyle(1);
            TextRenderer.drawText(g, GameCanvas.texts[titleIndex], Layout.centerX, Layout.titleY, Graphics.HCENTER | Graphics.TOP);
        }

        // Rows are placed at menuY + i * MENU_ITEM_HEIGHT using the absolute index i, so scrolling
        // works only by shifting menuY. firstVisibleIndex and lastVisibleIndex decide which rows
        // get drawn.
        for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
            TextRenderer.setStyle(i == selectedIndex ? 1 : 0);

            if (GameCanvas.currentScreen == 16 && GameCanvas.unlockedModes[i] == 1) {
                TextRenderer.drawText(g, GameCanvas.playerNames[i], Layout.centerX, menuY + (MENU_ITEM_HEIGHT * i), Graphics.HCENTER | Graphics.TOP);
            } else {
                TextRenderer.drawText(g, GameCanvas.texts[menuItemIndices[i]], Layout.centerX, menuY + (MENU_ITEM_HEIGHT * i), Graphics.HCENTER | Graphics.TOP);
            }

            // Flechas animadas del seleccionado
            if (i == selectedIndex) {
                GameCanvas.spriteSheet.drawFrame(g, 10, (Layout.centerX + arrowOffset), menuY + (MENU_ITEM_HEIGHT * i), 0); // Derecha
                // Shifted left by the width of iconRects[13] so this arrow ends arrowOffset px
                // left of centre, mirroring the right one.
                GameCanvas.spriteSheet.drawFrame(g, 10, (Layout.centerX - arrowOffset) - SpriteTable.iconRects[13][2], menuY + (MENU_ITEM_HEIGHT * i), 0); // Izquierda
            }

            // Tachita de carteleras con borde
            if (GameCanvas.currentScreen == 30 && GameCanvas.isVisible(GameScreen.level) && i == menuItemIndices.length - 1) {
                // The mark sits 14 px past the right edge of the last item's text, at the vertical
                // middle of that row.
                GameCanvas.spriteSheet.drawFrame(g, 14, (Layout.centerX + (TextRenderer.stringWidth(GameCanvas.texts[menuItemIndices[i]]) >> 1) + 14), menuY + (MENU_ITEM_HEIGHT * i) + (MENU_ITEM_HEIGHT >> 1), 0);
            }

            // Tachita de paths
            if (GameCanvas.currentScreen == 25 && GameCanvas.isLocked(i)) {
                GameCanvas.spriteSheet.drawFrame(g, 14, (Layout.centerX + (TextRenderer.stringWidth(GameCanvas.texts[menuItemIndices[i]]) >> 1) + 14), menuY + (MENU_ITEM_HEIGHT * i) + (MENU_ITEM_HEIGHT >> 1), 0);
            }
        }
    }
}
