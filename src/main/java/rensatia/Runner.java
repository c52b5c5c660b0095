/*
 * A Man that also keeps a lode count and a lives count, starting at three, changed only by addLode
 * and subLive.
 */
package rensatia;

import java.awt.Image;

public class Runner extends Man {

    private int score;
    private int lodeNumber = 0;
    private int lives = 3;

    Runner(Image[] rImages, Level level, int x, int y) {
        super(rImages, level, x, y);
    }


    public void addLode() {
        lodeNumber++;
    }

    public int getLives() {
        return lives;
    }

    public void subLive() {
        lives--;
    }

}
