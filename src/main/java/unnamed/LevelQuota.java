package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * LevelQuota is the cleanable objective imposed on a Player.
 */
public final class LevelQuota {
  /** The X-coordinate of the up-left corner of the box. */
  private int boxX = 0;

  /** The Y-coordinate of the up-left corner of the box. */
  private int boxY = 0;

  /** Is the box visible? */
  public boolean visible = false;

  /** How many times to remove just one row at a time. */
  private int oneRowCount = 0;

  /** How many times to remove two rows at a time. */
  private int twoRowCount = 0;

  /** How many times to remove three rows at a time. */
  private int threeRowCount = 0;

  /** How many times to remove four rows at a time. */
  private int fourRowCount = 0;

  /**
   * Creates a LevelQuota which needs to be cleaned.
   * @param oneRowCount How many times to remove just one row
   *        at a time.
   * @param twoRowCount How many times to remove two rows at
   *        a time.
   * @param threeRowCount How many times to remove three rows
   *        at a time.
   * @param fourRowCount How many times to remove four rows
   *        at a time.
   */
  public LevelQuota(final int oneRowCount,
                    final int twoRowCount,
                    final int threeRowCount,
                    final int fourRowCount) {
    this.oneRowCount = oneRowCount;
    this.twoRowCount = twoRowCount;
    this.threeRowCount = threeRowCount;
    this.fourRowCount = fourRowCount;
  }

  /**
   * Decreases the quotas according to the number of rows
   * removed at once.
   * @param i a cleaning action involving <i>i</i> rows
   */
  public final void consume(final int i) {
    // Only counts 1 to 4 consume quota; any other count leaves it unchanged. Example: 4 rows with
    // no four-row quota, one three-row and two one-row quotas uses the three-row quota and one
    // one-row quota.
    switch (i) {
    case 1:
      this.consumeOne(i);
      return;
    case 2:
      this.consumeTwo(i);
      return;
    case 3:
      this.consumeThree(i);
      return;
    case 4:
      this.consumeFour(i);
      return;
    default:
      break;
    }
  }

  /**
   * Determines if the quota has been achieved.
   * @return true, if all numbers are zero; false otherwise.
   */
  public final boolean isEmpty() {
    if (this.oneRowCount == 0
        && this.twoRowCount == 0
        && this.threeRowCount == 0
        && this.fourRowCount == 0) {
      return true;
    }
    return false;
  }

  /**
   * Consumes a quota of type 'four-row', falling back to smaller ones.
   * @param i the number of rows removed
   */
  private void consumeFour(final int i) {
    // A four-row quota is used only by exactly four rows.
    if (i == 4) {
      if (this.fourRowCount > 0) {
        this.fourRowCount--;
        return;
      }
    }
    this.consumeThree(i);
  }

  /**
   * Consumes a quota of type 'three-row', falling back to smaller ones.
   * @param i the number of rows removed
   */
  private void consumeThree(final int i) {
    if (i >= 3) {
      if (this.threeRowCount > 0) {
        this.threeRowCount--;
        // The remainder after a three-row quota goes only to one-row quotas, never to two-row
        // ones.
        this.consumeOne(i - 3);
        return;
      }
    }
    this.consumeTwo(i);
  }

  /**
   * Consumes quotas of type 'two-row', falling back to one-row ones.
   * @param i the number of rows removed
   */
  private void consumeTwo(final int i) {
    if (i >= 2) {
      if (this.twoRowCount > 0) {
        this.twoRowCount--;
        // This repeats while rows remain. For example, 4 rows with two two-row quotas use both of
        // them.
        this.consumeTwo(i - 2);
        return;
      }
    }
    this.consumeOne(i);
  }

  /**
   * Consumes quotas of type 'one-row'.
   * @param i the number of rows removed
   */
  private void consumeOne(final int i) {
    // Rows left over once the one-row count reaches zero are dropped.
    if (i >= 1) {
      if (this.oneRowCount > 0) {
        this.oneRowCount--;
        this.consumeOne(i - 1);
      }
    }
  }

  /**
   * Draws the LevelQuota at the given coordinates.
   * @param startX the X-coordinate of the box's up-left corner
   * @param startY the Y-coordinate of the box's up-left corner
   * @param g the drawing context.
   */
  public final void draw(final int startX, final int startY, final Graphics g) {
    this.boxX = startX;
    this.boxY = startY;

    // Current font, used for line spacing
    Font font = g.getFont();

    // Draw the frame
    g.setColor(0);
    // Line spacing uses the context font, but boxHeight uses the small proportional font. They
    // agree because GameCanvas.paint sets that font first. Row k is drawn at startY + k*fontHeight
    // + 4. Counts below 10 are zero-padded, so 7 shows as "07".
    g.drawRoundRect(startX,
                    startY,
                    LevelQuota.boxWidth() - 1,
                    LevelQuota.boxHeight() - 1,
                    Block.getCellSize(),
                    Block.getCellSize());

    // Draw the quota consisting of one row
    g.drawString(Strings.translate("LQ_ONE_ROW")
        + (this.oneRowCount < 10 ? "0" : "")
        + Integer.toString(this.oneRowCount),
                 startX + (LevelQuota.boxWidth() / 2) + 1,
                 startY + (0 * font.getHeight()) + 3 + 1,
                 Graphics.TOP | Graphics.HCENTER);

    // Draw the quota consisting of two rows
    g.drawString(Strings.translate("LQ_TWO_ROW")
        + (this.twoRowCount < 10 ? "0" : "")
        + Integer.toString(this.twoRowCount),
                 startX + (LevelQuota.boxWidth() / 2) + 1,
                 startY + (1 * font.getHeight()) + 3 + 1,
                 Graphics.TOP | Graphics.HCENTER);

    // Draw the quota consisting of three rows
    g.drawString(Strings.translate("LQ_THREE_ROW")
        + (this.threeRowCount < 10 ? "0" : "")
        + Integer.toString(this.threeRowCount),
                 startX + (LevelQuota.boxWidth() / 2) + 1,
                 startY + (2 * font.getHeight()) + 3 + 1,
                 Graphics.TOP | Graphics.HCENTER);

    // Draw the quota consisting of four rows
    g.drawString(Strings.translate("LQ_FOUR_ROW")
        + (this.fourRowCount < 10 ? "0" : "")
        + Integer.toString(this.fourRowCount),
                 startX + (LevelQuota.boxWidth() / 2) + 1,
                 startY + (3 * font.getHeight()) + 3 + 1,
                 Graphics.TOP | Graphics.HCENTER);

    // paint erases the box only after it has been drawn.
    this.visible = true;
  }

  /**
   * Erases the quota structure.
   * @param graphics the drawing context.
   */
  public final void erase(final Graphics graphics) {
    // The white frame and a fill shifted one pixel together cover the whole drawn box.
    graphics.setColor(0xffffff);
    graphics.drawRoundRect(this.boxX,
                           this.boxY,
                           LevelQuota.boxWidth() - 1,
                           LevelQuota.boxHeight() - 1,
                           Block.getCellSize(),
                           Block.getCellSize());
    graphics.fillRoundRect(this.boxX + 1,
                           this.boxY + 1,
                           LevelQuota.boxWidth() - 1,
                           LevelQuota.boxHeight() - 1,
                           Block.getCellSize(),
                           Block.getCellSize());
    this.visible = false;
  }

  /**
   * Returns the box's height.
   * @return the height of the box in pixels
   */
  private static int boxHeight() {
    Font boxFont = Font.getFont(Font.FACE_PROPORTIONAL,
        Font.STYLE_PLAIN,
        Font.SIZE_SMALL);
    // Four text lines plus padding. With a 12-pixel font: 48 + 5 = 53.
    return (4 * boxFont.getHeight()) + 3 + 2;
  }

  /**
   * Returns the box's width.
   * @return the width of the box in pixels
   */
  public static int boxWidth() {
    Font boxFont = Font.getFont(Font.FACE_PROPORTIONAL,
        Font.STYLE_PLAIN,
        Font.SIZE_SMALL);
    // The LQ_MAX_WIDTH text must be at least as wide as the widest quota line. The +2 is for the
    // frame.
    return boxFont.stringWidth(Strings.translate("LQ_MAX_WIDTH")) + 2;
  }

  /**
   * Saves the LevelQuota object to Record Store.
   */
  public final void save() {
    String itemString;

    RecordStore store = null;
    try {
      // Open the record store
      store = RecordStore.openRecordStore("levelQuota", true);

      // Save the one-row count
      itemString = "1R|" + String.valueOf(this.oneRowCount);
      // Each record is "key|value". Records are appended, so calling this on an existing store
      // would add a second set.
      store.addRecord(itemString.getBytes(),
                      0,
                      itemString.length());

      // Save the two-row count
      itemString = "2R|" + String.valueOf(this.twoRowCount);
      store.addRecord(itemString.getBytes(),
                      0,
                      itemString.length());

      // Save the three-row count
      itemString = "3R|" + String.valueOf(this.threeRowCount);
      store.addRecord(itemString.getBytes(),
                      0,
                      itemString.length());

      // Save the four-row count
      itemString = "4R|" + String.valueOf(this.fourRowCount);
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
   * Loads the LevelQuota object from Record Store.
   */
  public final void load() {
    RecordStore store = null;
    try {
      RecordEnumeration recordEnum;

      // Open the record store
      store = RecordStore.openRecordStore("levelQuota", true);

      // Load all items
      for (recordEnum = store.enumerateRecords(null, null, true);
           recordEnum.hasNextElement();) {
        // Records are applied by key, so their order does not matter.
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
   * Deletes the saved LevelQuota object.
   */
  public static void delete() {
    try {
      // Deleting a store that does not exist throws; the exception is only printed.
      RecordStore.deleteRecordStore("levelQuota");
    } catch (RecordStoreException ex) {
      ex.printStackTrace();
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
      store = RecordStore.openRecordStore("levelQuota", true);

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
   * Determines if a saved version of the LevelQuota object exists.
   * @return true, if a saved version exists; false otherwise.
   */
  public final boolean exists() {
    return LevelQuota.storeExists("levelQuota");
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
   * Builds a LevelQuota record with the given record's key and the
   * current value.
   * @param recordString the record to convert
   * @return the converted record, or null for an unrecognized key
   */
  private String convertRecord(String recordString) {
    // Extract the separator index
    int index = recordString.lastIndexOf('|');

    // Decompose the record string
    String recordKey = recordString.substring(0, index);
    // Only the value is replaced. The key and record id stay, so the store keeps one record per
    // key.
    String recordValue;

    // Process the one-row count
    if (recordKey.equals("1R")) {
      recordValue = String.valueOf(this.oneRowCount);
    } else if (recordKey.equals("2R")) {
      // Process the two-row count
      recordValue = String.valueOf(this.twoRowCount);
    } else if (recordKey.equals("3R")) {
      // Process the three-row count
      recordValue = String.valueOf(this.threeRowCount);
    } else if (recordKey.equals("4R")) {
      // Process the four-row count
      recordValue = String.valueOf(this.fourRowCount);
    } else {
      // Unrecognized key
      return null;
    }

    // Recompose the record string
    recordString = recordKey + "|" + recordValue;

    // Return the converted string
    return recordString;
  }

  /**
   * Applies a record to a LevelQuota object.
   * @param recordString the record to process
   */
  private void applyRecord(final String recordString) {
    // Extract the separator index
    int index = recordString.lastIndexOf('|');

    // Decompose the record string
    String recordKey = recordString.substring(0, index);
    // The split is at the last '|'. Unknown keys are ignored.
    String recordValue = recordString.substring(index + 1);

    // Process the one-row count
    if (recordKey.equals("1R")) {
      this.oneRowCount = Integer.parseInt(recordValue);
      return;
    }

    // Process the two-row count
    if (recordKey.equals("2R")) {
      this.twoRowCount = Integer.parseInt(recordValue);
      return;
    }

    // Process the three-row count
    if (recordKey.equals("3R")) {
      this.threeRowCount = Integer.parseInt(recordValue);
      return;
    }

    // Process the four-row count
    if (recordKey.equals("4R")) {
      this.fourRowCount = Integer.parseInt(recordValue);
      return;
    }
  }

}
