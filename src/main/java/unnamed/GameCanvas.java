package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * GameCanvas is the main screen on which everything happens. This screen is used
 * until the player finishes the game succesfully or the game exceeds the vertical
 * boundaries of the grid.
 */
public final class GameCanvas extends Canvas implements CommandListener {
  /** The display on which this screen is shown. */
  private Display display = null;

  /** The main menu screen. */
  private MainMenu mainMenu = null;

  /** The timer that governs speed of this game. */
  private GameTimer ticker = null;

  /** The game settings. */
  private Settings settings = null;

  /** An integer representing the horizontal move step. */
  private int moveStep = 0;

  /** An integer representing the drop step. */
  private int dropStep = 0;

  /** Has the user interface to be repainted fully? */
  private boolean needsFullRedraw = true;

  /** Has the playground to be repainted? */
  private boolean needsBoardDraw = true;

  /** Has the NextBlockBox to be repainted? */
  private boolean needsNextDraw = true;

  /** Has the LevelQuota to be repainted? */
  private boolean needsQuotaDraw = true;

  /** Has the falling Block to be repainted? */
  private boolean needsPieceDraw = true;

  /** Has the statistics panel to be repainted? */
  private boolean needsStatisticsDraw = true;

  /** Shall this game currently be able to process new input? */
  private boolean inputEnabled = true;

  /** Can this game be resumed? */
  public boolean resumable = true;

  /** The currently falling Block. */
  private BlockGrid currentPiece = null;

  /** The current NextBlockBox object. */
  private NextBlockBox nextBox = null;

  /** The board. */
  private Board board = null;

  /** The LevelQuota. */
  private LevelQuota quota = null;

  /** Collected session statistics. */
  private GameStatistics session = null;

  /** The command responsible for quitting this game. */
  private Command quitCommand = null;

  /** The command responsible for pausing this game. */
  private Command pauseCommand = null;

  /** The command responsible for continuing this game. */
  private Command continueCommand = null;

  /**
   * Creates a new dancing field for Blocks.
   * @param display the display on which this screen is shown
   * @param mainMenu the <code>MainMenu</code> screen that shows after
   *        the last level is beaten
   * @param settings the game settings
   * @param continueGame true, if the new Canvas continues a suspended
   *        game; false otherwise
   */
  public GameCanvas(final Display display,
                    final MainMenu mainMenu,
                    final Settings settings,
                    final boolean continueGame) {
    this.display = display;
    this.mainMenu = mainMenu;
    this.settings = settings;

    // Compute the block size for this Canvas
    Block.computeCellSize(this.getWidth(), this.getHeight());

    // The cell size is computed first because the spawn position and the move and drop steps below
    // are all measured in cells.
    if (continueGame) {
      this.restoreGame();
    } else {
      this.session = new GameStatistics(this.settings);
      final LevelLoader loader = new LevelLoader(this.session, this.settings);
      this.board = loader.createBoard();
      this.quota = loader.createQuota();
      this.nextBox = new NextBlockBox(this.settings);
      this.currentPiece = this.nextBox.advance();
      this.ticker = new GameTimer(loader.initialDelay, 2, 80, this);

      // Place the block at its spawn position
      this.currentPiece.offsetX = this.spawnX();
      // The spawn position is set only after currentPiece is assigned, because spawnX reads the
      // piece's size.
      this.currentPiece.offsetY = this.spawnY();
    }

    // Create the commands
    this.quitCommand = new Command(Strings.translate("GC_QUIT"),
                                   Command.BACK, 1);
    this.pauseCommand = new Command(Strings.translate("GC_PAUSE"),
                                    Command.ITEM, 1);
    this.continueCommand = new Command(Strings.translate("GC_CONTINUE"),
                                       Command.ITEM, 1);
    this.addCommand(this.quitCommand);
    // A restored timer that is already paused starts this screen with input off and offers
    // Continue instead of Pause.
    if (this.ticker.paused) {
      this.inputEnabled = false;
      this.addCommand(this.continueCommand);
    } else {
      this.addCommand(this.pauseCommand);
    }
    this.setCommandListener(this);

    // Determine step sizes
    this.moveStep = Block.getCellSize();
    // Both steps are one cell, so piece offsets are pixel positions that stay on the cell grid.
    this.dropStep = Block.getCellSize();

    // Start the game
    this.ticker.start();
  }

  /**
   * Draws the current state of the game.
   * <p>
   * The work is divided into displaying static and nonstatic
   * <code>Displayables</code>. Static ones are the ones that don't
   * change while the player isn't doing anything, e.g. the board, the
   * blocks etc. Nonstatic ones are the ones that change periodically, at
   * every step of the game loop.
   * @param g the <code>Graphics</code> object to be used for rendering
   *        the <code>Canvas</code>
   */
  public final void paint(final Graphics g) {
    // Set a game-wide font
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                           Font.STYLE_PLAIN,
                           Font.SIZE_SMALL));

    // Clear the GUI
    if (this.needsFullRedraw) {
      this.needsFullRedraw = false;
      this.paintBackground(g);
    }

    // Clear the old Block grid
    if (this.needsBoardDraw && this.board.drawn) {
      // Every dirty part is erased before any part is drawn. The boxes share edge pixels (see the
      // -1 and -2 offsets below), so erasing one after drawing its neighbour would wipe the shared
      // edge. Parts are erased only if they were drawn before, so the first paint erases nothing.
      this.board.clearArea(g);
    }

    // Clear the old level quota
    if (this.needsQuotaDraw && this.settings.showLevelQuota) {
      if (this.quota.visible) {
        this.quota.erase(g);
      }
    }

    // Clear the old statistics panel
    if (this.needsStatisticsDraw && this.settings.showStatistics) {
      if (this.session.visible) {
        this.session.clearPanel(g);
      }
    }

    // Clear the old next block box
    if (this.needsNextDraw && this.settings.showNextBlock) {
      if (this.nextBox.visible) {
        this.nextBox.erase(g);
      }
    }

    // Clear the falling Block
    if (this.needsPieceDraw) {
      if (this.currentPiece.drawn) {
        this.currentPiece.erase(g);
      }
    }

    // Draw a playground
    if (this.needsBoardDraw) {
      this.board.draw(0, 0, g);
      this.needsBoardDraw = false;
    }

    // Draw the level quota
    if (this.needsQuotaDraw && this.settings.showLevelQuota) {
      // The quota box sits under the next-block box, sharing its bottom edge row and the board's
      // right edge column.
      this.quota.draw(this.board.getPixelWidth() - 1,
                 NextBlockBox.boxHeight() - 1,
                 g);
      this.needsQuotaDraw = false;
    }

    // Draw the statistics panel
    if (this.needsStatisticsDraw && this.settings.showStatistics) {
      // The statistics panel sits right of the quota box: board width - 1 + quota width - 1 shares
      // one pixel column with it.
      this.session.drawPanel(this.board.getPixelWidth()
                        + LevelQuota.boxWidth()
                        - 2,
                        NextBlockBox.boxHeight() - 1,
                        g);
      this.needsStatisticsDraw = false;
    }

    // Draw the next block box
    if (this.needsNextDraw && this.settings.showNextBlock) {
      // The next-block box shares the board's rightmost pixel column.
      this.nextBox.draw(this.board.getPixelWidth() - 1, 0, g);
      this.needsNextDraw = false;
    }

    // Draw the falling Block
    if (this.needsPieceDraw) {
      this.currentPiece.paint(g);
      this.needsPieceDraw = false;
    }
  }

  /**
   * Handles the pressing of a key, e.g. game actions will be
   * happening here.
   * @param keyCode the code of the key that has been pressed
   */
  public final synchronized void keyPressed(final int keyCode) {
    // Input is off while the game is paused, so keys never move a piece then.
    if (!this.inputEnabled) {
      return;
    }
    // Translate the key code to a game action
    int gameAction = this.getGameAction(keyCode);
    // Set by a hard drop, which has already moved the piece itself; the stale old coordinates must
    // then not be written back.
    boolean down = false;

    // Record the old block position
    int oldX = this.currentPiece.offsetX;
    int oldY = this.currentPiece.offsetY;

    // The falling Block needs repainting
    this.needsPieceDraw = true;

    // Process input
    if (gameAction == Canvas.RIGHT
        && this.board.canPlace(oldX + this.moveStep,
                               oldY,
                               this.currentPiece)) {
      // Moves are checked before they are applied. A blocked left or right press matches no
      // branch, so nothing moves and no key is counted.
      oldX += this.moveStep;
      this.session.addKey();
    } else if (gameAction == Canvas.LEFT
        && this.board.canPlace(oldX - this.moveStep,
                               oldY,
                               this.currentPiece)) {
      oldX -= this.moveStep;
      this.session.addKey();
    } else if (gameAction == Canvas.UP) {
      // Rotate current
      if (this.settings.clockwiseRotation) {
        this.currentPiece.rotateClockwise();
      } else {
        this.currentPiece.rotateAnticlockwise();
      }

      // Validate rotation
      if (!this.board.canPlace(oldX, oldY, this.currentPiece)) {
        // If invalid,rotate back
        if (this.settings.clockwiseRotation) {
          this.currentPiece.rotateAnticlockwise();
        } else {
          this.currentPiece.rotateClockwise();
        }
      }
      // A rotation counts as a key even when it was reverted.
      this.session.addKey();
    } else if (gameAction == Canvas.DOWN) {
      // Move Block down to lowest possible position
      while (this.moveDown()) {
        // Do nothing
      }
      // A hard drop only lowers the piece. It settles on the next tick, so it can still slide
      // sideways until then.
      this.session.addKey();
      down = true;
    }

    // Move block to new position
    if (!down) {
      this.currentPiece.offsetX = oldX;
      this.currentPiece.offsetY = oldY;
    }

    this.repaint();
  }

  /**
   * This method is called when a new Block is needed.
   */
  private void settlePiece() {
    // Properly fix the finished Block in the grid
    this.board.placePiece(this.currentPiece);
    this.session.addBlock();
    this.session.incrementScore();

    // Do we have rows to clear?
    int rowCount = this.board.clearFullRows();

    // Yes we have
    if (rowCount > 0) {
      // Four rows at once consume one four-row quota. Other counts fall back to smaller quotas, as
      // LevelQuota.consume shows.
      this.needsQuotaDraw = true;
      // Update the quota, the rows and the score
      this.quota.consume(rowCount);
      this.session.addRows(rowCount);
      this.session.addScore(rowCount);
      if (this.quota.isEmpty()) {
        // nextLevel replaces the board and quota, so the spawn and the game-over test below run
        // against the new board.
        this.nextLevel();
      }
    }

    // Take the next block from provider, thus advancing the sequence
    this.currentPiece = this.nextBox.advance();
    // The new piece must be assigned before spawnX runs, because spawnX reads the current piece's
    // size.
    this.currentPiece.offsetX = this.spawnX();
    this.currentPiece.offsetY = this.spawnY();

    // Check for game over
    if (!this.board.canPlace(this.currentPiece.offsetX,
                             this.currentPiece.offsetY,
                             this.currentPiece)) {
      // The game is lost when a fresh piece does not fit at its spawn position.
      endGame(false);
    }
  }

  /**
   * Returns the X-coordinate of the up-left corner of the next Block's
   * spawn zone.
   * @return the X-coordinate
   */
  private int spawnX() {
    // This centres the piece on the middle column. With 10 columns, 8-pixel cells and size 4:
    // border + 1 + 5*8 - (2+1)*8 = border + 17. Size 2 gives border + 33.
    return this.board.border + 1
    + ((this.board.columns / 2) * Block.getCellSize())
    - ((this.currentPiece.size / 2) + (this.currentPiece.size > 2 ? 1 : 0)) * Block.getCellSize();
  }

  /**
   * Returns the Y-coordinate of the up-left corner of the next Block's
   * spawn zone.
   * @return the Y-coordinate
   */
  private int spawnY() {
    // The +1 keeps the piece one pixel inside the border, as in spawnX.
    return this.board.border + 1;
  }

  /**
   * This method is called when the game ends, either because the
   * last level was beaten or because the grid is full.
   * @param cleanSweep true, if the last level was beaten; false otherwise
   */
  private void endGame(final boolean cleanSweep) {
    // The timer is stopped first so that no tick runs while the screens change.
    this.ticker.requestStop();

    // Determine if we have a high score
    Displayable next = null;
    if (this.settings.isHighScore(this.session)) {
      // Create a SettingsForm
      next = new SettingsForm(this.display,
                              this.session,
                              this.mainMenu,
                              this.settings);
    } else {
      // The game was over
      this.mainMenu.gameScreen.resumable = false;

      // Go to the main menu screen
      next = this.mainMenu;
    }

    if (cleanSweep) { // What was the cause of game termination?
      // Construct and show the alert
      WinAlert winAlert = new WinAlert(this.session,
                                       this.display,
                                       this.mainMenu,
                                       this.settings);
      SplashScreen splashScreen = new SplashScreen(this.display,
                                                   next,
                                                   5000);
      // The alert shows first, then the splash screen, then next. The alert waits for dismissal
      // because its timeout is FOREVER.
      this.display.setCurrent(winAlert, splashScreen);
    } else {
      // Show the next screen
      this.display.setCurrent(next);
    }
  }

  /**
   * Adds a new Level to the Player.
   */
  private void nextLevel() {
    // Pause the game
    this.ticker.pause();

    // Clearing the quota below level 51 moves to the next level. At level 51 or above the game
    // ends as a win.
    if (this.session.level < 51) {
      this.session.levelUp();
      PauseCanvas pauseScreen = new PauseCanvas(this.display,
                                                this.mainMenu, this, this.session, this.ticker);
      this.display.setCurrent(pauseScreen);

      // Load the next level
      final LevelLoader loader = new LevelLoader(this.session, this.settings);
      this.quota = loader.createQuota();
      this.board = loader.createBoard();

      // This resets the delay to the level's start value and undoes the per-piece acceleration
      // from tick.
      this.ticker.delay = loader.initialDelay;
    } else {
      this.endGame(true);
    }
    // The board was replaced. The board itself is redrawn because tick sets needsBoardDraw after
    // settlePiece.
    this.needsFullRedraw = true;
  }

  /**
   * Determines which Command has been activated.
   * @param c the <code>Command</code> that has been invoked
   * @param d the <code>Displayable</code> that has been associated
   *        with the <code>Command</code> activation
   */
  public final void commandAction(final Command c, final Displayable d) {
    // Commands are matched by their translated label, so the three labels must differ.
    String label = c.getLabel();

    // Quit command
    if (label.equals(Strings.translate("GC_QUIT"))) {
      // false keeps the falling piece where it is in the saved game.
      this.quit(false);
      this.display.setCurrent(this.mainMenu);
      return;
    }

    // Pause command
    if (label.equals(Strings.translate("GC_PAUSE"))) {
      this.pause();
      return;
    }

    // Continue command
    if (label.equals(Strings.translate("GC_CONTINUE"))) {
      this.resume();
      return;
    }
  }

  /**
   * Runs this game.
   */
  private void resume() {
    // The Pause and Continue commands are swapped so that exactly one of them is shown.
    this.inputEnabled = true;
    this.ticker.unpause();
    this.removeCommand(this.continueCommand);
    this.addCommand(this.pauseCommand);
  }

  /**
   * Pauses the game.
   */
  public final void pause() {
    this.inputEnabled = false;
    this.ticker.pause();
    this.removeCommand(this.pauseCommand);
    this.addCommand(this.continueCommand);
  }

  /**
   * Draws the background.
   * @param g the <code>Graphics</code> object used for rendering the
   *        <code>Canvas</code>
   */
  private void paintBackground(final Graphics g) {
    // Erased areas use the same white, so they match the background.
    g.setColor(0xffffff);
    g.fillRect(0, 0, this.getWidth(), this.getHeight());
  }

  /**
   * Tries to move the falling Block down by one step.
   * @return true, if the Block was moved successfully;
   *         false otherwise. The move fails when the falling
   *         Block gets below the steady ground zone.
   */
  private synchronized boolean moveDown() {
    int oldX = this.currentPiece.offsetX;
    int oldY = this.currentPiece.offsetY;
    // Only the Y offset changes. On false the piece stays put, and tick treats that as landed.
    boolean canMoveDown = this.board.canPlace(oldX,
                                              oldY + this.dropStep,
                                              this.currentPiece);
    if (canMoveDown) {
      this.currentPiece.offsetY = oldY + this.dropStep;
    }
    return canMoveDown;
  }

  /**
   * This method is called by the timer that's responsible for
   * repetition of the game loop. It tries to move the falling block
   * downwards. If the move fails, the block is settled, the timer
   * accelerates and a new falling block is deployed.
   */
  public final synchronized void tick() {
    // This method and keyPressed are synchronized, so a tick never runs in the middle of a key's
    // move.
    if (!this.moveDown()) {
      this.settlePiece();
      // The game speeds up after every settled piece until nextLevel resets the delay.
      this.ticker.accelerate();
      this.needsBoardDraw = true;
      this.needsStatisticsDraw = true;
      this.needsNextDraw = true;
    }
    this.needsPieceDraw = true;
    this.repaint();
  }

  /**
   * Restores a suspended game.
   */
  private void restoreGame() {
    this.session = new GameStatistics(this.settings);
    // Each saved part is loaded and then its store is deleted, so a save is used once. Parts with
    // no store keep their fresh defaults.
    if (this.session.hasStatistics()) {
      this.session.loadStatistics();
      GameStatistics.deleteStatistics();
    }
    // The loader is built from the restored session, not from a fresh one.
    final LevelLoader loader = new LevelLoader(this.session, this.settings);
    this.board = loader.createBoard();
    if (this.board.hasSavedGame()) {
      this.board.loadGame();
      Board.deleteSavedGame();
    }
    this.quota = loader.createQuota();
    if (this.quota.exists()) {
      this.quota.load();
      LevelQuota.delete();
    }
    this.nextBox = new NextBlockBox(this.settings);
    if (this.nextBox.exists()) {
      this.nextBox.load();
      NextBlockBox.delete();
      // GameCanvas and the box share this piece object. quit relies on that when it respawns
      // nextBox.currentPiece.
      this.currentPiece = this.nextBox.currentPiece;
    } else {
      this.currentPiece = this.nextBox.advance();
    }
    // The delay of 1000 applies only when no saved timer state exists.
    this.ticker = new GameTimer(1000, 2, 80, this);
    if (this.ticker.hasState()) {
      this.ticker.loadState();
      GameTimer.deleteState();
    }

    // There's no longer a saved game
    this.settings.continueListItem = false;
    this.settings.updateSettings();
    this.mainMenu.rebuildItems();
  }

  /**
   * Quits this game and saves the state in the record stores.
   * @param respawnPiece true, if the current block is to be moved back to
   *        its spawn position; false otherwise
   */
  public final void quit(final boolean respawnPiece) {

    // Pause game
    this.ticker.pause();

    // Save statistics
    if (this.session.hasStatistics()) {
      // An existing store is rewritten in place. save appends records, so it is used only when no
      // store exists.
      this.session.rewriteRecords();
    } else {
      this.session.saveStatistics();
    }

    // Save the game board
    if (this.board.hasSavedGame()) {
      this.board.reencodeSavedGame();
    } else {
      this.board.saveGame();
    }

    // Save the level quota
    if (this.quota.exists()) {
      this.quota.rewriteRecords();
    } else {
      this.quota.save();
    }

    // Move the current block back to its spawn position
    if (respawnPiece) {
      // This is the same object as currentPiece. It is moved before the box is saved, because the
      // box stores its offsets.
      BlockGrid cp = this.nextBox.currentPiece;
      cp.offsetX = this.spawnX();
      cp.offsetY = this.spawnY();
    }

    // Save the next block box
    if (this.nextBox.exists()) {
      this.nextBox.rewriteRecords();
    } else {
      this.nextBox.save();
    }

    // Save the game timer
    if (this.ticker.hasState()) {
      this.ticker.updateState();
    } else {
      this.ticker.saveState();
    }

    // Stop the game timer
    this.ticker.requestStop();

    // The game needs to be suspended
    this.settings.continueListItem = true;
    this.settings.updateSettings();

    // Rebuild main menu items
    this.mainMenu.rebuildItems();
  }

}
