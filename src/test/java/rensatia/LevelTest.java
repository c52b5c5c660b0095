/*
 * Loads small layouts through Levels.load and checks how Level parses them. It covers lodes, exit
 * and trap being taken out of the map, reInitLevel restoring the file layout, and the route map
 * built from one cell. It also checks Position's sub-step carry.
 */
package rensatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LevelTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aFileOfTheWrongShapeIsALevelFormatException() throws Exception {
		File dir = folder.getRoot();
		// Levels.write makes 22 rows of 32 columns. One row fewer, or a 22nd row one column short,
		// must be rejected.
		String row = "0".repeat(32) + "\n";
		Files.writeString(new File(dir, "short.lev").toPath(), row.repeat(21));
		Files.writeString(new File(dir, "narrow.lev").toPath(), row.repeat(21) + "0".repeat(31) + "\n");
		Level level = new Level(dir.toURI().toURL(), null, null, null);
		assertThrows(LevelFormatException.class, () -> level.loadLevel("short.lev"));
		assertThrows(LevelFormatException.class, () -> level.loadLevel("narrow.lev"));
	}

	@Test
	public void reInitLevelTakesLodesTrapsAndExitsOutOfTheMapAndRestoresTheFileLayout() throws Exception {
		Level level = Levels.load(folder.getRoot(),
				"0005",
				"0768",
				"1191");
		// The lode at row 1, column 2 lives in lodes. The trap below it reads as EMPTY, and the
		// exit at row 0, column 3 stays hidden until showExit.
		assertEquals(1, level.lodes.size());
		assertTrue(((Lode) level.lodes.get(0)).isEqual(2, 1));
		assertEquals(2, level.getMen().length);
		assertEquals(Level.EMPTY, level.getBoxAT(1, 2));
		assertEquals(Level.EMPTY, level.getBoxAT(2, 2));
		assertFalse(level.isExit(0, 3));
		level.showExit();
		assertTrue(level.isExit(0, 3));

		level.lodes.clear();
		level.setBoxAT(2, 1, Level.HOLE);
		level.runner.getPos().addInX(1);
		// After clearing lodes, opening a hole at row 2, column 1 and nudging the runner,
		// reInitLevel restores all of them. It brings back one lode, the brick and the hidden
		// exit, and puts the runner at cell 1,1 with zero offsets.
		level.reInitLevel();
		assertEquals(1, level.lodes.size());
		assertEquals(Level.BRICK1, level.getBoxAT(2, 1));
		assertEquals(Level.EMPTY, level.getBoxAT(0, 3));
		RunnerTest.assertCell(level.runner, 1, 1);
	}

	@Test
	public void routesStepSidewaysOnlyOverSupportAndDownOnlyOntoStairs() throws Exception {
		Level level = Levels.load(folder.getRoot(),
				"",
				"07000",
				"1113",
				"");
		level.setBoxAT(2, 2, Level.HOLE);
		level.buildRoutes(1, 1);
		// From the runner's cell at 0, the cell above scores 1 and the cell two to the right, past
		// the hole, scores 2. The stairs below that score 3. Column 4 has no support and the hole
		// is not stairs, so both stay at getINF().
		assertEquals(0, level.getEvrAT(1, 1));
		assertEquals(1, level.getEvrAT(0, 1));
		assertEquals(2, level.getEvrAT(1, 3));
		assertEquals(3, level.getEvrAT(2, 3));
		assertEquals(level.getINF(), level.getEvrAT(1, 4));
		assertEquals(level.getINF(), level.getEvrAT(2, 2));
	}

	@Test
	public void subStepsCarryIntoTheNeighbouringCell() {
		Position pos = new Position(4, 7);
		pos.addInX(1);
		pos.addInX(1);
		pos.addInY(-1);
		pos.addInY(-1);
		// Two +1 steps from x 4 carry into x 5 at offset -1. Two -1 steps from y 7 carry into y 6
		// at offset 1.
		assertEquals("5,-1,6,1", pos.getX() + "," + pos.getInX() + "," + pos.getY() + "," + pos.getInY());
	}
}
