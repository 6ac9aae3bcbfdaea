/*
 * A timed visual effect. The type minus 11 picks a sprite from SPRITE_IDS, and frameCount and
 * speed both start at that sprite's frame count. tick marks the effect done once frame reaches
 * speed, and draw loops the animation with frame modulo frameCount. The duration constructor
 * overrides only speed, and the level constructor changes the drawn level only for type 15.
 */
package unnamed;

import rpg.Audio;

final class Effect extends Action {
  
  private static final byte[] SPRITE_IDS = { 
    17, 19, 8,
    18, 17, 9,
    16, 16, 17, 
    18, 19, 13 
  };
  
  private byte spriteIndex = 0;
  private byte level = 1;
  
  Effect( byte type ) {
    super( type ); spriteIndex = ( byte ) ( this.type - 11 );
    // Update duration parameters
    speed = ( frameCount = Audio.effects.getFrameCount( SPRITE_IDS[ spriteIndex ] ) );
  }
  
  Effect( byte type, int duration ) {
    this( type );
    speed = duration;
  }
  
  Effect( byte type, byte level ) {
    this( type );
    if ( this.type == 15 ) this.level = level;
  }
  
  final void draw( int x, int y ) {
    Audio.effects.draw( SPRITE_IDS[ spriteIndex ], level, ( frame % frameCount ), x, y );
  }
  
  final void tick() {
    if ( ++frame >= speed ) done = true;
  }
}
