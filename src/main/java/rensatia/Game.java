/*
 * An applet that runs a keyboard-driven grid game through one state machine, handleEvent, with
 * four states: init, title, play and over. start sends event 0 to reach the title screen. Space on
 * the title loads a level and starts a Timer that sends TIMER_TICK every 55 ms; each tick moves
 * the runner and enemies, collects boxes and redraws, or handles death and the level exit. The key
 * listeners turn key codes into the KEY_ constants, keep the held key in keyPressed for the
 * runner, and forward space and escape as events. All drawing goes into the off-screen buffer that
 * paint copies to the screen, while sbuffer holds the static picture of the level.
 */
package rensatia;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as its own key listener in init, so key events arrive only while the applet has
 * keyboard focus.
 */
public class Game extends Applet implements KeyListener {

  // some constants for the automaton

  // the codes of the keys
  static final int KEY_UP = 1;
  static final int KEY_DOWN = 2;
  static final int KEY_LEFT = 3;
  static final int KEY_RIGHT = 4;
  static final int KEY_SPACE = 5;
  static final int KEY_ESCAPE = 6;
  /**
   * NO_KEY is what keyPressed holds when no key is held; the first event sent by start is also 0,
   * and the init state accepts any event.
   */
  static final int NO_KEY = 0;
  // event "timer_tick" for the automaton
  static final int TIMER_TICK = 10;


  // the states of the automaton
  private final int STATE_INIT = 0;
  private final int STATE_TITLE = 1;
  private final int STATE_PLAY = 2;
  private final int STATE_OVER = 3;
  /**
   * Written only inside handleEvent, but read without the lock by the key listeners to decide
   * whether to forward space or escape.
   */
  private int state = STATE_INIT;



  // the height of a game status line
  private final int infoHeight = 10;

  // the font for messages
  private final Font font = new Font("Serif", Font.ITALIC, 30);

  // buffers for double buffering
  private Image buffer;
  /**
   * Holds the static level picture, painted once per level load; drawGameField copies it into
   * buffer every frame before drawing holes, boxes and actors on top.
   */
  private Image sbuffer;

  // current level
  private Level level;

  // title picture
  private Image picture;

  // images of characters and level elements
  private Image[] rImages;
  private Image[] eImages;
  private Image[] coreImages;
  /**
   * Static so that Hole can read its frames without a Game reference; Hole takes its frame count
   * from this array's length, so loadImages must run before any Hole is built.
   */
  public static Image[] holeImages;
  public static Image lode;

  // all actors of the level
  private Man[] men;

  /**
   * Set to 1 on entering the title state and incremented by loadNextLevel; it picks the file
   * levels/level<N>.lev and is shown in the status line.
   */
  private int levelIndex;
  /**
   * Held key as a KEY_ constant, passed to the runner on every tick; keyReleased clears it only
   * when the released key matches, so releasing an older key does not cancel a newer one.
   */
  private int keyPressed;
  /**
   * A new Timer is made for each level load and each restart, and it is cancelled before the level
   * reloads or the state leaves play.
   */
  private Timer timer;

  /**
   * True while the death message is shown; both key listeners drop every key until restartLevel
   * clears it.
   */
  private boolean isWaiting = false;
  public static Logger logger = new Logger();

  private void initBuffer(int w, int h) {
    buffer = createImage(w, h);
  }

  /**
   * Requests every sprite relative to the page's document base, then blocks on a MediaTracker so
   * that later drawing never uses half-loaded frames. Array positions matter: index 0 is the
   * standing frame, 1-3 and 4-6 walk right and left, 7-12 hang on a rope right and left, 13-14
   * climb.
   */
  public void loadImages() {
    MediaTracker mt = new MediaTracker(this);
    // load core images
    coreImages = new Image[4];
    coreImages[0] = getImage(getDocumentBase(), "Images/brick1.gif");
    coreImages[1] = getImage(getDocumentBase(), "Images/brick2.gif");
    coreImages[2] = getImage(getDocumentBase(), "Images/stair.gif");
    coreImages[3] = getImage(getDocumentBase(), "Images/clue.gif");
    // load images of runner
    rImages = new Image[15];
    rImages[0] = getImage(getDocumentBase(), "Images/runner0.gif");
    rImages[1] = getImage(getDocumentBase(), "Images/runner-right1.gif");
    rImages[2] = getImage(getDocumentBase(), "Images/runner-right2.gif");
    rImages[3] = getImage(getDocumentBase(), "Images/runner-right3.gif");
    rImages[4] = getImage(getDocumentBase(), "Images/runner-left1.gif");
    rImages[5] = getImage(getDocumentBase(), "Images/runner-left2.gif");
    rImages[6] = getImage(getDocumentBase(), "Images/runner-left3.gif");
    rImages[7] = getImage(getDocumentBase(), "Images/rope-right1.gif");
    rImages[8] = getImage(getDocumentBase(), "Images/rope-right2.gif");
    rImages[9] = getImage(getDocumentBase(), "Images/rope-right3.gif");
    rImages[10] = getImage(getDocumentBase(), "Images/rope-left1.gif");
    rImages[11] = getImage(getDocumentBase(), "Images/rope-left2.gif");
    rImages[12] = getImage(getDocumentBase(), "Images/rope-left3.gif");
    rImages[13] = getImage(getDocumentBase(), "Images/stairs1.gif");
    rImages[14] = getImage(getDocumentBase(), "Images/stairs2.gif");
    // load images of enemies
    eImages = new Image[15];
    eImages[0] = getImage(getDocumentBase(), "Images/enemy0.gif");
    eImages[1] = getImage(getDocumentBase(), "Images/enemy-right1.gif");
    eImages[2] = getImage(getDocumentBase(), "Images/enemy-right2.gif");
    eImages[3] = getImage(getDocumentBase(), "Images/enemy-right3.gif");
    eImages[4] = getImage(getDocumentBase(), "Images/enemy-left1.gif");
    eImages[5] = getImage(getDocumentBase(), "Images/enemy-left2.gif");
    eImages[6] = getImage(getDocumentBase(), "Images/enemy-left3.gif");
    eImages[7] = getImage(getDocumentBase(), "Images/enemy-rope-right1.gif");
    eImages[8] = getImage(getDocumentBase(), "Images/enemy-rope-right2.gif");
    eImages[9] = getImage(getDocumentBase(), "Images/enemy-rope-right3.gif");
    eImages[10] = getImage(getDocumentBase(), "Images/enemy-rope-left1.gif");
    eImages[11] = getImage(getDocumentBase(), "Images/enemy-rope-left2.gif");
    eImages[12] = getImage(getDocumentBase(), "Images/enemy-rope-left3.gif");
    eImages[13] = getImage(getDocumentBase(), "Images/enemy-stairs1.gif");
    eImages[14] = getImage(getDocumentBase(), "Images/enemy-stairs2.gif");

    // load title picture
    picture = getImage(getDocumentBase(), "Images/picture.gif");
    // load box image
    lode = getImage(getDocumentBase(), "Images/lode.gif");
    // load hole images
    holeImages = new Image[6];
    holeImages[0] = getImage(getDocumentBase(), "Images/hole0.gif");
    holeImages[1] = getImage(getDocumentBase(), "Images/hole1.gif");
    holeImages[2] = getImage(getDocumentBase(), "Images/hole2.gif");
    holeImages[3] = getImage(getDocumentBase(), "Images/hole3.gif");
    holeImages[4] = getImage(getDocumentBase(), "Images/hole4.gif");
    holeImages[5] = getImage(getDocumentBase(), "Images/hole5.gif");

    for (int i = 0; i < holeImages.length; i++) {
      mt.addImage(holeImages[i], 0);
    }
    for (int i = 0; i < coreImages.length; i++) {
      mt.addImage(coreImages[i], 0);
    }
    for (int i = 0; i < rImages.length; i++) {
      mt.addImage(rImages[i], 0);
    }
    for (int i = 0; i < eImages.length; i++) {
      mt.addImage(eImages[i], 0);
    }

    mt.addImage(picture, 0);
    mt.addImage(lode, 0);
    try {
      // waitForAll also returns when some images fail; only an interrupt reaches the catch, and
      // the game then goes on with whatever has loaded.
      mt.waitForAll();
    }
    catch (InterruptedException ex) {
      System.err.println("Не могу загрузить изображения");
    }
  }

  /**
   * Sizes the first buffer to the applet, shows a message while the images load, reads the log
   * parameter and registers key handling; the state machine is started later by start.
   */
  public void init() {
    // create buffers
    initBuffer(getSize().width, getSize().height);
    // initialization
    setFont(font);
    setBackground(Color.black);
    buffer.getGraphics().fillRect(0, 0, getSize().width, getSize().height);
    buffer.getGraphics().setColor(Color.yellow);
    setForeground(Color.yellow);
    String str = "Initializing ...";
    buffer.getGraphics().drawString(str,
                                    (getSize().width -
                                     getGraphics().getFontMetrics(getFont()).
                                     stringWidth(str)) / 2,
                                    getSize().height / 2);
    setForeground(Color.black);
    repaint();

    loadImages();

    // logging is switched on by the applet parameter "log"
    logger.setWritable("true".equals(getParameter("log")));

    // the applet handles its own key events
    addKeyListener(this);
  }

  // life cycle methods
  public void start() {

    // start the state machine
    // the first event is always 0
    handleEvent(0);
  }

  /**
   * Shows a loading message, reads levels/level<levelIndex>.lev, resizes the applet and the buffer
   * to the level grid plus a status strip, paints the static level into sbuffer, draws the actors
   * and starts the tick timer. If the level file can't be read, the IOException leaves before any
   * timer is started.
   */
  private void loadLevel() throws IOException {
    Color c = getForeground();
    Font f = getFont();
    setForeground(Color.black);
    buffer.getGraphics().fillRect(0, 0, getSize().width, getSize().height);
    setForeground(Color.yellow);
    setFont(font);
    String str = "Loading Level " + levelIndex + "...";
    buffer.getGraphics().
        drawString(str,
                   (getSize().width -
                    getGraphics().getFontMetrics(getFont()).stringWidth(str)) /
                   2, getSize().height / 2);
    setForeground(Color.black);
    repaint();
    try {
      level.loadLevel("levels/level" + levelIndex + ".lev");
      buffer.getGraphics().dispose();
      // Example: a 20 by 15 grid with 20-pixel cells gives 400 by 310 pixels, the extra 10 rows
      // holding the status text.
      resize(level.getWidth() * Level.getCellSize(),
             level.getHeight() * Level.getCellSize() + infoHeight);
      initBuffer(level.getWidth() * Level.getCellSize(),
                 level.getHeight() * Level.getCellSize() + infoHeight);
      buffer.getGraphics().setXORMode(Color.black);
      sbuffer = createImage(buffer.getWidth(null), buffer.getHeight(null));
      level.paint(sbuffer.getGraphics());
      buffer.getGraphics().drawImage(sbuffer, 0, 0, null);
      // men[0] is the runner and the rest are enemies; the other methods cast by this order.
      men = level.getMen();
      for (int i = 0; i < men.length; i++) {
        men[i].draw(buffer.getGraphics());
      }
      // The tick runs on the timer's own thread and goes through synchronized handleEvent, so it
      // never overlaps a key event.
      timer = new Timer();
      timer.schedule(new TimerTask() {
        public void run() {
          handleEvent(TIMER_TICK);
        }
      }, 0, 55);
      repaint();
    }
    catch (IOException ex) {
      throw ex;
    }
    repaint();
    setForeground(c);
    setFont(f);
  }

  /**
   * The runner sits exactly on a cell when both in-cell offsets are zero; the exit and box checks
   * happen only then.
   */
  private boolean isRunnerCentered() {
    if ( (men[0].getPos().getInX() == 0) &&
         (men[0].getPos().getInY() == 0)) {
      return true;
    }
    return false;
  }

  private boolean isAtExit() {
    // isExit takes the row first, hence Y before X.
    if (level.isExit(men[0].getPos().getY(), men[0].getPos().getX())) {
      return true;
    }
    return false;
  }

  /**
   * Cancels the running timer before loading so that two tick streams never run at once; returns
   * false when the next level file can't be read, which the play state turns into game over.
   */
  private boolean loadNextLevel() {
    timer.cancel();
    levelIndex++;
    try {
      loadLevel();
      return true;
    }
    catch (IOException ex) {
      return false;
    }
  }

  /**
   * Dead when any enemy reports a kill or the runner is in a hole; the loop starts at 1 because
   * index 0 is the runner.
   */
  private boolean isRunnerDead() {
    for (int i = 1; i < men.length; i++) {
      if (((Enemy) men[i]).isKill()) {
        return true;
      }
    }
    return men[0].inHole();
  }

  /**
   * A life can be spent only when more than one remains: with 1 life left, a death ends the game.
   */
  private boolean hasSpareLife() {
    if (((Runner) men[0]).getLives() > 1) {
      return true;
    }
    return false;
  }

  /**
   * A fresh Level is built on every entry to the title state, so each new game starts from clean
   * level data.
   */
  private void createLevel() {
    logger.log(
        1, "z00 - создание объекта Level");
    level = new Level(getCodeBase(), coreImages, rImages, eImages);
  }

  /**
   * A first level that can't be loaded ends the program, since there is nothing to play.
   */
  private void startLevel() {
    logger.log(
        1, "z01 - загрузка уровня и запуск таймера");
    try {
      loadLevel();
    }
    catch (IOException ex) {
      System.out.println(ex);

      // if there is no definition of the level
      // have to quit application
      System.exit(1);
    }
  }

  /**
   * Rebuilds the whole frame each tick from the static background, then paints it at once through
   * getGraphics instead of waiting for repaint.
   */
  private void drawGameField() {
    logger.log(
        1, "z02_1 - вывод игрового пространства");
    buffer.getGraphics().drawImage(sbuffer, 0, 0, null);
    buffer.getGraphics().setPaintMode();
    buffer.getGraphics().setXORMode(Color.black);
    // Once no boxes remain, the exit is revealed and the level is repainted over the background in
    // this frame.
    if (level.lodes.size() == 0) {
      level.showExit();
      level.paint(buffer.getGraphics());
    }
    // Walks backward so that removing an entry does not skip the next one; each hole marks itself
    // dead from its own thread.
    for (int i = level.holes.size() - 1; i >= 0; i--) {
      if (((Hole) level.holes.get(i)).isDead) {
        level.holes.remove(i);
      }
    }
    level.paintHoles(buffer.getGraphics());
    level.paintLodes(buffer.getGraphics());

    // first actor is always runner
    men[0].draw(buffer.getGraphics());
    for (int i = 1; i < men.length; i++) {
      men[i].draw(buffer.getGraphics());
    }
    String str = "level:" + levelIndex + "   boxes: " + level.lodes.size() +
        "   lives: " + ( (Runner) men[0]).getLives();
    // The baseline 2 pixels above the bottom puts the text inside the infoHeight strip.
    buffer.getGraphics().drawString(str, 2, -2 + buffer.getHeight(null));
    paint(getGraphics());
  }

  /**
   * Texts are centred as (width - text width) / 2; for example, a 400-pixel buffer and 160-pixel
   * text start at x = 120.
   */
  private void drawTitleScreen() {
    logger.log(
        1, "z02_2 - вывод заставки");
    setForeground(Color.black);
    buffer.getGraphics().fillRect(0, 0, getSize().width, getSize().height);
    buffer.getGraphics().drawImage(picture, 0, 0, null);
    setForeground(Color.red);
    setFont(new Font("Serif", Font.ITALIC, 15));
    String str1 = "press \"space\" to start";
    buffer.getGraphics().
        drawString(str1,
                   (buffer.getWidth(null) -
                    getFontMetrics(getFont()).stringWidth(str1)) / 2,
                   (buffer.getHeight(null) / 2) + 2);
    setFont(new Font("Serif", Font.ITALIC, 12));
    String str = "left - left arrow  right - right arrow  up - up arrow  down - down arrow";
    String str2 = "(c) Jane Roe, Example Institute 2004, jroe@mail.example";
    buffer.getGraphics().drawString(str,
                                    (buffer.getWidth(null) -
                                     getFontMetrics(getFont()).
                                     stringWidth(str)) / 2,
                                    buffer.getHeight(null) -
                                    getFontMetrics(getFont()).getHeight() - 10);
    buffer.getGraphics().drawString(str2,
                                    (buffer.getWidth(null) -
                                     getFontMetrics(getFont()).
                                     stringWidth(str2)) / 2,
                                    buffer.getHeight(null) - 10);
    setForeground(Color.black);
    repaint();
  }

  /**
   * Draws the game-over text on a cleared buffer; its own font changes are left for the next
   * state's entry action to replace.
   */
  private void drawGameOver() {
    logger.log(
        1, "z02_3 - вывод результатов");
    setFont(font);
    setForeground(Color.black);
    buffer.getGraphics().fillRect(0, 0, getSize().width, getSize().height);
    setForeground(Color.yellow);
    String str = "Game over!!!";
    buffer.getGraphics().
        drawString(str,
                   (getSize().width -
                    getGraphics().getFontMetrics(getFont()).stringWidth(str)) /
                   2, getSize().height / 2);
    setForeground(Color.red);
    setFont(new Font("Serif", Font.ITALIC, 15));
    String str1 = "press \"space\" to continue";
    buffer.getGraphics().
        drawString(str1,
                   (buffer.getWidth(null) -
                    getFontMetrics(getFont()).stringWidth(str1)) / 2,
                   buffer.getHeight(null) - 10);
    setForeground(Color.black);
    repaint();
  }

  /**
   * Counts ticks between route rebuilds: starting from 15, it drops below zero on the 16th tick,
   * so routes are rebuilt about every 880 ms at 55 ms per tick.
   */
  private static int counter = 15;

  private void moveEnemies() {
    logger.log(
        1, "z03 - движение врагов");
    counter--;
    if (counter < 0) {
      counter = 15;
      // Routes aim at the runner's current cell and are rebuilt before any enemy moves this tick.
      level.buildRoutes(men[0].getPos().getX(), men[0].getPos().getY());
    }
    // iterate over other actors
    for (int i = 1; i < men.length; i++) {
      ( (Enemy) men[i]).move();
    }
  }

  /**
   * Only while the runner is centred on a cell, every box on that cell is counted for the runner
   * and removed; the backward loop keeps indices valid during removal.
   */
  private void collectLodes() {
    logger.log(
        1, "z04 - обновление состояния золота");
    // if the runner is located between cells
    // do nothing
    if ( (men[0].getPos().getInX() == 0)
        && (men[0].getPos().getInY() == 0)) {
      // search among the lodes
      for (int i = level.lodes.size() - 1; i >= 0; i--) {
        if ( ( (Lode) level.lodes.get(i)).
            isEqual(men[0].getPos().getX(), men[0].getPos().getY())) {
          ( (Runner) men[0]).addLode();
          level.lodes.remove(i);
        }
      }
    }
  }

  /**
   * Sleeps 1.5 s while handleEvent holds the lock, so ticks and key events wait; isWaiting also
   * makes the key listeners drop keys pressed in the meantime.
   */
  private void showDeathMessage() {
    logger.log(
        1, "z05 - вывод сообщения о гибели героя");
    isWaiting = true;
    // wait for some time

    try {
      String str1 = "Ooopps...";
      setFont(new Font("Serif", Font.ITALIC, 24));
      setForeground(Color.red);
      buffer.getGraphics().
          drawString(str1,
                     (buffer.getWidth(null) -
                      getFontMetrics(getFont()).stringWidth(str1)) / 2,
                     (buffer.getHeight(null) / 2) + 2);
      repaint();
      Thread.currentThread().sleep(1500);
      setMessageFonts();
    }
    catch (Exception t) {
      System.out.println("error " + t);
    }
  }

  private void stopTimer() {
    logger.log(
        1, "z06 - отключение таймера");
    timer.cancel();
  }

  private void setFirstLevel() {
    logger.log(
        1, "z07 - установка первого уровня");
    levelIndex = 1;
  }

  /**
   * Takes one life and resets the runner's own automaton before the level is reinitialised.
   */
  private void loseLife() {
    logger.log(
        1, "z08 - снятие жизни");
    ( (Runner) men[0]).subLive();
    men[0].resetAutomat();
  }

  private void setMessageFonts() {
    logger.log(
        1, "z09 - настройка шрифтов");
    setFont(new Font("Serif", Font.BOLD, 10));
    setForeground(Color.red);
  }

  /**
   * Clears the held key so the runner does not keep moving after the restart, starts a new tick
   * timer and then re-enables the key listeners.
   */
  private void restartLevel() {
    logger.log(
        1, "z10 - перезагрузка уровеня");
    level.reInitLevel();
    men = level.getMen();
    keyPressed = NO_KEY;
    timer = new Timer();
    timer.schedule(new TimerTask() {
      public void run() {
        handleEvent(TIMER_TICK);
      }
    }, 0, 55);
    isWaiting = false;
  }

  /**
   * Events are 0 at start, the KEY_ constants and TIMER_TICK. A state's entry actions run once,
   * after its transition. Timer ticks, keys and destroy come on different threads, so one event is
   * handled at a time.
   */
  final synchronized void handleEvent(int event) {
    // Kept so that the entry actions below run only on a real change of state.
    int oldState = state;
    logger.log("Автомат A0 запущен с событием ", event);
    switch (state) {
      case STATE_INIT:
        state = STATE_TITLE;
        break;
      case STATE_TITLE:
        if (KEY_SPACE == event) {
          startLevel();
          state = STATE_PLAY;
        }
        break;
      case STATE_PLAY:
        // Tick branches are tested in order: exit, death with no life to spare, death with a spare
        // life, then a normal move. If the next level loads, this test is false and the same tick
        // goes on through the later branches with the new level's actors; only a failed load ends
        // the game.
        if ((TIMER_TICK == event) && isRunnerCentered() && isAtExit() &&
            !loadNextLevel()) {
          state = STATE_OVER;
        }
        else if ((TIMER_TICK == event) &&
                 isRunnerDead() && !hasSpareLife()) {
          stopTimer();
          state = STATE_OVER;
        }
        else if ((TIMER_TICK == event) &&
                 isRunnerDead() && hasSpareLife()) {
          stopTimer();
          // The death message, the lost life and the restart run with the timer stopped, so no
          // tick can move actors in between.
          showDeathMessage();
          loseLife();
          restartLevel();
          drawGameField();
        }
        else if ( (TIMER_TICK == event) && !isRunnerDead()) {
          men[0].A1(keyPressed);
          moveEnemies();
          collectLodes();
          drawGameField();
        }
        else if (KEY_ESCAPE == event) {
          stopTimer();
          state = STATE_TITLE;
        }
        break;
      case STATE_OVER:
        if (KEY_SPACE == event) {
          state = STATE_TITLE;
        }
        break;
    }
    // Entry actions run once per transition, after the switch above has chosen the new state.
    if (oldState != state) {
      logger.log("Автомат A0 перешел из состояния y0" +
                 oldState + " в у0" + state);
      switch (state) {
        // entry actions of the new state
        case STATE_TITLE:
          // Entering the title from any state builds a new Level and resets to level 1, so escape
          // or game over always restarts from the first level.
          createLevel();
          setFirstLevel();
          drawTitleScreen();
          break;
        case STATE_PLAY:
          setMessageFonts();
          break;
        case STATE_OVER:
          drawGameOver();
          break;
      }
    }
    logger.log("Автомат A0 завершил обработку события ", event);
  }

  public void paint(Graphics g) {
    g.drawImage(buffer, 0, 0, null);
  }

  /**
   * Space acts on press only in the title state and escape only in play; arrow keys just set the
   * held key.
   */
  public void keyPressed(KeyEvent e) {
    if (!isWaiting) {
      switch (e.getKeyCode()) {
        case KeyEvent.VK_UP:
          keyPressed = KEY_UP;
          break;
        case KeyEvent.VK_DOWN:
          keyPressed = KEY_DOWN;
          break;
        case KeyEvent.VK_LEFT:
          keyPressed = KEY_LEFT;
          break;
        case KeyEvent.VK_RIGHT:
          keyPressed = KEY_RIGHT;
          break;
        case KeyEvent.VK_SPACE:
          keyPressed = KEY_SPACE;
          if (state == STATE_TITLE) {
            handleEvent(KEY_SPACE);
          }
          break;
        case KeyEvent.VK_ESCAPE:
          keyPressed = KEY_ESCAPE;
          if (state == STATE_PLAY) {
            handleEvent(KEY_ESCAPE);
          }
          break;
        default:
          keyPressed = NO_KEY;
      }
    }
  }

  /**
   * Space on release advances from game over to the title; in the title the press has already
   * moved to play, so the release is not forwarded again.
   */
  public void keyReleased(KeyEvent e) {
    int key = NO_KEY;
    if (!isWaiting) {
      switch (e.getKeyCode()) {
        case KeyEvent.VK_UP:
          key = KEY_UP;
          break;
        case KeyEvent.VK_DOWN:
          key = KEY_DOWN;
          break;
        case KeyEvent.VK_LEFT:
          key = KEY_LEFT;
          break;
        case KeyEvent.VK_RIGHT:
          key = KEY_RIGHT;
          break;
        case KeyEvent.VK_SPACE:
          key = KEY_SPACE;
          if (state != STATE_PLAY) {
            handleEvent(KEY_SPACE);
          }
          break;
        case KeyEvent.VK_ESCAPE:
          key = KEY_ESCAPE;
          if (state == STATE_PLAY) {
            handleEvent(KEY_ESCAPE);
          }
          break;
        default:
          key = NO_KEY;
      }
      // Example: holding left then pressing right sets right; releasing left leaves right held.
      if (keyPressed == key) {
        keyPressed = NO_KEY;
      }
    }
  }

  public void keyTyped(KeyEvent e) {
  }

  /**
   * Escape leaves play and cancels the timer; in the other states the machine ignores it.
   */
  public void destroy() {
    // turn off the timer
    handleEvent(KEY_ESCAPE);
  }
}
