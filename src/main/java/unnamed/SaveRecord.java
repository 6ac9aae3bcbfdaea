package unnamed;

public final class SaveRecord {
   public short id;
   public int count;
   public String label;
}
