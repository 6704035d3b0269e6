/*
 * Checks one at a time the rules a game rests on: how a level quota takes cleared rows, which rows
 * are cleared and how they score, turning against the wall, scoring with advanced blocks, and a
 * save made in the host's destroyApp. LevelQuota is built directly. The rest runs in a game
 * started through GameTest's helpers and frozen, so only the test's own calls change it.
 */
package cz.zalvinia.j2me.getris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import unnamed.LevelQuota;

/** Issue 3: the rules that the jobs of a game rest on. */
public class RulesTest {

    @Test
    public void quotaTakesLargerClearsForSmallerQuotas() {
        // Counts are [one, two, three, four]; from [3, 1, 1, 0], a clear of four, with no four-row
        // quota, is split into three plus one.
        LevelQuota quota = new LevelQuota(3, 1, 1, 0);
        quota.consume(4);
        assertEquals("a three-row quota and a one-row", "[2, 1, 0, 0]", Arrays.toString(GameTest.counts(quota)));
        // From [2, 1, 0, 0], the two-row quota takes two rows and the last two come off the
        // one-row count: 2 - 2 = 0.
        quota.consume(4);
        assertEquals("two two-row quotas, the second taken as two one-rows", "[0, 0, 0, 0]",
                     Arrays.toString(GameTest.counts(quota)));
        assertTrue(quota.isEmpty());

        // The two-row clear takes the only one-row quota; after it, the clears of one and three
        // find only the four-row quota left.
        quota = new LevelQuota(1, 0, 0, 1);
        quota.consume(2);
        quota.consume(1);
        quota.consume(3);
        assertEquals("smaller clears never count for a larger quota", "[0, 0, 0, 1]", Arrays.toString(GameTest.counts(quota)));
        assertFalse(quota.isEmpty());
        quota.consume(4);
        assertTrue(quota.isEmpty());
    }

    @Test
    public void clearsFullRowsThatAreNotNextToEachOther() {
        Displayable canvas = GameTest.play();
        GameTest.freeze(canvas);
        // A row with gaps lies between two rows the piece makes full; placePiece and clearFullRows
        // are called directly, without the timer.
        GameTest.loadBoard(canvas, GameTest.rows("ACAAAAAAAA", "ABBBBBBBBB", "ABBBBAABBB", "ADDDDDDDDD"));
        Object piece = GameTest.piece(canvas, "AADAAAADAAAADAAAADAAAAAAA", -2, 14);
        Object board = Host.get(canvas, "board");
        Host.invoke(board, "placePiece", piece);
        // clearFullRows returns how many rows it cleared; rows above each cleared row move down,
        // the row with gaps included.
        assertEquals(2, Host.invoke(board, "clearFullRows"));
        assertEquals(GameTest.rows("AAAAAAAAAA", "DCAAAAAAAA", "DBBBBAABBB"), GameTest.board(canvas));

        // through the game: four rows at once score level + 16
        GameTest.loadBoard(canvas, GameTest.rows("ABBBBBBBBB", "ABBBBBBBBB", "ABBBBBBBBB", "ABBBBBBBBB"));
        GameTest.piece(canvas, "AADAAAADAAAADAAAADAAAAAAA", -2, 14);
        // Nine one-row quotas, so four rows don't use the quota up and the level goes on.
        Host.set(Host.get(canvas, "quota"), "oneRowCount", 9);
        Host.invoke(canvas, "tick");
        assertEquals(GameTest.rows(), GameTest.board(canvas));
        assertEquals(4, GameTest.stat(canvas, "rows"));
        // At level 0: one for the block plus 4 * 4 for the rows.
        assertEquals(1 + 16, GameTest.stat(canvas, "score"));
    }

    @Test
    public void rotationIntoTheWallIsUndoneEitherWay() {
        Displayable canvas = GameTest.play();
        GameTest.freeze(canvas);
        Object settings = Host.get(canvas, "settings");
        String upright = "AADAAAADAAAADAAAADAAAAAAA";
        // An upright piece at column -2, next to the wall, where a turn either way would cross it.
        Object piece = GameTest.piece(canvas, upright, -2, 5);
        Host.key(Host.UP);
        assertEquals("anticlockwise, undone", upright, Host.invoke(piece, "serialize"));
        // Changing the setting takes effect at the next UP.
        Host.set(settings, "clockwiseRotation", true);
        Host.key(Host.UP);
        assertEquals("clockwise, undone", upright, Host.invoke(piece, "serialize"));

        // One column to the right, a clockwise turn fits.
        Host.key(Host.RIGHT);
        Host.key(Host.UP);
        assertEquals("clockwise lies right of the axis", "AAAAAAAAAAADDDDAAAAAAAAAA", Host.invoke(piece, "serialize"));
        Host.set(settings, "clockwiseRotation", false);
        // Anticlockwise brings the lying piece upright; another anticlockwise turn would lie left
        // of the axis, across the wall.
        Host.key(Host.UP);
        assertEquals(upright, Host.invoke(piece, "serialize"));
        Host.key(Host.UP);
        assertEquals("anticlockwise would cross the wall", upright, Host.invoke(piece, "serialize"));
    }

    @Test
    public void advancedBlocksScoreDouble() throws Exception {
        Displayable canvas = GameTest.play();
        GameTest.freeze(canvas);
        Object settings = Host.get(canvas, "settings");
        Class<?> statistics = Host.gameClass("unnamed.GameStatistics");
        for (boolean advanced : new boolean[] {false, true}) {
            Host.set(settings, "advancedBlocks", advanced);
            // A new statistics object for each setting, built by reflection with the game's
            // settings.
            Object session = statistics.getConstructor(settings.getClass()).newInstance(settings);
            Host.set(session, "level", 3);
            Host.invoke(session, "addScore", 4);
            Host.invoke(session, "incrementScore");
            // At level 3, a four-row clear scores 3 + 16 and the block 1: 20, or 40 with advanced
            // blocks.
            assertEquals((advanced ? 2 : 1) * (3 + 4 * 4 + 1), Host.get(session, "score"));
            // The top score follows the score.
            assertEquals(Host.get(session, "score"), Host.get(session, "topScore"));
        }
    }

    @Test
    public void savedGameIsRewrittenAndReadBack() {
        Displayable canvas = GameTest.play();
        GameTest.freeze(canvas);
        // Quit saves the game once.
        Host.command("Quit");
        Host.await("MainMenu");

        // the host's destroyApp saves the quit game again, over the first records
        Host.set(Host.get(canvas, "session"), "score", 77);
        // Score, level, board, quota, piece and delay are changed on the quit canvas after that
        // save, so reading them back shows the second save wrote them.
        Host.set(Host.get(canvas, "session"), "level", 7);
        GameTest.loadBoard(canvas, GameTest.rows("BCDEFGHIJA"));
        Host.set(Host.get(canvas, "quota"), "threeRowCount", 4);
        Object piece = GameTest.piece(canvas, "AJAJJJAAA", 0, 9);
        Host.set(Host.get(canvas, "ticker"), "delay", 444);
        // Read from the same canvas, for the check on where the restored piece starts.
        int spawnX = (Integer) Host.invoke(canvas, "spawnX");
        // restart calls destroyApp, which saves the quit game again, and Continue restores from
        // those records.
        MenuTest.select(MenuTest.restart(), "Continue");

        Displayable restored = Host.await("GameCanvas");
        assertEquals(77, GameTest.stat(restored, "score"));
        assertEquals(7, GameTest.stat(restored, "level"));
        assertEquals(GameTest.rows("BCDEFGHIJA"), GameTest.board(restored));
        assertEquals(4, GameTest.quota(restored)[2]);
        assertEquals(444, Host.get(Host.get(restored, "ticker"), "delay"));
        Object restoredPiece = Host.get(restored, "currentPiece");
        assertEquals(Host.invoke(piece, "serialize"), Host.invoke(restoredPiece, "serialize"));
        // The pattern is kept, but the piece comes back at spawnX rather than column 0, where it
        // was set.
        assertEquals("back at its spawn position", spawnX, Host.get(restoredPiece, "offsetX"));
    }
}
