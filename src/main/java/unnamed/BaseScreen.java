/*
 * Base for screens: render forwards to the subclass's draw, and pressKey and releaseKey turn
 * device key events into the shared key state in InputKeys. Pressed keys are kept in heldKeys in
 * press order. When one is released, the most recent key still held becomes activeKey again, and
 * releasing the last one clears the state. While InputKeys.deferKeys is set, a press is only
 * stored in pendingKey and touches neither heldKeys nor activeKey.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen
                     implements GameView {
   private static int pressedMask = 0;
   /**
    * Game key codes as Integer objects, each at most once, newest last; InputKeys.clearKeys also
    * empties it.
    */
   static Vector heldKeys = new Vector();

   /**
    * Each new screen resets the shared screen size to the 320x240 base.
    */
   public BaseScreen() {
      InputKeys.screenWidth = InputKeys.baseWidth;
      InputKeys.screenHeight = InputKeys.baseHeight;
      Image.createImage(InputKeys.baseWidth, InputKeys.baseHeight);
   }

   public final void render(Graphics graphics) {
      draw(graphics);
   }

   public abstract void draw(Graphics graphics);

   // One bit per known key code; any other code uses the highest bit.
   private static int keyMask(int key) {
      byte bit = 19;
      switch(key) {
      case -7:
         bit = 17;
         break;
      case -6:
         bit = 18;
         break;
      case -5:
         bit = 16;
         break;
      case -4:
         bit = 15;
         break;
      case -3:
         bit = 14;
         break;
      case -2:
         bit = 13;
         break;
      case -1:
         bit = 12;
         break;
      case 98:
         bit = 8;
         break;
      case 102:
         bit = 4;
         break;
      case 103:
         bit = 5;
         break;
      case 104:
         bit = 6;
         break;
      case 106:
         bit = 11;
         break;
      case 109:
         bit = 0;
         break;
      case 110:
         bit = 9;
         break;
      case 114:
         bit = 1;
         break;
      case 116:
         bit = 2;
         break;
      case 117:
         bit = 10;
         break;
      case 118:
         bit = 7;
         break;
      case 121:
         bit = 3;
         break;
      default:
         break;
      }

      return 1 << bit;
   }

   public final void pressKey(int keyCode) {
      // The code is converted before anything is stored, so heldKeys, activeKey and pendingKey all
      // hold game codes, not device codes.
      keyCode = InputKeys.toGameKey(keyCode);
      if(InputKeys.deferKeys) {
         InputKeys.pendingKey = keyCode;
      } else {
         Integer key = new Integer(keyCode);
         // A repeated press event for a key already held adds no second copy. removeElement drops
         // only one copy, so a duplicate would stay listed after the release.
         if(!heldKeys.contains(key)) {
            heldKeys.addElement(key);
         }

         InputKeys.activeKey = keyCode;
         pressedMask |= keyMask(keyCode);
      }
   }

   public final void releaseKey(int keyCode) {
      keyCode = InputKeys.toGameKey(keyCode);
      pressedMask &= ~keyMask(keyCode);
      heldKeys.removeElement(new Integer(keyCode));
      // Example: up (-1) is pressed, then right (-4); releasing right makes -1 active again.
      if(!heldKeys.isEmpty()) {
         Integer lastKey = (Integer)heldKeys.lastElement();
         InputKeys.activeKey = lastKey.intValue();
      } else {
         InputKeys.clearKeys();
      }
   }
}
