/*
 * Draws the end-of-level box: a rounded frame as wide as the clip region, holding six centered
 * lines of text. The lines show the passed level, the next level and the running totals from
 * GameStatistics. The statistics level must already have been advanced, since the passed level is
 * shown as level minus one.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LevelSummary {

    private GameStatistics statistics = null;
    
    public LevelSummary(GameStatistics statistics) {
        this.statistics = statistics;
    }
    
    
    public final void drawSummary(int screenX, int screenY, Graphics graphics) {       
        Font font = graphics.getFont();
        int width = graphics.getClipWidth()-1;
        int lineHeight = font.getHeight();
        // Six text lines plus a 4-pixel top margin; line k is drawn at screenY + k*lineHeight + 4.
        // With a 14-pixel font the box is 88 pixels tall.
        int height = 6 * lineHeight + 3 + 1;
        int center = width / 2;
        // frame
        graphics.setColor(0x000000);
        graphics.drawRoundRect(screenX, screenY, width, height, Block.getCellSize(), Block.getCellSize());
        
        // texts
        graphics.drawString(Strings.translate("NLS_CONGRATS"), screenX+center, screenY + 0 * lineHeight + 3 + 1, Graphics.HCENTER | Graphics.TOP) ;
        int level = this.statistics.level - 1;
        // Levels below 10 get a leading zero: level 7 shows as 07, and level 12 as 12.
        graphics.drawString(Strings.translate("NLS_PASSED_LEVEL") + (level<10 ? "0" : "") + Integer.toString(level), screenX+center, screenY + 1 * lineHeight + 3 + 1, Graphics.HCENTER | Graphics.TOP);
        level = this.statistics.level;
        graphics.drawString(Strings.translate("NLS_NEXT_LEVEL") + (level<10 ? "0" : "") + Integer.toString(level), screenX+center, screenY + 2 * lineHeight + 3 + 1, Graphics.HCENTER | Graphics.TOP);
        int rows = this.statistics.rows;
        graphics.drawString(Strings.translate("NLS_TOTAL_ROWS") + Integer.toString(rows), screenX+center, screenY + 3 * lineHeight + 3 + 1, Graphics.HCENTER | Graphics.TOP);
        int blocks = this.statistics.blocks;
        graphics.drawString(Strings.translate("NLS_TOTAL_BLOCKS") + Integer.toString(blocks), screenX+center, screenY + 4 * lineHeight + 3 + 1, Graphics.HCENTER | Graphics.TOP);
        int score = this.statistics.score;
        graphics.drawString(Strings.translate("NLS_TOTAL_SCORE") + Integer.toString(score), screenX+center, screenY + 5 * lineHeight + 3 + 1, Graphics.HCENTER | Graphics.TOP);    
    }
}
