/*
 * Holds one byte array, initially null, and implements rpg.EncodedStrings.
 */
package unnamed;

final class ByteStore implements rpg.EncodedStrings {
   private byte[] data = null;
}
