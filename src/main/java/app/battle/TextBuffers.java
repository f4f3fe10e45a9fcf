/*
 * Pairs two empty string buffers with a change flag; the byte constructor ignores its argument.
 */
package app.battle;

final class TextBuffers {

   StringBuffer primaryText;
   StringBuffer secondaryText;
   boolean changed;


   private TextBuffers() {
      this.primaryText = new StringBuffer();
      this.secondaryText = new StringBuffer();
      this.changed = false;
   }

   TextBuffers(byte marker) {
      this();
   }
}
