/*
 * A rectangular grid of Block cells forms the level's block stock. It draws itself at a screen
 * origin and converts a falling piece's screen coordinates into cells to test and commit
 * placements. It also removes full rows and saves or reloads its size, border and cell colors in
 * the record store named blockStock. draw must run before canPlace or placePiece, because those
 * read the origin it records. topRow and bottomRow track the rows touched by placed pieces and
 * bound the scan in clearFullRows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Board {
    
    private Settings settings = null;
    
    public int columns = 0;
    private int rows = 0;
    public int border = 0;
    private int originX = 0;
    private int originY = 0;
    /**
     * Indexed [row][column]; every entry is non-null and starts as an empty block.
     */
    private Block[][] cells = null;
    public boolean drawn = false;
    /**
     * topRow starts at rows and bottomRow at 0, so clearFullRows scans nothing until a piece is
     * placed. placePiece then widens the range to cover each filled piece row.
     */
    private int topRow = 0;
    private int bottomRow = 0;
    
    
    public Board(int columns, int rows, int border, Settings settings) {
        this.columns = columns;
        this.rows = rows;
        this.border = border;
        this.settings = settings;
        
        this.cells = new Block[rows][columns];
        for (int i=0 ; i<this.rows ; i++)
            for (int j=0 ; j<this.columns ; j++)
                this.cells[i][j] = new Block(settings);

        topRow = rows;
        bottomRow = 0;
    }
    
    
    public final int getPixelWidth() {
        // Cells, plus a border on each side, plus one pixel for each line of the inner rectangle.
        // For example, 10 columns of 16 pixels with border 8 give 160 + 16 + 2 = 178.
        return columns * Block.getCellSize() + 2 * border + 2;      
    }
    
    
    private int getPixelHeight() {
        return rows * Block.getCellSize() + 2 * border + 2;
    }
    
    
    private Block getCell(int row, int column) {
        // A position outside the grid returns null, which canPlace treats as a wall or floor.
        if (row<0 || row>=rows) return null;
        if (column<0 || column>=columns) return null; 
        return cells[row][column];
    }
    
    
    private void setCell(int row, int column, Block block) {
        // Writes outside the grid are dropped without notice.
        if (row<0 || row>=rows) return;
        if (column<0 || column>=columns) return; 
        cells[row][column] = block;
    }
    
    
    public final void draw(int x0, int y0, Graphics graphics) {
        originX = x0;
        originY = y0;
        drawn = true;
        
        // frame
        graphics.setColor(0x000000);
        // The outer rounded frame uses the cell size as its corner arc. The inner rectangle sits
        // border pixels inside it, and cells start one pixel inside that line.
        graphics.drawRoundRect(x0, y0, getPixelWidth()-1, getPixelHeight()-1,
                               Block.getCellSize(), Block.getCellSize());
        graphics.drawRect(x0+border, y0+border, getPixelWidth()-1-2*border,
                          getPixelHeight()-1-2*border);
        
        // blocks in matrix
        for (int i=0 ; i<rows ; i++)
            for (int j=0 ; j<columns ; j++) {
                Block cell = this.cells[i][j];
                // Cell j in a row starts at x0+border+1+j*cellSize. With x0 10, border 8 and size
                // 16, column 2 begins at 51.
                cell.draw(x0+border + j*Block.getCellSize() + 1,
                          y0+border + i*Block.getCellSize() + 1, graphics);
            }            
    }
    
    
    public final void clearArea(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(originX, originY, getPixelWidth()-1, getPixelHeight()-1);
        // Paints the board area white and marks it as not drawn; the origin keeps its last value.
        graphics.fillRect(originX+1, originY+1, getPixelWidth()-1-2*border,
                          getPixelHeight()-1-2*border);
        drawn = false;
    }
    
    
    public final boolean canPlace(int screenX, int screenY, BlockGrid piece) {
        boolean spaceAvailable = true;
        
        // Converts the piece's top-left pixel to a cell by removing the origin, border and inner
        // line, then dividing by the cell size. With origin 10, border 8 and size 16, y 59 gives
        // (59-19)/16 = row 2.
        int boardY = screenY - (originY+border+1);
        int row0 = boardY / Block.getCellSize();

        int boardX = screenX - (originX+border+1);
        int col0 = boardX / Block.getCellSize();
        
        // The piece is a size-by-size square. A filled piece cell that lands off the grid or on a
        // filled board cell makes the result false. Empty piece cells may hang off the edge.
        for (int rowOffset=0 ; rowOffset<piece.size ; rowOffset++)
            for (int colOffset=0 ; colOffset<piece.size ; colOffset++) {
                Block boardBlock = getCell(row0+rowOffset, col0+colOffset);
                Block pieceBlock = piece.getCell(rowOffset, colOffset);
                if (((boardBlock == null) && !pieceBlock.isEmpty()))
                    spaceAvailable = false;  
                if (((boardBlock != null) && !boardBlock.isEmpty() && !pieceBlock.isEmpty()))
                    spaceAvailable = false;  
            }
            
        return spaceAvailable;
    }
    
    
    public final void placePiece(BlockGrid piece) {
        int screenX = piece.offsetX;
        int screenY = piece.offsetY;
        // Uses the piece's own offsetX and offsetY as its screen position, converted the same way
        // as in canPlace. The piece should therefore have passed canPlace at that position.
        int boardY = screenY - (originY+border+1);
        int row0 = boardY / Block.getCellSize();
        int boardX = screenX - (originX+border+1);
        int col0 = boardX / Block.getCellSize();
        for (int rowOffset=0 ; rowOffset<piece.size ; rowOffset++)
            for (int colOffset=0 ; colOffset<piece.size ; colOffset++) {
                Block pieceBlock = piece.getCell(rowOffset, colOffset);
                if (pieceBlock.isEmpty()) continue;
                // The piece's Block objects themselves go into the grid, so later changes to those
                // objects show on the board. Cells off the grid are skipped by setCell.
                setCell(row0+rowOffset, col0+colOffset, pieceBlock);
                if (row0+rowOffset < topRow)
                    topRow = row0+rowOffset;               
                if (row0+rowOffset > bottomRow)
                    bottomRow = row0+rowOffset;                
            }        
    }
    
    
    private void dropRowsAbove(int row) {
        // Moves the references of rows 0 to row-1 down by one, then gives row 0 fresh empty
        // blocks. Rows below row are untouched.
        for (int i=row ; i>0 ; i--)
            for (int j=0 ; j<columns ; j++) 
                this.cells[i][j] = this.cells[i-1][j];
        for (int j=0 ; j<columns ; j++)
            this.cells[0][j] = new Block(settings);
    }
    
    
    public final int clearFullRows() { 
        int clearedRowsCount = 0;
        // Scans from top to bottom. When row i is cleared, the rows above move down into positions
        // already checked and found not full. For example, full rows 5 and 6 are each found in
        // turn and dropped, returning 2.
        for (int i=topRow ; i<=bottomRow ; i++) {
            boolean rowFull = true;
            for (int j=0 ; j<columns ; j++) 
                if (cells[i][j].isEmpty()) rowFull = false; 
            if (rowFull) {
                clearedRowsCount++;
                dropRowsAbove(i);
            }
        }
        return clearedRowsCount;  
    }
    
    
    public final void saveGame() {
        RecordStore rs = null;
        try {
            // Opening with create true makes the store if it does not exist. Each setting is
            // appended as a new record in name|value text.
            rs = RecordStore.openRecordStore("blockStock", true);
            
            String row = "columnsCount" + "|" + String.valueOf(columns);
            rs.addRecord(row.getBytes(), 0, row.length());
            
            row = "rowsCount" + "|" + String.valueOf(rows);
            rs.addRecord(row.getBytes(), 0, row.length());
            
            row = "borderSize" + "|" + String.valueOf(border);
            rs.addRecord(row.getBytes(), 0, row.length());
            
            // The cell data holds one color code per cell, row by row.
            String data = encodeCells();
            row = "blockStockData" + "|" + data;
            rs.addRecord(row.getBytes(), 0, row.length());
        }
        catch (RecordStoreException re) {
            re.printStackTrace();
        }        
        finally {
            // Closing happens in finally, so an error while writing still releases the store.
            try { if (rs != null) rs.closeRecordStore(); } catch (RecordStoreException re) { re.printStackTrace(); }
        }
    }
    
    
    public final void loadGame() {
        RecordStore rs = null;
        try {
            // Each record goes to applyRecord. Cell data is filled using the current column count
            // and grid, so the grid must already be large enough for the stored string.
            rs = RecordStore.openRecordStore("blockStock", true);
            RecordEnumeration recEnum = rs.enumerateRecords(null, null, true);
            while (recEnum.hasNextElement()) {
                int recId = recEnum.nextRecordId();
                String row = new String(rs.getRecord(recId));
                applyRecord(row);
            }            
        }
        catch (RecordStoreException re) {
            re.printStackTrace();
        }        
        finally {
            try { if (rs != null) rs.closeRecordStore(); } catch (RecordStoreException re) { re.printStackTrace(); }
        }
    }
    
    
    /**
     * Each character is one cell in row-major order: with 10 columns, character 23 sets row 2,
     * column 3. White resets the cell to the empty look for the current grid setting. Any other
     * color becomes a filled cell with a black border. The string must not be longer than rows
     * times columns.
     */
    public final void loadCells(String data) {
        for (int i=0 ; i<data.length() ; i++) {
            String code = data.substring(i, i+1); 
            int color = ColorCodes.codeToColor(code);
            int row = i / columns;
            int col = i % columns;
            if (color == 0xFFFFFF)
                cells[row][col].resetColor();
            else {
                cells[row][col].color = color;
                cells[row][col].borderColor = 0x000000;              
            }
        } 
    }
    
    
    public static void deleteSavedGame() {
        try {
            // Deleting the store removes every saved record; a failure, such as the store not
            // existing, is only printed.
            RecordStore.deleteRecordStore("blockStock");
        }
        catch (RecordStoreException re) {
            re.printStackTrace();
        }
    }
    
    
    public final void reencodeSavedGame() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("blockStock", true);
            // Rewrites each existing record in place, under its own id, with the board's current
            // values, so the store keeps the same records instead of gaining new ones.
            RecordEnumeration recEnum = rs.enumerateRecords(null, null, false);
            while (recEnum.hasNextElement()) {
                int recId = recEnum.nextRecordId();
                String row = new String(rs.getRecord(recId));
                row = encodeRecord(row);
                rs.setRecord(recId, row.getBytes(), 0, row.length());                
            }            
        }
        catch (RecordStoreException re) {
            re.printStackTrace();
        } 
        finally {
            try { if (rs != null) rs.closeRecordStore(); } catch (RecordStoreException re) { re.printStackTrace(); }
        }
    }
    
    
    private String encodeCells() {
        // Appends the color code of each cell, row by row. loadCells reads the string back one
        // character per cell, so the round trip relies on each code being one character.
        String data = "";        
        for (int i=0 ; i<rows ; i++)
            for (int j=0 ; j<columns ; j++) {
                int color = this.cells[i][j].color;
                String code = ColorCodes.colorToCode(color); 
                data += code;
            }        
        return data;        
    }
    
    
    public final boolean hasSavedGame() {
        return savedGameExists("blockStock");
    }
    
    
    private static boolean savedGameExists(String recordStoreName) {
        boolean exists = false;
        // listRecordStores returns null when the MIDlet has no record stores, which counts as no
        // saved game.
        String[] recordStores = RecordStore.listRecordStores(); 
        if (recordStores != null) {
            for (int i=0; i<recordStores.length; i++) {
                if (recordStoreName.equals(recordStores[i])) {
                    exists = true;
                    break;
                }
            }
        } 
        return exists;        
    }
    
    
    private void applyRecord(String row) {
        // The split is at the last bar, so a name may contain bars but a value may not.
        int separator = row.lastIndexOf('|');
        String nodeName = row.substring(0, separator);
        String nodeValue = row.substring(separator+1);

        // Names other than the four known ones are ignored.
        if (nodeName.equals("columnsCount"))
            this.columns = Integer.parseInt(nodeValue);
        else if (nodeName.equals("rowsCount"))
            this.rows = Integer.parseInt(nodeValue);
        else if (nodeName.equals("borderSize"))
            this.border = Integer.parseInt(nodeValue);
        else if (nodeName.equals("blockStockData")) {
            loadCells(nodeValue);           
        }
    }
    
    
    private String encodeRecord(String row) {
        // Only the name is kept from the stored text; the value comes from the board's current
        // fields. A name outside the four known ones yields null.
        String record = null;
        int separator = row.lastIndexOf('|');
        String nodeName = row.substring(0, separator);

        if (nodeName.equals("columnsCount"))
            record = nodeName  + '|' + String.valueOf(this.columns);
        else if (nodeName.equals("rowsCount"))
            record = nodeName  + '|' + String.valueOf(this.rows);
        else if (nodeName.equals("borderSize"))
            record = nodeName  + '|' + String.valueOf(this.border);
        else if (nodeName.equals("blockStockData")) {
            String data = encodeCells();
            record = nodeName  + '|' + data;           
        }
        
        return record;
    }
}
