/*
 * An inventory item built from a resource record and round-tripped through a compact byte form.
 * create picks a class by kind: 0 to 15 give Coin, 17 gives ByteRecordReader, 18 gives Crate, and
 * any other kind a plain Item. It then loads the record for that kind and variant and parses key,
 * value and data from it; an invalid record or a parse error gives null. serialize stores a fresh
 * checksum and writes kind, variant, count, timestamp and checksum. deserialize rebuilds the item
 * through create and rejects it if the recomputed checksum differs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import rpg.Audio;
import rpg.Dice;
import rpg.IntroScreen;

public class Item {
  
  public long timestamp;
  public byte kind, variant, count = 1;
  public int value;
  
  public byte[] key = null, data = null;
  
  private boolean enabled = true;
  private byte checksum;
  
  protected Item(final byte kind, final byte variant ) {
    this.kind = kind; this.variant = variant; count = 1;
  }
  
  public static final synchronized Item create( final byte kind, final byte variant ) {
    Item item = ( kind >= 0 && kind <= 15 ) ?
      new Coin( kind, variant ) : ( kind == 18 ? new Crate( kind, variant ) : (
      kind == 17 ? new ByteRecordReader( kind, variant ) : new Item( kind, variant ) ) );
    
    // Single-digit kinds get a leading zero, so kind 7 loads "/itm/07" and kind 12 loads
    // "/itm/12".
    byte[] data = Audio.loadRecord( "/itm/" + ( kind < 10 ? "0" : "" ) + kind, variant );
    
    if ( !Audio.isValid( data ) ) return null;
    
    try {
      int offset = item.parse( data, 0 );      
      // Kind 19 records carry one extra byte after the parsed fields, and a nonzero value enables
      // the item.
      if ( kind == 19 )
        item.enabled = ( data[ offset ] != 0 );
    } catch ( Exception ex ) {
      item = null;
    }
    return item;
  }
  
  public static final Item deserialize( byte[] serializedData ) {    
    Item item = null;
    ByteArrayInputStream inputStream = null;
    DataInputStream reader = null;
    try {
      inputStream = new ByteArrayInputStream( serializedData );
      reader = new DataInputStream( inputStream );
      // Because create parses the record again, key, value and data come from the resource. Only
      // count, timestamp and checksum come from the stream, and read overwrites the timestamp that
      // parse set.
      item = create( reader.readByte(), reader.readByte() );
      if( item != null ) item.read( reader );
    } catch( Exception ex ) {
      item = null;
    } finally {
      try{ reader.close(); } catch( Exception exe ) {}
      try{ inputStream.close(); } catch( Exception exe ) {}
    }
    // A checksum mismatch gives null just as a failed read does.
    return ( ( item == null || item.computeChecksum() != item.checksum ) ? null : item );
  }
  
  public static final byte[] serialize( Item item ) {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    DataOutputStream writer = new DataOutputStream( outputStream );
    
    item.checksum = item.computeChecksum();
        
    try{      
      item.write( writer ).close();
      outputStream.close();
    } catch( Exception ex ) {
      return null;
    }
    return outputStream.toByteArray();
  }
  
  protected byte computeChecksum() {
    // For example, timestamp 123456 with count 1, kind 2 and variant 0 gives digits 5, 4 and 1,
    // plus 8 plus 128 plus 0. That sums to 146, which leaves 46.
    return (byte)( ( digit( timestamp, 10 ) + digit( timestamp, 100 ) +
      digit( timestamp, 100000 ) + ( count << 3 ) + ( kind << 6 ) + ( variant << 3 ) ) % 100 );
  }
  
  private static int digit( long number, final int base ) {
    if ( number == 0 ) return 0;    
    return (int)( ( ( number / base ) % 10 ) );
  }
  
  protected DataOutputStream write( DataOutputStream stream ) throws IOException {
    stream.writeByte( kind ); stream.writeByte( variant ); stream.
    writeByte( count ); stream.writeLong( timestamp ); stream.writeByte( checksum );
    return stream;
  }
  
  protected void read( DataInputStream stream ) throws IOException {
    count = stream.readByte(); timestamp = stream.readLong(); checksum = stream.readByte();
  }
  
  protected int parse( byte[] data, int index ) {    
    // The layout is a length byte and the key, a 4-byte value, then a length byte and the data.
    // The returned index points just past the data.
    byte len = data[ index++ ];
    key = new byte[ len ];
    System.arraycopy( data, index, key, 0, len );
    index += len;
    
    value = Dice.readInt( data, index ); index += 4; timestamp = System.
    currentTimeMillis(); 
    
    len = data[ index++ ];
    
    this.data = new byte[ len ];
    System.arraycopy( data, index, this.data, 0, len );
    index += len;
    
    return index;
  }
  
  public final void addCount( int increment ) {
    count += increment;
  }
  
  public final void draw( final ScreenGraphics g, final int x, final int y ) {
    drawFull( g, x, y, false, true );
  }
  
  public final void drawFull( ScreenGraphics g, int x, int y, boolean clipBorder, boolean pedestal ) {    
    if ( clipBorder ) g.setClip( x + 1, y + 1, 12, 12 );
    else g.setClip( x, y, 14, 14 );
    
    if ( pedestal )
      g.drawSprite( Audio.sprites[ 29 ], x, y, 20 );
    // Kind 20 offsets its sprite index by variant, and every other kind uses kind itself as the
    // index.
    g.drawSprite( Audio.sprites[ kind + ( ( kind == 20 ) ? variant : 0 ) ], x + 7, y + 7, 3 );
    
    IntroScreen.clipToScreen( g );
  }
  
  /**
   * Only kind 20 with variant 2 or higher counts as premium.
   */
  public final boolean isPremium() { return ( kind != 20 || variant < 2 ? false : true ); }
  
  public final boolean isEquipment() { return ( this instanceof Coin ); }
  
  public final boolean hasSlot() { return ( this instanceof Coin && ( ( Coin ) this ).slot >= 0 ); }
  
  public final boolean isEnabled() { return enabled; }
}
