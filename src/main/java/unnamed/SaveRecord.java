/*
 * Plain holder for a short id, an int elapsed value and a label.
 */
package unnamed;

public final class SaveRecord {
   public short id;
   public int elapsed;
   public String label;
}
