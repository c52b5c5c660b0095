/*
 * Runs a whole Game inside AppletViewer, feeding key events straight to its listener methods and
 * following its own timer by polling. Before each test, System.out is swapped for a buffer so the
 * log=true trace can be matched as text. Afterwards each test closes the viewer and restores the
 * stream. Levels come from the default files or, given a codebase parameter, from a layout written
 * into the test's folder.
 */
package rensatia;

import static java.awt.event.KeyEvent.VK_ESCAPE;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_SPACE;
import static java.awt.event.KeyEvent.VK_UP;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs that pass through the automaton A0: Game started by the applet host stand-in, driven
 * by key events and its own timer, and read through its trace.
 */
public class GameTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private PrintStream stdout;
  private Game game;
  private AppletViewer viewer;

  @Before
  public void captureTrace() {
    stdout = System.out;
    // Autoflush makes each printed trace line visible to trace() at once.
    System.setOut(new PrintStream(out, true, UTF_8));
  }

  @After
  public void closeWindow() {
    if (viewer != null) {
      viewer.close();
    }
    // Game.logger is static and outlives the Game, so switching it off keeps one test's log=true
    // from leaking into the next.
    Game.logger.setWritable(false);
    System.setOut(stdout);
  }

  @Test
  public void startShowsTheTitleScreen() throws Exception {
    open("log=true");
    // The trace starts with a time stamp, hours down to milliseconds. It holds the state change
    // from 0 to 1 before the marker z02_2.
    assertTrue(trace().matches("(?s)\\d\\d:\\d\\d:\\d\\d \\d{3} - .*" + transition(0, 1) + ".*z02_2.*"));
    assertEquals(1, Levels.field(game, "levelIndex"));
  }

  @Test
  public void spaceOnTheTitleStartsLevelOne() throws Exception {
    open("log=true");
    press(VK_SPACE);
    awaitTrace("z02_1");
    assertTrue(trace().contains(transition(1, 2)));
    // This is the size the viewer sets as preferred, 512 by 362.
    assertEquals(new Dimension(512, 362), game.getSize());
    assertEquals(3, level().lodes.size());
  }

  @Test
  public void takingTheLastLodeShowsTheExit() throws Exception {
    open("log=true", codebase("0005", "07652"));
    press(VK_SPACE);
    // Before the lode is taken, the exit cell at row 1, column 3 is empty in the map.
    assertEquals(Level.EMPTY, level().getBoxAT(1, 3));
    press(VK_RIGHT);
    waitUntil(() -> level().lodes.isEmpty());
    waitUntil(() -> level().getBoxAT(1, 3) == Level.STAIRS);
  }

  @Test
  public void climbingTheExitLoadsTheNextLevelWithTheLivesLeftAndAfterTheLastEndsTheGame()
      throws Exception {
    // Level 2 gets the same layout, so the first exit loads it and the second exit passes the last
    // level.
    Levels.write(folder.getRoot(), 2, "0005", "07652");
    open("log=true", codebase("0005", "07652"));
    press(VK_SPACE);
    // Lives drop from 3 to 2, so the check after loading shows the count carried over rather than
    // reset.
    level().runner.subLive();
    climbExit();
    waitUntil(() -> Levels.field(game, "levelIndex").equals(2) && level().runner.getPos().getX() == 1);
    assertEquals(2, level().runner.getLives());
    assertFalse(trace().contains(transition(2, 3)));
    assertOneEventAtATime();
    climbExit();
    awaitTrace(transition(2, 3));
  }

  @Test
  public void anEnemyTouchingTheRunnerTakesALifeAndRestartsTheLevel() throws Exception {
    open("log=true", codebase("", "07008"));
    press(VK_SPACE);
    press(VK_RIGHT);
    awaitTrace("z10");
    String trace = trace();
    // The markers z05, z08 and z10 must appear in that order.
    assertTrue(trace.indexOf("z05") < trace.indexOf("z08") && trace.indexOf("z08") < trace.indexOf("z10"));
    // back at his place in the file, where the right arrow held before his death no longer moves him
    waitUntil(() -> level().runner.getPos().getX() == 1 && level().runner.getPos().getInX() == 0);
    assertEquals(2, level().runner.getLives());
    assertOneEventAtATime();
  }

  @Test
  public void theLastLifeEndsTheGameAndSpaceOnReleaseStartsAgainFromTheTitle() throws Exception {
    open("log=true", codebase("", "07008"));
    press(VK_SPACE);
    // The enemy keeps catching the runner, so the lives run out until the change from 2 to 3
    // shows.
    awaitTrace(transition(2, 3));
    press(VK_SPACE);
    assertFalse(trace().contains(transition(3, 1)));
    // A press during game over does nothing; only the release returns to the title.
    release(VK_SPACE);
    assertTrue(trace().contains(transition(3, 1)));
    press(VK_SPACE);
    assertEquals(1, Levels.field(game, "levelIndex"));
    assertEquals(3, level().runner.getLives());
  }

  @Test
  public void escapeAndDestroyStopTheTimerAndGoBackToTheTitle() throws Exception {
    open("log=true");
    press(VK_SPACE);
    awaitTrace("z02_1");
    press(VK_ESCAPE);
    assertTrue(trace().contains(transition(2, 1)));
    Thread.sleep(100);
    String stopped = trace();
    // An unchanged trace over 200 ms shows the timer has stopped.
    Thread.sleep(200);
    assertEquals(stopped, trace());
    press(VK_SPACE);
    int played = trace().length();
    // destroy() during play logs the same change back to the title.
    game.destroy();
    assertTrue(trace().substring(played).contains(transition(2, 1)));
  }

  @Test
  public void withoutTheLogParameterNothingIsTraced() throws Exception {
    open();
    press(VK_SPACE);
    Thread.sleep(300);
    assertEquals("", trace());
  }

  private void open(String... parameters) throws Exception {
    game = new Game();
    viewer = AppletViewer.open(game, parameters);
  }

  /** Writes the layout as level 1 in the test's folder and names that folder as the code base. */
  private String codebase(String... rows) throws Exception {
    Levels.write(folder.getRoot(), 1, rows);
    // The folder's absolute URI overrides the document base that the viewer resolves it against.
    return "codebase=" + folder.getRoot().toURI();
  }

  /** Runs right to the exit stairs at column 3, taking the lode on the way, and climbs them. */
  private void climbExit() throws Exception {
    press(VK_RIGHT);
    waitUntil(() -> level().runner.getPos().getX() == 3 && level().runner.getPos().getInX() == 0);
    press(VK_UP);
  }

  private Level level() throws Exception {
    return (Level) Levels.field(game, "level");
  }

  private String trace() {
    return out.toString(UTF_8);
  }

  /** The tick that loads a level or restarts it ends before the new timer's first tick begins. */
  private void assertOneEventAtATime() {
    // Counts lines with the A0 start and finish markers; a count above 1 means a tick began before
    // the previous one ended.
    int running = 0;
    for (String line : trace().split("\n")) {
      running += line.contains("A0 запущен") ? 1 : line.contains("A0 завершил") ? -1 : 0;
      assertTrue(line, running <= 1);
    }
  }

  private static String transition(int from, int to) {
    return "y0" + from + " в у0" + to;
  }

  private void press(int key) {
    // Calls the listener directly on the test thread, not through the AWT event queue.
    game.keyPressed(new KeyEvent(game, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
  }

  private void release(int key) {
    game.keyReleased(new KeyEvent(game, KeyEvent.KEY_RELEASED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
  }

  private void awaitTrace(String text) throws Exception {
    waitUntil(() -> trace().contains(text));
  }

  private interface Condition {
    boolean holds() throws Exception;
  }

  private static void waitUntil(Condition condition) throws Exception {
    // Polls every 20 ms and fails once 10 s have passed.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        fail("not reached in 10 s");
      }
      Thread.sleep(20);
    }
  }
}
