/*
 * Shows queued ChoiceDialogs one at a time, with current kept at the head of queue while it is
 * shown. update asks current for a result, and a result of -1 ends that dialog. When a dialog ends
 * or nothing is current, advanceItem runs onExit on the old dialog, drops it from the head, then
 * resets and installs the next entry. update returns -1 only when no dialog is left, and 0
 * otherwise.
 */
package unnamed;

import java.util.Vector;

public final class Sequencer {
  
  private static Vector queue = new Vector();
  static ChoiceDialog current;
  
  public static void clearAll() { queue.removeAllElements(); current = null; }
  
  public static void enqueue( ChoiceDialog entry ) { queue.addElement( entry ); }

  private static ChoiceDialog nextItem() {
    while ( queue.size() > 0 ) {
      // With no current dialog, the head is returned without being removed. Otherwise the head is
      // the current dialog, so it is removed first and the loop returns the new head.
      if ( current == null ) return ( ( ChoiceDialog ) queue.elementAt( 0 ) );
      else { current = null; queue.removeElementAt( 0 ); }
    }
    return null;
  }
  
  private static boolean advanceItem() {
    //Current dialog is good to be cleaned
    if ( current != null ) current.onExit();
    //Gets the next dialog on the vector, set 'current' to null if it doesnt exist
    ChoiceDialog next = nextItem();
    if ( next == null ) { current = null; return false; }
    //Load the next state
    next.reset(); current = next; return true;
  }
  
  public static int update() {
    int answer = -1; long now = System.currentTimeMillis();
    if ( current != null ) {
      if ( ( answer = current.getResult( now ) ) == -1 ) return ( !advanceItem() ? -1 : 0 );
      else return 0;
    } else return ( !advanceItem() ? -1 : 0 );
  }
  
  public static void onInput( final int action, final int keyCode ) {
    if ( current != null ) current.handleKey( action, keyCode );
  }
  
  public static void render( final ScreenGraphics g ) {
    if ( current != null ) current.paintDialog( g );
  }
  
  public static boolean hasPending() { return ( queue.isEmpty() ? false : true ); }
}
