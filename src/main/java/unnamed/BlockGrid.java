package unnamed;

import javax.microedition.lcdui.Graphics;

/** Square grid of cells forming one falling piece. */
public final class BlockGrid {
	private Block[][] cells = null;
	public int   size = 0, // side length of the grid (-1 if the pattern length is not a square)
	offsetX = 0, 
	offsetY = 0; // position of upper left corner of grid in pixels relative to canvas
	public boolean drawn = false;
	public Settings settings = null;
	public BlockGrid(String block,Settings settings) {
		this.settings = settings;
		load(block);
	}
	public final Block getCell(int row,int column) {
		if(row>=0&&row<size&&column>=0&&column<size)
			return cells[row][column];
		return null; // out of bounds
	}
	/**
	 * Cell (i,j) moves to (j, size-1-i); in a 3x3 grid the top-left cell (0,0) ends up top-right
	 * at (0,2).
	 */
	public final void rotateClockwise() {
		Block[][] temp = new Block[size][size];
		for(int i = 0; i < size; i++)
			for(int j = 0; j < size; j++)
				temp[j][size - 1 - i] = cells[i][j]; 
		cells = temp;
	}
	/**
	 * Cell (i,j) moves to (size-1-j, i); in a 3x3 grid the top-left cell (0,0) ends up bottom-left
	 * at (2,0).
	 */
	public final void rotateAnticlockwise() {
		Block[][] temp = new Block[size][size];
		for(int i = 0; i < size; i++)
			for(int j = 0; j < size; j++) 
				temp[size-1-j][i] = cells[i][j]; 
		cells = temp;
	}
	/**
	 * Stores the position so a later paint draws at the same place.
	 */
	public final void drawAt(int x,int y,Graphics g) {
		offsetX=x;offsetY=y;paint(g);
	}
	public final void paint(Graphics g)
	{ 
		drawn = true;
		Block cell = null;
		for(int i = 0; i < size; i++)
			for(int j = 0; j < size; j++) 
				if(!(cell = cells[i][j]).isEmpty())
					cell.draw(offsetX + j*Block.getCellSize(),offsetY + i*Block.getCellSize(),g);
	}
	public final void erase(Graphics g)
	{
		Block cell = null;
		for(int i = 0; i < size; i++)
			for(int j = 0; j < size; j++)
				if(!(cell = cells[i][j]).isEmpty())
					cell.erase(g);
		drawn = false;
	}
	public final String serialize()
	{
		String buf = "";
		for(int i = 0; i < size; i++)
			for(int j = 0; j < size; j++)
			{
				int clr = cells[i][j].color;
				buf += ColorCodes.colorToCode(clr);
			}
		return buf;
	}
	public final void load(String in)   // the color 0xFFFFFF decodes as an empty cell
	{
		size = gridSize(in);
		cells = new Block[size][size];
		for(int i = 0; i < in.length(); i++)
		{
			int color = ColorCodes.codeToColor(in.substring(i,i+1));  
			// Cells fill row by row: with size 3, character 4 lands in row 1, column 1.
			int row = i/size;
			int column = i%size;
			cells[row][column] = (color==0xFFFFFF ? new Block(settings) : new Block(color,0,settings));
		}
	}
	private static int gridSize(String in) { 
		
		// Only squares up to 5x5 are accepted: length 4 gives 2, 9 gives 3, 25 gives 5. Any other
		// length gives -1, and allocating the cell array then throws NegativeArraySizeException.
		for(int i=1;i<=5;i++) if(in.length() == i*i) return i;
		return -1;
	}}
