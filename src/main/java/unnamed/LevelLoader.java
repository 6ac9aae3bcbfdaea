/*
 * Loads one block entry into the shared static arrays, which must already be allocated to cover
 * index. Byte 0 of info names the cif resource. Bytes 1 to 4 give a frame chunk number for each of
 * the four layers, and bytes 5 to 8 give their image ids. Bytes 9 and 10 are stored as the cost
 * and limit at the same index.
 */
package unnamed;

import rpg.Audio;

public final class LevelLoader implements GameConstants {  
  
  public static AnimationSet[] blocks;
  public static byte[] costs, limits;
  
  public static final void loadEntry( final byte[] info, final byte index, final byte[] frameData ) {
    final byte cifId = info[ 0 ];
    
    byte[] cif = Audio.loadResource( "/en/cif/h" + ( cifId < 10 ? "0" : "" ) + cifId );
    
    blocks[ index ] = new AnimationSet();
    blocks[ index ].load( cif, true );    
    
    byte[] frameChunks = new byte[ 4 ], imageIds = new byte[ 4 ];
    System.arraycopy( info, 1, frameChunks, 0, 4 );
    System.arraycopy( info, 5, imageIds, 0, 4 );
    
    loadFrames( blocks[ index ], frameChunks, imageIds, frameData );
    
    blocks[ index ].tileTable = null;
    
    costs[ index ] = info[ 9 ];
    limits[ index ] = info[ 10 ];
  }
  
  private static void loadFrames( final AnimationSet target, final byte[] frameChunks, final byte[]
  imageIds, final byte[] frameData ) {
    for ( int i = 0; i < imageIds.length; ++i ) {
      
      // An image id of 0 skips the layer. Chunk number 0 loads the layer with null frame data, and
      // chunk n reads chunk n minus 1 of frameData.
      if ( imageIds[ i ] == 0 ) continue;
      
      final String path = "/en/" + i + "/" + ( imageIds[ i ] < 10 ? "0" : "" ) + imageIds[ i ];
      byte[] data = null;
      
      if ( frameChunks[ i ] > 0 ) data = Audio.loadChunk( frameData, frameChunks[ i ] - 1 );        
      target.loadFrames( i, path, data );
    }
    target.tileTable = null;
  }
  
}
