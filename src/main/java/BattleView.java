/*
 * Computes screen coordinates for several menu modes and paints their panels from those
 * coordinates. Each layout method overwrites a shared set of static fields such as pad,
 * headerOffset, listX, listY and cellWidth, and rebuilds the titleBox and textBox ItemLists on
 * GameScreen. The matching paint method then reads those fields, so a layout must run before its
 * paint method and must run again after a mode switch. Paint methods also register touch
 * rectangles in TouchRegions on every frame, and set unused ones to -1 rectangles. Game data is
 * read from the static state of TurnPlanner, GameData and CombatAi.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Holds only static members, so every layout result is global and the most recent layout call
 * decides what all paint methods draw.
 */
public final class BattleView {

  // Layout dimensions - recalculated per mode
  private static int rightEdge;
  private static int bottomEdge;
  public static int leftX;
  public static int topMargin;
  public static int contentWidth;
  public static int boardHeight;
  public static int tabsX;
  public static int boardTop;
  public static int cellHeight;
  public static int cellWidth;
  private static int gapSmall;
  /**
   * Number of slots that fit across the build menu at a minimum of minSlotSize pixels each.
   */
  public static int slotsPerRow;
  /**
   * Rows of cellHeight that fit in the build board, raised to TurnPlanner.tabCount when fewer fit.
   */
  private static int rowCount;
  // Dynamic top offset for title area
  public static int headerOffset;
  /**
   * Equals TurnPlanner.tabCount, capped at rowCount.
   */
  public static int visibleRows;
  public static int visibleSlots;
  // Slide-in y offset of the unit-select panel
  public static int slideY;
  /**
   * Set by layoutResearchList when fewer rows are visible than there are research offers; switches
   * the scroll arrows and thumb on in paintResearchList.
   */
  private static boolean listScrollable;
  public static int listX;
  public static int listY;
  private static int listWidth;
  private static int titleHeight;
  public static int slotRowX;
  public static int slotRowY;
  private static int slotSpan;
  public static int slotPitch;
  public static int slotSize;
  private static int minSlotSize;
  public static int detailBoxX;
  public static int detailBoxY;
  public static int detailBoxWidth;
  public static int detailBoxHeight;
  /**
   * Upper bound for expandHeight: the screen height left below the title row after the arrow
   * sprite height and five paddings.
   */
  public static int maxExpandHeight;
  // Pixels of the expanded text box (0 = collapsed)
  public static int expandHeight;
  // Scrolling
  public static int expandTarget;
  /**
   * Reset to zero together with expandHeight and expandTarget by layoutBuildingPanel.
   */
  public static int expandDirection;
  private static int topRowY;
  private static int topRowHeight;
  private static int topRowX;
  private static int topRowWidth;
  private static int barRowY;
  private static int barRowHeight;
  private static int bottomRowY;
  private static int bottomRowHeight;
  private static int bottomRowX;
  private static int bottomRowWidth;
  private static int blockHeight;
  private static int marginX;
  private static int marginY;
  private static int panelX;
  private static int panelY;
  private static int panelWidth;
  private static int panelContentHeight;
  private static int slotInset;
  private static int slotWidth;
  /**
   * Height of one research row including its bottom gap; computed by layoutResearchList.
   */
  public static int rowHeight;
  private static int headerHeight;
  private static int slotPadX;
  private static int slotPadY;
  private static int minRowHeight;
  private static int iconSize;
  private static int labelX;
  private static int slotPadTop;
  private static int labelInnerWidth;
  private static int labelHeight;
  private static int statsX;
  private static int statsY;
  private static int minLabelHeight;
  /**
   * Research rows shown at once, at most TurnPlanner.researchOfferCount.
   */
  public static int slotCount;
  private static int barScale;
  public static int arrowStripHeight;
  public static int pad;
  /**
   * Seven-int style arrays passed to ItemList.addText: index 0 holds the anchor, 2 a font height,
   * 3 the matching font index, 5 and 6 colours; index 1 is never set and stays 0.
   */
  private static int[] labelStyle;
  private static int[] valueStyle;

  /** Single call to compute all layout coordinates. */
  public static void layoutBuildMenu() {

    // The header leaves room for the height of sprite 330 plus 4 pixels.
    headerOffset = 4 + Screen.spriteHeight(330);
    pad = 4;
    arrowStripHeight = Screen.spriteHeight(2);

    cellWidth  = 32;
    cellHeight = 32;
    tabsX    = 12;
    gapSmall    = 8;
    // The list area starts right of the tab column, at 12 + 32 = 44.
    leftX       = tabsX + cellWidth;
    minSlotSize      = 48;
    // Example with a 240x320 screen and sprite 330 at 20 pixels: rightEdge = 224 and bottomEdge =
    // 320 - 24 - 20 = 276.
    rightEdge    = Screen.screenWidth - 16;
    bottomEdge  = Screen.screenHeight - 24 - Screen.spriteHeight(330);
    topMargin      = 4;
    // Continuing the example: 224 - 12 - 32 - 8 = 172 pixels of content width.
    contentWidth     = rightEdge - tabsX - cellWidth - gapSmall;
    boardHeight = bottomEdge - topMargin - 8;
    // Continuing: boardHeight = 276 - 4 - 8 = 264, so rowCount = (264 - 8) / 32 = 8.
    rowCount  = (boardHeight - 8) / cellHeight;
    // Smallest board that still holds the detail content: 128 pixels plus two and a half lines of
    // font 1.
    int minBoardHeight  = 128 + 5 * Screen.fontHeight(1) / 2;
    // Every tab needs a row, so rowCount is forced up to tabCount and the minimum board grows to
    // hold those rows.
    if (rowCount < TurnPlanner.tabCount) {
      rowCount = TurnPlanner.tabCount;
      minBoardHeight = Math.max(rowCount * cellHeight, minBoardHeight);
    }
    // When the board is too short it is grown to the minimum; if it then overruns the space under
    // the header, the header shrinks to 16 pixels less than sprite 330 and the margin is
    // recomputed to center the board.
    if (minBoardHeight > boardHeight) {
      rowCount = TurnPlanner.tabCount;
      boardHeight = minBoardHeight + 8;
      if (boardHeight > Screen.screenHeight - headerOffset - topMargin - 16) {
        headerOffset = Screen.spriteHeight(330) - 16;
        topMargin = (Screen.screenHeight - headerOffset - topMargin - 8 - boardHeight) / 2;

        // Shrink the board until the top margin is at least 2 pixels
        while (topMargin < 2) {
          topMargin = (Screen.screenHeight - headerOffset - topMargin - 8 - boardHeight) / 2;
          boardHeight--;
        }
      }
    }

    listX = leftX;
    listY = topMargin + 4;
    listWidth = contentWidth;
    titleHeight = Screen.fontHeight(1);

    // Compute columns and body height
    slotRowX = leftX + pad;
    // Example with contentWidth 172: totalW = 168, slotsPerRow = 168 / 48 = 3, slotPitch = 56,
    // slotSpan = 168 and slotSize = 52.
    int totalW    = contentWidth - pad;
    slotsPerRow  = totalW / minSlotSize;
    slotPitch = totalW / slotsPerRow;
    // Actual span occupied by all slots (may be less than totalW)
    slotSpan  = slotPitch * slotsPerRow;

    // Leaves a 4-pixel gap between neighbouring slots.
    slotSize = slotPitch - 4;

    // Centers the rows vertically in the board: with 8 rows of 32 in a 264 board, (264 - 256) / 2
    // = 4, so boardTop = topMargin + 4.
    boardTop = topMargin + (boardHeight - (rowCount * cellHeight)) / 2;

    slotRowY = listY + titleHeight + 4;
    detailBoxX = leftX + 1 * pad;
    // The detail box starts under the slot row, two paddings below the slots.
    detailBoxY = slotRowY + slotSize + 2 * pad;
    detailBoxWidth = contentWidth - 2 * pad;
    // The detail box takes what is left of the board after the slot row, the title line and three
    // paddings.
    detailBoxHeight = boardHeight - slotSize - titleHeight - 3 * pad;

    visibleRows = TurnPlanner.tabCount;
    if (visibleRows > rowCount)
      visibleRows = rowCount;

    // Side effect on the planner: entering this layout sets its selection mode to 1.
    TurnPlanner.selectionMode = 1;
    GameScreen.titleHeight = Screen.fontHeight(1);
    // Both ItemLists are replaced here, so any text or scroll state they held is dropped.
    GameScreen.titleBox = new ItemList(listWidth - 8, GameScreen.titleHeight, 5);
    GameScreen.titleBox.setPause(20);

    GameScreen.textBoxHeight = detailBoxHeight - 16;
    GameScreen.textBox = new ItemList(detailBoxWidth - 16, GameScreen.textBoxHeight, 0);
    GameScreen.textBox.setPause(0);
    // Places the scroll bar at the right edge of the text width, shifted by half the width of
    // sprite 317 less 3.
    GameScreen.textBox.scrollBarX = detailBoxWidth - 16 + Screen.spriteWidth(317) / 2 - 3;

    // Shows the building at the absolute tab and entry indices (cursor plus scroll on each axis);
    // these indices must be valid for tabBuildingTypes.
    TurnPlanner.showBuildingInfo(TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][TurnPlanner.entryCursor + TurnPlanner.entryScroll]);

  }

  public static void  layoutBuildingPanel() {
    headerOffset  = 0;
    pad   = 4;
    marginX   = 16;
    marginY     = 0;
    cellWidth  = 32;
    cellHeight = 36;

    // Calculate block dimensions
    int tabCount = TurnPlanner.actionCount;
    // Total width of the tab strip, one 32-pixel cell per action.
    int tabsWidth     = tabCount * cellWidth;

    // Narrow margins when the tabs do not fit
    if (tabsWidth + 2 * marginX > Screen.screenWidth - 8) {
      marginX = 4;
    }

    // The panel starts 4 pixels left of the tabs and is symmetric, so its width is the screen
    // width minus twice listX.
    listX = marginX - 4;
    titleHeight = Screen.fontHeight(2) + 8;
    listWidth = Screen.screenWidth - (listX << 1);
    // Centers the tab strip and the title row together: with a 320 screen, 36-pixel cells and a
    // 24-pixel title, marginY = (320 - 36 - 24) / 2 = 130 and listY = 166.
    marginY = (Screen.screenHeight - cellHeight - titleHeight);
    marginY = marginY / 2;
    listY = marginY + cellHeight;

    GameScreen.textBoxHeight = Screen.fontHeight(1);
    GameScreen.textBox = new ItemList(listWidth - 16, GameScreen.textBoxHeight, 0);
    GameScreen.textBox.setPause(0);
    // The scroll bar sits 3 pixels right of the text width.
    GameScreen.textBox.scrollBarX = listWidth - 16 + 3;

    // The expanded text box may take the screen height below the title row, minus the arrow sprite
    // height and five paddings.
    maxExpandHeight = Screen.screenHeight - Screen.spriteHeight(2) - listY - titleHeight - pad * 5;

    // Each building-panel layout starts with the text box collapsed.
    expandHeight  = 0;
    expandTarget = 0;
    expandDirection     = 0;

    GameScreen.titleHeight = Screen.fontHeight(2);
    GameScreen.titleBox = new ItemList(listWidth - 3 * pad, GameScreen.titleHeight, 5);
    GameScreen.titleBox.setPause(20);
  }

  public static void layoutInfo() {
    pad = 4;
    marginX = 16;
    marginY    = 0;
    // In this mode cellWidth holds the panel width, the screen width minus both margins, rather
    // than a tab width.
    cellWidth       = Screen.screenWidth - (marginX << 1);
    listX = marginX + 4;
    titleHeight = Screen.fontHeight(1) + 6;
    listWidth = Screen.screenWidth - (listX << 1);

    GameScreen.titleHeight = Screen.fontHeight(1);
    GameScreen.titleBox = new ItemList(listWidth - 3 * pad, GameScreen.titleHeight, 5);
    GameScreen.titleBox.setPause(20);

    // Three rows: icons, bar, icons
    topRowHeight  =  24 + pad;
    barRowHeight = 24 + pad;
    bottomRowHeight  = 24;

    // The row widths come from sprite widths and a fixed number of digit-width cells; they are
    // used only to center each row horizontally.
    topRowWidth = Screen.spriteWidth(62) + Screen.spriteWidth(47) + 6 * Screen.spriteWidth(45) + 5 * pad;
    bottomRowWidth = Screen.spriteWidth(47) + Screen.spriteWidth(43) + 3 * Screen.spriteWidth(45) + 1 * pad;
    // The bottom row grows by three digit cells when paintInfo also draws a maximum value, which
    // it does under the same condition.
    if (TurnPlanner.minSaleValue != TurnPlanner.maxSaleValue) { bottomRowWidth += 3 * Screen.spriteWidth(45); }
    // Center blocks X coordinate
    topRowX        = marginX + (cellWidth / 2) - (topRowWidth / 2);
    bottomRowX  = marginX + (cellWidth / 2) - (bottomRowWidth / 2);

    // Total block height and vertical centering
    blockHeight = titleHeight + topRowHeight + barRowHeight + bottomRowHeight + (2 * pad);
    // Centers the block vertically, then moves it down two paddings.
    listY = (Screen.screenHeight - blockHeight) / 2 + (2 * pad);
    // Compute Y-coordinates of each row
    topRowY         = listY + titleHeight;
    barRowY  = topRowY + topRowHeight;
    bottomRowY   = barRowY + barRowHeight;
    // Value style
    valueStyle    = new int[7];
    valueStyle[0] = Graphics.LEFT | Graphics.VCENTER;
    valueStyle[2] = Screen.fontHeight(1);
    valueStyle[3] = 1;
    valueStyle[4] = 0;
    valueStyle[5] = 0x191961;
    valueStyle[6] = 0;
  }

  // Draws the centered detail panel
  public static void paintInfo(Graphics g) {

    int n = 0;
    // Price icon 62 is swapped for 63 when the order costs more than the money available.
    int priceIcon = 62;
    String str = "";

    // Decoration around panel
    Screen.drawPanel(g, marginX - 8, listY - 8, cellWidth + 16, blockHeight + 16, 338, 0xFFFFFF, true);
    TouchRegions.setRegion(TouchRegions.infoPanelRegion, marginX - 8, listY - 8, cellWidth + 16, blockHeight + 16);

    // The shop type picks the frame of sprite 47 used in rows 1 and 3 and the title string; other
    // types leave frame 0 and an empty title.
    switch (TurnPlanner.shopType) {
      case 0:
        n = 19;
        str = Strings.get(0x0100A8);
        break;
      case 1:
        n = 18;
        str = Strings.get(0x0100A7);
        break;
      case 2:
        n = 20;
        str = Strings.get(0x0000BB);
        break;
      case 3:
        n = 32;
        str = Strings.get(0x0000BA);
        break;
      case 4:
        n = 35;
        str = Strings.get(0x0100A6);
        break;
      default:
        break;
    }

    int halfWidth = listWidth / 2;
    // Title: scrolling text box when too wide, plain text otherwise
    if (Screen.stringWidth(str, Screen.getFont(1)) > listWidth - 4) {
      if (GameScreen.selectionChanged) {
        GameScreen.textBox.reset(listWidth - 4, GameScreen.textBoxHeight, 5);
        GameScreen.textBox.addText(str, valueStyle);
        GameScreen.textBox.resetScroll();
        GameScreen.textBox.scrollSpeed = 8;
        GameScreen.selectionChanged = false;
      }
      if (GameScreen.textBox != null)
        GameScreen.textBox.paint(g, listX + 2, listY, Graphics.TOP | Graphics.LEFT);
    } else
      Screen.drawText(g, listX + halfWidth, listY, str, 1, Graphics.TOP | Graphics.HCENTER, 0, 0x191961, 0);

    // Row 1 is drawn left to right, moving rowX past each sprite and number just drawn.
    int rowX  = topRowX;

    // ── Row 1: price, amount and total ─────────────────────────────────
    Screen.drawFrame(g, rowX, topRowY, 47, n);
    rowX = rowX + Screen.spriteWidth(47);
    Screen.drawFrame(g, rowX, topRowY + 4, 46, 1);
    rowX = rowX + Screen.spriteWidth(46);
    Screen.drawNumber(g, rowX, topRowY + 4, TurnPlanner.restockPrice, Graphics.TOP | Graphics.LEFT, 45);
    // The price takes one digit-cell width per digit, as counted by MapRenderer.digitCount.
    rowX = rowX + Screen.spriteWidth(45) * MapRenderer.digitCount(TurnPlanner.restockPrice);
    rowX = rowX + pad;
    Screen.drawFrame(g, rowX, topRowY + 4, 46, 0);
    rowX = rowX + Screen.spriteWidth(46);
    rowX = rowX + pad;
    // The amount is centered over two digit cells, so the row keeps a fixed width as the amount
    // changes.
    Screen.drawNumber(g, rowX + Screen.spriteWidth(45), topRowY + 4, TurnPlanner.restockCount, Graphics.TOP | Graphics.HCENTER, 45);
    rowX = rowX + (Screen.spriteWidth(45) << 1);
    Screen.drawFrame(g, rowX, topRowY + 4, 46, 3);
    rowX = rowX + Screen.spriteWidth(46);
    rowX = rowX + pad;

    // Total cost; other icon when it exceeds the available money
    int total = TurnPlanner.restockCount * TurnPlanner.restockPrice;
    if (total > GameScreen.budget + GameScreen.pendingMoney) priceIcon = 63;
    Screen.drawSprite(g, rowX, topRowY, priceIcon);
    // The total is drawn only when costBlink modulo 2 is 0 or below, so it flashes as costBlink
    // counts up.
    if ((TurnPlanner.costBlink % 2) <= 0) {
      // The frame 1 sprite is right-anchored at the left edge of the total, which is centered 40
      // pixels into the price icon.
      Screen.drawSprite(g, rowX + 40 - (Screen.spriteWidth(45) * MapRenderer.digitCount(total) / 2), topRowY + 4, 46, 1, Graphics.TOP | Graphics.RIGHT);
      Screen.drawNumber(g, rowX + 40, topRowY + 4, total, Graphics.TOP | Graphics.HCENTER, 45);
    }

    // ── Row 2: capacity bar ────────────────────────────────────────────
    Screen.drawFrame(g, marginX, barRowY + 4, 345, 0);
    Screen.drawSprite(g, marginX + cellWidth, barRowY + 4, 345, 1, Graphics.TOP | Graphics.RIGHT);
    TouchRegions.setRegion(TouchRegions.decreaseRegion, marginX - 12, barRowY - 4,
                Screen.spriteWidth(345) + 24, Screen.spriteHeight(345) + 16);
    TouchRegions.setRegion(TouchRegions.increaseRegion, marginX + cellWidth - 12 - Screen.spriteWidth(345),
                barRowY - 4, Screen.spriteWidth(345) + 24, Screen.spriteHeight(345) + 16);

    // The bar fits between the two end sprites with one padding on each side.
    int barX   = marginX + pad + Screen.spriteWidth(345);
    int barWidth   = cellWidth - 2 * pad - 2 * Screen.spriteWidth(345);
    g.setColor(0);
    g.fillRect(barX, barRowY, barWidth, 24);

    int fillWidth = barWidth - 8;
    int fillX     = barX + 4;
    int fillY     = barRowY + 4;
    // Capacity is shopStock plus stockSpace; with a 100-pixel fill, stock 3 and space 7 the stored
    // part is 100 * 3 / 10 = 30 pixels.
    int stockWidth   = (fillWidth * TurnPlanner.shopStock) / (TurnPlanner.stockSpace + TurnPlanner.shopStock);

    if (TurnPlanner.shopStock > 0) {
      // Used capacity
      g.setColor(0x2BBA00);
      g.fillRect(fillX, fillY, stockWidth, 16);

      g.setColor(0x6ACE4C);
      g.drawLine(fillX, fillY, fillX + stockWidth - 1, fillY);

      g.setColor(0x1E8200);
      g.drawLine(fillX, fillY + 16 - 1, fillX + stockWidth - 1, fillY + 16 - 1);

      // A divider goes between units: with a 30-pixel part and stock 3, dividers sit at 10 and 20
      // pixels.
      for (int i = 1; i < TurnPlanner.shopStock; i++) {
        g.setColor(0x6ACE4C);
        g.drawLine(fillX + i * stockWidth / TurnPlanner.shopStock, fillY + 2, fillX + i * stockWidth / TurnPlanner.shopStock, fillY + 16 - 2);
      }
    }

    if (TurnPlanner.restockCount > 0) {
      // Ordered amount, drawn after the used part
      int orderWidth   = (fillWidth * TurnPlanner.restockCount) / (TurnPlanner.stockSpace + TurnPlanner.shopStock);
      g.setColor(0xFFAE00);
      g.fillRect(fillX + stockWidth, fillY, orderWidth, 16);

      g.setColor(0xFFC32B);
      g.drawLine(fillX + stockWidth, fillY, fillX + stockWidth + orderWidth - 1, fillY);

      g.setColor(0xB77D00);
      g.drawLine(fillX + stockWidth, fillY + 16 - 1, fillX + stockWidth + orderWidth - 1, fillY + 16 - 1);
      for (int i = 1; i < TurnPlanner.restockCount; i++) {
        g.setColor(0xFFC32B);
        g.drawLine(fillX + stockWidth + i * orderWidth / TurnPlanner.restockCount, fillY + 2, fillX + stockWidth + i * orderWidth / TurnPlanner.restockCount, fillY + 16 - 2);
      }
    }
    // The bar frame is drawn last so it lies over both fills.
    Screen.drawBar(g, barX, barRowY, barWidth, 344);
    TouchRegions.setRegion(TouchRegions.sliderRegion,
                barX, barRowY - 8, barWidth, Screen.spriteHeight(344) + 16);

    // ── Row 3: stored count and limit ──────────────────────────────────
    rowX = bottomRowX;
    Screen.drawFrame(g, rowX, bottomRowY, 47, n);
    rowX = rowX + Screen.spriteWidth(47);

    Screen.drawSprite(g, rowX, bottomRowY, 43);
    rowX = rowX + Screen.spriteWidth(43);
    rowX = rowX + pad;
    Screen.drawFrame(g, rowX, bottomRowY + 4, 46, 1);
    rowX = rowX + Screen.spriteWidth(46);
    Screen.drawNumber(g, rowX, bottomRowY + 4, TurnPlanner.minSaleValue, Graphics.TOP | Graphics.LEFT, 45);
    if (TurnPlanner.minSaleValue != TurnPlanner.maxSaleValue) {
      rowX = rowX + Screen.spriteWidth(45) * MapRenderer.digitCount(TurnPlanner.minSaleValue);
      Screen.drawFrame(g, rowX, bottomRowY + 4, 46, 5);
      Screen.drawNumber(g, rowX + Screen.spriteWidth(46), bottomRowY + 4, TurnPlanner.maxSaleValue, Graphics.TOP | Graphics.LEFT, 45);
    }
  }

  // Draws the tab row and the text box below it
  public static void paintBuildingPanel(Graphics g) {

    int bottomPadding;
    // An expanded panel keeps four paddings below the text; a collapsed one keeps 4 pixels.
    if (expandHeight > 0)
      bottomPadding = 4 * pad;
    else
      bottomPadding = 4;

    // The panel height follows expandHeight, so the panel grows as the text box opens.
    Screen.drawPanel(g, listX, listY + headerOffset,
        listWidth, titleHeight + expandHeight + bottomPadding, 319, 0xE4ABF0, true);

    // Everything under the panel, down to the bottom of the screen, is one touch region.
    TouchRegions.setRegion(TouchRegions.belowPanelRegion, 0, listY + headerOffset + titleHeight + expandHeight + bottomPadding,
        Screen.screenWidth, Screen.screenHeight - (listY + headerOffset + titleHeight + expandHeight + bottomPadding));

    // Expanded text box
    if (expandHeight > 0) {
      Screen.drawPanel(g, listX, listY + headerOffset + titleHeight,
          listWidth, expandHeight + 3 * pad, 317, 0xE4ABF0, true);

      if (GameScreen.textBox != null)
        GameScreen.textBox.paint(g, listX + 2 * pad, listY + headerOffset + titleHeight + 2 + pad, Graphics.TOP | Graphics.LEFT);

      // The left and right arrow regions are disabled while the text box is open.
      TouchRegions.setRegion(TouchRegions.leftArrowRegion, -1, -1, -1, -1);
      TouchRegions.setRegion(TouchRegions.rightArrowRegion, -1, -1, -1, -1);
    }

    // The strip above the tabs is one touch region.
    TouchRegions.setRegion(TouchRegions.abovePanelRegion, 0, 0, Screen.screenWidth, marginY + headerOffset + 2);
    for (int i = 0; i < TurnPlanner.actionCount; i++) {
      int n = 0;
      // Action code 2 gets an extra overlay when the marked slot is the selected slot.
      if (TurnPlanner.actionCodes[i] == 2 && GameScreen.markedSlot == GameScreen.selectedSlot) n = 1;
      int icon = 0;
      int m = 0;
      // The selected tab uses sprite 326 and is drawn 2 pixels further left and higher than the
      // others, with its icon moved to match.
      if (i == TurnPlanner.actionCursor) {
        icon = 326;
        Screen.drawSprite(g, marginX + i * cellWidth - 2, marginY + headerOffset + 2, icon);
        // The action code modulo 7 picks the frame of icon sprite 30.
        m = TurnPlanner.actionCodes[i] % 7;
        Screen.drawSprite(g, marginX + i * cellWidth + cellWidth / 2 + 1, marginY + headerOffset + cellHeight / 2 + 2, 30, m, Graphics.HCENTER | Graphics.VCENTER);
        if (n != 0) Screen.drawSprite(g, 1 + marginX + i * cellWidth + cellWidth / 2 + 1, 1 + marginY + headerOffset + cellHeight / 2 + 2, 39, 0, Graphics.HCENTER | Graphics.VCENTER);
      } else {
        icon = 327;
        Screen.drawSprite(g, marginX + i * cellWidth, marginY + headerOffset + 4, icon);
        m = TurnPlanner.actionCodes[i] % 7;
        Screen.drawSprite(g, marginX + i * cellWidth + cellWidth / 2, marginY + headerOffset + cellHeight / 2 + 4, 30, m, Graphics.HCENTER | Graphics.VCENTER);
        if (n != 0) Screen.drawSprite(g, 1 + marginX + i * cellWidth + cellWidth / 2, 1 + marginY + headerOffset + cellHeight / 2 + 4, 39, 0, Graphics.HCENTER | Graphics.VCENTER);
      }
      // Each tab's touch region uses the unshifted position and the size of the tab sprite just
      // drawn.
      TouchRegions.setRegion(TouchRegions.actionTabRegionStart + i, marginX + i * cellWidth, marginY + headerOffset + 4, Screen.spriteWidth(icon), Screen.spriteHeight(icon));
    }
    // The title box is painted after the tabs so it lies on top of them.
    if (GameScreen.titleBox != null)
      GameScreen.titleBox.paint(g, listX + 2 * pad, listY + headerOffset + 6, Graphics.TOP | Graphics.LEFT);
  }

  // Lays out the scrollable list panel for the given area height
  public static void layoutResearchList(int areaHeight)
  {
    headerOffset = 0;
    pad = 4;
    listScrollable = false;

    // The header holds one line of font 2 plus three paddings.
    headerHeight = pad * 3 + Screen.fontHeight(2);
    slotInset = pad * 3;
    // Height left for rows once the header and one padding are removed.
    int listHeight = areaHeight - (headerHeight + pad);
    panelX = 2 * pad;
    panelWidth = Screen.screenWidth - 4 * pad;

    minRowHeight = 48;
    slotPadY = pad;
    slotPadTop = pad;
    labelHeight = Screen.fontHeight(1) + pad;
    statsY = pad + labelHeight + pad;
    minLabelHeight = 16 + pad;

    // Row height is the larger of 48 and label plus minimum label area, plus three paddings; with
    // a 16-pixel font, labelHeight is 20, 20 + 20 = 40 is under 48, so rowHeight = 60.
    rowHeight = minRowHeight;
    if (rowHeight < labelHeight + minLabelHeight)
      rowHeight = labelHeight + minLabelHeight;
    rowHeight += 3 * pad;

    // The slot width is the panel width minus six paddings; a 240 screen gives panelWidth 224 and
    // slotWidth 200.
    slotWidth = (panelWidth - 5 * pad) - (0 + pad);

    // Example with areaHeight 300 and a 16-pixel font 2: headerHeight 28, listHeight 268,
    // slotCount = 268 / 60 = 4.
    slotCount = listHeight / rowHeight;

    // A single row becomes two, and the count is then capped at the offer count; a count of 0
    // stays 0.
    if (slotCount == 1) slotCount = 2;
    if (slotCount > TurnPlanner.researchOfferCount)
      slotCount = TurnPlanner.researchOfferCount;

    if (slotCount < TurnPlanner.researchOfferCount)
      listScrollable = true;

    iconSize = 48;
    slotPadX = pad;
    labelX = slotPadX + iconSize + pad;
    // The label spans the slot right of the icon, less the left inset and two paddings.
    labelInnerWidth = slotWidth - iconSize - slotPadX - 2 * pad;
    statsX = slotPadX + iconSize + pad;

    // Centers the rows in the list height, then moves them down by the height of sprite 330.
    panelY = (listHeight - slotCount * rowHeight) / 2 + Screen.spriteHeight(330);
    // The panel height covers the visible rows, the header and two paddings.
    panelContentHeight = slotCount * rowHeight + headerHeight + (pad << 1);

    GameScreen.titleHeight = Screen.fontHeight(2);
    GameScreen.titleBox = new ItemList(panelWidth - 20, GameScreen.titleHeight, 5);
    GameScreen.titleBox.setPause(20);
    GameScreen.textBoxHeight = Screen.fontHeight(1);
    GameScreen.textBox = new ItemList(labelInnerWidth - 4, GameScreen.textBoxHeight, 5);
    GameScreen.textBox.setPause(0);

    // List modes 0 and 1 share one title, as do modes 2 and 3; any other mode keeps the default
    // string.
    String title = Strings.get(0x0100AA);
    if (GameScreen.listMode == 1 || GameScreen.listMode == 0) {
      title = Strings.get(29);
    }
    if (GameScreen.listMode == 3 || GameScreen.listMode == 2) {
      title = Strings.get(0x0000BF);
    }

    labelStyle    = new int[7];
    valueStyle    = new int[7];

    labelStyle[0] = Graphics.TOP | Graphics.LEFT;
    labelStyle[2] = Screen.fontHeight(2);
    labelStyle[3] = 2;
    labelStyle[4] = 2;
    labelStyle[5] = Screen.paletteColor(22);
    labelStyle[6] = Screen.paletteColor(23);
    valueStyle[0] = Graphics.LEFT | Graphics.VCENTER;
    valueStyle[2] = Screen.fontHeight(1);
    valueStyle[3] = 1;
    valueStyle[4] = 0;
    valueStyle[5] = Screen.paletteColor(22);
    valueStyle[6] = 0;
    GameScreen.titleBox.resetScroll();
    GameScreen.titleBox.scrollSpeed = 8;
    GameScreen.titleBox.setPause(10);
    // These height settings replace the heights passed to the constructors above.
    GameScreen.titleBox.height = Screen.fontHeight(1);
    GameScreen.titleBox.addText(title, labelStyle);
    GameScreen.textBox.resetScroll();
    GameScreen.textBox.scrollSpeed = 8;
    GameScreen.textBox.setPause(10);
    GameScreen.textBox.height = Screen.fontHeight(1) + 2;

    // Keep the cursor inside the visible window
    if (TurnPlanner.researchScroll + slotCount > TurnPlanner.researchOfferCount) {
      TurnPlanner.researchCursor += TurnPlanner.researchScroll - (TurnPlanner.researchOfferCount - slotCount);
      TurnPlanner.researchScroll = TurnPlanner.researchOfferCount - slotCount;
    }
  }

  public static void paintResearchList(Graphics g) {

    int icon = 0;
    int n = 0;
    g.setColor(0x7F0000);
    Screen.drawPanel(g, panelX, panelY + headerOffset, panelWidth, panelContentHeight, 317, 0xE4ABF0, true);

    if (GameScreen.titleBox != null)
      GameScreen.titleBox.paint(g, panelX + 3 * pad, panelY + 2 * pad + headerOffset, Graphics.TOP | Graphics.LEFT);

    // rowY leaves out headerOffset; the draw calls below add it where they need it.
    int rowY = panelY + headerHeight;

    // Scroll arrows and scroll bar
    if (listScrollable) {
      Screen.drawSprite(g, panelX + panelWidth - 3, panelY + headerHeight + 2 + headerOffset,
          2, 5, Graphics.TOP | Graphics.HCENTER);

      Screen.drawSprite(g, panelX + panelWidth - 3, panelY + panelContentHeight - 2 * pad - 2 + headerOffset,
          2, 6, Graphics.BOTTOM | Graphics.HCENTER);

      TouchRegions.setRegion(TouchRegions.upArrowRegion, panelX + panelWidth - 3 - Screen.spriteWidth(2) / 2,
          panelY + headerHeight + 2 + headerOffset, Screen.spriteWidth(2), Screen.spriteHeight(2));

      TouchRegions.setRegion(TouchRegions.downArrowRegion, panelX + panelWidth - 3 - Screen.spriteWidth(2) / 2,
          panelY + panelContentHeight - 2 * pad - 2 + headerOffset - Screen.spriteHeight(2), Screen.spriteWidth(2), Screen.spriteHeight(2));

      // Thumb height is track squared over the full list height, at least 8: a 200-pixel track
      // with 10 offers of 60 gives 40000 / 600 = 66.
      int lastIndex = TurnPlanner.researchOfferCount - 1;
      int trackHeight  =  panelContentHeight - headerHeight - 2 * pad - 8 - 2 * Screen.spriteHeight(2);
      int thumbHeight  = (trackHeight * trackHeight) / (TurnPlanner.researchOfferCount * rowHeight);
      if (thumbHeight < 8) thumbHeight = 8;
      // The thumb position scales the absolute index across the free track: index 5 of 10 with a
      // 200 track and a 66 thumb gives 5 * 134 / 9 = 74.
      int thumbY = ((TurnPlanner.researchScroll + TurnPlanner.researchCursor) * (trackHeight - thumbHeight) / lastIndex);

      // The thumb is three nested fills: a 9-pixel outer block, a 7-pixel inner block and a
      // 3-pixel strip at its left edge.
      g.setColor(Screen.paletteColor(24));
      g.fillRect(panelX + panelWidth - 4 - 3,
          panelY + headerHeight + 4 + thumbY + Screen.spriteHeight(2) + headerOffset,
          9, thumbHeight);

      g.setColor(Screen.paletteColor(25));
      g.fillRect(panelX + panelWidth - 4 - 3 + 1,
          panelY + headerHeight + 4 + thumbY + Screen.spriteHeight(2) + 1 + headerOffset,
          7, thumbHeight - 2);

      g.setColor(Screen.paletteColor(26));
      g.fillRect(panelX + panelWidth - 4 - 3 + 1,
          panelY + headerHeight + 4 + thumbY + Screen.spriteHeight(2) + 2 + headerOffset,
          3, thumbHeight - 3);
    } else {
      // Without scrolling, the arrow regions are disabled.
      TouchRegions.setRegion(TouchRegions.upArrowRegion, -1, -1, -1, -1);
      TouchRegions.setRegion(TouchRegions.downArrowRegion, -1, -1, -1, -1);
    }

    for (int i = 0; i < slotCount; i++) {

      // Offers are read from the scroll offset, so visible row i shows offer researchScroll + i.
      byte m =  TurnPlanner.researchOffers[TurnPlanner.researchScroll + i];
      g.setColor(0x571548);
      // The cursor row gets a white border, made by a slightly larger white rectangle under its
      // fill.
      if (TurnPlanner.researchCursor == i) {
        g.setColor(0xFFFFFF);
        g.fillRect(panelX + slotInset - pad / 2, rowY - pad / 2 + headerOffset, slotWidth + pad, rowHeight);
        g.setColor(0xCC29C8);
      }
      g.fillRect(panelX + slotInset, rowY + headerOffset, slotWidth, rowHeight - pad);
      // Row touch regions are indexed by visible row, not by offer index.
      TouchRegions.setRegion(TouchRegions.slotRegionStart + i,
          panelX + slotInset, rowY + headerOffset, slotWidth, rowHeight - pad);

      // Each list keeps the icon sprite in column 2 and its frame in column 3 of its GameData
      // table.
      switch (TurnPlanner.researchList) {
        case 0:
          icon = GameData.danceMoves[m][2];
          n = GameData.danceMoves[m][3];
          break;
        case 1:
          icon = GameData.songs[m][2];
          n = GameData.songs[m][3];
          break;
        case 2:
          icon = GameData.goods[m][2];
          n = GameData.goods[m][3];
          break;
        default:
          break;
      }
      if (TurnPlanner.researchList == 0 ||
          TurnPlanner.researchList == 1 || TurnPlanner.researchList == 2) {
        Screen.drawSprite(g, panelX + slotInset + slotPadX + iconSize / 2,
            rowY + slotPadY + iconSize / 2, 61, 0, Graphics.HCENTER | Graphics.VCENTER);
        Screen.drawSprite(g, panelX + slotInset + slotPadX + iconSize / 2,
            rowY + slotPadY + iconSize / 2, icon, n, Graphics.HCENTER | Graphics.VCENTER);
      }
      // Draw TEXT panel
      g.setColor(255, 255, 255);
      g.fillRect(panelX + slotInset + labelX,
          rowY + slotPadTop + headerOffset, labelInnerWidth, labelHeight);
      // For unfinished items the bar shrinks as the timer grows, and percentLeft is timer over
      // duration: duration 50 and timer 2500 give percentLeft 50 and a bar of 198 - 2500 * 198 /
      // 5000 = 99. Finished items keep the full bar with percentLeft 0.
      int progressWidth = labelInnerWidth - 2;
      int percentLeft = 0;
      if (!TurnPlanner.isResearched(TurnPlanner.researchList, m)) {
        switch (TurnPlanner.researchList) {
          case 0: {
            progressWidth = progressWidth - (TurnPlanner.danceMoveTimers[m] * progressWidth) / (GameData.danceMoves[m][0] * 100);
            percentLeft = TurnPlanner.danceMoveTimers[m] / GameData.danceMoves[m][0];
            break;
          }
          case 1: {
            progressWidth = progressWidth - (TurnPlanner.songTimers[m] * progressWidth) / (GameData.songs[m][0] * 100);
            percentLeft = TurnPlanner.songTimers[m] / GameData.songs[m][0];
            break;
          }
          case 2: {
            progressWidth = progressWidth - (TurnPlanner.goodsTimers[m] * progressWidth) / (GameData.goods[m][0] * 100);
            percentLeft = TurnPlanner.goodsTimers[m] / GameData.goods[m][0];
            break;
          }
          default:
            break;
        }
      }
      if (progressWidth > 0) {
        g.setColor(12632256);
        g.fillRect(panelX + slotInset + labelX + 1, rowY + slotPadTop + 1 + headerOffset, progressWidth, labelHeight - 2);
      }
      String str = "";
      // Text is clipped to the label box, so long names that do not scroll are cut off at its
      // edges.
      g.setClip(panelX + slotInset + labelX + 2, rowY + slotPadTop + headerOffset, labelInnerWidth - 4, labelHeight);
      // At 100 a fixed string is shown, at 0 the item name, and in between the remaining share, so
      // percentLeft 30 reads "70%".
      if (percentLeft == 100) { str = Strings.get(0x010076); }
      if (percentLeft == 0) {
        if (TurnPlanner.researchList == 0) str = Strings.get(GameData.danceMoves[m][1]);
        if (TurnPlanner.researchList == 1) str = Strings.get(GameData.songs[m][1]);
        if (TurnPlanner.researchList == 2) str = Strings.get(GameData.goods[m][1]);
      }

      if (percentLeft > 0 && percentLeft < 100) str = "" + (100 - percentLeft) + "%";
      int anchor = Graphics.HCENTER | Graphics.VCENTER;
      int textX = (labelInnerWidth / 2);
      boolean scrolling = false;
      // Text that is too wide is left-aligned; only the cursor row scrolls it through the text
      // box, which is refilled once per selection change.
      if (Screen.stringWidth(str, Screen.getFont(1)) > labelInnerWidth - 4) { anchor = Graphics.LEFT | Graphics.VCENTER; textX = 2; if (TurnPlanner.researchCursor == i) { scrolling = true; } }
      if (scrolling) {
        if (GameScreen.selectionChanged) {
          GameScreen.textBox.reset(labelInnerWidth - 4, GameScreen.textBoxHeight, 5);
          GameScreen.textBox.addText(str, valueStyle);
          GameScreen.textBox.resetScroll();
          GameScreen.textBox.setScrollSpeed(8);
          GameScreen.selectionChanged = false;
        }
        if (GameScreen.textBox != null)
          GameScreen.textBox.paint(g, panelX + slotInset + labelX + (textX), rowY + slotPadTop + (labelHeight / 2) + headerOffset,
              anchor);
      } else  {
        Screen.drawText(g, panelX + slotInset + labelX + (textX), rowY + slotPadTop + (labelHeight / 2) + headerOffset, str, 1, anchor, 0, 0x191961, 0);
      }
      // Restores a full-screen clip for the drawing that follows.
      g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);

      // Requirement icons
      if (TurnPlanner.researchList == 0 && percentLeft == 0) {
        int x = panelX + slotInset + statsX + (pad / 2);
        for (int col = 0; col < 5; col++) {
          if (GameData.danceMoves[m][col + 5] > 0) {
            Screen.drawFrame(g, x,
                rowY + statsY + (pad / 2) + headerOffset, 38, GameData.danceMoves[m][col + 5] - 1);
            x = x + Screen.spriteWidth(38);
          }
        }
      }
      if (TurnPlanner.researchList == 1 && percentLeft == 0) {
        int x = panelX + slotInset + statsX + (pad / 2);
        for (int col = 0; col < 5; col++) {
          if (GameData.songs[m][col + 5] > 0) {
            Screen.drawFrame(g, x,
                rowY + statsY + (pad / 2) + headerOffset, 38, GameData.songs[m][col + 5] - 1);
            x = x + Screen.spriteWidth(38);
          }
        }
      }

      // The time shown is the timer divided by 1000.
      int timeLeft = 0;
      switch (TurnPlanner.researchList) {
        case 0: timeLeft = TurnPlanner.danceMoveTimers[m] / 1000; break;
        case 1: timeLeft = TurnPlanner.songTimers[m] / 1000; break;
        case 2: timeLeft = TurnPlanner.goodsTimers[m] / 1000; break;
        default: break;
      }

      // While a timer runs, the time is drawn right-aligned with a frame 2 marker to its left;
      // otherwise dance moves and songs show column 4 with a frame 1 marker, and goods show column
      // 5 after sprite 65 and column 6 at the right.
      if (percentLeft > 0) {
        Screen.drawNumber(g, panelX + slotInset + labelInnerWidth + labelX - (pad / 2),
            rowY + statsY + (pad / 2) + headerOffset, timeLeft, Graphics.TOP | Graphics.RIGHT, 45);
        Screen.drawSprite(g, panelX + slotInset + labelInnerWidth + labelX - (pad / 2) - (Screen.spriteWidth(45) * MapRenderer.digitCount(timeLeft)),
            rowY + statsY + (pad / 2) + headerOffset, 46, 2, Graphics.TOP | Graphics.RIGHT);
      } else {
        if (TurnPlanner.researchList == 0) {
          Screen.drawNumber(g, panelX + slotInset + labelInnerWidth + labelX - (pad / 2),
              rowY + statsY + (pad / 2) + headerOffset, GameData.danceMoves[m][4], Graphics.TOP | Graphics.RIGHT, 45);
          Screen.drawSprite(g, panelX + slotInset + labelInnerWidth + labelX - (pad / 2) - (Screen.spriteWidth(45) * MapRenderer.digitCount(GameData.danceMoves[m][4])),
              rowY + statsY + (pad / 2) + headerOffset, 46, 1, Graphics.TOP | Graphics.RIGHT);
        }
        if (TurnPlanner.researchList == 1) {
          Screen.drawNumber(g, panelX + slotInset + labelInnerWidth + labelX - (pad / 2),
              rowY + statsY + (pad / 2) + headerOffset, GameData.songs[m][4], Graphics.TOP | Graphics.RIGHT, 45);
          Screen.drawSprite(g, panelX + slotInset + labelInnerWidth + labelX - (pad / 2) - (Screen.spriteWidth(45) * MapRenderer.digitCount(GameData.songs[m][4])),
              rowY + statsY + (pad / 2) + headerOffset, 46, 1, Graphics.TOP | Graphics.RIGHT);
        }
        if (TurnPlanner.researchList == 2) {
          Screen.drawFrame(g, panelX + slotInset + statsX + (pad / 2), rowY + statsY + (pad / 2) + headerOffset, 65, 0);
          Screen.drawNumber(g, panelX + slotInset + statsX + pad + (Screen.spriteWidth(65)),
              rowY + statsY + (pad / 2) + headerOffset, GameData.goods[m][5], Graphics.TOP | Graphics.LEFT, 45);

          Screen.drawNumber(g, panelX + slotInset + labelInnerWidth + labelX - (pad / 2),
              rowY + statsY + (pad / 2) + headerOffset, GameData.goods[m][6], Graphics.TOP | Graphics.RIGHT, 45);
          Screen.drawSprite(g, panelX + slotInset + labelInnerWidth + labelX - (pad / 2) - (Screen.spriteWidth(45) * MapRenderer.digitCount(GameData.goods[m][6])),
              rowY + statsY + (pad / 2) + headerOffset, 46, 1, Graphics.TOP | Graphics.RIGHT);
        }
      }
      rowY += rowHeight;
    }

  }

  // Draws the stat bars of a unit; when inList is false they are placed at the bottom of the screen
  public static void paintStaffStats(Graphics g, int pickIndex, int cx, int cy, boolean inList) {

    // Sets the shared pad to 4 as a side effect on every call.
    pad = 4;
    barScale =  40;
    // A negative staff index means the profile's own values are drawn instead of CombatAi stats.
    int staffIndex = TurnPlanner.staffIndexFor(pickIndex);
    int statCount = 0;
    // Counts the profile's positive stats among its first four columns; only those get bars.
    for (int i = 0; i < 4; i++)
      if (GameData.staffProfiles[TurnPlanner.staffProfileIds[pickIndex]][i] > 0)
        statCount++;

    if (!inList) {
      // Outside the list the bars sit above the arrow sprite, a text line and sprite 349 at the
      // bottom of the screen.
      cy = Screen.screenHeight - 4 - Screen.spriteHeight(2) - 32 - Screen.fontHeight(1) - Screen.spriteHeight(349);
      int barsWidth = 128;
      int barsX = (Screen.screenWidth - barsWidth - 3 * pad) / 2;
      TouchRegions.setRegion(TouchRegions.staffStatsRegion, barsX, cy - Screen.spriteHeight(322), 128, 32 + Screen.spriteHeight(322) + Screen.fontHeight(1));
      // Each missing stat shifts the bars right by half a column: two stats give (4 - 2) * 36 / 2
      // = 36 pixels.
      cx = barsX + (4 - statCount) * (32 + pad) / 2;
    } else {
      cy += 48;
    }

    for (int i = 0; i < 4; i++) {

      if (GameData.staffProfiles[TurnPlanner.staffProfileIds[pickIndex]][i] <= 0) continue;
      Screen.drawSprite(g, cx + 16, cy, 322, 0, Graphics.BOTTOM | Graphics.HCENTER);

      short statValue = 0;
      // CombatAi stores the four stats in columns 4 to 7 of the staff row.
      if (staffIndex >= 0)
        statValue = CombatAi.staffStats[staffIndex][i + 4];
      else
        statValue = GameData.staffProfiles[TurnPlanner.staffProfileIds[pickIndex]][i];
      // Bar height is the stat as a percentage of 40 pixels; stat 75 gives 30, and with a 8-pixel
      // segment that is remainder 6 and 3 steps, drawing 4 segments at cy - 6, - 14, - 22 and -
      // 30.
      int height = (statValue * barScale) / 100;
      int remainder = height % Screen.spriteHeight(323);
      int steps = height / Screen.spriteHeight(323);
      for (int j = 0; j <= steps; ++j)
        Screen.drawSprite(g, cx + 16, cy - j * Screen.spriteHeight(323) - remainder, 323, 0, Graphics.TOP | Graphics.HCENTER);

      // The base sprite and frame i of sprite 29 are drawn over the bottom of the bar.
      Screen.drawSprite(g, cx, cy, 320);
      Screen.drawSprite(g, cx + 16, cy + 16, 29, i, Graphics.HCENTER | Graphics.VCENTER);

      cx += 32 + pad;
    }

    if (!inList) {
      cy += 32 + 4;
      // The profile name sits in column 7 of its row.
      String str = Strings.get(GameData.staffProfiles[TurnPlanner.staffProfileIds[pickIndex]][7]);
      int textWidth = Screen.stringWidth(str, Screen.getFont(1));
      Screen.drawText(g, Screen.screenWidth / 2, cy, str, 1, Graphics.TOP | Graphics.HCENTER, 1, 0xFFFFFF, 0);
      // Arrows appear only when there is more than one profile; each touch region is three sprite
      // widths wide and two sprite heights tall, reaching outward from the name.
      if (TurnPlanner.staffProfileCount > 1) {
        Screen.drawSprite(g, Screen.screenWidth / 2 - textWidth / 2 - 2, cy + Screen.fontHeight(1) / 2, 2, 7, Graphics.RIGHT | Graphics.VCENTER);
        Screen.drawSprite(g, Screen.screenWidth / 2 + textWidth / 2 + 2, cy + Screen.fontHeight(1) / 2, 2, 8, Graphics.LEFT | Graphics.VCENTER);
        TouchRegions.setRegion(TouchRegions.leftArrowRegion, Screen.screenWidth / 2 - textWidth / 2 - 2 - (Screen.spriteWidth(2) << 1), cy + Screen.fontHeight(1) / 2 - Screen.spriteHeight(2), Screen.spriteWidth(2) * 3, Screen.spriteHeight(2) << 1);
        TouchRegions.setRegion(TouchRegions.rightArrowRegion, Screen.screenWidth / 2 + textWidth / 2 + 2 - Screen.spriteWidth(2), cy + Screen.fontHeight(1) / 2 - Screen.spriteHeight(2), Screen.spriteWidth(2) * 3, Screen.spriteHeight(2) << 1);
      }
    }
  }

}
