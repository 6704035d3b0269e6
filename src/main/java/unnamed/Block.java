/*
 * One square cell of the playing field: a white fill means empty, and any other color is a filled
 * square. computeCellSize sets one pixel size shared by all blocks. draw records where a block was
 * painted, so erase can later repaint that spot as an empty cell, with a grey grid line when the
 * grid setting is on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//===================================================================
public final class Block {

    /**
     * Shared by every block and 0 until computeCellSize runs, so any size derived before that is
     * zero.
     */
    private static int cellSize = 0;
    public int color = 0;
    public int borderColor = 0;
    private int x = 0;
    private int y = 0;
    private Settings settings = null;
    
    
    public Block(int color, int borderColor, Settings settings) {
        this.settings = settings;
        // Without square borders the border takes the fill color, so a filled square shows no
        // outline.
        if (this.settings.showSquareBorders) {
            this.color = color;
            this.borderColor = borderColor;                      
        }
        else {
            this.color = color;
            this.borderColor = color;           
        }
    }

    
    public Block(Settings settings) {
        this.settings = settings;
        resetColor();
    }
    
    
    public static void computeCellSize(int screenWidth, int screenHeight) {
        
        // The side is the smallest of three fits: 15 cells across the screen, 11 cells across the
        // width left after the statistics panel and quota box, and 19 cells down. For a 240 by 320
        // screen where panel width plus box width minus 2 is 64, this gives min(16, 176/11=16,
        // 320/19=16) = 16.
        int remainingWidth = screenWidth - (GameStatistics.getPanelWidth() + LevelQuota.boxWidth() - 2);
        
        int widthPerUnit = screenWidth / 15;
        int remainingWidthPerUnit = remainingWidth / 11; 
        int heightPerUnit = screenHeight / 19;
        
        cellSize = Math.min(Math.min(widthPerUnit, remainingWidthPerUnit), heightPerUnit);
    }
    
    
    public static int getCellSize() {
        return cellSize;
    }
    
    
    public final void resetColor() {
        if (this.settings.showGrid) {
            color = 0xFFFFFF;
            borderColor = 0xBEBEBE;            
        }
        else {
            color = 0xFFFFFF;
            borderColor = 0xFFFFFF;            
        }
    }
    
    
    public final boolean isEmpty() {
        // Emptiness is judged only by a white fill, so a filled block must never use 0xFFFFFF as
        // its color.
        if (this.color == 0xFFFFFF)
            return true;
        else 
            return false;
    }
    
    
    public final void draw(int screenX, int screenY, Graphics graphics) {
        this.x = screenX;
        this.y = screenY;
        
        // content
        graphics.setColor(this.color);
        // fillRect covers cellSize-1 pixels, while drawRect with the same size covers cellSize
        // pixels. The outline therefore spans the whole cell step, and neighbouring cells touch
        // without overlapping.
        graphics.fillRect(screenX, screenY, cellSize-1, cellSize-1);
        
        // border
        graphics.setColor(this.borderColor);
        graphics.drawRect(screenX, screenY, cellSize-1, cellSize-1);
    }
    

    public final void erase(Graphics graphics) {
        
        // content
        graphics.setColor(0xFFFFFF);
        // Uses the position saved by the last draw; before any draw that position is 0,0.
        graphics.fillRect(this.x, this.y, cellSize-1, cellSize-1);
        
        // border
        if (this.settings.showGrid) {
            graphics.setColor(0xBEBEBE);
        }
        else {
            graphics.setColor(0xFFFFFF);
        }        
        graphics.drawRect(this.x, this.y, cellSize-1, cellSize-1);   
   }
}
