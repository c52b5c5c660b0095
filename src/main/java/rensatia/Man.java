/*
 * Models a figure that moves over a grid of Level cells in sub-cell steps, walking, hanging on
 * bars, climbing, falling and digging holes, and draws it with one image picked from an array. A1
 * is the entry point: each call takes one key event, runs the branch for the current state, picks
 * a move or dig through the step, climb, fall and dig helpers, and on a state change runs the new
 * state's entry action. The position is a shared Position of whole cells plus a -1..1 offset per
 * axis. Every cell query goes through getCellType, which reads the Level at the figure's cell or a
 * neighbour. imageState, walkPhase and climbPhase are shared by the helpers to animate each step.
 */
package rensatia;

import java.awt.Graphics;
import java.awt.Image;

public class Man {

    /**
     * Codes naming a cell relative to the figure, passed to getCellType and the is... tests; the
     * OFFSET codes use the column the figure leans into, x plus inX.
     */
    protected final int CELL_HERE = 0;
    protected final int CELL_LEFT = 1;
    protected final int CELL_RIGHT = 2;
    protected final int CELL_BELOW = 3;
    protected final int CELL_ABOVE = 4;
    protected final int CELL_BELOW_LEFT = 5;
    protected final int CELL_BELOW_RIGHT = 6;
    protected final int CELL_BELOW_OFFSET = 7;
    protected final int CELL_ABOVE_OFFSET = 8;
    protected final int CELL_HERE_OFFSET = 9;

    /**
     * States of A1; state starts in STATE_RUN and changes only inside A1 and resetAutomat.
     */
    private final int STATE_RUN = 11;
    private final int STATE_HANG = 12;
    private final int STATE_CLIMB = 13;
    private final int STATE_FALL = 14;

    private int state = STATE_RUN;

    // direction
    final static int dirSTAY = 0, dirUP = 1, dirDOWN = 2, dirLEFT = 3, dirRIGHT = 4;
    /**
     * Last move direction, set by stepHorizontal and stepVertical; isFacingLeft and isFacingRight
     * read it so A1 can choose which side to dig.
     */
    protected int direction = dirSTAY;

    /**
     * Indexed by imageState: 0 standing, 1 to 3 walking right, 4 to 6 walking left, 7 to 12 those
     * walking frames plus 6 while hanging, 13 and 14 climbing, so the array needs at least 15
     * entries.
     */
    protected Image[] images;
    /**
     * Signed walk phase: the sign is the walk direction and the magnitude cycles 1 to 3; it is 0
     * only before the first step.
     */
    private int walkPhase;
    protected int imageState;
    protected Position pos;
    /**
     * Pixel width and height of one cell; draw multiplies cell coordinates by it.
     */
    final static int cellSize = 16;
    protected Level level;
    /**
     * Climb frame counter running -1, 0, 1 and back to -1; the climb image is 13 plus it.
     */
    protected int climbPhase = -1;

    public Man(Image[] images, Level level, int x, int y) {
        this.images = images;
        /* one cell has a size 16x16 pixels */
        pos = new Position(x, y);
        // The figure starts centred in cell (x, y) with the standing image.
        imageState = 0;
        walkPhase = 0;
        this.level = level;
    }

    public void draw(Graphics g) {
        // Pixel position is the cell times 16 plus the offset times 5.5, rounded: for x 2 and inX
        // 1 that is 32 + 6 = 38, for inX -1 it is 32 + Math.round(-5.5F) = 32 - 5 = 27.
        g.drawImage(images[imageState], cellSize * pos.getX() + Math.round(pos.getInX() * 5.5F), cellSize * pos.getY() + Math.round(pos.getInY() * 5.5F), null);
    }


    /**
     * Moves one sub-step left or right and picks the walking frame; any dir other than dirRIGHT
     * counts as left. Going right from walkPhase 0 the phase runs 2, 3, 1, 2 and so on, giving
     * images 2, 3, 1; going left it runs -2, -3, -1, giving images 5, 6, 4.
     */
    public void step(int dir) {
        int sign = 1;
        if (dir != dirRIGHT) {
            sign = -1;
        }
        if (walkPhase == 0) {
            walkPhase = 2 * sign;
        } else {
            // Only the magnitude carries over, so turning around continues the frame cycle in the
            // new direction.
            walkPhase = sign * (Math.abs(walkPhase) % 3 + 1);
        }
        if (walkPhase > 0) {
            pos.addInX(1);
            imageState = walkPhase;
        } else {
            pos.addInX(-1);
            imageState = 3 + Math.abs(walkPhase);
        }
    }

    public Position getPos() {
        return pos;
    }

    /**
     * Compares positions in sub-step units, three per cell (3 * cell + offset), and returns 0 when
     * both axes differ by less than one cell, else 1. Example: x 4 with inX 1 is 13 and x 5 with
     * inX 0 is 15, a gap of 2, so the result is 0.
     */
    protected int distance(Position from, Position to) {
        if ((Math.abs(3 * from.getX() + from.getInX() - 3 * to.getX() - to.getInX()) < 3) &&
                (Math.abs(3 * from.getY() + from.getInY() - 3 * to.getY() - to.getInY()) < 3)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * True when a BRICK1 cell in the 3 by 3 block around the figure's cell lies within one cell of
     * the figure, measured by distance against the centre of that cell.
     */
    protected boolean inHole() {
        int y = getPos().getY();
        int x = getPos().getX();
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                // getBoxAT takes the row first, then the column.
                if (level.getBoxAT(y + j, x + i) == Level.BRICK1) {
                    if (distance(getPos(), new Position(getPos().getX() + i, getPos().getY() + j)) < 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setPos(Position p) {
        this.pos = p;
    }

    /**
     * Reads the Level cell for a relative code; codes with no case, CELL_ABOVE_OFFSET among them,
     * give Level.EMPTY.
     */
    protected int getCellType(int code) {
        switch (code) {
            case CELL_HERE: // in place Man image cell
                return level.getBoxAT(pos.getY(), pos.getX());
            case CELL_LEFT: // left-adjacent image cell
                return level.getBoxAT(pos.getY(), pos.getX() - 1);
            case CELL_RIGHT: // right-adjacent image cell
                return level.getBoxAT(pos.getY(), pos.getX() + 1);
            case CELL_BELOW: // image cell below Man image cell
                return level.getBoxAT(pos.getY() + 1, pos.getX());
            case CELL_ABOVE: // image cell above Man image cell
                return level.getBoxAT(pos.getY() - 1, pos.getX());
            case CELL_BELOW_LEFT: // image cell below left-adjacent image cell
                return level.getBoxAT(pos.getY() + 1, pos.getX() - 1);
            case CELL_BELOW_RIGHT: // image cell below right-adjacent image cell
                return level.getBoxAT(pos.getY() + 1, pos.getX() + 1);

            // With inX 0 the OFFSET cases read the same cells as CELL_BELOW and CELL_HERE; with
            // inX 1 or -1 they read the neighbouring column the figure overlaps.
            case CELL_BELOW_OFFSET:
                return level.getBoxAT(pos.getY() + 1, pos.getX() + pos.getInX());
            case CELL_HERE_OFFSET:
                return level.getBoxAT(pos.getY(), pos.getX() + pos.getInX());
            default:
        }
        return Level.EMPTY;
    }

    protected boolean isFacingLeft() {
        if (direction == dirLEFT) {
            return true;
        }
        return false;
    }

    protected boolean isFacingRight() {
        if (direction == dirRIGHT) {
            return true;
        }
        return false;
    }

    protected boolean isFree(int code) {
        // EMPTY and HOLE both count as free, so A1 treats a hole cell like empty space when it
        // decides on falling and stepping down.
        if ((getCellType(code) == Level.EMPTY) || (getCellType(code) == Level.HOLE)) {
            return true;
        }
        return false;
    }

    protected boolean isBrick1(int code) {
        if (getCellType(code) == Level.BRICK1) {
            return true;
        }
        return false;
    }

    protected boolean isBrick2(int code) {
        if (getCellType(code) == Level.BRICK2) {
            return true;
        }
        return false;
    }

    protected boolean isStairs(int code) {
        if (getCellType(code) == Level.STAIRS) {
            return true;
        }
        return false;
    }

    protected boolean isBar(int code) {
        if (getCellType(code) == Level.BAR) {
            return true;
        }
        return false;
    }

    // p: 0 - centered in the cell, 1 - shifted left, 2 - shifted right
    protected boolean checkInX(int p) {
        // Any other p returns false.
        switch (p) {
            case 0:
                if (pos.getInX() == 0) {
                    return true;
                }
                break;
            case 1:
                if (pos.getInX() == -1) {
                    return true;
                }
                break;
            case 2:
                if (pos.getInX() == 1) {
                    return true;
                }
                break;
        }
        return false;
    }

    // p: 0 - centered vertically; 3 - shifted down or centered
    protected boolean checkInY(int p) {
        // Case 3 has no break, so an inY of -1 falls into case 0 and fails there as well; any
        // other p returns false.
        switch (p) {
            case 3:
                if (pos.getInY() == 1) {
                    return true;
                }
            case 0:
                if (pos.getInY() == 0) {
                    return true;
                }
        }
        return false;
    }

    /**
     * Adds +1 to inY, the same direction stepVertical uses for CELL_BELOW. A1 calls it for event 2.
     */
    protected void climbDown() {
        Game.logger.log(2, "zu - шаг вверх");
        // climbPhase -1 becomes 0 and shows image 13, then 0 becomes 1 and shows image 14 before
        // resetting to -1, so the frames alternate on each call.
        climbPhase++;
        pos.addInY(1);
        imageState = 13 + climbPhase;
        if (1 == climbPhase) {
            climbPhase = -1;
        }
    }

    protected void climbUp() {
        Game.logger.log(2, "zu - шаг вниз");
        // Same frame cycle as climbDown with inY moved by -1; three calls cross one cell, since
        // Position carries the offset at plus or minus 2.
        climbPhase++;
        pos.addInY(-1);
        imageState = 13 + climbPhase;
        if (1 == climbPhase) {
            climbPhase = -1;
        }
    }

    /**
     * Moves one sub-step down or up and records the direction; codes other than CELL_BELOW and
     * CELL_ABOVE do nothing.
     */
    protected void stepVertical(int dir) {
        Game.logger.log(2, "zy - элементарный шаг по у");
        switch (dir) {
            case CELL_BELOW:
                pos.addInY(1);
                direction = dirDOWN;
                break;
            case CELL_ABOVE:
                pos.addInY(-1);
                direction = dirUP;
                break;
        }
    }

    /**
     * Advances the climb frame without moving; A1 runs it as the entry action of STATE_CLIMB, so
     * the first climbing frame shows on the same call that starts the climb.
     */
    protected void advanceClimbAnimation() {
        Game.logger.log(2, "z03 - нужно для состояния 3");
        climbPhase++;
        imageState = 13 + climbPhase;
        if (1 == climbPhase) {
            climbPhase = -1;
        }
    }

    /**
     * One sub-step down with the standing image; three calls drop the figure by one cell.
     */
    protected void fallStep() {
        Game.logger.log(2, "zf - один шаг полета");
        imageState = 0;

        pos.addInY(1);
    }

    protected void stepHorizontal(int dir) {
        Game.logger.log(2, "zs - шаг по горизонтали");
        // A code other than CELL_LEFT or CELL_RIGHT leaves p at dirSTAY, which step treats as
        // left.
        int p = 0;
        if (dir == CELL_LEFT) {
            p = dirLEFT;
        } else if (dir == CELL_RIGHT) {
            p = dirRIGHT;
        }
        step(p);
        direction = p;
    }

    /**
     * Asks the Level to open a hole in the row below at the chosen column; other codes do nothing.
     */
    private void digHole(int code) {
        Game.logger.log(2, "zh - выкопать яму");
        switch (code) {
            case CELL_BELOW:
                level.newHole(pos.getY() + 1, pos.getX());
                break;
            case CELL_BELOW_LEFT:
                level.newHole(pos.getY() + 1, pos.getX() - 1);
                break;
            case CELL_BELOW_RIGHT:
                level.newHole(pos.getY() + 1, pos.getX() + 1);
                break;
        }
    }

    /**
     * A negative delta resets to the standing image; otherwise the delta is added, which A1 uses
     * to shift walking frames 1 to 6 to 7 to 12 while hanging.
     */
    private void adjustImage(int delta) {
        if (delta < 0) {
            imageState = 0;
        } else {
            imageState += delta;
        }
    }

    /*
     * State machine of the figure.
     * Events: 1 - up, 2 - down, 3 - left, 4 - right, 5 - dig.
     * States: 11 - run, 12 - hang, 13 - climb, 14 - fall.
     */
    public void A1(int event) {
        // Saved so the entry action runs only when this call changes the state.
        int oldstate = state;
        Game.logger.log(1, "Автомат A1 запущен с событием ", event);
        switch (state) {
            case STATE_RUN:
                // While overlapping a BRICK1 cell the figure stays in run and the event is
                // ignored.
                if (inHole()) {
                    state = STATE_RUN;
                } else {
                    // Centred over a free or bar cell with no stairs here, nothing holds the
                    // figure, so it falls.
                    if (checkInX(0) && (isFree(CELL_BELOW) || isBar(CELL_BELOW)) && !isStairs(CELL_HERE)) {
                        state = STATE_FALL;
                    } else {
                        // Supported when the cell below, under the figure's own or offset column,
                        // is neither free nor a bar, or when stairs are here.
                        if ((!isFree(CELL_BELOW) && !isBar(CELL_BELOW)) || (!isFree(CELL_BELOW_OFFSET) && !isBar(CELL_BELOW_OFFSET)) || isStairs(CELL_HERE) || isStairs(CELL_HERE_OFFSET)) {
                            // Digging left needs the figure not shifted right, a BRICK1 below-left
                            // and no brick to the left. The first matching branch acts and breaks,
                            // so only one dig or move happens per event in this state.
                            if ((event == Game.KEY_SPACE) && (isFacingLeft()) && !(checkInX(2)) &&
                                    (isBrick1(CELL_BELOW_LEFT)) &&
                                    (!isBrick1(CELL_LEFT)) &&
                                    (!isBrick2(CELL_LEFT))) {
                                digHole(CELL_BELOW_LEFT);
                                break;
                            }
                            // When shifted right while facing left, the figure digs the cell under
                            // itself instead.
                            if ((event == Game.KEY_SPACE) && (isFacingLeft()) && (checkInX(2)) && (isBrick1(CELL_BELOW))) {
                                digHole(CELL_BELOW);
                                break;
                            }
                            if ((event == Game.KEY_SPACE) && (isFacingRight()) && !(checkInX(1)) && (isBrick1(CELL_BELOW_RIGHT)) &&
                                    (!isBrick1(CELL_RIGHT)) && (!isBrick2(CELL_RIGHT)))
                            {
                                digHole(CELL_BELOW_RIGHT);
                                break;
                            }
                            if ((event == Game.KEY_SPACE) && (isFacingRight()) && (checkInX(1)) && (isBrick1(CELL_BELOW))) {
                                digHole(CELL_BELOW);
                                break;
                            }

                            // At inX 1 a left step only reaches the centre of the figure's own
                            // cell, so there is no wall check; from inX 0 or -1 the next steps
                            // reach the left cell, which must not be brick.
                            if (event == Game.KEY_LEFT && checkInX(2)) {
                                stepHorizontal(CELL_LEFT);
                                break;
                            }
                            if (event == Game.KEY_LEFT && !checkInX(2) && !isBrick1(CELL_LEFT) && !isBrick2(CELL_LEFT)) {
                                stepHorizontal(CELL_LEFT);
                                break;
                            }
                            // Mirror of the left moves: from inX -1 the step stays inside the
                            // figure's own cell.
                            if (event == Game.KEY_RIGHT && checkInX(1)) {
                                stepHorizontal(CELL_RIGHT);
                                break;
                            }
                            if (event == Game.KEY_RIGHT && !checkInX(1) && !isBrick1(CELL_RIGHT) && !isBrick2(CELL_RIGHT)) {
                                stepHorizontal(CELL_RIGHT);
                                break;
                            }
                            // Climbing up needs the figure centred, stairs here and no brick
                            // above; the first sub-step is taken now and the state becomes climb.
                            if (event == Game.KEY_UP && (checkInX(0)) && !isBrick1(CELL_ABOVE) && !isBrick2(CELL_ABOVE) && isStairs(CELL_HERE)) {
                                stepVertical(CELL_ABOVE);
                                state = STATE_CLIMB;
                                break;
                            }
                            // Stepping down works onto stairs or into free space below.
                            if (event == Game.KEY_DOWN && checkInX(0) && (isStairs(CELL_BELOW) || isFree(CELL_BELOW))) {
                                stepVertical(CELL_BELOW);
                                state = STATE_CLIMB;
                                break;
                            }
                        } else {
                            // No support under either column and no stairs, so the figure falls.
                            state = STATE_FALL;
                        }


                    }
                }
                break;
            case STATE_HANG:
                // Dropping off the bar needs both columns below free; otherwise the figure stands
                // on what is there.
                if ((event == Game.KEY_DOWN) && isFree(CELL_BELOW) && isFree(CELL_BELOW_OFFSET)) {
                    stepVertical(CELL_BELOW);
                    state = STATE_FALL;
                    break;
                }
                if ((event == Game.KEY_DOWN) && (!isFree(CELL_BELOW) || !isFree(CELL_BELOW_OFFSET))) {
                    state = STATE_RUN;
                    break;
                }
                // Horizontally centred and off the bar: solid support or stairs means run,
                // otherwise fall.
                if ((checkInX(0) && !isBar(CELL_HERE) && (isBrick1(CELL_BELOW) || isBrick2(CELL_BELOW) || isStairs(CELL_BELOW) || isStairs(CELL_HERE)))) {
                    state = STATE_RUN;
                    break;
                }
                if (checkInX(0) && !isBar(CELL_HERE) && !isBrick1(CELL_BELOW) && !isBrick2(CELL_BELOW) && !isStairs(CELL_BELOW) && !isStairs(CELL_HERE)) {
                    state = STATE_FALL;
                    break;
                }
                // Moves along the bar with the same wall rules as in run, then shifts the frame by
                // 6 to the hanging images.
                if (event == Game.KEY_LEFT && checkInX(2)) {
                    stepHorizontal(CELL_LEFT);
                    adjustImage(6);
                    break;
                }
                if (event == Game.KEY_LEFT && !checkInX(2) && !isBrick1(CELL_LEFT) && !isBrick2(CELL_LEFT)) {
                    stepHorizontal(CELL_LEFT);
                    adjustImage(6);
                    break;
                }
                if (event == Game.KEY_RIGHT && checkInX(1)) {
                    stepHorizontal(CELL_RIGHT);
                    adjustImage(6);
                    break;
                }
                if (event == Game.KEY_RIGHT && !checkInX(1) && !isBrick1(CELL_RIGHT) && !isBrick2(CELL_RIGHT)) {
                    stepHorizontal(CELL_RIGHT);
                    adjustImage(6);
                }
                break;
            case STATE_CLIMB:
                // Up is allowed while inY is 1 or 0, since from there the step stays in the
                // current cell, or when there is no brick above.
                if (event == Game.KEY_UP && (checkInY(3) || !isBrick1(CELL_ABOVE) && !isBrick2(CELL_ABOVE))) {
                    climbUp();
                }
                if (event == Game.KEY_DOWN) {
                    climbDown();
                }
                // Climbing ends whenever the figure is centred on a row. Example: in run at inY 0,
                // up gives inY -1 and climb with image 13; up again carries into the cell above at
                // inY 1 with image 14; a third up gives inY 0, so back to run with image 0.
                if (checkInY(0)) {
                    state = STATE_RUN;
                }
                break;
            case STATE_FALL:
                // Landing is tested before the bar, so support below wins over hanging.
                if (checkInY(0) && (isBrick1(CELL_BELOW) || isBrick2(CELL_BELOW) || isStairs(CELL_BELOW)
                        || isBrick1(CELL_BELOW_OFFSET) || isBrick2(CELL_BELOW_OFFSET) || isStairs(CELL_BELOW_OFFSET))) {
                    state = STATE_RUN;
                    break;
                }
                if (checkInY(0) && isBar(CELL_HERE)) {
                    state = STATE_HANG;
                    break;
                }
                // With neither a landing nor a bar to catch, drop one sub-step.
                fallStep();
                break;

            default:
        }
        // Entry actions: run and hang show the standing image and climb advances the climb frame;
        // fall gets its frame from fallStep.
        if (oldstate != state) {
            Game.logger.log("Автомат A1 перешел из состояния y" + oldstate + " в у" + state);
            switch (state) {
                case STATE_RUN:
                    adjustImage(-1);
                    break;
                case STATE_HANG:
                    adjustImage(-1);
                    break;
                case STATE_CLIMB:
                    advanceClimbAnimation();
                    break;
                default:
                    break;
            }

        }
        Game.logger.log(1, "Автомат A1 завершил обработку события ", event);

    }

    /**
     * Returns the state machine to run with the standing image.
     */
    public void resetAutomat() {
        // Position, walkPhase and climbPhase are left as they are.
        state = STATE_RUN;
        imageState = 0;
    }

}
