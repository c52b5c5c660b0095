/*
 * Holds a grid cell (x, y) plus a sub-cell offset per axis kept in -1..1, so each cell spans three
 * steps and moving past the offset carries into the next cell.
 */
package rensatia;

class Position {
    private int x;
    private int y;
    private int inX;
    private int inY;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
        inX = 0;
        inY = 0;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getInX() {
        return inX;
    }

    public int getInY() {
        return inY;
    }

    /**
     * Example: inX 1 plus 1 becomes cell x+1 at offset -1; steps of 1 or -1 land exactly on plus
     * or minus 2.
     */
    public void addInX(int x) {
        inX += x;

        if (inX == 2) {
            this.x++;
            inX = -1;
        } else if (inX == -2) {
            this.x--;
            inX = 1;
        }
    }

    public void addInY(int y) {
        inY += y;
        if (inY == 2) {
            this.y++;
            inY = -1;
        } else if (inY == -2) {
            this.y--;
            inY = 1;
        }
    }

}
