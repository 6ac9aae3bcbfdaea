/*
 * A scripted unit with three stages. It becomes the static instance, and is marked ready, only on
 * levels 111 and 113. The stage field doubles as the code read and written through code and
 * setCode. Stage 0 strikes on frames 4 and 7, using strikeLine when cooldown is 4 and strikeFront
 * otherwise. Stage 1 strikes on frame 4 and walks to its target. When the goal is reached,
 * checkFinished waits in state 100 while PatrolUnit.instance exists and has not arrived. Otherwise
 * it finishes that patrol, clears both instances and leaves the level.
 */
package unnamed;

final class Hero3 extends MovableUnit {
  
  public static Hero3 instance = null;
  
  public Hero3(short x, short y, short code, byte species) {
    super(x, y, code, species);
    stages = 3;
    counters = new byte[] { 0 };
    actionQueue[ 0 ] = ( byte ) 10;
    if ( level == 111 || level == 113 ) { 
      instance = this; ready = true;
    }
    actionQueue[ 0 ] = ( byte ) 10;
  }
  
  protected final boolean isHitFrame( final int frame ){
    boolean valid = false;
    switch ( stage ) {
      case 0:
        valid = ( frame == 4 || frame == 7 );
        break;
      case 1:
        valid = ( frame == 4 );
        break;
    }
    return valid;
  }
  
  protected final boolean tryNextCycleCode() { return false; }
  
  /** The stage code lives in stage. */
  protected final byte code() { return ( byte ) stage; }
  
  protected final void setCode( final byte code ) { stage = code; }
  
  protected final boolean isTriggerFrame( final int frame ) { return isHitFrame( frame ); }
  
  protected final void performAction() { updateAction(); }
  
  protected final void updateAnimFrame() {
    updateSprite();
    // In state 6, animRow and hitFrame keep their earlier values.
    if ( state != 6 ) { animRow = animIndex; hitFrame = frame; }
  }
  
  protected final void updateAction() {
    switch ( stage ) {
      case 0:
        if ( cooldown == 4 ) strikeLine();
        else strikeFront();
        return;
      case 1:
        
        moveTo( target.tileX, target.tileY, false );
        
        break;
    }
  }
  
  protected final void updateSprite() {
    
    if ( state == 6 ) { resetFrame(); return; }
    else switch( state ) {
      case 2:
        animIndex = 1;
        break;
      case 3:
        // In state 3, stages 0 and 1 select rows 2 and 4. Any other stage keeps the current row
        // and only refreshes the frame count.
        switch ( stage ) {
          case 0:
            animIndex = 2;
            frame = animSet.getFrameCount( animIndex );
            return;
          case 1:
            animIndex = 4; 
            frame = animSet.getFrameCount( animIndex );
            return;            
          default:
            frame = animSet.getFrameCount( animIndex );
            return;            
        }
      case 4:
        animIndex = 3;
        break;
      case 100:
        animIndex = 5;
        break;
      default:
        animIndex = 0;
    }
    frame = animSet.getFrameCount( animIndex );
  }
  
  protected final void checkFinished() {
    if ( reachedGoal() ) {
      
      if ( PatrolUnit.instance != null && !PatrolUnit.instance.hasArrived() ) {
        setState( ( byte ) 100 );                
      } else {
        
        if ( PatrolUnit.instance != null ) {
          PatrolUnit.instance.finish(); PatrolUnit.instance = null;
        } instance = null;
        
        leaveLevel();
      }      
    }
  }
}
