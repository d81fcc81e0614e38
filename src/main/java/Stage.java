import javax.microedition.lcdui.Graphics;

/**
 * Stage.java
 * Defines tile and board entities that belong to the game
 * Represents tiles and board entities used during gameplay
 * Representa las bolas
 */
public final class Stage {
    public static int[] TILE_FRAME = { 0, 1, 2, 3, 4, 5 };
    /** Cuántos puntos del camino avanzan las bolas en cada actualización */
    public static int speed_;
    public static int[] SPRITE_OFFSET = { 0, 5, 10, 15, 20, 25 };
    /**
     * Ball size comes from fontRects[0]. dragStep is one third of WIDTH, e.g. 24 gives 8.
     */
    public static int WIDTH = SpriteTable.fontRects[0][2];
    public static int HEIGHT = SpriteTable.fontRects[0][3];
    public static int halfHitWidth = WIDTH >> 1;
    public static int halfHitHeight = HEIGHT >> 1;
    public static int dragStep = WIDTH / 3;
    public short pathIndex;
    public int colorIndex;
    public int state;
    public AnimatedSprite sprite;
    public int x;
    public int y;
    public int phase;

    public Stage(int x, int y, int j, int newState) {
        this.x = x;
        this.y = y;
        this.colorIndex = j;
        this.state = newState;
        // GameCanvas.images[15] must already be loaded when a Stage is built.
        this.sprite = new AnimatedSprite(GameCanvas.images[15], SpriteTable.fontRects, SpriteTable.npcFrames, SpriteTable.cellFrames);
        this.pathIndex = 0;
    }

    /**
     * When a ball becomes 9, the last tile already in state 9 is found. If the two tiles after it
     * both share this ball's colour, the colour is replaced via pickLeastUsed to avoid a run of
     * three. The test k <= size - 3 keeps k + 2 in range, e.g. size 10 allows k up to 7.
     */
    public final void setState(int newState) {
        // Fusionar evitando colores iguales consecutivos
        if (newState == 9) {
            for (int k = GameScreen.tiles.size() - 1; k >= 0; k--) {
                Stage anchor = (Stage) GameScreen.tiles.elementAt(k);
                if (anchor.state == 9) {
                    boolean evitarRacha = k <= GameScreen.tiles.size() - 3;
                    if (evitarRacha &&
                        colorIndex == ((Stage) GameScreen.tiles.elementAt(k + 1)).colorIndex &&
                        colorIndex == ((Stage) GameScreen.tiles.elementAt(k + 2)).colorIndex) {
                        colorIndex = GameScreen.pickLeastUsed(colorIndex, GameScreen.colorCounts);
                    }
                    break;
                }
            }
        }

        state = newState;

        // Alinear frame visual con el color cuando corresponde
        if (state == 1 || state == 4 || state == 5 || state == 6 || state == 7 || state == 8 || state == 10 ||
        		state == 11 || state == 12 || state == 14 || state == 2 || state == 13) {
            int objetivo = TILE_FRAME[colorIndex];
            if (sprite.animation != objetivo) {
                sprite.setAnimation(objetivo, 0, 0);
            }
        }

        // Resetear la fase de los movimientos de los estados 10 a 12
        if (state == 10 || state == 11 || state == 12) {
            phase = 0;
        }
    }

    public final void paint(Graphics g) {
        paintFrame(g, false);
    }

    public final void paintFrame(Graphics g, boolean forceDraw) {
        // Las bolas en estado 9 no se dibujan
        if (state == 9) {
            return;
        }
        
        // Parpadeo mientras el efecto 5 del tablero está activo
        if (GameScreen.board.effectTimers[5] != -1 && GameCanvas.frameCount %6 <=2 && !(state >= 4 && state <= 8)  && state !=0 && !forceDraw) {
            return;
        }
        if(state == 0){
            sprite.drawFrame(g, SPRITE_OFFSET[colorIndex], x, y, 0, forceDraw); 
        } else {
            // States 4 to 8 draw a trail of frames 30 to 30 + (state - 4), each 17 px lower per
            // step, then the ball on top. For example, state 6 draws frame 30 at y + 34, 31 at y +
            // 17 and 32 at y. 17 matches the per-update rise below.
            if (state >= 4 && state <= 8) {
                if (state >= 4) {
                    sprite.drawFrame(g, 30, x, y + ((state - 4) * 17), 0, forceDraw);
                }
                if (state >= 5) {
                    sprite.drawFrame(g, 31, x, y + ((state - 5) * 17), 0, forceDraw);
                }
                if (state >= 6) {
                    sprite.drawFrame(g, 32, x, y + ((state - 6) * 17), 0, forceDraw);
                }
                if (state >= 7) {
                    sprite.drawFrame(g, 33, x, y + ((state - 7) * 17), 0, forceDraw);
                }
                if (state >= 8) { 
                    sprite.drawFrame(g, 34, x, y + ((state - 8) * 17), 0, forceDraw);
                }
                sprite.draw(g, x, y, forceDraw);
            } else if (state == 3) {
                sprite.drawFrame(g, 35, x, y, 0, forceDraw);
            } else {
                sprite.draw(g, x, y, forceDraw);
                if (state == 2) {
                    sprite.drawFrame(g, 36, x, y, 0, forceDraw);
                }
            }
        }
    }

    public final void update() {
        int siguiente;

        switch (state) {
            case 1:    // Avanzar por el camino
                // Sincronizar frame de color antes de animar
                siguiente = TILE_FRAME[colorIndex];
                if (sprite.animation != siguiente) {
                    sprite.setAnimation(siguiente, 0, 0);
                }

                sprite.animate();

                // Mover a través del camino si no se ha llegado a su final
                if (pathIndex < GameScreen.path.length - 1) {
                    if (!GameScreen.levelComplete) {
                        if (speed_ >= 0) {
                            pathIndex += speed_;
                        } else if (speed_ >= -1 && GameCanvas.frameCount % 2 == 0) {
                            pathIndex += 1;
                        } else if (speed_ >= -2 && GameCanvas.frameCount % 3 == 0) {
                            pathIndex += 1;
                        }
                    } else {
                        pathIndex += 13;
                    }

                    // The index is clamped to the last point. Reaching that point sets
                    // levelComplete.
                    if (pathIndex > GameScreen.path.length - 1) {
                        pathIndex = (short) (GameScreen.path.length - 1);
                    }

                    x = GameScreen.path[pathIndex][0];
                    y = GameScreen.path[pathIndex][1];

                    if (pathIndex == GameScreen.path.length - 1 && !GameScreen.levelComplete) {
                        GameScreen.levelComplete = true;
                    }
                }
                break;

            case 2: // Esperar a que pasen los ticks de reposo

                sprite.animate();
                if (GameScreen.idleTicks > 1) {
                    setState(3);
                    GameScreen.settling = true;
                }
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:  // Disparada hacia arriba
                // Sincronizar frame de color
                int objetivo = TILE_FRAME[colorIndex];
                if (sprite.animation != objetivo) {
                    sprite.setAnimation(objetivo, 0, 0);
                }

                // A shot rises 17 px per update. Above y = -10 it counts as a miss, and the next
                // ball is loaded.
                y -= 17;

                if (y < -10) {
                    // Salió por arriba sin colocarse
                    if (!GameScreen.levelComplete) {
                        // A miss clears combo and matchStreak and counts a fail, but only while
                        // the level is still running.
                        GameScreen.effects.addElement(new SlideShow(x, y, 4));
                        GameScreen.combo = 0;
                        GameScreen.failCount++;
                        GameScreen.matchStreak = 0;
                    }
                    // Pasar a la siguiente bola
                    if (GameScreen.board.nextBall != null) {
                        GameScreen.board.currentBall = GameScreen.board.nextBall;
                        GameScreen.board.nextBall = null;
                    } else GameScreen.board.currentBall = GameScreen.board.createBall();
                    GameScreen.board.reloaded = true;
                } else {
                    if(state == 4){
                        // A new nextBall is created on every update while in state 4.
                        GameScreen.board.nextBall = GameScreen.board.createBall();
                    } 
                    sprite.animate();
                    if(!GameScreen.levelComplete) GameScreen.tryPlace(this);
                }
                break;

            case 9:
                break;

            case 10:    // Acomodarse en el camino
                sprite.animate();
                moveToTarget();
                break;

            case 11:    // Desplazarse hacia adelante por el camino
                sprite.animate();
                advanceForward();
                break;

            case 12:  // Desplazarse hacia atrás por el camino
                sprite.animate();
                advanceBackward();
                break;

            case 13:
                sprite.animate();
                break;
            case 14:
                sprite.animate();
                break;

            default:
                break;
        }
    }

    /**
     * Axis-aligned test with strict bounds, so balls exactly WIDTH apart do not overlap.
     */
    public final boolean overlaps(Stage b) {
        int dx = b.x - this.x;
        if (dx < 0) dx *= -1;
        int dy = b.y - this.y;
        if (dy < 0) dy *= -1;
        if (dx < WIDTH && dy < HEIGHT) return true;
        return false;
    }

    /**
     * Picks the path index nearest the particle by x + y distance; on a tie the earlier index
     * wins, because the test is strict. The search runs from after.pathIndex, or else
     * before.pathIndex - WIDTH clamped at 0. It ends at boss.pathIndex, or before.pathIndex +
     * WIDTH, or path.length, which pathDistance scores as 1000. Example: before at 100 with WIDTH
     * 20 and no neighbours searches 80 to 120.
     */
    public static void snapToPath(Stage particle, Stage before, Stage after, Stage boss) {
        int startIdx = before.pathIndex - WIDTH;
        if (startIdx < 0) startIdx = 0;
        if (after != null) startIdx = after.pathIndex;

        int bestScore = pathDistance(startIdx, particle);
        int bestIdx = startIdx;

        int firstIdx = after != null ? after.pathIndex : (before.pathIndex > WIDTH ? before.pathIndex - WIDTH : 0);

        int endIdx;
        if (boss != null) endIdx = boss.pathIndex;
        else if (before.pathIndex < GameScreen.path.length - WIDTH) endIdx = before.pathIndex + WIDTH;
        else endIdx = GameScreen.path.length;

        for (int ii = firstIdx; ii <= endIdx; ii++) {
            int d = pathDistance(ii, particle);
            if (d < bestScore) {
                bestScore = d;
                bestIdx = ii;
            }
        }

        particle.pathIndex = (short) bestIdx;
    }

    /**
     * Each update closes part of the gap to the path point: two thirds in phase 0, half the rest
     * in phase 1, and phase 2 snaps onto it. For example, 30 px off becomes 10, then 5, then 0.
     * Division truncates toward zero.
     */
    private void moveToTarget() {
        if (phase == 0) {
            // The sound is chosen before phase 1 swaps colour 5 for pickNextKind.
            CurvesOfDesireMIDlet.myGame.director.play(colorIndex == 5 || colorIndex == 4 ? 3 : 2);

            if (x - GameScreen.path[pathIndex][0] != 0) {
                x = GameScreen.path[pathIndex][0] + (((x - GameScreen.path[pathIndex][0])) / 3);
            }
            if (y - GameScreen.path[pathIndex][1] != 0) {
                y = GameScreen.path[pathIndex][1] + (((y - GameScreen.path[pathIndex][1])) / 3);
            }
        }
        if (phase == 1) {
            if (x - GameScreen.path[pathIndex][0] != 0) {
                x = GameScreen.path[pathIndex][0] + (((x - GameScreen.path[pathIndex][0])) / 2);
            }
            if (y - GameScreen.path[pathIndex][1] != 0) {
                y = GameScreen.path[pathIndex][1] + (((y - GameScreen.path[pathIndex][1])) / 2);
            }
        
            if (colorIndex == 5) {
                // El color 5 se sustituye por otro
                colorIndex = GameScreen.pickNextKind();
            }
        }

        if (phase == 2) {
            x = GameScreen.path[pathIndex][0];
            y = GameScreen.path[pathIndex][1];

            setState(13);
            GameScreen.lastKind = (byte) (colorIndex);

            if (GameScreen.board.nextBall != null) {
                GameScreen.board.currentBall = GameScreen.board.nextBall;
                GameScreen.board.nextBall = null;
            } else {
                GameScreen.board.currentBall = GameScreen.board.createBall();
            }

            GameScreen.combo = 0;
        }
        phase++;
    }

    /**
     * For two updates the ball moves dragStep points, capped at prevTile.pathIndex + WIDTH. Phase
     * 2 then lands exactly there and ends in state 13.
     */
    private void advanceForward() {
        if (phase == 0 || phase == 1) {
            if (GameScreen.prevTile != null) {
                pathIndex += dragStep;

                if (pathIndex > GameScreen.prevTile.pathIndex + WIDTH) {
                    pathIndex = (short) (GameScreen.prevTile.pathIndex + WIDTH);
                }
            }

            if (pathIndex >= GameScreen.path.length) {
                pathIndex = (short) (GameScreen.path.length - 1);
            }
        }

        if (phase == 2) {
            if (GameScreen.prevTile != null) {
                pathIndex = (short) (GameScreen.prevTile.pathIndex + WIDTH);
            }
            // Final final
            if (pathIndex >= GameScreen.path.length) {
                pathIndex = (short) (GameScreen.path.length - 1);
            }
            setState(13);
        }

        x = GameScreen.path[pathIndex][0];
        y = GameScreen.path[pathIndex][1];
        phase++;
    }

    /**
     * This mirrors advanceForward against nextTile. A ball pushed before index 0 is set to 9,
     * which hides it.
     */
    private void advanceBackward() {
        if (phase == 0 || phase == 1) {
            if (GameScreen.nextTile != null) {
                pathIndex -= dragStep;
                if (pathIndex < GameScreen.nextTile.pathIndex - WIDTH) {
                    pathIndex = (short) (GameScreen.nextTile.pathIndex - WIDTH);
                }
            }

            if (pathIndex < 0) {
                pathIndex = 0;
                setState(9);
            }
        }

        if (phase == 2) {
            if (GameScreen.nextTile != null) {
                pathIndex = (short) (GameScreen.nextTile.pathIndex - WIDTH);
            }

            if (pathIndex < 0) {
                pathIndex = 0;
                setState(9);
            } else {
                setState(13);
            }
        }

        x = GameScreen.path[pathIndex][0];
        y = GameScreen.path[pathIndex][1];
        phase++;
    }

    /**
     * The sum of the x and y distances. 1000 past the path end keeps such indices from ever being
     * chosen while real distances stay below it.
     */
    private static int pathDistance(int idx, Stage particle) {
        if (idx > GameScreen.path.length - 1) return 1000;
        int dist = particle.x - GameScreen.path[idx][0];
        int di = particle.y - GameScreen.path[idx][1];
        if (dist < 0) dist *= -1;
        if (di < 0) di *= -1;
        return dist + di;
    }

}
