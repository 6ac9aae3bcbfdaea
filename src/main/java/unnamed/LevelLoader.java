package unnamed;

import rpg.Audio;

public final class LevelLoader implements GameConstants {  
  
  public static AnimationSet[] blocks;
  public static byte[] costs, limits;
  
  public static final void loadEntry( final byte[] info, final byte index, final byte[] frameData ) {
    final byte domain = info[ 0 ];
    
    byte[] cif = Audio.loadResource( "/en/cif/h" + ( domain < 10 ? "0" : "" ) + domain );
    
    blocks[ index ] = new AnimationSet();
    blocks[ index ].load( cif, true );    
    
    byte[] framesets = new byte[ 4 ], loops = new byte[ 4 ];
    System.arraycopy( info, 1, framesets, 0, 4 );
    System.arraycopy( info, 5, loops, 0, 4 );
    
    loadFrames( blocks[ index ], framesets, loops, frameData );
    
    blocks[ index ].tileTable = null;
    
    costs[ index ] = info[ 9 ];
    limits[ index ] = info[ 10 ];
  }
  
  private static void loadFrames( final AnimationSet target, final byte[] loops, final byte[]
  contentIds, final byte[] frameData ) {
    for ( int i = 0; i < contentIds.length; ++i ) {
      
      if ( contentIds[ i ] == 0 ) continue;
      
      final String path = "/en/" + i + "/" + ( contentIds[ i ] < 10 ? "0" : "" ) + contentIds[ i ];
      byte[] data = null;
      
      if ( loops[ i ] > 0 ) data = Audio.loadChunk( frameData, loops[ i ] - 1 );        
      target.loadFrames( i, path, data );
    }
    target.tileTable = null;
  }
  
}
