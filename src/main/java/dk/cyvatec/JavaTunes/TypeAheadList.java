/*
 * Extends JList so that typing a letter or digit selects the first entry that starts with it, and
 * repeating the same key steps through the following entries that also start with it. Enter calls
 * the onEnter hook and then moves the selection down one row; Delete calls onDelete; every key
 * release calls onKeyReleased. These hooks do nothing here and are meant to be overridden. The
 * model-taking constructor also attaches a DragHandler for mouse input.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.Position;

class TypeAheadList extends JList implements KeyListener {
   int lastMatch = -1;
   /**
    * '_' is neither a letter nor a digit, so it never matches a typed key. It marks "no previous
    * key".
    */
   char lastChar = '_';
   /**
    * Field initializers run after super(listModel), so this holds the constructor's model; a later
    * setModel call does not change it.
    */
   protected ListModel model = this.getModel();

   /**
    * This constructor adds no key or mouse listeners, so type-ahead and the hooks are inactive.
    */
   public TypeAheadList() {
   }

   public TypeAheadList(ListModel listModel) {
      super(listModel);
      this.addKeyListener(this);
      DragHandler dragHandler = new DragHandler();
      this.addMouseMotionListener(dragHandler);
      this.addMouseListener(dragHandler);
   }

   public void keyTyped(KeyEvent event) {
      char typed = Character.toLowerCase(event.getKeyChar());
      // VK_ENTER and VK_DELETE equal the '\n' and DEL characters, so they can be compared with the
      // typed character.
      if(typed == KeyEvent.VK_ENTER) {
         this.onEnter();
         this.selectNext();
      } else if(typed == KeyEvent.VK_DELETE) {
         this.onDelete();
      } else if(Character.isLetterOrDigit(typed)) {
         int size = this.model.getSize();
         if(this.lastChar == typed) {
            // Same key again: step to the next entry if it starts with that character too
            if(this.lastMatch < size - 1 && this.model.getElementAt(this.lastMatch + 1).toString().toLowerCase().startsWith(typed + "")) {
               ++this.lastMatch;
               this.ensureIndexIsVisible(this.lastMatch);
               this.setSelectedIndex(this.lastMatch);
               this.lastChar = typed;
            } else {
               // Resetting lastChar makes the next press of the same key search again from the
               // top, which wraps around. Example: with "apple", "avocado", "banana", pressing a
               // selects 0, then 1, then resets, then selects 0.
               this.lastChar = '_';
            }

         } else {
            for(int index = 0; index < size; ++index) {
               if(this.model.getElementAt(index).toString().toLowerCase().startsWith(typed + "")) {
                  this.lastMatch = index;
                  this.ensureIndexIsVisible(this.lastMatch);
                  this.setSelectedIndex(this.lastMatch);
                  this.lastChar = typed;
                  return;
               }
            }

         }
      }
   }

   /**
    * Returning -1 stops JList's own prefix navigation from finding anything, leaving selection to
    * keyTyped.
    */
   public int getNextMatch(String prefix, int startIndex, Position.Bias bias) {
      return -1;
   }

   private void selectNext() {
      int size = this.model.getSize();
      int maxSelectionIndex;
      // With no selection, getMaxSelectionIndex is -1, so Enter selects row 0; on the last row
      // nothing moves.
      if((maxSelectionIndex = this.getMaxSelectionIndex()) < size - 1) {
         this.setSelectedIndex(maxSelectionIndex + 1);
         this.ensureIndexIsVisible(maxSelectionIndex + 1);
      }

   }

   public void onEnter() {
   }

   public void onKeyReleased() {
   }

   public void keyPressed(KeyEvent event) {
   }

   public void onDelete() {
   }

   public void keyReleased(KeyEvent event) {
      this.onKeyReleased();
   }
}
