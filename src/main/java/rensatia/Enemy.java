package rensatia;

import java.awt.Image;
import java.util.Random;

public class Enemy extends Man {

    private Man heroe;

    private static Random random;

    private Lode lode = null;

    private Hole hole = null;

    private int trappedTicks = 0;

    Enemy(Image[] images, Level level, int x, int y) {
        super(images, level, x, y);
        direction = dirLEFT;
        random = new Random();
        lode = null;
    }

    public void setHeroe(Man h) {
        heroe = h;
    }

    public boolean isKill() {
        Position hp = heroe.getPos();
        Position ep = getPos();
        // Positions are compared in sub-cell units, three per cell (cell * 3 + offset). Hero one
        // cell right at offset 0 and enemy at offset 1 gives 3 - 1 = 2, which is under 3, so it
        // counts as a kill.
        if ((Math.abs(3 * (hp.getX() - ep.getX()) + hp.getInX() - ep.getInX()) < 3)
                && Math.abs(3 * (hp.getY() - ep.getY()) + hp.getInY() - ep.getInY()) < 3) {
            return true;
        }
        return false;
    }

    private int getDirection() {
        int dir = dirSTAY;
        byte min = level.getINF();
        int x = pos.getX();
        int y = pos.getY();
        // Picks the neighbour with the smallest getEvrAT value. Because the checks use >=, later
        // checks win ties, so left beats right, down and up. If every neighbour exceeds getINF,
        // the result stays dirSTAY.
        if (min >= level.getEvrAT(y - 1, x)) {
            min = level.getEvrAT(y - 1, x);
            dir = dirUP;
        }
        if (min >= level.getEvrAT(y + 1, x)) {
            min = level.getEvrAT(y + 1, x);
            dir = dirDOWN;
        }
        if (min >= level.getEvrAT(y, x + 1)) {
            min = level.getEvrAT(y, x + 1);
            dir = dirRIGHT;
        }
        if (min >= level.getEvrAT(y, x - 1)) {
            min = level.getEvrAT(y, x - 1);
            dir = dirLEFT;
        }
        return dir;
    }

    public void move() {

        if (inHole()) { // respawn at a random column on the top row
            pos = new Position(random.nextInt(level.getWidth()), 0);
            resetAutomat();
            trappedTicks = 0;
            hole = null;
        }

        // trappedTicks counts down from 40. Ticks 6 to 4 climb one sub-step each, tick 5 reopens
        // the cell, tick 4 keeps only a sideways direction, and ticks 3 to 1 step out.
        if (trappedTicks > 0) {
            if (hole != null && !hole.isClosing()) {
                if (trappedTicks == 5) {
                    level.setBoxAT(pos.getY(), pos.getX(), Level.HOLE);
                }
                if (trappedTicks >= 4 && trappedTicks <= 6) {
                    pos.addInY(-1);
                }
                if (trappedTicks == 4) {
                    direction = getDirection();
                    if (direction != dirLEFT && direction != dirRIGHT) {
                        direction = dirSTAY;
                    }
                }
                if ((trappedTicks >= 1) && (trappedTicks <= 3)) {
                    step(direction);
                }
            } else {
                // A closing hole forces the count to 0 on the decrement below, which also clears
                // hole.
                trappedTicks = 1;
            }
            trappedTicks--;
            if (trappedTicks == 0) {
                hole = null;
            }
        } else {
            if (pos.getInX() == 0 && pos.getInY() == 0 && getCellType(CELL_HERE) == Level.HOLE) {
                level.setBoxAT(pos.getY(), pos.getX(), Level.BRICK2);
                putLode();
                // The cell is marked BRICK2 while occupied, and any carried lode is dropped one
                // row above.
                trappedTicks = 40;
                hole = Hole.getHole(pos);
            } else if (pos.getInX() == 0 && pos.getInY() == 0 && getCellType(CELL_HERE) == Level.BRICK2) {
                // stuck in a filled cell: stay put
            } else {
                if (pos.getInX() == 0 && pos.getInY() == 0) {
                    takeLode();
                    direction = getDirection();
                }
                walk(direction);
            }
        }
    }
    
    /**
     * One sub-step in the direction from getDirection: 1 up, 2 down, 3 left, 4 right. The route
     * map reads sourceMap, where a dug hole is still brick, so an enemy centred over a free cell,
     * neither on stairs nor on a bar, falls instead until it is centred again.
     */
    private void walk(int dir) {
        if (pos.getInX() == 0 && pos.getInY() == 0 && isFree(CELL_BELOW) && !isStairs(CELL_HERE) && !isBar(CELL_HERE)) {
            direction = dirDOWN;
            fallStep();
            return;
        }
        switch (dir) {
            case dirUP:
                climbUp();
                break;
            case dirDOWN:
                if (isStairs(CELL_HERE) || isStairs(CELL_BELOW)) {
                    climbDown();
                } else {
                    fallStep();
                }
                break;
            case dirLEFT:
            case dirRIGHT:
                step(dir);
                break;
        }
    }

    private void takeLode() {
        if (lode == null) {
            for (int i = 0; i < level.lodes.size(); ++i) {
                if (((Lode) level.lodes.get(i)).isEqual(pos.getX(), pos.getY())) {
                    int rnd = random.nextInt(10);
                    // Three of ten outcomes, so a 30% chance to pick up a lode in the current
                    // cell.
                    if (rnd <= 2) {
                        lode = (Lode) level.lodes.get(i);
                        lode.setStatic(false);
                        return;
                    }
                }
            }
        } else {
            return;
        }
    }

    private void putLode() {
        if (lode != null) {
            lode.setPosition(pos.getX(), pos.getY() - 1);
            lode.setStatic(true);
            lode = null;
        }
    }
}
