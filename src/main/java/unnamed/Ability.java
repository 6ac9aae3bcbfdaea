/*
 * Runs one frame of a hero's numbered skills. runStep takes the skill and the current frame, and a
 * skill's effect fires only on the frame listed for it in triggerFrames. Skills 0 to 2 store the
 * result of their area activation in active, and skill 3 requires it, so one of them must succeed
 * before skill 3 can strike. Skills 3, 4 and 6 also adjust rage on frames 2 and 4. Skill 6 leaves
 * its case with break and reaches the shared attackAll and sound step at the bottom. runStep
 * returns false only when activateAll for skills 0 to 2, or that final attackAll, returns false.
 */
package unnamed;

import rpg.Dice;

final class Ability extends UnitStats {
  //Frame at which each skill strikes
  private final byte [] triggerFrames = { 
    2, 1, 1, 1, 1, 1, 1 
  };
  //Target pattern per skill
  private final byte[] patterns = { 
    2,          1,        1,            4             
  };
  //Set by a successful activation of skills 0-2, required by skill 3
  private boolean active = false;
  
  Ability( Hero owner ) { super( owner ); }
  
  public final boolean runStep( final byte skill, final int frame ) { 
    
    boolean onTime, knockback = false;
    int damage = -1;
    
    // Each skill fires on exactly one frame. For example, skill 0 fires on frame 2 and skill 4 on
    // frame 1.
    onTime = ( frame == triggerFrames[ skill ] );
    
    switch ( skill ) {
      case 0:
      case 1:
      case 2:
        
        if ( onTime ) {
          this.active = 
          this.activateAll( patterns[ skill ],
          skill, -1, false, false, false );
          
          // A failed activation leaves active false, so a later skill 3 ends the action at once
          // instead of striking.
          if ( !this.active ) return false;
          perform( skill );
        }
        
        return true;
        
      case 3:
        
        // Without an earlier successful activation, the action ends through finishAction(0) and
        // the step still counts as handled.
        if ( !this.active ) {
          owner.finishAction( 0 );
          return true;
        }
        adjustRage( frame );
        
        if ( onTime ) {
          
          boolean hit = rollChance();
          
          playSound( skill );
          
          this.activateAll( patterns[ skill ],
          skill, -1, hit, false, false );
        } 
        
        return true;
        
      case 4:

        // Rage for the frame
        adjustRage( frame );
        
        // Did we get proper timing?
        if ( onTime ) {
          
          Monster2 target = null;
          
          if ( ( target = owner.findTarget() ) != null ) {
            damage = calcTotal( ( byte ) 4, false );                        
            
            owner.attackMonster( target, skill, damage, owner.direction, ( byte ) 22, rollChance(), false, 
            false );
            
            // Each of the directions 1 to 8 around the first target gets its own knockback roll
            // and the same damage, so one cast can hit up to nine monsters.
            for ( byte dir = 1; dir <= 8; ++dir ) {
              final boolean hit = rollChance();
              Monster2 next;
              
              if ( ( next = target.monsterAt( dir ) ) != null ) 
                owner.attackMonster( next, skill,  damage, owner.direction, ( byte ) 22, hit, false, false );
            }
          }
          playSound( skill );
        }
        
        return true;
        
      case 5:
        if ( onTime ) {
          playSound( skill );
          owner.dashForward( ( byte ) 3 );
        } else {
          // On frame 2, when a companion exists, action 6 is queued to follow the dash.
          if ( frame == 2 && owner.getCompanion() != null )
            owner.setQueuedAction( ( byte ) 6 );
        }
        
        return true;
        
      case 6:        
        adjustRage( frame );
        
        if ( onTime ) {
          damage = calcTotal( ( byte ) 5, false ); 
          knockback = rollChance();
        }
        break;
    }
    
    // Only skill 6, or a skill number with no case, reaches this step. Damage stays -1 when no
    // case set it.
    if ( onTime ) {
      if ( !owner.attackAll( skill, damage, ( byte ) 1, knockback, false, false ) ) return false;      
      playSound( skill );      
    }
    
    return true;
  }
  
  private void adjustRage( final int frame ) {
    // Rage rises by 5 on frame 2 and falls by 3 on frame 4, a net gain of 2 over a full run of the
    // skill.
    if ( frame == 2 ) owner.changeRage( 5 );
    else if ( frame == 4 )
      owner.changeRage( -3 );    
  }
  
  protected final byte getTier() { return 1; }
  
  public final boolean isReady( byte skill ) { return hasWeapon(); }
  
  private boolean rollChance() {
    // The result is true when the dice roll is strictly below stat 11, so a larger stat gives more
    // successes.
    return ( Dice.roll( 1, 100 ) < ( computeStat( ( byte ) 11 ) ) );
  }
  
  protected final void setState( final byte skill ) { playSound( skill ); }
  
  protected final void playSound( final byte skill ) {
    // Skills 3, 4 and 6 use sound 2, and every other skill uses sound 8.
    byte index = 8;
    //Select the sound triggered by this interaction
    switch ( skill ) {
      case 3:
      case 4:
      case 6:
        index = 2; break;
    }
    Sound.play( index );
  }
  
  public final boolean isAvailable( final byte skill ) {
    // Only skill 4 reports as unavailable.
    if ( skill != 4 ) return true;
    else return false;
  }

}
