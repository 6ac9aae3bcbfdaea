/*
 * Base class for units that occupy cells of the shared board grid and move across it. Each
 * position change runs removeFromGrid, the position update, recalcTile and placeOnGrid in that
 * order, so the old cells are cleared before the new ones are filled. Each unit has two action
 * lists: pending is updated and pruned every frame, and queued holds at most one action per type.
 * Queued actions are drained by processQueue or clearQueue, with onQueueRemoved called for each
 * removal. Stunning halves speed until the timer runs out while the unit sits exactly on a tile.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;
import rpg.EncodedStrings;

public abstract class Unit extends Entity {

  protected byte state, direction, heading;  
  
  protected Vector pending, queued;
  
  protected byte pendingDirection = 0;
  
  protected int cooldown;
  protected byte speed = ( byte ) 8;
  /**
   * -1 means not stunned and a positive value counts down. 0 means the stun has expired but speed
   * waits for the unit to reach a tile.
   */
  protected int stunTimer = -1;
  
  protected static Random random = new Random();
  
  public Unit(short posX,short posY,byte width,byte height) {
    super( posX, posY, width, height );
    
    this.state = 1;
    this.cooldown = 0;

    heading = direction;
    
    stunTimer = -1;
    
    initLists();
  }

  final void initPending() { pending = new Vector( 3 ); }
  
  void initLists() {
    initPending();
    queued = new Vector( 3 );
  }
  
  void setState( byte newState ) {    
    state = newState;    
    // A state change sets cooldown to -1, which is below any delay that resetCooldown checks.
    cooldown = -1;
  }
  
  final void setDirection( byte dir ) {
    heading = direction = dir;
  }
  
  final void resetCooldown( int delay ) {
    // For example, with delay 4 a cooldown of 3 is left alone, while 4 or more goes back to 0.
    if ( cooldown >= delay ) cooldown = 0;
  }
  
  /** Restarts the current animation from its first frame */
  final void resetAnimation() { cooldown = 0; }
  
  /** Adds an action to the pending list; if its type is accepted, the pending actions
  * of accepted types are marked as done first */
  final void addPopup( Action action ) {
    if ( Action.accepts( action.type ) ) {
      for ( int i = pending.size() - 1; i >= 0; --i ) {
        Action entry = ( ( Action ) pending.elementAt( i ) );
        if ( Action.accepts( entry.type ) )
          entry.done = true;
      }
    }
    pending.addElement( action );
  }
  
  /** Queues an effect with the given duration unless one of that type is already queued */
  void queueDelayed( final byte type, final int delay ) {
    if(isQueueFree(type) ) queued.addElement( new Effect( type, delay ) );
  }
  
  /**
   * Follows the same one-per-type rule as queueDelayed, but adds a Missile2 built from the table
   * index and delay.
   */
  void queueTimed( final byte type, final byte tableIndex, final int delay ) {
    if(isQueueFree( type ) )
      queued.addElement( new Missile2( type, tableIndex, delay ) );
  }
  
  /**
   * Adds nothing and returns false when an action of this type is already queued.
   */
  boolean queueFlag( final byte type ) {
    if ( isQueueFree( type ) ) {
      queued.addElement( new Animation( type ) );
      return true;
    } else return false;
  }
  
  boolean queueFlagFor( final byte type, final int delay ) {
    if(isQueueFree(type) ) {
      queued.addElement( new Animation( type, delay ) );
      return true;
    } else return false;
  }
  
  final boolean isQueueFree( final byte type ) {
    for ( int i = queued.size() - 1; i >= 0; --i ) {
      Action entry = (Action) queued.elementAt( i );
      if ( entry.type == type ) return false;
    }
    return true;
  }
  
  protected final void processQueue() {
    // The loop runs backwards so removals don't shift entries that are still to be visited. Each
    // finished entry gets onQueueRemoved before removal, and each live entry gets onQueueItem.
    for ( int i = queued.size() - 1; i >= 0; --i ) {
      // Process queued action
      Action entry = ( ( Action ) queued.elementAt( i ) );
      
      if ( entry.done ) {
        onQueueRemoved( entry );
        queued.removeElementAt( i );
      } else onQueueItem( entry );        
    }
  }
  
  protected void onQueueItem( Action action ) {}
  
  protected void onQueueRemoved( Action action ) {}
  
  void tickStun() {
    // Only a positive timer counts down. endStun then restores speed once the timer is 0 and the
    // unit sits on a tile, so a stun can outlast its timer while the unit is between tiles.
    if ( stunTimer > 0 ) --stunTimer;
    endStun();
  }
  
  abstract void act();
  
  final boolean advance() {
    if ( state != 2 && state != 5 ) return false;
    // canMove returns true when the path is blocked, after dropping to state 1. A clear path
    // therefore moves by speed and returns true, and a blocked one calls act and returns false.
    if ( !canMove() ) { moveBy( speed ); return true; } else act();
    return false;
  }

  protected boolean canMove() {
    
    // Already between two tiles: not blocked
    if ( offTileX || offTileY ) return false; else {
      // If there is anything blocking our forward path, stop!
      if ( !CardRegistry.board.isFree( this, direction ) ) {
        // State 1 makes later advance calls return false at once.
        setState( ( byte ) 1 );
        return true;
      }
    }
    // Can continue to move
    return false;
  }
  
  protected final void moveBy( int speed ) {    
    removeFromGrid();    
    // Shift the position along the current direction
    posX += EncodedStrings.DIR_X[ direction ] * speed;
    posY += EncodedStrings.DIR_Y[ direction ] * speed;
    
    recalcTile(); placeOnGrid();
  }  
  
  protected void placeOnGrid() {
    final Board b = CardRegistry.board;
    
    // A unit covers tileWidth cells of its row. While off its tile it also covers the row below or
    // the column to the right, never both, because the vertical offset is checked first.
    for ( byte index = 0; index < tileWidth; ++index ) {
      // Occupy the cells covered by this unit
      b.grid[ tileY ][ tileX + index ] = this;
      
      // Off its tile vertically: also occupy the next row
      if ( offTileY ) b.grid[ tileY + 1 ][ tileX + index ] = this;
      // Off its tile horizontally: also occupy the next column
      else if ( offTileX ) b.grid[ tileY ][ tileX + 1 + index ] = this;
    }
  }
  
  protected void removeFromGrid() {
    final Board b = CardRegistry.board;
    // This must mirror placeOnGrid cell for cell and run before the tile or offsets change, or the
    // old cells stay filled.
    for ( byte index = 0; index < tileWidth; ++index ) {
      // Free the cells covered by this unit
      b.grid[ tileY ][ tileX + index ] = null;
      
      // Off its tile vertically: also free the next row
      if ( offTileY ) b.grid[ tileY + 1 ][ tileX + index ] = null;
      // Off its tile horizontally: also free the next column
      else if ( offTileX ) b.grid[ tileY ][ tileX + 1 + index ] = null;
    }
  }  
  
  protected final void updatePending( int x, int y ) {
    // The loop runs backwards so removals skip nothing. Each entry is updated with the third flag
    // true before its done flag is read.
    for ( int i = pending.size() - 1; i >= 0; --i ) {
      Action entry = ( ( Action ) pending.elementAt( i ) );
      entry.update( x, y, true );
      if ( entry.done ) pending.removeElementAt( i );
    }
  }
  
  protected final void updateQueued( int x, int y, boolean safe ) {
    for ( int i = queued.size() - 1; i >= 0; --i ) {
      ( ( Action ) queued.elementAt( i ) ).update( x, y, safe );    
    }
  }
  
  protected final Entity findTarget( final byte direction, final Entity expected ) {    
    // Scans the row one step in direction, across tileWidth columns starting one step over in x.
    // It returns the first occupant that is not this unit and, when expected is given, is expected
    // itself. It stops at the first column outside the board.
    final int y = tileY + EncodedStrings.DIR_Y[ direction ];
    if ( y < 0 || y >= CardRegistry.board.height ) return null;
    final Board board = CardRegistry.board;
    int x;
    for ( int j = 0; j < tileWidth ; ++j ) {
      
      if ( ( x = tileX + EncodedStrings.DIR_X[ direction ] + j ) < 0 || x >= board.width ) break;
      
      Entity target = board.grid[ y ][ x ];
      if ( target == null || target == this || ( expected != null && target != 
        expected ) ) continue;
      else return target;
    }
    return null;
  }
  
  protected final boolean tryStep() {
    return tryStepDir( direction );
  }
  
  protected final boolean tryStepDir( byte dir ) {    
    int x = tileX ,y = tileY;
    byte[] right, left, frontRight;
    
    if ( ( x += EncodedStrings.DIR_X[ dir ] ) < CardRegistry.board.width && 
      ( y += EncodedStrings.DIR_Y[ dir ] ) < CardRegistry.board.height && x >= 
      0 && y >= 0 ) { 
      // The stepped cell must lie on the board and be walkable before any route is tried.
      if ( !CardRegistry.board.isWalkable( x, y ) ) return false;        
    } else return false;           
    
    Board board = CardRegistry.board;
    right = EncodedStrings.DIR_RIGHT; left = EncodedStrings.DIR_LEFT;
    frontRight = EncodedStrings.DIR_FRONT_RIGHT; final byte frontLeft = EncodedStrings.DIR_FRONT_LEFT[ dir ];
    
    // Try the two side routes towards the target cell
    if ( board.isFree( this, left[ dir ] ) && board.isFree( this, frontLeft ) ) {
      pendingDirection = dir;
      setState( ( byte ) 2 ); setDirection( left[ dir ] );
      return true;
    } else if ( board.isFree( this, right[ dir ] ) && board.isFree( this, frontRight[ dir ] ) ) {
      pendingDirection = dir;
      setState( ( byte ) 2 ); setDirection( right[ dir ] );
      return true;
    }
    return false;
  }
  
  protected final void restoreDirection() {
    // Direction 0 doubles as "nothing stored", and the turn waits until the unit sits exactly on a
    // tile.
    if ( pendingDirection == 0 || offTileX || offTileY ) {
      return;
    } setDirection( pendingDirection ); pendingDirection = 0;
  }
  
  protected void forceMove( final byte dir ) {
    if ( CardRegistry.board.isFree( this, dir ) ) {
      removeFromGrid();
      // Shift a whole tile in the given direction
      posX += EncodedStrings.DIR_X[ dir ] << 4;
      posY += EncodedStrings.DIR_Y[ dir ] << 4;
      recalcTile(); placeOnGrid();
    }
  }
  
  public int getScore() { return 0; }
  
  public byte getLevel() { return 1; }
  
  public int getDerivedStat( byte type ) { return 0; }
  
  boolean canInteract( final Unit unit, final int value, final byte type ) { return false; }
  
  protected final void setSpeed( final byte speed ) { this.speed = speed; }
  
  protected final Monster2 monsterAt( final byte dir ) {
    Entity found;
    // Only Monster2 occupants that are not PassiveMonster count, and anything else gives null.
    if ( ( found = findTarget( dir, null ) ) != null && found instanceof Monster2 &&
      !( found instanceof PassiveMonster ) ) return ( Monster2 ) found;
    return null;
  }
  
  protected final void startStun( final int delay ) {
    // A positive running timer blocks a new stun. The shift halves speed, for example 8 to 4, and
    // the shift in endStun doubles it back.
    if ( this.stunTimer > 0 ) return;
    this.stunTimer = delay;
    this.speed >>= 1;
  }
  
  protected void endStun() {
    if ( stunTimer != 0 || offTileX || offTileY ) return;
    this.stunTimer = -1; this.speed <<= 1;
  }
 
  protected void onHit( final Unit attacker, final int amount, final byte direction, final byte effect ) {}
  
  public boolean isActive() { return true; }
  
  public boolean isDone() { return false; }
  
  public void onMouse( int x, int y ) {}
  
  public void onKey( int key ) {}
  
  protected final boolean clearQueue() {
    int count = 0;
    Action action;
    // Every non-null entry is marked done, passed to onQueueRemoved and removed. The result is
    // true only if at least one was cleared.
    for ( int i = queued.size() - 1; i >= 0; --i ) {
      if ( ( action = ( ( Action ) queued.elementAt( i ) ) ) != null ) {
        ++count; action.done = true; onQueueRemoved( action ); queued.removeElementAt( i );
      }
    }
    // Return true if we had any effects on the queue
    return ( count > 0 );
  }
  
  protected final Vector findNeighbors(byte radius) {
    final Vector found = new Vector(4);
    final Board map = CardRegistry.board;
    
    int x, y, startx, starty, endx, endy;
    
    // Search window around this unit, clamped to the grid
    startx = ( tileX - 4 ) < 0 ? 0 : ( tileX - 4 );
    starty = ( tileY - 4 ) < 0 ? 0 : ( tileY - 4 );
    
    endx = ( tileX + 4 + 1 ) > map.grid[ 0 ].length ? map.grid[ 0 ].length : ( tileX + 4 + 1 );
    endy = ( tileY + 4 + 1 ) > map.grid.length ? map.grid.length : ( tileY + 4 + 1 );
    
    for ( y = starty; y < endy; ++y ) {      
      for ( x = startx; x < endx; ++x )
        // Found unit and its not ourselves
        if ( map.grid[ y ][ x ] != null && map.grid[ y ][ x ] != this &&
          map.grid[ y ][ x ] instanceof Unit ) found.addElement( map.grid[ y ][ x ] );
    }    
    return found;
  }
}
