import javax.microedition.lcdui.Graphics;

public final class BattleView {

  // Layout dimensions - recalculated per mode
  private static int rightEdge;
  private static int bottomEdge;
  public static int leftX;
  public static int topMargin;
  public static int contentWidth;
  public static int boardHeight;
  public static int labelWidth;
  public static int boardTop;
  public static int cellHeight;
  public static int cellWidth;
  private static int gapSmall;
  public static int slotsPerRow;
  private static int rowCount;
  // Dynamic top offset for title area
  public static int headerOffset;
  public static int visibleRows;
  public static int firstVisible;
  public static int listX;
  public static int listY;
  private static int listWidth;
  private static int footerHeight;
  public static int secondaryX;
  public static int detailTop;
  private static int slotSpan;
  public static int cellsPerRow;
  public static int slotSize;
  private static int minSlotSize;
  public static int columnX;
  public static int detailBottom;
  public static int innerRight;
  public static int footerY;
  public static int bottomBar;
  // Pixels of the expanded text box (0 = collapsed)
  public static int expandHeight;
  // Scrolling
  public static int scrollOffset;
  public static int scrollMax;
  private static int topRowY;
  private static int topRowHeight;
  private static int iconX;
  private static int labelBlockWidth;
  private static int barRowY;
  private static int barRowHeight;
  private static int bottomRowY;
  private static int footRowHeight;
  private static int bottomIconX;
  private static int bottomBlockWidth;
  private static int blockHeight;
  private static int marginX;
  private static int marginY;
  private static int panelX;
  private static int panelY;
  private static int panelWidth;
  private static int panelContentHeight;
  private static int slotInset;
  private static int slotWidth;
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
  public static int slotCount;
  private static int barScale;
  public static int smallPad;
  public static int pad;
  private static int[] labelStyle;
  private static int[] valueStyle;

  /** Single call to compute all layout coordinates. */
  public static void a() {

    headerOffset = 4 + Gfx.spriteHeight(330);
    pad = 4;
    smallPad = Gfx.spriteHeight(2);

    cellWidth  = 32;
    cellHeight = 32;
    labelWidth    = 12;
    gapSmall    = 8;
    leftX       = labelWidth + cellWidth;
    minSlotSize      = 48;
    rightEdge    = Gfx.width - 16;
    bottomEdge  = Gfx.height - 24 - Gfx.spriteHeight(330);
    topMargin      = 4;
    contentWidth     = rightEdge - labelWidth - cellWidth - gapSmall;
    boardHeight = bottomEdge - topMargin - 8;
    rowCount  = (boardHeight - 8) / cellHeight;
    int minCellHighForBar  = 128 + 5 * Gfx.fontHeight(1) / 2;
    if (rowCount < Game.MAX_MACHINE) {
      rowCount = Game.MAX_MACHINE;
      minCellHighForBar = Math.max(rowCount * cellHeight, minCellHighForBar);
    }
    if (minCellHighForBar > boardHeight) {
      rowCount = Game.MAX_MACHINE;
      boardHeight = minCellHighForBar + 8;
      if (boardHeight > Gfx.height - headerOffset - topMargin - 16) {
        headerOffset = Gfx.spriteHeight(330) - 16;
        topMargin = (Gfx.height - headerOffset - topMargin - 8 - boardHeight) / 2;

        // Shrink the board until the top margin is at least 2 pixels
        while (topMargin < 2) {
          topMargin = (Gfx.height - headerOffset - topMargin - 8 - boardHeight) / 2;
          boardHeight--;
        }
      }
    }

    listX = leftX;
    listY = topMargin + 4;
    listWidth = contentWidth;
    footerHeight = Gfx.fontHeight(1);

    // Compute columns and body height
    secondaryX = leftX + pad;
    int totalW    = contentWidth - pad;
    slotsPerRow  = totalW / minSlotSize;
    cellsPerRow = totalW / slotsPerRow;
    // Actual span occupied by all slots (may be less than totalW)
    slotSpan  = cellsPerRow * slotsPerRow;

    slotSize = cellsPerRow - 4;

    boardTop = topMargin + (boardHeight - (rowCount * cellHeight)) / 2;

    detailTop = listY + footerHeight + 4;
    columnX = leftX + 1 * pad;
    detailBottom = detailTop + slotSize + 2 * pad;
    innerRight = contentWidth - 2 * pad;
    footerY = boardHeight - slotSize - footerHeight - 3 * pad;

    visibleRows = Game.MAX_MACHINE;
    if (visibleRows > rowCount)
      visibleRows = rowCount;

    Game.currentBoxMode = 1;
    Engine.titleLineHeight = Gfx.fontHeight(1);
    Engine.titleBox = new TextBox(listWidth - 8, Engine.titleLineHeight, 5);
    Engine.titleBox.setMargin(20);

    Engine.detailLineHeight = footerY - 16;
    Engine.detailBox = new TextBox(innerRight - 16, Engine.detailLineHeight, 0);
    Engine.detailBox.setMargin(0);
    Engine.detailBox.clipWidth = innerRight - 16 + Gfx.spriteWidth(317) / 2 - 3;

    Game.selectCell(Game.cells[Game.cursorRow + Game.scrollRow][Game.cursorCol + Game.scrollCol]);

  }

  public static void  b() {
    headerOffset  = 0;
    pad   = 4;
    marginX   = 16;
    marginY     = 0;
    cellWidth  = 32;
    cellHeight = 36;

    // Calculate block dimensions
    int captionLen = Game.tabCount;
    int blockW     = captionLen * cellWidth;

    // Narrow margins when the tabs do not fit
    if (blockW + 2 * marginX > Gfx.width - 8) {
      marginX = 4;
    }

    listX = marginX - 4;
    footerHeight = Gfx.fontHeight(2) + 8;
    listWidth = Gfx.width - (listX << 1);
    marginY = (Gfx.height - cellHeight - footerHeight);
    marginY = marginY / 2;
    listY = marginY + cellHeight;

    Engine.detailLineHeight = Gfx.fontHeight(1);
    Engine.detailBox = new TextBox(listWidth - 16, Engine.detailLineHeight, 0);
    Engine.detailBox.setMargin(0);
    Engine.detailBox.clipWidth = listWidth - 16 + 3;

    bottomBar = Gfx.height - Gfx.spriteHeight(2) - listY - footerHeight - pad * 5;

    expandHeight  = 0;
    scrollOffset = 0;
    scrollMax     = 0;

    Engine.titleLineHeight = Gfx.fontHeight(2);
    Engine.titleBox = new TextBox(listWidth - 3 * pad, Engine.titleLineHeight, 5);
    Engine.titleBox.setMargin(20);
  }

  public static void c() {
    pad = 4;
    marginX = 16;
    marginY    = 0;
    cellWidth       = Gfx.width - (marginX << 1);
    listX = marginX + 4;
    footerHeight = Gfx.fontHeight(1) + 6;
    listWidth = Gfx.width - (listX << 1);

    Engine.titleLineHeight = Gfx.fontHeight(1);
    Engine.titleBox = new TextBox(listWidth - 3 * pad, Engine.titleLineHeight, 5);
    Engine.titleBox.setMargin(20);

    // Three rows: icons, bar, icons
    topRowHeight  =  24 + pad;
    barRowHeight = 24 + pad;
    footRowHeight  = 24;

    labelBlockWidth = Gfx.spriteWidth(62) + Gfx.spriteWidth(47) + 6 * Gfx.spriteWidth(45) + 5 * pad;
    bottomBlockWidth = Gfx.spriteWidth(47) + Gfx.spriteWidth(43) + 3 * Gfx.spriteWidth(45) + 1 * pad;
    if (Game.storedCount != Game.storedLimit) { bottomBlockWidth += 3 * Gfx.spriteWidth(45); }
    // Center blocks X coordinate
    iconX        = marginX + (cellWidth / 2) - (labelBlockWidth / 2);
    bottomIconX  = marginX + (cellWidth / 2) - (bottomBlockWidth / 2);

    // Total block height and vertical centering
    blockHeight = footerHeight + topRowHeight + barRowHeight + footRowHeight + (2 * pad);
    listY = (Gfx.height - blockHeight) / 2 + (2 * pad);
    // Compute Y-coordinates of each row
    topRowY         = listY + footerHeight;
    barRowY  = topRowY + topRowHeight;
    bottomRowY   = barRowY + barRowHeight;
    // Value style
    valueStyle    = new int[7];
    valueStyle[0] = 6;
    valueStyle[2] = Gfx.fontHeight(1);
    valueStyle[3] = 1;
    valueStyle[4] = 0;
    valueStyle[5] = 0x191961;
    valueStyle[6] = 0;
  }

  // Draws the centered detail panel
  public static void a(Graphics g) {

    int n = 0;
    int priceIcon = 62;
    String str = "";

    // Decoration around panel
    Gfx.drawPanel(g, marginX - 8, listY - 8, cellWidth + 16, blockHeight + 16, 338, 0xFFFFFF, true);
    TouchZones.set(TouchZones.detailPanel, marginX - 8, listY - 8, cellWidth + 16, blockHeight + 16);

    switch (Game.detailType) {
      case 0:
        n = 19;
        str = Texts.get(0x0100A8);
        break;
      case 1:
        n = 18;
        str = Texts.get(0x0100A7);
        break;
      case 2:
        n = 20;
        str = Texts.get(0x0000BB);
        break;
      case 3:
        n = 32;
        str = Texts.get(0x0000BA);
        break;
      case 4:
        n = 35;
        str = Texts.get(0x0100A6);
        break;
      default:
        break;
    }

    int centerCellHalfX = listWidth / 2;
    // Title: scrolling text box when too wide, plain text otherwise
    if (Gfx.stringWidth(str, Gfx.getFont(1)) > listWidth - 4) {
      if (Engine.detailBoxDirty) {
        Engine.detailBox.reset(listWidth - 4, Engine.detailLineHeight, 5);
        Engine.detailBox.setText(str, valueStyle);
        Engine.detailBox.restart();
        Engine.detailBox.scrollSpeed = 8;
        Engine.detailBoxDirty = false;
      }
      if (Engine.detailBox != null)
        Engine.detailBox.paint(g, listX + 2, listY, 20);
    } else
      Gfx.drawText(g, listX + centerCellHalfX, listY, str, 1, 17, 0, 0x191961, 0);

    int centerLineX  = iconX;

    // ── Row 1: price, amount and total ─────────────────────────────────
    Gfx.drawSpriteFrame(g, centerLineX, topRowY, 47, n);
    centerLineX = centerLineX + Gfx.spriteWidth(47);
    Gfx.drawSpriteFrame(g, centerLineX, topRowY + 4, 46, 1);
    centerLineX = centerLineX + Gfx.spriteWidth(46);
    Gfx.drawNumber(g, centerLineX, topRowY + 4, Game.unitPrice, 20, 45);
    centerLineX = centerLineX + Gfx.spriteWidth(45) * Numbers.digitCount(Game.unitPrice);
    centerLineX = centerLineX + pad;
    Gfx.drawSpriteFrame(g, centerLineX, topRowY + 4, 46, 0);
    centerLineX = centerLineX + Gfx.spriteWidth(46);
    centerLineX = centerLineX + pad;
    Gfx.drawNumber(g, centerLineX + Gfx.spriteWidth(45), topRowY + 4, Game.orderAmount, 17, 45);
    centerLineX = centerLineX + (Gfx.spriteWidth(45) << 1);
    Gfx.drawSpriteFrame(g, centerLineX, topRowY + 4, 46, 3);
    centerLineX = centerLineX + Gfx.spriteWidth(46);
    centerLineX = centerLineX + pad;

    // Total cost; other icon when it exceeds the available money
    int total = Game.orderAmount * Game.unitPrice;
    if (total > Engine.cash + Engine.credit) priceIcon = 63;
    Gfx.drawSprite(g, centerLineX, topRowY, priceIcon);
    if ((Game.blinkTimer % 2) <= 0) {
      Gfx.drawSpriteAnchored(g, centerLineX + 40 - (Gfx.spriteWidth(45) * Numbers.digitCount(total) / 2), topRowY + 4, 46, 1, 24);
      Gfx.drawNumber(g, centerLineX + 40, topRowY + 4, total, 17, 45);
    }

    // ── Row 2: capacity bar ────────────────────────────────────────────
    Gfx.drawSpriteFrame(g, marginX, barRowY + 4, 345, 0);
    Gfx.drawSpriteAnchored(g, marginX + cellWidth, barRowY + 4, 345, 1, 24);
    TouchZones.set(TouchZones.decreaseButton, marginX - 12, barRowY - 4,
                Gfx.spriteWidth(345) + 24, Gfx.spriteHeight(345) + 16);
    TouchZones.set(TouchZones.increaseButton, marginX + cellWidth - 12 - Gfx.spriteWidth(345),
                barRowY - 4, Gfx.spriteWidth(345) + 24, Gfx.spriteHeight(345) + 16);

    int rootX   = marginX + pad + Gfx.spriteWidth(345);
    int rootWidth   = cellWidth - 2 * pad - 2 * Gfx.spriteWidth(345);
    g.setColor(0);
    g.fillRect(rootX, barRowY, rootWidth, 24);

    int current = rootWidth - 8;
    int tempX     = rootX + 4;
    int tempY     = barRowY + 4;
    int temp   = (current * Game.usedCapacity) / (Game.freeCapacity + Game.usedCapacity);

    if (Game.usedCapacity > 0) {
      // Used capacity
      g.setColor(0x2BBA00);
      g.fillRect(tempX, tempY, temp, 16);

      g.setColor(0x6ACE4C);
      g.drawLine(tempX, tempY, tempX + temp - 1, tempY);

      g.setColor(0x1E8200);
      g.drawLine(tempX, tempY + 16 - 1, tempX + temp - 1, tempY + 16 - 1);

      for (int i = 1; i < Game.usedCapacity; i++) {
        g.setColor(0x6ACE4C);
        g.drawLine(tempX + i * temp / Game.usedCapacity, tempY + 2, tempX + i * temp / Game.usedCapacity, tempY + 16 - 2);
      }
    }

    if (Game.orderAmount > 0) {
      // Ordered amount, drawn after the used part
      int added   = (current * Game.orderAmount) / (Game.freeCapacity + Game.usedCapacity);
      g.setColor(0xFFAE00);
      g.fillRect(tempX + temp, tempY, added, 16);

      g.setColor(0xFFC32B);
      g.drawLine(tempX + temp, tempY, tempX + temp + added - 1, tempY);

      g.setColor(0xB77D00);
      g.drawLine(tempX + temp, tempY + 16 - 1, tempX + temp + added - 1, tempY + 16 - 1);
      for (int i = 1; i < Game.orderAmount; i++) {
        g.setColor(0xFFC32B);
        g.drawLine(tempX + temp + i * added / Game.orderAmount, tempY + 2, tempX + temp + i * added / Game.orderAmount, tempY + 16 - 2);
      }
    }
    Gfx.drawStrip(g, rootX, barRowY, rootWidth, 344);
    TouchZones.set(TouchZones.capacityBar,
                rootX, barRowY - 8, rootWidth, Gfx.spriteHeight(344) + 16);

    // ── Row 3: stored count and limit ──────────────────────────────────
    centerLineX = bottomIconX;
    Gfx.drawSpriteFrame(g, centerLineX, bottomRowY, 47, n);
    centerLineX = centerLineX + Gfx.spriteWidth(47);

    Gfx.drawSprite(g, centerLineX, bottomRowY, 43);
    centerLineX = centerLineX + Gfx.spriteWidth(43);
    centerLineX = centerLineX + pad;
    Gfx.drawSpriteFrame(g, centerLineX, bottomRowY + 4, 46, 1);
    centerLineX = centerLineX + Gfx.spriteWidth(46);
    Gfx.drawNumber(g, centerLineX, bottomRowY + 4, Game.storedCount, 20, 45);
    if (Game.storedCount != Game.storedLimit) {
      centerLineX = centerLineX + Gfx.spriteWidth(45) * Numbers.digitCount(Game.storedCount);
      Gfx.drawSpriteFrame(g, centerLineX, bottomRowY + 4, 46, 5);
      Gfx.drawNumber(g, centerLineX + Gfx.spriteWidth(46), bottomRowY + 4, Game.storedLimit, 20, 45);
    }
  }

  // Draws the tab row and the text box below it
  public static void b(Graphics g) {

    int bottomPadding;
    if (expandHeight > 0)
      bottomPadding = 4 * pad;
    else
      bottomPadding = 4;

    Gfx.drawPanel(g, listX, listY + headerOffset,
        listWidth, footerHeight + expandHeight + bottomPadding, 319, 0xE4ABF0, true);

    TouchZones.set(TouchZones.belowHeader, 0, listY + headerOffset + footerHeight + expandHeight + bottomPadding,
        Gfx.width, Gfx.height - (listY + headerOffset + footerHeight + expandHeight + bottomPadding));

    // Expanded text box
    if (expandHeight > 0) {
      Gfx.drawPanel(g, listX, listY + headerOffset + footerHeight,
          listWidth, expandHeight + 3 * pad, 317, 0xE4ABF0, true);

      if (Engine.detailBox != null)
        Engine.detailBox.paint(g, listX + 2 * pad, listY + headerOffset + footerHeight + 2 + pad, 20);

      TouchZones.set(TouchZones.previousButton, -1, -1, -1, -1);
      TouchZones.set(TouchZones.nextButton, -1, -1, -1, -1);
    }

    TouchZones.set(TouchZones.header, 0, 0, Gfx.width, marginY + headerOffset + 2);
    for (int i = 0; i < Game.tabCount; i++) {
      int n = 0;
      if (Game.tabStates[i] == 2 && Engine.gameMode == Engine.highlightMode) n = 1;
      int icon = 0;
      int m = 0;
      if (i == Game.selectedTab) {
        icon = 326;
        Gfx.drawSprite(g, marginX + i * cellWidth - 2, marginY + headerOffset + 2, icon);
        m = Game.tabStates[i] % 7;
        Gfx.drawSpriteAnchored(g, marginX + i * cellWidth + cellWidth / 2 + 1, marginY + headerOffset + cellHeight / 2 + 2, 30, m, 3);
        if (n != 0) Gfx.drawSpriteAnchored(g, 1 + marginX + i * cellWidth + cellWidth / 2 + 1, 1 + marginY + headerOffset + cellHeight / 2 + 2, 39, 0, 3);
      } else {
        icon = 327;
        Gfx.drawSprite(g, marginX + i * cellWidth, marginY + headerOffset + 4, icon);
        m = Game.tabStates[i] % 7;
        Gfx.drawSpriteAnchored(g, marginX + i * cellWidth + cellWidth / 2, marginY + headerOffset + cellHeight / 2 + 4, 30, m, 3);
        if (n != 0) Gfx.drawSpriteAnchored(g, 1 + marginX + i * cellWidth + cellWidth / 2, 1 + marginY + headerOffset + cellHeight / 2 + 4, 39, 0, 3);
      }
      TouchZones.set(TouchZones.firstTab + i, marginX + i * cellWidth, marginY + headerOffset + 4, Gfx.spriteWidth(icon), Gfx.spriteHeight(icon));
    }
    if (Engine.titleBox != null)
      Engine.titleBox.paint(g, listX + 2 * pad, listY + headerOffset + 6, 20);
  }

  // Lays out the scrollable list panel for the given area height
  public static void a(int areaHeight)
  {
    headerOffset = 0;
    pad = 4;
    Game.listScrollable = false;

    headerHeight = pad * 3 + Gfx.fontHeight(2);
    slotInset = pad * 3;
    int listHeight = areaHeight - (headerHeight + pad);
    panelX = 2 * pad;
    panelWidth = Gfx.width - 4 * pad;

    minRowHeight = 48;
    slotPadY = pad;
    slotPadTop = pad;
    labelHeight = Gfx.fontHeight(1) + pad;
    statsY = pad + labelHeight + pad;
    minLabelHeight = 16 + pad;

    rowHeight = minRowHeight;
    if (rowHeight < labelHeight + minLabelHeight)
      rowHeight = labelHeight + minLabelHeight;
    rowHeight += 3 * pad;

    slotWidth = (panelWidth - 5 * pad) - (0 + pad);

    slotCount = listHeight / rowHeight;

    if (slotCount == 1) slotCount = 2;
    if (slotCount > Game.listSize)
      slotCount = Game.listSize;

    if (slotCount < Game.listSize)
      Game.listScrollable = true;

    iconSize = 48;
    slotPadX = pad;
    labelX = slotPadX + iconSize + pad;
    labelInnerWidth = slotWidth - iconSize - slotPadX - 2 * pad;
    statsX = slotPadX + iconSize + pad;

    panelY = (listHeight - slotCount * rowHeight) / 2 + Gfx.spriteHeight(330);
    panelContentHeight = slotCount * rowHeight + headerHeight + (pad << 1);

    Engine.titleLineHeight = Gfx.fontHeight(2);
    Engine.titleBox = new TextBox(panelWidth - 20, Engine.titleLineHeight, 5);
    Engine.titleBox.setMargin(20);
    Engine.detailLineHeight = Gfx.fontHeight(1);
    Engine.detailBox = new TextBox(labelInnerWidth - 4, Engine.detailLineHeight, 5);
    Engine.detailBox.setMargin(0);

    String strS = Texts.get(0x0100AA);
    if (Engine.screenMode == 1 || Engine.screenMode == 0) {
      strS = Texts.get(29);
    }
    if (Engine.screenMode == 3 || Engine.screenMode == 2) {
      strS = Texts.get(0x0000BF);
    }

    labelStyle    = new int[7];
    valueStyle    = new int[7];

    labelStyle[0] = 20;
    labelStyle[2] = Gfx.fontHeight(2);
    labelStyle[3] = 2;
    labelStyle[4] = 2;
    labelStyle[5] = Gfx.paletteColor(22);
    labelStyle[6] = Gfx.paletteColor(23);
    valueStyle[0] = 6;
    valueStyle[2] = Gfx.fontHeight(1);
    valueStyle[3] = 1;
    valueStyle[4] = 0;
    valueStyle[5] = Gfx.paletteColor(22);
    valueStyle[6] = 0;
    Engine.titleBox.restart();
    Engine.titleBox.scrollSpeed = 8;
    Engine.titleBox.setMargin(10);
    Engine.titleBox.lineGap = Gfx.fontHeight(1);
    Engine.titleBox.setText(strS, labelStyle);
    Engine.detailBox.restart();
    Engine.detailBox.scrollSpeed = 8;
    Engine.detailBox.setMargin(10);
    Engine.detailBox.lineGap = Gfx.fontHeight(1) + 2;

    // Keep the cursor inside the visible window
    if (Game.listTop + slotCount > Game.listSize) {
      Game.listCursor  = Game.listTop - (Game.listSize - slotCount);
      Game.listTop = Game.listSize - slotCount;
    }
  }

  public static void c(Graphics g) {

    int icon = 0;
    int n = 0;
    g.setColor(0x7F0000);
    Gfx.drawPanel(g, panelX, panelY + headerOffset, panelWidth, panelContentHeight, 317, 0xE4ABF0, true);

    if (Engine.titleBox != null)
      Engine.titleBox.paint(g, panelX + 3 * pad, panelY + 2 * pad + headerOffset, 20);

    int zBase = panelY + headerHeight;

    // Scroll arrows and scroll bar
    if (Game.listScrollable) {
      Gfx.drawSpriteAnchored(g, panelX + panelWidth - 3, panelY + headerHeight + 2 + headerOffset,
          2, 5, 17);

      Gfx.drawSpriteAnchored(g, panelX + panelWidth - 3, panelY + panelContentHeight - 2 * pad - 2 + headerOffset,
          2, 6, 33);

      TouchZones.set(TouchZones.scrollUp, panelX + panelWidth - 3 - Gfx.spriteWidth(2) / 2,
          panelY + headerHeight + 2 + headerOffset, Gfx.spriteWidth(2), Gfx.spriteHeight(2));

      TouchZones.set(TouchZones.scrollDown, panelX + panelWidth - 3 - Gfx.spriteWidth(2) / 2,
          panelY + panelContentHeight - 2 * pad - 2 + headerOffset - Gfx.spriteHeight(2), Gfx.spriteWidth(2), Gfx.spriteHeight(2));

      int zJedal = Game.listSize - 1;
      int zAltLista  =  panelContentHeight - headerHeight - 2 * pad - 8 - 2 * Gfx.spriteHeight(2);
      int zAltJedal  = (zAltLista * zAltLista) / (Game.listSize * rowHeight);
      if (zAltJedal < 8) zAltJedal = 8;
      int zPosYJedal = ((Game.listTop + Game.listCursor) * (zAltLista - zAltJedal) / zJedal);

      g.setColor(Gfx.paletteColor(24));
      g.fillRect(panelX + panelWidth - 4 - 3,
          panelY + headerHeight + 4 + zPosYJedal + Gfx.spriteHeight(2) + headerOffset,
          9, zAltJedal);

      g.setColor(Gfx.paletteColor(25));
      g.fillRect(panelX + panelWidth - 4 - 3 + 1,
          panelY + headerHeight + 4 + zPosYJedal + Gfx.spriteHeight(2) + 1 + headerOffset,
          7, zAltJedal - 2);

      g.setColor(Gfx.paletteColor(26));
      g.fillRect(panelX + panelWidth - 4 - 3 + 1,
          panelY + headerHeight + 4 + zPosYJedal + Gfx.spriteHeight(2) + 2 + headerOffset,
          3, zAltJedal - 3);
    } else {
      TouchZones.set(TouchZones.scrollUp, -1, -1, -1, -1);
      TouchZones.set(TouchZones.scrollDown, -1, -1, -1, -1);
    }

    for (int i = 0; i < slotCount; i++) {

      byte m =  Game.listItems[Game.listTop + i];
      g.setColor(0x571548);
      if (Game.listCursor == i) {
        g.setColor(0xFFFFFF);
        g.fillRect(panelX + slotInset - pad / 2, zBase - pad / 2 + headerOffset, slotWidth + pad, rowHeight);
        g.setColor(0xCC29C8);
      }
      g.fillRect(panelX + slotInset, zBase + headerOffset, slotWidth, rowHeight - pad);
      TouchZones.set(TouchZones.firstRow + i,
          panelX + slotInset, zBase + headerOffset, slotWidth, rowHeight - pad);

      switch (Game.listCategory) {
        case 0:
          icon = Tables.firstCategory[m][2];
          n = Tables.firstCategory[m][3];
          break;
        case 1:
          icon = Tables.secondCategory[m][2];
          n = Tables.secondCategory[m][3];
          break;
        case 2:
          icon = Tables.thirdCategory[m][2];
          n = Tables.thirdCategory[m][3];
          break;
        default:
          break;
      }
      if (Game.listCategory == 0 ||
          Game.listCategory == 1 || Game.listCategory == 2) {
        Gfx.drawSpriteAnchored(g, panelX + slotInset + slotPadX + iconSize / 2,
            zBase + slotPadY + iconSize / 2, 61, 0, 3);
        Gfx.drawSpriteAnchored(g, panelX + slotInset + slotPadX + iconSize / 2,
            zBase + slotPadY + iconSize / 2, icon, n, 3);
      }
      // Draw TEXT panel
      g.setColor(255, 255, 255);
      g.fillRect(panelX + slotInset + labelX,
          zBase + slotPadTop + headerOffset, labelInnerWidth, labelHeight);
      int filtro = labelInnerWidth - 2;
      int pc = 0;
      if (!Game.isLocked(Game.listCategory, m)) {
        switch (Game.listCategory) {
          case 0: {
            filtro = filtro - (Game.firstProgress[m] * filtro) / (Tables.firstCategory[m][0] * 100);
            pc = Game.firstProgress[m] / Tables.firstCategory[m][0];
            break;
          }
          case 1: {
            filtro = filtro - (Game.secondProgress[m] * filtro) / (Tables.secondCategory[m][0] * 100);
            pc = Game.secondProgress[m] / Tables.secondCategory[m][0];
            break;
          }
          case 2: {
            filtro = filtro - (Game.thirdProgress[m] * filtro) / (Tables.thirdCategory[m][0] * 100);
            pc = Game.thirdProgress[m] / Tables.thirdCategory[m][0];
            break;
          }
          default:
            break;
        }
      }
      if (filtro > 0) {
        g.setColor(12632256);
        g.fillRect(panelX + slotInset + labelX + 1, zBase + slotPadTop + 1 + headerOffset, filtro, labelHeight - 2);
      }
      String str = "";
      g.setClip(panelX + slotInset + labelX + 2, zBase + slotPadTop + headerOffset, labelInnerWidth - 4, labelHeight);
      if (pc == 100) { str = Texts.get(0x010076); }
      if (pc == 0) {
        if (Game.listCategory == 0) str = Texts.get(Tables.firstCategory[m][1]);
        if (Game.listCategory == 1) str = Texts.get(Tables.secondCategory[m][1]);
        if (Game.listCategory == 2) str = Texts.get(Tables.thirdCategory[m][1]);
      }

      if (pc > 0 && pc < 100) str = "" + (100 - pc) + "%";
      int anchor = 3;
      int c_1 = (labelInnerWidth / 2);
      boolean bold = false;
      if (Gfx.stringWidth(str, Gfx.getFont(1)) > labelInnerWidth - 4) { anchor = 6; c_1 = 2; if (Game.listCursor == i) { bold = true; } }
      if (bold) {
        if (Engine.detailBoxDirty) {
          Engine.detailBox.reset(labelInnerWidth - 4, Engine.detailLineHeight, 5);
          Engine.detailBox.setText(str, valueStyle);
          Engine.detailBox.restart();
          Engine.detailBox.setScrollSpeed(8);
          Engine.detailBoxDirty = false;
        }
        if (Engine.detailBox != null)
          Engine.detailBox.paint(g, panelX + slotInset + labelX + (c_1), zBase + slotPadTop + (labelHeight / 2) + headerOffset,
              anchor);
      } else  {
        Gfx.drawText(g, panelX + slotInset + labelX + (c_1), zBase + slotPadTop + (labelHeight / 2) + headerOffset, str, 1, anchor, 0, 0x191961, 0);
      }
      g.setClip(0, 0, Gfx.width, Gfx.height);

      // Requirement icons
      if (Game.listCategory == 0 && pc == 0) {
        int x = panelX + slotInset + statsX + (pad / 2);
        for (int contador = 0; contador < 5; contador++) {
          if (Tables.firstCategory[m][contador + 5] > 0) {
            Gfx.drawSpriteFrame(g, x,
                zBase + statsY + (pad / 2) + headerOffset, 38, Tables.firstCategory[m][contador + 5] - 1);
            x = x + Gfx.spriteWidth(38);
          }
        }
      }
      if (Game.listCategory == 1 && pc == 0) {
        int x = panelX + slotInset + statsX + (pad / 2);
        for (int contador = 0; contador < 5; contador++) {
          if (Tables.secondCategory[m][contador + 5] > 0) {
            Gfx.drawSpriteFrame(g, x,
                zBase + statsY + (pad / 2) + headerOffset, 38, Tables.secondCategory[m][contador + 5] - 1);
            x = x + Gfx.spriteWidth(38);
          }
        }
      }

      int zContador = 0;
      switch (Game.listCategory) {
        case 0: zContador = Game.firstProgress[m] / 1000; break;
        case 1: zContador = Game.secondProgress[m] / 1000; break;
        case 2: zContador = Game.thirdProgress[m] / 1000; break;
        default: break;
      }

      if (pc > 0) {
        Gfx.drawNumber(g, panelX + slotInset + labelInnerWidth + labelX - (pad / 2),
            zBase + statsY + (pad / 2) + headerOffset, zContador, 24, 45);
        Gfx.drawSpriteAnchored(g, panelX + slotInset + labelInnerWidth + labelX - (pad / 2) - (Gfx.spriteWidth(45) * Numbers.digitCount(zContador)),
            zBase + statsY + (pad / 2) + headerOffset, 46, 2, 24);
      } else {
        if (Game.listCategory == 0) {
          Gfx.drawNumber(g, panelX + slotInset + labelInnerWidth + labelX - (pad / 2),
              zBase + statsY + (pad / 2) + headerOffset, Tables.firstCategory[m][4], 24, 45);
          Gfx.drawSpriteAnchored(g, panelX + slotInset + labelInnerWidth + labelX - (pad / 2) - (Gfx.spriteWidth(45) * Numbers.digitCount(Tables.firstCategory[m][4])),
              zBase + statsY + (pad / 2) + headerOffset, 46, 1, 24);
        }
        if (Game.listCategory == 1) {
          Gfx.drawNumber(g, panelX + slotInset + labelInnerWidth + labelX - (pad / 2),
              zBase + statsY + (pad / 2) + headerOffset, Tables.secondCategory[m][4], 24, 45);
          Gfx.drawSpriteAnchored(g, panelX + slotInset + labelInnerWidth + labelX - (pad / 2) - (Gfx.spriteWidth(45) * Numbers.digitCount(Tables.secondCategory[m][4])),
              zBase + statsY + (pad / 2) + headerOffset, 46, 1, 24);
        }
        if (Game.listCategory == 2) {
          Gfx.drawSpriteFrame(g, panelX + slotInset + statsX + (pad / 2), zBase + statsY + (pad / 2) + headerOffset, 65, 0);
          Gfx.drawNumber(g, panelX + slotInset + statsX + pad + (Gfx.spriteWidth(65)),
              zBase + statsY + (pad / 2) + headerOffset, Tables.thirdCategory[m][5], 20, 45);

          Gfx.drawNumber(g, panelX + slotInset + labelInnerWidth + labelX - (pad / 2),
              zBase + statsY + (pad / 2) + headerOffset, Tables.thirdCategory[m][6], 24, 45);
          Gfx.drawSpriteAnchored(g, panelX + slotInset + labelInnerWidth + labelX - (pad / 2) - (Gfx.spriteWidth(45) * Numbers.digitCount(Tables.thirdCategory[m][6])),
              zBase + statsY + (pad / 2) + headerOffset, 46, 1, 24);
        }
      }
      zBase += rowHeight;
    }

  }

  // Draws the stat bars of a unit; when bRight is false they are placed at the bottom of the screen
  public static void a(Graphics g, int unitId, int cx, int cy, boolean bRight) {

    pad = 4;
    barScale =  40;
    int overrideIndex = Game.statsOverrideIndex(unitId);
    int zMaxStats = 0;
    for (int i = 0; i < 4; i++)
      if (Tables.unitStats[Game.unitTypes[unitId]][i] > 0)
        zMaxStats++;

    if (!bRight) {
      cy = Gfx.height - 4 - Gfx.spriteHeight(2) - 32 - Gfx.fontHeight(1) - Gfx.spriteHeight(349);
      int zLargo = 128;
      int zX = (Gfx.width - zLargo - 3 * pad) / 2;
      TouchZones.set(TouchZones.statsArea, zX, cy - Gfx.spriteHeight(322), 128, 32 + Gfx.spriteHeight(322) + Gfx.fontHeight(1));
      cx = zX + (4 - zMaxStats) * (32 + pad) / 2;
    } else {
      cy += 48;
    }

    int maxIcons = 4;
    for (int i = 0; i < maxIcons; i++) {

      if (Tables.unitStats[Game.unitTypes[unitId]][i] <= 0) continue;
      Gfx.drawSpriteAnchored(g, cx + 16, cy, 322, 0, 33);

      short max = 0;
      if (overrideIndex >= 0)
        max = Upgrades.stats[overrideIndex][i + 4];
      else
        max = Tables.unitStats[Game.unitTypes[unitId]][i];
      int height = (max * barScale) / 100;
      int remainder = height % Gfx.spriteHeight(323);
      int steps = height / Gfx.spriteHeight(323);
      for (int j = 0; j <= steps; ++j)
        Gfx.drawSpriteAnchored(g, cx + 16, cy - j * Gfx.spriteHeight(323) - remainder, 323, 0, 17);

      Gfx.drawSprite(g, cx, cy, 320);
      Gfx.drawSpriteAnchored(g, cx + 16, cy + 16, 29, i, 3);

      cx += 32 + pad;
    }

    if (!bRight) {
      cy += 32 + 4;
      int nameId = Tables.unitStats[Game.unitTypes[unitId]][7];
      String str = Texts.get(nameId);
      int textWidth = Gfx.stringWidth(str, Gfx.getFont(1));
      Gfx.drawText(g, Gfx.width / 2, cy, str, 1, 17, 1, 0xFFFFFF, 0);
      if (Game.unitCount > 1) {
        Gfx.drawSpriteAnchored(g, Gfx.width / 2 - textWidth / 2 - 2, cy + Gfx.fontHeight(1) / 2, 2, 7, 10);
        Gfx.drawSpriteAnchored(g, Gfx.width / 2 + textWidth / 2 + 2, cy + Gfx.fontHeight(1) / 2, 2, 8, 6);
        TouchZones.set(TouchZones.previousButton, Gfx.width / 2 - textWidth / 2 - 2 - (Gfx.spriteWidth(2) << 1), cy + Gfx.fontHeight(1) / 2 - Gfx.spriteHeight(2), Gfx.spriteWidth(2) * 3, Gfx.spriteHeight(2) << 1);
        TouchZones.set(TouchZones.nextButton, Gfx.width / 2 + textWidth / 2 + 2 - Gfx.spriteWidth(2), cy + Gfx.fontHeight(1) / 2 - Gfx.spriteHeight(2), Gfx.spriteWidth(2) * 3, Gfx.spriteHeight(2) << 1);
      }
    }
  }

}
