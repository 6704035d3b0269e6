/*
 * Loads one level's parameters from the bundled resource /levels/level.N, where N is the
 * statistics level, read as NAME=value lines. It then builds the level's quota and starting board
 * from them. The constructor does all the reading, so createQuota and createBoard only use the
 * stored values. Any value not found stays 0 or null.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the level settings from a resource file with NAME=value lines;
 * lines starting with # are skipped.
 */
public final class LevelLoader {
    
    public int initialDelay = 0;
    private int oneRow = 0;
    private int twoRow = 0;
    private int threeRow = 0;
    private int fourRow = 0;

    private int blockStockWidth = 0;
    private int blockStockHeight = 0;
    private String blockStockData = null;
    
    private Settings settings = null;


    public LevelLoader(GameStatistics statistics, Settings settings) {
        this.settings = settings;
        // Level 3 reads /levels/level.3; the number is not padded.
        String levelResource = "/levels/level." + String.valueOf(statistics.level);
        readResource(levelResource);
    }
    
    
    private void readResource(String resName) {       

        InputStream is = getClass().getResourceAsStream(resName);    
        String line = "";
        InputStreamReader reader = null;
        
        try {        
            reader = new InputStreamReader(is);
            int data;

            // The loop continues at end of stream while a line is pending, so a last line without
            // a newline is still applied. The next read returns -1 with an empty line, and the
            // loop ends.
            while ((data = reader.read()) != -1 || line.length() > 0) {
                // A line feed ends a line and carriage returns are dropped, so both LF and CRLF
                // files work.
                if (data == 0x0A || data == -1) {                    
                    // The name is everything before the first equals sign and the value everything
                    // after it, with no trimming. A line such as ONE_ROW = 10 therefore does not
                    // match.
                    if (!line.startsWith("#") && (line.indexOf('=') >= 0)) {
                        int equals = line.indexOf('=');
                        String propName = line.substring(0, equals);
                        String propValue = line.substring(equals+1);
                        applyProperty(propName, propValue);
                    }
                    line = "";
                }
                else if (data != 0x0D)
                    line = line + (char) data;
            } 
            
        } catch (Exception e) {           
            // An exception, such as a malformed number from Integer.parseInt, stops reading;
            // properties applied before it are kept.
            e.printStackTrace();            
        } finally {
            try { if (reader != null) reader.close(); } catch (Exception e) { e.printStackTrace(); }
        }
    }
    
    
    private void applyProperty(String propName, String propValue) {        
        if (propName.equals("INITIAL_DELAY"))
            this.initialDelay = Integer.parseInt(propValue);       
        else if (propName.equals("ONE_ROW"))
            this.oneRow = Integer.parseInt(propValue);       
        else if (propName.equals("TWO_ROW"))
            this.twoRow = Integer.parseInt(propValue);       
        else if (propName.equals("THREE_ROW"))
            this.threeRow = Integer.parseInt(propValue);       
        else if (propName.equals("FOUR_ROW"))
            this.fourRow = Integer.parseInt(propValue); 
        else if (propName.equals("BLOCK_STOCK_WIDTH"))
            this.blockStockWidth = Integer.parseInt(propValue);
        else if (propName.equals("BLOCK_STOCK_HEIGHT"))
            this.blockStockHeight = Integer.parseInt(propValue);
        else if (propName.equals("BLOCK_STOCK_DATA"))
            this.blockStockData = propValue;
    }
    
    
    public final LevelQuota createQuota() {        
        return new LevelQuota(this.oneRow, this.twoRow, this.threeRow, this.fourRow);       
    }
    
    
    public final Board createBoard() {
        // The board border is half a cell, so Block.computeCellSize must have run first. With cell
        // size 16 the border is 8.
        Board board = new Board(this.blockStockWidth, this.blockStockHeight, Block.getCellSize()/2, settings);
        board.loadCells(this.blockStockData);
        return board; 
    }
}
