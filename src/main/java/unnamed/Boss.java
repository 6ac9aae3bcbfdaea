package unnamed;

final class Boss extends SquadLeader {
  
  public Boss(short tileX, short tileY, short syncId, byte owner) {
    super( tileX, tileY, syncId, owner );
  }
  
  protected final void onPointer(int rx, int ry) {}
  
  protected final boolean handleKey(int key) {
    if ( slot == 3 ) {
      switch ( key ) {
        case 9:
          Board.signal( 1 );
          break;
        case 10:
          CardRegistry.board.setCounter( 5, 2 );
          new Monster( ( byte )0, ( short )180, ( short )170, animSet, ( byte )11, false, 
          null, 0, ( byte )0, ( byte )0 );
          break;
      }
      return key == 10;
    } else return false;
  }
  
  protected final void damageNearby() {
    Unit nextTarget = null;
    
    Unit[] targetBuffer = Monster2.getTargets();
    
    for ( int i = 0; i < 2; i++ ) {
      nextTarget = targetBuffer[ i ];
      if ( nextTarget != null && nextTarget.tileY <= ( tileY + 10 ) ) {
        
        attackTarget( nextTarget, getAgility(), ( byte )2 );
        
        if ( nextTarget.isActive() ) nextTarget.forceMove( ( byte )3 );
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
