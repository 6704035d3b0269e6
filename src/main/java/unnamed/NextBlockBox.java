package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The NextBlockBox class represents a window into a sequence of blocks. The
 * window shows the current block and the next block in the sequence. The
 * current block is the head of the sequence and the next block is the second
 * element of the sequence.
 */
public final class NextBlockBox {
  /** The current settings. */
  private Settings settings = null;

  /** The source of blocks in the sequence. */
  private BlockFactory pieceSource = null;

  /** The next block in the sequence. */
  private BlockGrid nextPiece = null;

  /** The current block in the sequence. */
  public BlockGrid currentPiece = null;

  /** The X-coordinate of the up-left corner of the box. */
  private int boxX = 0;

  /** The Y-coordinate of the up-left corner of the box. */
  private int boxY = 0;

  /** Is the box visible? */
  public boolean visible = false;

  /**
   * Constructs a new instance.
   * @param settings the current settings
   */
  public NextBlockBox(final Settings settings) {
    this.settings = settings;

    // Initialize the block sequence
    this.pieceSource = new BlockFactory(this.settings);
    // The first block drawn becomes the next block and the second becomes the current one.
    this.nextPiece = this.pieceSource.nextBlock();
    this.currentPiece = this.pieceSource.nextBlock();
  }

  /**
   * Advances the sequence of blocks and returns the new head of the sequence.
   * @return the new current block at the head of the sequence
   */
  public final BlockGrid advance() {
    // The returned object is the currentPiece field itself, which GameCanvas relies on.
    this.currentPiece = this.nextPiece;
    this.nextPiece = this.pieceSource.nextBlock();
    return this.currentPiece;
  }

  /**
   * Returns the box's height depending on font used.
   * @return the height of the box in pixels
   */
  public static int boxHeight() {
    Font boxFont = Font.getFont(Font.FACE_PROPORTIONAL,
        Font.STYLE_PLAIN,
        Font.SIZE_SMALL);
    // Caption, a four-cell area and padding. With a 12-pixel font and 8-pixel cells: 12 + 32 + 5 =
    // 49.
    return boxFont.getHeight() + (Block.getCellSize() * 4) + 3 + 2;
  }

  /**
   * Returns the box's width.
   * @return the width of the box in pixels
   */
  private static int boxWidth() {
    Font boxFont = Font.getFont(Font.FACE_PROPORTIONAL,
        Font.STYLE_PLAIN,
        Font.SIZE_SMALL);
    // With 8-pixel cells and a 20-pixel caption: max(32, 20) + 2 = 34.
    return Math.max(Block.getCellSize() * 4,
                    boxFont.stringWidth(Strings.translate("NBB_NEXT"))) + 2;
  }

  /**
   * Draws the NextBlockBox at the given coordinates.
   * @param startX the X-coordinate of the box's up-left corner
   * @param startY the Y-coordinate of the box's up-left corner
   * @param g the drawing context.
   */
  public final void draw(final int startX, final int startY, final Graphics g) {
    this.boxX = startX;
    this.boxY = startY;

    // Draw the frame
    g.setColor(0);
    // Below, the preview is centred in a four-cell square just above the bottom frame, shifted one
    // pixel past the frame. For a 34x49 box, 8-pixel cells and size 2: x = (34-16)/2 = 9 and y =
    // 49-1-33+(32-16)/2 = 23. Sizes above 4 get no vertical centring.
    g.drawRoundRect(startX,
                    startY,
                    NextBlockBox.boxWidth() - 1,
                    NextBlockBox.boxHeight() - 1,
                    Block.getCellSize(),
                    Block.getCellSize());

    // Draw the "NEXT" caption
    g.drawString(Strings.translate("NBB_NEXT"),
                 startX + (NextBlockBox.boxWidth() / 2) + 1,
                 startY + 3 + 1,
                 Graphics.TOP | Graphics.HCENTER);

    // Compute the X-coordinate of the upper-left corner of the displayed block
    int blockX = (NextBlockBox.boxWidth()
        - (this.nextPiece.size * Block.getCellSize())) / 2;

    // Compute the Y-coordinate of the upper-left corner of the displayed block
    int blockY = NextBlockBox.boxHeight()
    - 1
    - ((Block.getCellSize() * 4) + 1)
    + (((Block.getCellSize() * 4) - (Math.min(
        this.nextPiece.size,
        4) * Block.getCellSize())) / 2);

    // Draw the block
    this.nextPiece.drawAt(startX + blockX + 1, startY + blockY + 1, g);

    // paint erases the box only after it has been drawn.
    this.visible = true;
  }

  /**
   * Erases the box.
   * @param graphics the drawing context.
   */
  public final void erase(final Graphics graphics) {
    // The falling piece is erased too. tick, which sets needsNextDraw, always also sets
    // needsPieceDraw, so the piece is redrawn in the same paint.
    this.currentPiece.erase(graphics);
    graphics.setColor(0xffffff);
    graphics.drawRoundRect(this.boxX,
                           this.boxY,
                           NextBlockBox.boxWidth() - 1,
                           NextBlockBox.boxHeight() - 1,
                           Block.getCellSize(),
                           Block.getCellSize());
    graphics.fillRoundRect(this.boxX + 1,
                           this.boxY + 1,
                           NextBlockBox.boxWidth() - 1,
                           NextBlockBox.boxHeight() - 1,
                           Block.getCellSize(),
                           Block.getCellSize());
    this.visible = false;
  }

  /**
   * Saves the NextBlockBox object to Record Store.
   */
  public final void save() {
    String itemString;

    RecordStore store = null;
    try {
      // Open the record store
      store = RecordStore.openRecordStore("nextBlockBox", true);

      // Save the current block
      itemString = "currentBlock|" + String.valueOf(
          this.currentPiece.serialize());
      // load splits at the last '|', so the serialized block must not contain '|'.
      store.addRecord(itemString.getBytes(),
                      0,
                      itemString.length());

      // Save the current block's X-coordinate
      itemString = "currentBlockX|" + String.valueOf(
          this.currentPiece.offsetX);
      store.addRecord(itemString.getBytes(),
                      0,
                      itemString.length());

      // Save the current block's Y-coordinate
      itemString = "currentBlockY|" + String.valueOf(
          this.currentPiece.offsetY);
      store.addRecord(itemString.getBytes(),
                      0,
                      itemString.length());

      // Save the next block
      itemString = "nextBlock|" + String.valueOf(this.nextPiece.serialize());
      store.addRecord(itemString.getBytes(),
                      0,
                      itemString.length());

      // Save the advanced blocks property
      itemString = "isAdvancedBlocks|" + String.valueOf(this.settings.advancedBlocks);
      // String.valueOf writes "true" or "false", which applyRecord compares against "true".
      store.addRecord(itemString.getBytes(),
                      0,
                      itemString.length());
    } catch (RecordStoreException ex) {
      ex.printStackTrace();
    } finally {
      // Close the record store
      try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException ex) { ex.printStackTrace(); }
    }
  }

  /**
   * Rewrites all records with the current values.
   */
  public final void rewriteRecords() {
    RecordStore store = null;
    try {
      RecordEnumeration recordEnum;

      // Open the record store
      store = RecordStore.openRecordStore("nextBlockBox", true);

      // Process all records
      for (recordEnum = store.enumerateRecords(null, null, false);
           recordEnum.hasNextElement();) {
        // Retrieve the next record identifier
        int index = recordEnum.nextRecordId();

        // Retrieve the record
        String recordString = new String(store.getRecord(index));

        // Process the record
        recordString = this.convertRecord(recordString);

        // Rewrite the record
        store.setRecord(index, recordString.getBytes(), 0, recordString.length());
      }
    } catch (RecordStoreException ex) {
      ex.printStackTrace();
    } finally {
      // Close the record store
      try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException ex) { ex.printStackTrace(); }
    }
  }

  /**
   * Loads the NextBlockBox object from Record Store.
   */
  public final void load() {
    RecordStore store = null;
    try {
      RecordEnumeration recordEnum;

      // Open the record store
      store = RecordStore.openRecordStore("nextBlockBox", true);

      // Load all items
      for (recordEnum = store.enumerateRecords(null, null, true);
           recordEnum.hasNextElement();) {
        // The records fill the block objects made by the constructor and restore their offsets.
        int index = recordEnum.nextRecordId();
        String recordString = new String(store.getRecord(index));
        this.applyRecord(recordString);
      }
    } catch (RecordStoreException ex) {
      ex.printStackTrace();
    } finally {
      // Close the record store
      try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException ex) { ex.printStackTrace(); }
    }
  }

  /**
   * Deletes the saved NextBlockBox object.
   */
  public static void delete() {
    try {
      RecordStore.deleteRecordStore("nextBlockBox");
    } catch (RecordStoreException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Determines if a saved version of the NextBlockBox object exists.
   * @return true, if a saved version exists; false otherwise.
   */
  public final boolean exists() {
    return NextBlockBox.storeExists("nextBlockBox");
  }

  /**
   * Determines if a given record store exists.
   * @param storeName the name of the record store to look for
   * @return true, if the store exists; false otherwise.
   */
  private static boolean storeExists(final String storeName) {
    // MIDP returns null when the suite has no record stores.
    String[] recordStores = RecordStore.listRecordStores();
    if (recordStores != null) {
      for (int i = 0; i < recordStores.length; i++) {
        if (storeName.equals(recordStores[i])) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  /**
   * Applies a record to a NextBlockBox object.
   * @param recordString the record to process
   */
  private void applyRecord(final String recordString) {
    // Extract the separator index
    int index = recordString.lastIndexOf('|');

    // Decompose the record string
    String recordKey = recordString.substring(0, index);
    // The split is at the last '|'. Unknown keys are ignored.
    String recordValue = recordString.substring(index + 1);

    // Process the current block
    if (recordKey.equals("currentBlock")) {
      this.currentPiece.load(recordValue);
      return;
    }

    // Process the current block's X-coordinate
    if (recordKey.equals("currentBlockX")) {
      this.currentPiece.offsetX = Integer.parseInt(recordValue);
      return;
    }

    // Process the current block's Y-coordinate
    if (recordKey.equals("currentBlockY")) {
      this.currentPiece.offsetY = Integer.parseInt(recordValue);
      return;
    }

    // Process the next block
    if (recordKey.equals("nextBlock")) {
      this.nextPiece.load(recordValue);
      return;
    }

    // Process the advanced blocks property
    if (recordKey.equals("isAdvancedBlocks")) {
      this.pieceSource.advanced = recordValue.equals("true");
      return;
    }
  }

  /**
   * Builds a NextBlockBox record with the given record's key and the
   * current value.
   * @param recordString the record to convert
   * @return the converted record, or null for an unrecognized key
   */
  private String convertRecord(String recordString) {
    // Extract the separator index
    int index = recordString.lastIndexOf('|');

    // Decompose the record string
    String recordKey = recordString.substring(0, index);
    String recordValue;

    // Process the current block
    if (recordKey.equals("currentBlock")) {
      recordValue = String.valueOf(this.currentPiece.serialize());
    } else if (recordKey.equals("currentBlockX")) {
      // Process the current block's X-coordinate
      recordValue = String.valueOf(this.currentPiece.offsetX);
    } else if (recordKey.equals("currentBlockY")) {
      // Process the current block's Y-coordinate
      recordValue = String.valueOf(this.currentPiece.offsetY);
    } else if (recordKey.equals("nextBlock")) {
      // Process the next block
      recordValue = String.valueOf(this.nextPiece.serialize());
    } else if (recordKey.equals("isAdvancedBlocks")) {
      // Process the advanced blocks property
      recordValue = String.valueOf(this.pieceSource.advanced);
    } else {
      // Unrecognized key
      return null;
    }

    // Recompose the record string
    recordString = recordKey + "|" + recordValue;

    // Return the converted string
    return recordString;
  }

}
