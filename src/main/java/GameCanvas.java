/*
 * A full-screen MIDP canvas that passes painting, key, pointer and size events to static HG
 * methods, so the canvas itself keeps only the start-up mode. Key codes go through mapKey before
 * HG.handleKey, which gets true on press and false on release. Pointer events reach
 * HG.handlePointer tagged 2 for press, 1 for release and 3 for drag. Hiding the canvas pauses the
 * midlet, and showing it again does nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
   public GameCanvas() {
      this.setFullScreenMode(true);
   }

   // -1 until the start-up question is answered (HG.getMode); setMode(n) then opens menu n on an empty menu stack.
   int mode = -1;

   public final void setMode(int mode) {
      this.mode = mode;
      HG.resetStack();
      HG.switchScreen(mode);
   }

   protected final void paint(Graphics g) {
      HG.paint(g);
   }

   protected final void keyPressed(int code) {
      HG.handleKey(this.mapKey(code), true);
   }

   protected final void keyReleased(int code) {
      HG.handleKey(this.mapKey(code), false);
   }

   protected final void pointerPressed(int x, int y) {
      HG.handlePointer(x, y, 2);
   }

   protected final void pointerReleased(int x, int y) {
      HG.handlePointer(x, y, 1);
   }

   protected final void pointerDragged(int x, int y) {
      HG.handlePointer(x, y, 3);
   }

   /**
    * Runs whenever the canvas leaves the screen; showNotify has no matching resume step.
    */
   protected final void hideNotify() {
      HG.midlet.pauseApp();
   }

   protected final void showNotify() {
   }

   protected final void sizeChanged(int width, int height) {
      HG.onSizeChanged(width, height);
   }

   /**
    * On devices that report pointer events, several raw codes, mostly in pairs, are folded onto
    * one code each, so either code of a pair acts as the same key. A code not listed, and any code
    * on a device without pointer events, is returned unchanged.
    */
   private int mapKey(int code) {
      if (this.hasPointerEvents()) {
         switch (code) {
            case -4:
               code = 35;
               break;
            case -3:
               code = 42;
               break;
            case 32:
               code = 48;
               break;
            case 98:
            case 118:
               code = 56;
               break;
            case 99:
            case 120:
               code = 55;
               break;
            case 100:
            case 102:
               code = 52;
               break;
            case 101:
            case 114:
               code = 49;
               break;
            case 103:
            case 104:
               code = 53;
               break;
            case 105:
            case 117:
               code = 51;
               break;
            case 106:
            case 107:
               code = 54;
               break;
            case 109:
            case 110:
               code = 57;
               break;
            case 111:
            case 112:
               code = -7;
               break;
            case 113:
            case 119:
               code = -6;
               break;
            case 116:
            case 121:
            case 122:
               code = 50;
         }
      }

      return code;
   }
}
