/*
 * A hole dug into a cell, living on its own thread: the constructor registers it in a shared map
 * and starts the thread, which marks the cell as HOLE, waits 5 s, steps through the closing
 * frames, then marks itself dead, unregisters and puts the brick back. Game drops dead holes from
 * its list, and getHole finds a live hole by position.
 */
package rensatia;

import java.awt.Graphics;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class Hole implements Runnable {

    private int x, y, cellSize;
    private static int lifeTime = 5000;
    private static int deathTime = 1200;
    private volatile int image, iSize;
    public volatile boolean isDead = false;
    private volatile boolean isClosing = false;
    private Level level;
    /**
     * Shared by all holes and synchronized because each hole's thread removes its own entry; the
     * key is x + 100 * y, so column 7, row 2 gives 207.
     */
    private static Map holes = Collections.synchronizedMap(new TreeMap());

    public Hole(int y, int x, Level level) {
        this.x = x;
        this.y = y;
        cellSize = Level.getCellSize();
        image = 0;
        iSize = Game.holeImages.length;
        this.level = level;
        holes.put(new Integer(x + 100 * y), this);
        new Thread(this).start();
    }

    public void draw(Graphics g) {
        g.drawImage(Game.holeImages[image], x * cellSize, y * cellSize, cellSize, cellSize, null);
    }

    public boolean isEqual(int x, int y) {
        if (this.x == x && this.y == y) {
            return true;
        }
        return false;
    }

    public void run() {
        level.setBoxAT(y, x, Level.HOLE);
        try {
            Thread.currentThread().sleep(lifeTime);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        isClosing = true;
        // With 6 frames the loop advances 5 times, 200 ms apart (1200 / 6), ending on the last
        // frame.
        for (int i = 0; i < iSize - 1; i++) {
            image++;
            try {
                Thread.currentThread().sleep(deathTime / iSize);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        isDead = true;
        holes.remove(new Integer(x + 100 * y));
        level.setBoxAT(y, x, Level.BRICK1);
    }

    public static Hole getHole(Position p) {
        return (Hole) holes.get(new Integer(p.getX() + 100 * p.getY()));
    }

    public boolean isClosing() {
        return isClosing;
    }

}
