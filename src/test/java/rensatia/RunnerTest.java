/*
 * Drives a Runner through A1 one tick at a time, passing a key code, on layouts written by Levels.
 * assertCell checks that he rests on whole cells, and a move takes three ticks per cell. Digging
 * also starts hole threads, so the digging test mixes ticks with real waits measured from the
 * first dig.
 */
package rensatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The runner's automaton A1 on small layouts: moves, and digging with the holes it makes. */
public class RunnerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void runsClimbsHangsAndFalls() throws Exception {
        Level level = Levels.load(folder.getRoot(),
                "",
                "0344400000",
                "0300000000",
                "0370000000",
                "1111191111");
        Runner runner = level.runner;
        // Starting at row 3, column 2, three ticks of left move him one whole column.
        tick(runner, Game.KEY_LEFT, 3);
        assertCell(runner, 3, 1);
        // Six ticks of up climb two rows of stairs.
        tick(runner, Game.KEY_UP, 6);
        assertCell(runner, 1, 1);
        // onto the bar, then along it
        tick(runner, Game.KEY_RIGHT, 8);
        assertCell(runner, 1, 3);
        // dropping from the bar falls to the floor
        tick(runner, Game.KEY_DOWN, 1);
        tick(runner, Game.NO_KEY, 6);
        assertCell(runner, 3, 3);
        // the trap at column 5 looks like brick and lets him through
        tick(runner, Game.KEY_RIGHT, 6);
        tick(runner, Game.NO_KEY, 5);
        assertCell(runner, 4, 5);
    }

    @Test
    public void digsBrickOnTheFacedSideAndTheHoleClosesOnHim() throws Exception {
        Game.holeImages = new Image[6];
        Level level = Levels.load(folder.getRoot(),
                "",
                "0007",
                "1121111");
        Runner runner = level.runner;
        tick(runner, Game.KEY_RIGHT, 3);
        long dug = System.currentTimeMillis();
        // From column 4, facing right, two ticks of space dig row 2, column 5.
        tick(runner, Game.KEY_SPACE, 2);
        assertEquals(1, level.holes.size());
        // facing left over stone: nothing is dug
        tick(runner, Game.KEY_LEFT, 3);
        tick(runner, Game.KEY_SPACE, 1);
        assertEquals(1, level.holes.size());
        // Three more ticks reach column 2, and this dig opens column 1.
        tick(runner, Game.KEY_LEFT, 3);
        tick(runner, Game.KEY_SPACE, 1);
        assertEquals(2, level.holes.size());
        Thread.sleep(100);
        assertEquals(Level.HOLE, level.getBoxAT(2, 1));
        assertEquals(Level.HOLE, level.getBoxAT(2, 5));
        // back to the right and down into the first hole
        tick(runner, Game.KEY_RIGHT, 9);
        // Nine ticks are three columns, from 2 back to 5. Five idle ticks then drop him into the
        // hole without counting as in it.
        tick(runner, Game.NO_KEY, 5);
        assertCell(runner, 2, 5);
        assertFalse(runner.inHole());
        // Sleeps are measured from dug, so the hole is still open at 4.8 s. By 6.5 s it has closed
        // with him inside, and so has the hole dug later.
        Thread.sleep(dug + 4800 - System.currentTimeMillis());
        assertEquals(Level.HOLE, level.getBoxAT(2, 5));
        Thread.sleep(dug + 6500 - System.currentTimeMillis());
        assertEquals(Level.BRICK1, level.getBoxAT(2, 5));
        assertEquals(Level.BRICK1, level.getBoxAT(2, 1));
        assertTrue(runner.inHole());
    }

    private static void tick(Man man, int event, int times) {
        for (int i = 0; i < times; i++) {
            man.A1(event);
        }
    }

    static void assertCell(Man man, int row, int column) {
        Position pos = man.getPos();
        // Offsets inY and inX must both be 0, so a man between cells fails even when his row and
        // column match.
        assertEquals("row, column, inY, inX", row + "," + column + ",0,0",
                pos.getY() + "," + pos.getX() + "," + pos.getInY() + "," + pos.getInX());
    }
}
