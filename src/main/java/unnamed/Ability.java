package unnamed;

import rpg.Dice;

final class Ability extends UnitStats {
  //Weight table for the skill types
  private final byte [] rates = { 
    2, 1, 1, 1, 1, 1, 1 
  };
  //Targeted slot per skill type
  private final byte[] targets = { 
    2,          1,        1,            4             
  };
  //Set by a successful activation of slots 0-2, required by slot 3
  private boolean active = false;
  
  Ability( Hero h ) { super( h ); }
  
  public final boolean canAfford( final byte whichSlot, final int stateFlag ) { 
    
    boolean onTime, rolled = false;
    int count = -1;
    
    onTime = ( stateFlag == rates[ whichSlot ] );
    
    switch ( whichSlot ) {
      case 0:
      case 1:
      case 2:
        
        if ( onTime ) {
          this.active = 
          this.activateAll( targets[ whichSlot ],
          whichSlot, -1, false, false, false );
          
          if ( !this.active ) return false;
          perform( whichSlot );
        }
        
        return true;
        
      case 3:
        
        if ( !this.active ) {
          owner.finishAction( 0 );
          return true;
        }
        applyBonus( stateFlag );
        
        if ( onTime ) {
          
          boolean hit = rollChance();
          
          playSound( whichSlot );
          
          this.activateAll( targets[ whichSlot ],
          whichSlot, -1, hit, false, false );
        } 
        
        return true;
        
      case 4:

        // Update state flag from previous request
        applyBonus( stateFlag );
        
        // Did we get proper timing?
        if ( onTime ) {
          
          Monster2 u = null;
          
          if ( ( u = owner.findTarget() ) != null ) {
            count = calcTotal( ( byte ) 4, false );                        
            
            owner.attackMonster( u, whichSlot, count, owner.direction, ( byte ) 22, rollChance(), false, 
            false );
            
            for ( byte s = 1; s <= 8; ++s ) {
              final boolean hit = rollChance();
              Monster2 next;
              
              if ( ( next = u.monsterAt( s ) ) != null ) 
                owner.attackMonster( next, whichSlot,  count, owner.direction, ( byte ) 22, hit, false, false );
            }
          }
          playSound( whichSlot );
        }
        
        return true;
        
      case 5:
        if ( onTime ) {
          playSound( whichSlot );
          owner.dashForward( ( byte ) 3 );
        } else {
          if ( stateFlag == 2 && owner.getCompanion() != null )
            owner.setQueuedAction( ( byte ) 6 );
        }
        
        return true;
        
      case 6:        
        applyBonus( stateFlag );
        
        if ( onTime ) {
          count = calcTotal( ( byte ) 5, false ); 
          rolled = rollChance();
        }
        break;
    }
    
    if ( onTime ) {
      if ( !owner.attackAll( whichSlot, count, ( byte ) 1, rolled, false, false ) ) return false;      
      playSound( whichSlot );      
    }
    
    return true;
  }
  
  private void applyBonus( final int flag ) {
    if ( flag == 2 ) owner.updateSlot( 5 );
    else if ( flag == 4 )
      owner.updateSlot( -3 );    
  }
  
  protected final byte getTier() { return 1; }
  
  public final boolean isReady( byte b ) { return hasWeapon(); }
  
  private boolean rollChance() {
    return ( ( Dice.roll( 1, 100 ) < ( computeStat( ( byte ) 11 ) ) ) ? true : false );
  }
  
  protected final void setState( final byte whichSlot ) { playSound( whichSlot ); }
  
  protected final void playSound( final byte whichSlot ) {
    byte index = 8;
    //Select the sound triggered by this interaction
    switch ( whichSlot ) {
      case 3:
      case 4:
      case 6:
        index = 2; break;
    }
    Sound.play( index );
  }
  
  public final boolean isAvailable( final byte entry ) {
    if ( entry != 4 ) return true;
    else return false;
  }

}
