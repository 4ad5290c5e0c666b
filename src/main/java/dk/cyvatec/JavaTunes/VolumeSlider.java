/*
 * Uses a progress bar as a volume control: pressing or dragging sets the volume from the pointer
 * position, clamps it to 0 to 100, shows it as percent text and notifies the listener with the tag
 * "volume". Horizontal bars measure from the left edge, and vertical bars from the bottom.
 * setVolume alone updates the display without notifying the listener.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JProgressBar;

final class VolumeSlider extends JProgressBar implements MouseListener, MouseMotionListener {
   PlaybackListener listener;
   private boolean horizontal = true;

   public VolumeSlider(PlaybackListener listener) {
      this.listener = listener;
      this.addMouseListener(this);
      this.addMouseMotionListener(this);
      this.setMinimumSize(this.getPreferredSize());
      this.setVolume(100);
   }

   public final void mouseMoved(MouseEvent event) {
   }

   public final void mouseClicked(MouseEvent event) {
   }

   public final void mouseEntered(MouseEvent event) {
   }

   public final void mouseExited(MouseEvent event) {
   }

   public final void mouseReleased(MouseEvent event) {
   }

   public final void setVertical() {
      this.horizontal = false;
      this.setOrientation(VERTICAL);
   }

   public final void mouseDragged(MouseEvent event) {
      // Dragging reuses the press logic, so the volume follows the pointer continuously.
      this.mousePressed(event);
   }

   public final void mousePressed(MouseEvent event) {
      int size;
      int offset;
      if(this.horizontal) {
         size = this.getWidth();
         offset = event.getX();
      } else {
         size = this.getHeight();
         // Measured from the bottom: with height 200, y 50 gives offset 150 and volume 75.
         offset = size - event.getY();
      }

      // Example: width 200 and x 50 give 25. Pointer positions past either end fall outside 0 to
      // 100 and are clamped below.
      int volume = (int)((double)offset / (double)size * 100.0D);
      if(volume < 0) {
         volume = 0;
      }

      if(volume > 100) {
         volume = 100;
      }

      this.setVolume(volume);
      this.listener.notifyStatus(new Integer(volume), "volume");
   }

   /**
    * Does not notify the listener, so setting the volume from code causes no "volume" event.
    */
   public final void setVolume(int volume) {
      if(volume < 0) {
         volume = 0;
      }

      if(volume > 100) {
         volume = 100;
      }

      this.setString("Volume (" + volume + "%)");
      this.setValue(volume);
   }

   public final int getVolume() {
      return this.getValue();
   }
}
