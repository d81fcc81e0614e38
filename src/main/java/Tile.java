import javax.microedition.lcdui.Graphics;

/**
 * Tile.java
 * Defines tile and board entities that belong to the game
 * Represents tiles and board entities used during gameplay
 * Representa las bolas
 */
public final class Tile {
    /**
     * Maps kind 0 to 5 to its animation in cellFrames.
     */
    public static int[] TILE_FRAME = { 0, 1, 2, 3, 4, 5 };
    /** Cuántos puntos del camino avanzan las bolas en cada actualización */
    public static int moveDirection;
    /**
     * First frame of each kind in npcFrames, five frames per kind; phase 0 draws it as a still.
     */
    public static int[] SPRITE_OFFSET = { 0, 5, 10, 15, 20, 25 };
    /**
     * Ball size comes from fontRects[0]. dragStep is one third of step, e.g. 24 gives 8.
     */
    public static int step = SpriteTable.fontRects[0][2];
    public static int HEIGHT = SpriteTable.fontRects[0][3];
    /**
     * fontRects[0] is 16 by 16, so step and HEIGHT are 16, gap and halfHitHeight 8, and dragStep
     * 5. Static fields initialise in order, so step and HEIGHT must stay declared before these.
     */
    public static int gap = step >> 1;
    public static int halfHitHeight = HEIGHT >> 1;
    public static int dragStep = step / 3;
    /**
     * Index into GameScreen.path; moving along the path copies that point into x and y.
     */
    public short position;
    public int kind;
    public int phase;
    public AnimatedSprite sprite;
    public int x;
    public int y;
    /**
     * Stage counter for moveToTarget, advanceForward and advanceBackward, one stage per update.
     */
    public int movePhase;

    /**
     * newState is assigned directly, so no kind swap or animation start happens here;
     * sprite.animation stays -1 until setPhase or update starts it.
     */
    public Tile(int x, int y, int j, int newState) {
        this.x = x;
        this.y = y;
        this.kind = j;
        this.phase = newState;
        // GameCanvas.images[15] must already be loaded when a Tile is built.
        this.sprite = new AnimatedSprite(GameCanvas.images[15], SpriteTable.fontRects, SpriteTable.npcFrames, SpriteTable.cellFrames);
        this.position = 0;
    }

    /**
     * When a ball becomes 9, the last tile already in phase 9 is found. If the two tiles after it
     * both share this ball's colour, the colour is replaced via pickLeastUsed to avoid a run of
     * three. The test k <= size - 3 keeps k + 2 in range, e.g. size 10 allows k up to 7.
     */
    public final void setPhase(int newState) {
        // Fusionar evitando colores iguales consecutivos
        if (newState == 9) {
            for (int k = GameScreen.tiles.size() - 1; k >= 0; k--) {
                Tile anchor = (Tile) GameScreen.tiles.elementAt(k);
                if (anchor.phase == 9) {
                    boolean evitarRacha = k <= GameScreen.tiles.size() - 3;
                    if (evitarRacha &&
                        kind == ((Tile) GameScreen.tiles.elementAt(k + 1)).kind &&
                        kind == ((Tile) GameScreen.tiles.elementAt(k + 2)).kind) {
                        kind = GameScreen.pickLeastUsed(kind, GameScreen.colorCounts);
                    }
                    break;
                }
            }
        }

        // The phase is set after any kind swap, so the animation below follows the new kind.
        phase = newState;

        // Alinear frame visual con el color cuando corresponde
        if (phase == 1 || phase == 4 || phase == 5 || phase == 6 || phase == 7 || phase == 8 || phase == 10 ||
        		phase == 11 || phase == 12 || phase == 14 || phase == 2 || phase == 13) {
            int objetivo = TILE_FRAME[kind];
            if (sprite.animation != objetivo) {
                sprite.start(objetivo, 0, 0);
            }
        }

        // Resetear la fase de los movimientos de los estados 10 a 12
        if (phase == 10 || phase == 11 || phase == 12) {
            movePhase = 0;
        }
    }

    public final void draw(Graphics g) {
        draw(g, false);
    }

    public final void draw(Graphics g, boolean forceDraw) {
        // Las bolas en estado 9 no se dibujan
        if (phase == 9) {
            return;
        }
        
        // Parpadeo mientras el efecto 5 del tablero está activo
        if (GameScreen.board.slots[5] != -1 && GameCanvas.frameCount %6 <=2 && !(phase >= 4 && phase <= 8)  && phase !=0 && !forceDraw) {
            return;
        }
        if(phase == 0){
            // Phase 0 draws a still frame, so it works even before the sprite has been started.
            sprite.drawFrame(g, SPRITE_OFFSET[kind], x, y, 0, forceDraw); 
        } else {
            // States 4 to 8 draw a trail of frames 30 to 30 + (phase - 4), each 17 px lower per
            // step, then the ball on top. For example, phase 6 draws frame 30 at y + 34, 31 at y +
            // 17 and 32 at y. 17 matches the per-update rise below.
            if (phase >= 4 && phase <= 8) {
                if (phase >= 4) {
                    sprite.drawFrame(g, 30, x, y + ((phase - 4) * 17), 0, forceDraw);
                }
                if (phase >= 5) {
                    sprite.drawFrame(g, 31, x, y + ((phase - 5) * 17), 0, forceDraw);
                }
                if (phase >= 6) {
                    sprite.drawFrame(g, 32, x, y + ((phase - 6) * 17), 0, forceDraw);
                }
                if (phase >= 7) {
                    sprite.drawFrame(g, 33, x, y + ((phase - 7) * 17), 0, forceDraw);
                }
                if (phase >= 8) { 
                    sprite.drawFrame(g, 34, x, y + ((phase - 8) * 17), 0, forceDraw);
                }
                // The ball is drawn last so it covers its trail.
                sprite.draw(g, x, y, forceDraw);
            } else if (phase == 3) {
                // Phase 3 shows the cleared frame in place of the ball.
                sprite.drawFrame(g, 35, x, y, 0, forceDraw);
            } else {
                sprite.draw(g, x, y, forceDraw);
                if (phase == 2) {
                    sprite.drawFrame(g, 36, x, y, 0, forceDraw);
                }
            }
        }
    }

    public final void update() {
        int siguiente;

        switch (phase) {
            case 1:    // Avanzar por el camino
                // Sincronizar frame de color antes de animar
                siguiente = TILE_FRAME[kind];
                if (sprite.animation != siguiente) {
                    sprite.start(siguiente, 0, 0);
                }

                sprite.animate();

                // Mover a través del camino si no se ha llegado a su final
                if (position < GameScreen.path.length - 1) {
                    if (!GameScreen.levelComplete) {
                        // At 0 or above, moveDirection adds that many points each update; -1 adds
                        // one every second frame, -2 every third, and lower values stop the ball.
                        if (moveDirection >= 0) {
                            position += moveDirection;
                        } else if (moveDirection >= -1 && GameCanvas.frameCount % 2 == 0) {
                            position += 1;
                        } else if (moveDirection >= -2 && GameCanvas.frameCount % 3 == 0) {
                            position += 1;
                        }
                    } else {
                        // Once the level is complete, the balls run 13 points per update to the
                        // end.
                        position += 13;
                    }

                    // The index is clamped to the last point. Reaching that point sets
                    // levelComplete.
                    if (position > GameScreen.path.length - 1) {
                        position = (short) (GameScreen.path.length - 1);
                    }

                    x = GameScreen.path[position][0];
                    y = GameScreen.path[position][1];

                    if (position == GameScreen.path.length - 1 && !GameScreen.levelComplete) {
                        GameScreen.levelComplete = true;
                    }
                }
                break;

            case 2: // Esperar a que pasen los ticks de reposo

                sprite.animate();
                // The ball waits in phase 2 until idleTicks exceeds 1, then shows as cleared.
                if (GameScreen.idleTicks > 1) {
                    setPhase(3);
                    GameScreen.settling = true;
                }
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:  // Disparada hacia arriba
                // Sincronizar frame de color
                int objetivo = TILE_FRAME[kind];
                if (sprite.animation != objetivo) {
                    sprite.start(objetivo, 0, 0);
                }

                // A shot rises 17 px per update. Above y = -10 it counts as a miss, and the next
                // ball is loaded.
                y -= 17;

                if (y < -10) {
                    // Salió por arriba sin colocarse
                    if (!GameScreen.levelComplete) {
                        // A miss clears combo and matchStreak and counts a fail, but only while
                        // the level is still running.
                        GameScreen.effects.addElement(new PowerUp(x, y, 4));
                        GameScreen.combo = 0;
                        GameScreen.failCount++;
                        GameScreen.matchStreak = 0;
                    }
                    // Pasar a la siguiente bola
                    if (GameScreen.board.pendingTile != null) {
                        // The waiting ball becomes the held one, or a new one is made when none
                        // waits; needsRefill lets the next shot fire.
                        GameScreen.board.heldTile = GameScreen.board.pendingTile;
                        GameScreen.board.pendingTile = null;
                    } else GameScreen.board.heldTile = GameScreen.board.createTile();
                    GameScreen.board.needsRefill = true;
                } else {
                    if(phase == 4){
                        // A new pendingTile is created on every update while in phase 4.
                        GameScreen.board.pendingTile = GameScreen.board.createTile();
                    } 
                    sprite.animate();
                    // After levelComplete a shot is never placed and only flies off the top.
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
     * Axis-aligned test with strict bounds, so balls exactly step apart do not overlap.
     */
    public final boolean accepts(Tile b) {
        // With step 16, balls 15 px apart in x overlap and balls 16 px apart do not.
        int dx = b.x - this.x;
        if (dx < 0) dx *= -1;
        int dy = b.y - this.y;
        if (dy < 0) dy *= -1;
        if (dx < step && dy < HEIGHT) return true;
        return false;
    }

    /**
     * Picks the path index nearest the particle by x + y distance; on a tie the earlier index
     * wins, because the test is strict. The search runs from after.position, or else
     * before.position - step clamped at 0. It ends at below.position, or before.position +
     * step, or path.length, which pathDistance scores as 1000. Example: before at 100 with step
     * 20 and no neighbours searches 80 to 120.
     */
    public static void link(Tile particle, Tile before, Tile after, Tile below) {
        // before must be non-null; after and below may be null.
        int startIdx = before.position - step;
        if (startIdx < 0) startIdx = 0;
        if (after != null) startIdx = after.position;

        int bestScore = pathDistance(startIdx, particle);
        int bestIdx = startIdx;

        int firstIdx = after != null ? after.position : (before.position > step ? before.position - step : 0);

        int endIdx;
        if (below != null) endIdx = below.position;
        else if (before.position < GameScreen.path.length - step) endIdx = before.position + step;
        else endIdx = GameScreen.path.length;

        // endIdx is inclusive, so the loop may reach path.length, which pathDistance scores as
        // 1000.
        for (int ii = firstIdx; ii <= endIdx; ii++) {
            int d = pathDistance(ii, particle);
            if (d < bestScore) {
                bestScore = d;
                bestIdx = ii;
            }
        }

        particle.position = (short) bestIdx;
    }

    /**
     * Each update closes part of the gap to the path point: two thirds in phase 0, half the rest
     * in phase 1, and phase 2 snaps onto it. For example, 30 px off becomes 10, then 5, then 0.
     * Division truncates toward zero.
     */
    private void moveToTarget() {
        // Stage 0 plays the landing sound once.
        if (movePhase == 0) {
            // The sound is chosen before phase 1 swaps colour 5 for pickNextKind.
            CurvesOfDesireMIDlet.myGame.director.playSound(kind == 5 || kind == 4 ? 3 : 2);

            if (x - GameScreen.path[position][0] != 0) {
                x = GameScreen.path[position][0] + (((x - GameScreen.path[position][0])) / 3);
            }
            if (y - GameScreen.path[position][1] != 0) {
                y = GameScreen.path[position][1] + (((y - GameScreen.path[position][1])) / 3);
            }
        }
        if (movePhase == 1) {
            if (x - GameScreen.path[position][0] != 0) {
                x = GameScreen.path[position][0] + (((x - GameScreen.path[position][0])) / 2);
            }
            if (y - GameScreen.path[position][1] != 0) {
                y = GameScreen.path[position][1] + (((y - GameScreen.path[position][1])) / 2);
            }
        
            if (kind == 5) {
                // El color 5 se sustituye por otro
                kind = GameScreen.pickNextKind();
            }
        }

        if (movePhase == 2) {
            x = GameScreen.path[position][0];
            y = GameScreen.path[position][1];

            setPhase(13);
            // lastKind records the kind after any colour 5 swap.
            GameScreen.lastKind = (byte) (kind);

            // A landed shot promotes the waiting ball the same way a miss does.
            if (GameScreen.board.pendingTile != null) {
                GameScreen.board.heldTile = GameScreen.board.pendingTile;
                GameScreen.board.pendingTile = null;
            } else {
                GameScreen.board.heldTile = GameScreen.board.createTile();
            }

            GameScreen.combo = 0;
        }
        // Counts past 2 match no stage; by then the phase is 13 and update no longer calls this.
        movePhase++;
    }

    /**
     * For two updates the ball moves dragStep points, capped at prevTile.position + step. Phase
     * 2 then lands exactly there and ends in phase 13.
     */
    private void advanceForward() {
        if (movePhase == 0 || movePhase == 1) {
            // Without prevTile the position is only clamped, and stage 2 lands where the ball
            // already is.
            if (GameScreen.prevTile != null) {
                position += dragStep;

                // With step 16 and dragStep 5, a ball at 100 behind prevTile at 100 moves to 105,
                // then 110, then 116 in stage 2.
                if (position > GameScreen.prevTile.position + step) {
                    position = (short) (GameScreen.prevTile.position + step);
                }
            }

            // The clamp keeps the path index valid at the last point.
            if (position >= GameScreen.path.length) {
                position = (short) (GameScreen.path.length - 1);
            }
        }

        if (movePhase == 2) {
            if (GameScreen.prevTile != null) {
                position = (short) (GameScreen.prevTile.position + step);
            }
            if (position >= GameScreen.path.length) {
                position = (short) (GameScreen.path.length - 1);
            }
            setPhase(13);
        }

        x = GameScreen.path[position][0];
        y = GameScreen.path[position][1];
        movePhase++;
    }

    /**
     * This mirrors advanceForward against nextTile. A ball pushed before index 0 is set to 9,
     * which hides it.
     */
    private void advanceBackward() {
        if (movePhase == 0 || movePhase == 1) {
            if (GameScreen.nextTile != null) {
                position -= dragStep;
                if (position < GameScreen.nextTile.position - step) {
                    position = (short) (GameScreen.nextTile.position - step);
                }
            }

            if (position < 0) {
                position = 0;
                // Phase 9 does nothing in update and is not drawn, so the ball stays hidden at
                // index 0.
                setPhase(9);
            }
        }

        if (movePhase == 2) {
            if (GameScreen.nextTile != null) {
                position = (short) (GameScreen.nextTile.position - step);
            }

            if (position < 0) {
                position = 0;
                setPhase(9);
            } else {
                setPhase(13);
            }
        }

        x = GameScreen.path[position][0];
        y = GameScreen.path[position][1];
        movePhase++;
    }

    /**
     * The sum of the x and y distances. 1000 past the path end keeps such indices from ever being
     * chosen while real distances stay below it.
     */
    private static int pathDistance(int idx, Tile particle) {
        if (idx > GameScreen.path.length - 1) return 1000;
        int dist = particle.x - GameScreen.path[idx][0];
        int di = particle.y - GameScreen.path[idx][1];
        if (dist < 0) dist *= -1;
        if (di < 0) di *= -1;
        return dist + di;
    }

}
