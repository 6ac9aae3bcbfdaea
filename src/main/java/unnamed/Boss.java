/*
 * A squad leader with three behaviours. When slot is 3, it reacts to scripted steps 9 and 10. It
 * strikes up to two targets whose tileY is at most 10 beyond its own. It picks its animation row
 * from its state. updateAnimFrame runs updateFrame first, so animRow and hitFrame copy the row and
 * frame count that were just chosen.
 */
package unnamed;

final class Boss extends SquadLeader {
  
  public Boss(short x, short y, short code, byte species) {
    super( x, y, code, species );
  }
  
  protected final void onPointer(int rx, int ry) {}
  
  protected final boolean handleKey(int step) {
    if ( slot == 3 ) {
      switch ( step ) {
        case 9:
          Board.signal( 1 );
          break;
        case 10:
          CardRegistry.board.setCounter( 5, 2 );
          new Monster( ( byte )0, ( short )180, ( short )170, animSet, ( byte )11, false, 
          null, 0, ( byte )0, ( byte )0 );
          break;
      }
      // Only step 10 reports as handled. Step 9 signals the board but still returns false.
      return step == 10;
    } else return false;
  }
  
  protected final void damageNearby() {
    Unit unit = null;
    
    Unit[] targets = Monster2.getTargets();
    
    for ( int i = 0; i < 2; i++ ) {
      unit = targets[ i ];
      if ( unit != null && unit.tileY <= ( tileY + 10 ) ) {
        
        attackTarget( unit, getAgility(), ( byte )2 );
        
        // A target that is still active after the hit is pushed one tile in direction 3, provided
        // that cell is free.
        if ( unit.isActive() ) unit.forceMove( ( byte )3 );
      }
    }
  }
  
  /** Boss keeps its row in animIndex and the row's frame count in frame. */
  protected final void updateAnimFrame() {
    updateFrame();
    animRow = animIndex;
    hitFrame = frame;
  }
  
  protected final void updateFrame() {
    switch ( state ) {
      case 3:         
        animIndex = 4;
        break;
      case 6:
        animIndex = 1;
        break;
      default:
        animIndex = 0;
    }
    
    frame = animSet.getFrameCount( animIndex );
  }
}
