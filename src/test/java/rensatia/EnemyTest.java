/*
 * Checks how an Enemy handles holes on a one-floor layout. Setup loads the runner at column 1 and
 * the enemy at column 5 of row 1, over a brick floor. Tests dig holes through Level.newHole and
 * wait for the hole threads to open them. They then drive the enemy by calling move() directly,
 * one call per tick, and read its cell and the map.
 */
package rensatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** An enemy following the route map to the runner, over a dug hole that it cannot see. */
public class EnemyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Level level;
    private Enemy enemy;

    @Before
    public void runnerAndEnemyOnABrickFloor() throws Exception {
        // Game.holeImages is static and no Game exists here, so it gets six empty slots before any
        // hole is made.
        Game.holeImages = new Image[6];
        level = Levels.load(folder.getRoot(),
                "",
                "0700080",
                "1111111");
        enemy = (Enemy) level.getMen()[1];
    }

    @Test
    public void fallsIntoAHoleDropsItsLodeAboveAndClimbsOutAfterItsCount() throws Exception {
        Lode lode = new Lode(5, 1);
        Field carried = Enemy.class.getDeclaredField("lode");
        carried.setAccessible(true);
        // The enemy now carries a lode placed at its own cell, x 5 and y 1.
        carried.set(enemy, lode);
        dig(2, 3);
        // Three ticks per column: six ticks take it from column 5 to column 3, over the open hole.
        move(6);
        RunnerTest.assertCell(enemy, 1, 3);
        move(4);
        RunnerTest.assertCell(enemy, 2, 3);
        assertEquals(Level.BRICK2, level.getBoxAT(2, 3));
        // While it is in the hole, the map shows BRICK2 there and the lode sits just above, at x 3
        // and y 1.
        assertTrue(lode.isEqual(3, 1));
        // After 34 more ticks it is still in the hole. Six ticks after that lift it out, one row
        // up and one column closer to the runner.
        move(34);
        RunnerTest.assertCell(enemy, 2, 3);
        move(6);
        RunnerTest.assertCell(enemy, 1, 2);
        assertEquals(Level.HOLE, level.getBoxAT(2, 3));
    }

    @Test
    public void respawnsOnTheTopRowWhenTheHoleClosesOnIt() throws Exception {
        dig(2, 4);
        // One column (three ticks) plus the fall puts it in the hole at row 2, column 4.
        move(7);
        RunnerTest.assertCell(enemy, 2, 4);
        // The hole closes on its own timer, so the test polls for brick for up to 7 s before
        // moving again.
        long end = System.currentTimeMillis() + 7000;
        while (level.getBoxAT(2, 4) != Level.BRICK1 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        move(1);
        assertEquals(0, enemy.getPos().getY());
    }

    /** A hole as the runner digs one, open once its thread has started. */
    private void dig(int row, int column) throws InterruptedException {
        level.newHole(row, column);
        while (level.getBoxAT(row, column) != Level.HOLE) {
            Thread.sleep(10);
        }
    }

    private void move(int times) {
        for (int i = 0; i < times; i++) {
            enemy.move();
        }
    }
}
