/*
 * Drives whole games of the MIDlet in the headless host and checks what a player would see:
 * moving, turning and dropping pieces, clearing rows, pausing, levelling up, quitting and
 * restoring, game over, winning, and the host's own pause. The game's objects are reached by
 * reflection through Host, so their fields and methods are named as strings. Most tests call
 * play() to reach a new game canvas and freeze() so that only the test's own tick() calls move
 * time on. They then load known boards and pieces through the helpers before pressing keys or
 * commands.
 */
package cz.zalvinia.j2me.getris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Issue 3: the jobs of a game, played through the MIDlet in its host. */
public class GameTest {

    /**
     * Ten cells, one board row; rows() pads the top of the 18-row board with it.
     */
    static final String EMPTY_ROW = "AAAAAAAAAA";

    /** Starts a new game from the main menu. */
    static Displayable play() {
        // menu() starts a new host each time, so every game begins on a new record store in
        // memory.
        MenuTest.select(MenuTest.menu(), "Play");
        return Host.await("GameCanvas");
    }

    /** Holds the game timer, so that only the test moves time on with tick(). */
    static void freeze(Object canvas) {
        // Setting the timer's paused flag makes its thread wait, and awaitTimerWaiting makes sure
        // it has reached that wait, so no timer step can land between the test's own keys and
        // ticks.
        Host.set(Host.get(canvas, "ticker"), "paused", true);
        awaitTimerWaiting(canvas);
    }

    /** Waits until the game timer has stopped, waiting to be resumed. */
    static Thread awaitTimerWaiting(Object canvas) {
        final Thread ticker = (Thread) Host.get(canvas, "ticker");
        // WAITING, not just the flag, shows the thread has stopped inside its wait; until gives up
        // after ten seconds without failing, so callers assert what they need.
        Host.until(() -> ticker.getState() == Thread.State.WAITING);
        return ticker;
    }

    /** Waits until the timer lowers the piece below the given height. */
    static void awaitFall(final Object piece, final int y) {
        // offsetY grows as the piece goes down; the assertion fails if ten seconds pass without a
        // step.
        Host.until(() -> (Integer) Host.get(piece, "offsetY") > y);
        assertTrue("the timer lowers the piece", (Integer) Host.get(piece, "offsetY") > y);
    }

    /** 18 board rows: empty rows on top of the given bottom rows. */
    static String rows(String... bottom) {
        StringBuilder data = new StringBuilder();
        // Starting at bottom.length keeps the total at 18 rows: with two bottom rows, 16 empty
        // rows come first.
        for (int i = bottom.length; i < 18; i++) {
            data.append(EMPTY_ROW);
        }
        for (String row : bottom) {
            data.append(row);
        }
        return data.toString();
    }

    static void loadBoard(Object canvas, String data) {
        // Replaces every cell from a string of the same form encodeCells returns, so boards
        // compare as strings.
        Host.invoke(Host.get(canvas, "board"), "loadCells", data);
    }

    static String board(Object canvas) {
        return (String) Host.invoke(Host.get(canvas, "board"), "encodeCells");
    }

    static int cell() {
        // Block comes from the host's class loader, and getCellSize is called on the class itself,
        // as a static method.
        return (Integer) Host.invoke(Host.gameClass("unnamed.Block"), "getCellSize");
    }

    /** The pixel at which the board's first cell begins, across and down. */
    static int origin(Object canvas) {
        // piece() and column() measure cells from this pixel.
        return (Integer) Host.get(Host.get(canvas, "board"), "border") + 1;
    }

    /** Puts a known pattern into the falling piece, with its upper left corner on the given cell. */
    static Object piece(Object canvas, String pattern, int column, int row) {
        Object piece = Host.get(canvas, "currentPiece");
        Host.invoke(piece, "load", pattern);
        // Offsets are pixels: with an origin of 5 and cells of 10, column 3 gives 35. A negative
        // column puts part of the piece's box outside the board.
        Host.set(piece, "offsetX", origin(canvas) + column * cell());
        Host.set(piece, "offsetY", origin(canvas) + row * cell());
        return piece;
    }

    static int column(Object canvas) {
        // The inverse of piece(): an offsetX of origin - 2 * cell gives (-2 * cell) / cell = -2.
        return ((Integer) Host.get(Host.get(canvas, "currentPiece"), "offsetX") - origin(canvas)) / cell();
    }

    static int stat(Object canvas, String name) {
        return (Integer) Host.get(Host.get(canvas, "session"), name);
    }

    static int[] quota(Object canvas) {
        return counts(Host.get(canvas, "quota"));
    }

    /** A level quota's one-, two-, three- and four-row counts. */
    static int[] counts(Object quota) {
        // Read in this order, so arrays compare as one-, two-, three-, four-row counts.
        return new int[] {(Integer) Host.get(quota, "oneRowCount"), (Integer) Host.get(quota, "twoRowCount"),
                          (Integer) Host.get(quota, "threeRowCount"), (Integer) Host.get(quota, "fourRowCount")};
    }

    static boolean hasCommand(Displayable d, String label) {
        // A screen's commands show its state, such as Pause against Continue on the game canvas.
        return Host.findCommand(d, label) != null;
    }

    /** A level file's value, as the game ships it. */
    static String level(int level, String key) throws Exception {
        java.util.Properties p = new java.util.Properties();
        // Reads the file from the class path, so expectations follow the shipped level data.
        p.load(GameTest.class.getResourceAsStream("/levels/level." + level));
        return p.getProperty(key);
    }

    /** Drops an O piece into the two empty cells on the right of the bottom row, filling it. */
    static void clearBottomRow(Object canvas) {
        // The bottom row is stock except its two right-hand cells; the O piece starts at column 4.
        loadBoard(canvas, rows("BBBBBBBBAA"));
        piece(canvas, "GGGG", 4, 0);
        // Four presses bring the piece from column 4 to column 8, over the gap; the fifth meets
        // the wall and leaves it there.
        for (int i = 0; i < 5; i++) {
            Host.key(Host.RIGHT);
        }
        // DOWN drops the piece to the bottom, and the tick lands it, which fills and clears the
        // row.
        Host.key(Host.DOWN);
        Host.invoke(canvas, "tick");
    }

    @Test
    public void playMovesRotatesDropsAndClears() throws Exception {
        final Displayable canvas = play();
        // A new game starts with level 0's stock on the board.
        assertEquals(level(0, "BLOCK_STOCK_DATA"), board(canvas));
        Object first = Host.get(canvas, "currentPiece");
        // One real timer step before freezing shows the timer runs.
        awaitFall(first, (Integer) Host.get(first, "offsetY"));
        freeze(canvas);

        // LEFT and RIGHT stop at the walls and at the stock
        loadBoard(canvas, rows("AAAAAAAAAB"));
        // The piece starts at column 3, row 13.
        Object piece = piece(canvas, "AAAAAAAAAAAADAAAADAAAADAA", 3, 13);
        for (int i = 0; i < 6; i++) {
            Host.key(Host.LEFT);
        }
        // Six presses, five moves: the sixth is stopped by the wall, with the box two columns out.
        assertEquals(-2, column(canvas));
        for (int i = 0; i < 12; i++) {
            Host.key(Host.RIGHT);
        }
        // From -2, eight of the twelve presses move the piece; the stock cell at the end of the
        // bottom row blocks the rest.
        assertEquals("the stock in the corner stops it", 6, column(canvas));

        // UP rotates anticlockwise by default
        piece(canvas, "AJAJJJAAA", 3, 0);
        Host.key(Host.UP);
        assertEquals("AJAJJAAJA", Host.invoke(piece, "serialize"));

        // DOWN drops: the O piece fills two rows that are cleared, counted, scored and taken off the quota
        Host.set(Host.get(canvas, "quota"), "oneRowCount", 5);
        loadBoard(canvas, rows("BBBBBBBBAA", "BBBBBBBBAA"));
        piece(canvas, "GGGG", 4, 0);
        // Taken before the drop: the piece waiting in the next-block box.
        Object next = Host.get(Host.get(canvas, "nextBox"), "nextPiece");
        for (int i = 0; i < 4; i++) {
            Host.key(Host.RIGHT);
        }
        Host.key(Host.DOWN);
        // DOWN takes the piece straight to its resting row, its top on row 16 of 18, but landing
        // waits for the tick.
        assertEquals(origin(canvas) + 16 * cell(), Host.get(piece, "offsetY"));
        Host.invoke(canvas, "tick");
        assertEquals(rows(), board(canvas));
        assertEquals(1, stat(canvas, "blocks"));
        assertEquals(2, stat(canvas, "rows"));
        // One point for the block, plus the level (0) and the square of the rows cleared (2 * 2):
        // 5.
        assertEquals(1 + (0 + 2 * 2), stat(canvas, "score"));
        // Only presses that moved or turned the piece count: five of six LEFT, eight of twelve
        // RIGHT, the UP, four RIGHT and the DOWN, 19 of 24.
        assertEquals(5 + 8 + 1 + 4 + 1, stat(canvas, "keys"));
        // With no two-row quota, the two-row clear takes two one-rows: 5 - 2 = 3.
        assertTrue(Arrays.equals(new int[] {3, 0, 0, 0}, quota(canvas)));
        assertSame("the next-block box held the next piece", next, Host.get(canvas, "currentPiece"));

        // keys pressed while the timer moves the piece down undo none of its steps
        for (int round = 0; round < 100; round++) {
            // Each of the 100 rounds starts on an empty board with the piece at the left wall, so
            // every LEFT is blocked and any change of offsetY can come only from the ticks.
            loadBoard(canvas, rows());
            piece = piece(canvas, "GGGG", 0, 0);
            final java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
            // Calls keyPressed directly on a second thread, not through the host's event queue, so
            // the key handler runs at the same time as tick().
            Thread keys = new Thread(() -> {
                while (!done.get()) {
                    Host.invoke(canvas, "keyPressed", Host.LEFT); // at the wall: the piece stays where it is
                }
            });
            keys.start();
            // Sixteen ticks lower the two-row piece from row 0 to row 16, where it rests; a step
            // lost to a key handled at the same time would leave it higher.
            for (int i = 0; i < 16; i++) {
                Host.invoke(canvas, "tick");
            }
            // The flag stops the key thread and join waits for its last press, so the assertion
            // reads a settled offset.
            done.set(true);
            keys.join();
            assertEquals("16 steps down, none undone", origin(canvas) + 16 * cell(), Host.get(piece, "offsetY"));
        }

        // a board drawn and cleared away from the corner keeps to its own area
        Object board = Host.get(canvas, "board").getClass().getConstructors()[0]
            .newInstance(10, 18, 4, Host.get(canvas, "settings"));
        int width = (Integer) Host.invoke(board, "getPixelWidth");
        int height = (Integer) Host.invoke(board, "getPixelHeight");
        // An image three times the board's size each way, filled green, with the board drawn in
        // its middle third.
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(3 * width, 3 * height);
        javax.microedition.lcdui.Graphics g = image.getGraphics();
        g.setColor(0x00FF00);
        g.fillRect(0, 0, 3 * width, 3 * height);
        Host.invoke(board, "draw", width, height, g);
        // clearArea after draw must touch only the board's own pixels, at the place it was drawn.
        Host.invoke(board, "clearArea", g);
        int[] pixels = new int[9 * width * height];
        image.getRGB(pixels, 0, 3 * width, 0, 0, 3 * width, 3 * height);
        for (int i = 0; i < pixels.length; i++) {
            // Pixel i lies at column i mod the image width and row i divided by it; only pixels
            // outside the middle third are checked, with the alpha byte masked off.
            int x = i % (3 * width), y = i / (3 * width);
            if (x < width || x >= 2 * width || y < height || y >= 2 * height) {
                assertEquals("outside the board at " + x + "," + y, 0x00FF00, pixels[i] & 0xFFFFFF);
            }
        }
    }

    @Test
    public void pauseAndContinue() {
        Displayable canvas = play();
        // Pause through the canvas's own command, not freeze(), to check what the player sees.
        Host.command("Pause");
        Thread ticker = awaitTimerWaiting(canvas);
        Object piece = Host.get(canvas, "currentPiece");
        int x = (Integer) Host.get(piece, "offsetX");
        int y = (Integer) Host.get(piece, "offsetY");
        // A paused game ignores keys, so offsetX stays at x.
        Host.key(Host.LEFT);
        assertEquals(x, Host.get(piece, "offsetX"));
        assertEquals(Thread.State.WAITING, ticker.getState());
        assertTrue(hasCommand(canvas, "Continue"));

        // Continue wakes the timer, and keys move the piece one cell again.
        Host.command("Continue");
        Host.key(Host.LEFT);
        assertEquals(x - cell(), Host.get(piece, "offsetX"));
        awaitFall(piece, y);
        assertTrue(hasCommand(canvas, "Pause"));

        // a Continue that comes after the timer saw the pause, but before it waits, is not lost
        Object timer = Host.get(canvas, "ticker");
        // Holding the timer's monitor keeps its thread blocked in awaitResume, after it has seen
        // the pause but before it waits; unpause is sent there, and once the block ends the piece
        // must fall again.
        synchronized (timer) {
            Host.set(timer, "paused", true);
            Host.until(() -> ticker.getState() == Thread.State.BLOCKED
                             && ticker.getStackTrace()[0].getMethodName().equals("awaitResume"));
            Host.invoke(timer, "unpause");
        }
        y = (Integer) Host.get(piece, "offsetY");
        awaitFall(piece, y);
    }

    @Test
    public void levelUp() throws Exception {
        Displayable canvas = play();
        freeze(canvas);
        // This one row uses level 0's quota up, so the game shows the level summary.
        clearBottomRow(canvas);
        Host.await("PauseCanvas");
        assertEquals(1, stat(canvas, "level"));
        assertEquals(1, stat(canvas, "rows"));

        // Continue returns to the same canvas, loaded with level 1 from its file.
        Host.command("Continue");
        assertSame(canvas, Host.await("GameCanvas"));
        assertEquals(level(1, "BLOCK_STOCK_DATA"), board(canvas));
        // parseInt, because the file's values are strings and delay is an int field.
        assertEquals(Integer.parseInt(level(1, "INITIAL_DELAY")), Host.get(Host.get(canvas, "ticker"), "delay"));
        assertEquals(Integer.parseInt(level(1, "ONE_ROW")), quota(canvas)[0]);
        assertFalse((Boolean) Host.get(Host.get(canvas, "ticker"), "paused"));

        // Menu on the summary saves the game
        freeze(canvas);
        // A single one-row quota, so the next cleared row ends level 1 too.
        Host.set(Host.get(canvas, "quota"), "oneRowCount", 1);
        clearBottomRow(canvas);
        Host.await("PauseCanvas");
        // Menu on the summary leads to the main menu, whose second item is then Continue.
        Host.command("Menu");
        List menu = (List) Host.await("MainMenu");
        assertEquals("Continue", menu.getString(1));
        MenuTest.select(menu, "Continue");
        // Restored at level 2, the level the summary led to.
        assertEquals(2, stat(Host.await("GameCanvas"), "level"));
    }

    @Test
    public void quitAndContinue() {
        Displayable canvas = play();
        freeze(canvas);
        loadBoard(canvas, rows("BCDEFGHIJA"));
        // LEFT moves the piece to column 2 and UP turns it: two counted keys.
        piece(canvas, "AJAJJJAAA", 3, 2);
        Host.key(Host.LEFT);
        Host.key(Host.UP);
        // Set by hand, so the restore must carry them over rather than start from the level.
        Host.set(Host.get(canvas, "quota"), "fourRowCount", 2);
        Host.set(Host.get(canvas, "ticker"), "delay", 555);
        Object nextBox = Host.get(canvas, "nextBox");
        Object next = Host.invoke(Host.get(nextBox, "nextPiece"), "serialize");
        Object piece = Host.get(canvas, "currentPiece");
        int x = (Integer) Host.get(piece, "offsetX");
        int y = (Integer) Host.get(piece, "offsetY");

        // Quit leads to the main menu, which now offers Continue.
        Host.command("Quit");
        List menu = (List) Host.await("MainMenu");
        assertEquals("Continue", menu.getString(1));
        MenuTest.select(menu, "Continue");
        Displayable restored = Host.await("GameCanvas");
        // Continue builds a new canvas from the saved records.
        assertNotSame(canvas, restored);
        // A restored game starts paused, showing its Continue command.
        assertTrue("restored paused", hasCommand(restored, "Continue"));
        assertEquals(2, stat(restored, "keys"));
        assertEquals(rows("BCDEFGHIJA"), board(restored));
        // The one-row count is the level's own, and the four-row count the 2 set above.
        assertTrue(Arrays.equals(new int[] {1, 0, 0, 2}, quota(restored)));
        Object restoredPiece = Host.get(restored, "currentPiece");
        assertEquals("AJAJJAAJA", Host.invoke(restoredPiece, "serialize"));
        assertEquals(x, Host.get(restoredPiece, "offsetX"));
        assertEquals(y, Host.get(restoredPiece, "offsetY"));
        assertEquals(next, Host.invoke(Host.get(Host.get(restored, "nextBox"), "nextPiece"), "serialize"));
        assertEquals(555, Host.get(Host.get(restored, "ticker"), "delay"));

        // the saved records are gone, and so is the Continue item
        assertEquals(Arrays.asList("Play", "High scores", "Settings", "Instructions", "About", "Exit"),
                     Arrays.asList(MenuTest.items(menu)));
        // After the restore, none of these five record stores is left in the host.
        String[] stores = org.microemu.MIDletBridge.getRecordStoreManager().listRecordStores();
        for (String store : new String[] {"statistics", "blockStock", "levelQuota", "nextBlockBox", "getrisThread"}) {
            assertFalse(store, Arrays.asList(stores).contains(store));
        }
    }

    /** A board whose spawn zone is taken: the next piece can't be placed. */
    static void gameOver(Object canvas) {
        // Each row's first cell matches EMPTY_ROW, so no row is full and none clears.
        StringBuilder full = new StringBuilder();
        for (int i = 0; i < 18; i++) {
            full.append("ABBBBBBBBB");
        }
        loadBoard(canvas, full.toString());
        // One tick is enough to end the game.
        Host.invoke(canvas, "tick");
    }

    @Test
    public void gameOverWithAndWithoutHighScore() throws Exception {
        Displayable canvas = play();
        freeze(canvas);
        gameOver(canvas);
        // A score that enters the tables leads first to the form, whose first item is the name
        // field.
        javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) Host.await("SettingsForm");
        ((javax.microedition.lcdui.TextField) form.get(0)).setString("Ann");
        Host.command("Save");
        Host.await("HighScoresCanvas");
        Object settings = Host.get(canvas, "settings");
        // The best score is this game's 1; the name also goes into the blocks table but not the
        // levels table, whose first name stays empty.
        assertEquals(1, Host.invoke(Host.get(settings, "topScores"), "getBestScore"));
        assertEquals("Ann", ((String[]) Host.get(Host.get(settings, "topBlocks"), "names"))[0]);
        assertEquals("", ((String[]) Host.get(Host.get(settings, "topLevels"), "names"))[0]);
        javax.microedition.rms.RecordStore store =
            org.microemu.MIDletBridge.getRecordStoreManager().openRecordStore("topScores", false);
        // The scores table keeps name|value as UTF-8 in the host's record store.
        assertEquals("Ann|1", new String(store.getRecord(store.enumerateRecords(null, null, true).nextRecordId()), "UTF-8"));

        // a game whose statistics enter no table ends on the main menu
        Host.command("Menu");
        // Six entries of 100 in each of the five tables, so this game's statistics enter none of
        // them.
        for (String table : new String[] {"topScores", "topBlocks", "topKeys", "topRows", "topLevels"}) {
            for (int i = 0; i < 6; i++) {
                Host.invoke(Host.get(settings, table), "addEntry", "Bob", 100);
            }
        }
        MenuTest.select((List) Host.await("MainMenu"), "Play");
        canvas = Host.await("GameCanvas");
        freeze(canvas);
        gameOver(canvas);
        Host.await("MainMenu");
        // The ended game can't be continued.
        assertFalse((Boolean) Host.get(canvas, "resumable"));
    }

    @Test
    public void cancelLeavesTablesAsTheyWere() {
        Displayable canvas = play();
        freeze(canvas);
        gameOver(canvas);
        Host.await("SettingsForm");
        // Cancel skips the name but still shows the high scores.
        Host.command("Cancel");
        Host.await("HighScoresCanvas");
        Object settings = Host.get(canvas, "settings");
        // The best score stays 0: no entry was added.
        assertEquals(0, Host.invoke(Host.get(settings, "topScores"), "getBestScore"));
        assertFalse((Boolean) Host.get(canvas, "resumable"));
    }

    @Test
    public void winAfterLevel51() {
        Displayable canvas = play();
        freeze(canvas);
        // At level 51, the row that uses the quota up wins the game.
        Host.set(Host.get(canvas, "session"), "level", 51);
        clearBottomRow(canvas);
        Alert alert = (Alert) Host.await("WinAlert");
        assertEquals("You win!", alert.getTitle());
        assertNotNull(alert.getImage());
        // the alert's own dismiss command
        Host.command(((Command) ((Vector) Host.invoke(alert, "getCommands")).elementAt(0)).getLabel());
        // Dismissing leads to the splash screen, and its key to the name form.
        Host.await("SplashScreen");
        Host.key(Host.DOWN);
        Host.await("SettingsForm");
    }

    @Test
    public void hostPausesAndDestroysTheGame() {
        Displayable canvas = play();
        // The host pausing the MIDlet pauses the timer and shows Continue, as the Pause command
        // does.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue((Boolean) Host.get(Host.get(canvas, "ticker"), "paused"));
        assertTrue(hasCommand(canvas, "Continue"));

        // restart calls destroyApp first, so the new menu offers Continue.
        assertEquals("Continue", MenuTest.restart().getString(1));
    }
}
