/*
 * Holds constant byte arrays, arrays of byte rows and small signed offset tables that implementing
 * screens read by name. Most text arrays are built from two-byte groups whose first byte lies
 * between -16 and -13, with a few single non-negative bytes among them. Interface fields are
 * implicitly public, static and final, but final fixes only the reference, so a write into any
 * element changes it for every implementer. Two fields are filled by calling the static builder
 * methods when the interface initializes.
 */
package rpg;

/**
 * Encoded text constants and small lookup tables shared by the screens.
 */
public interface EncodedStrings {
    /**
     * Same contents as encodedTextM2 but a separate array, so == tells them apart and an edit to
     * one leaves the other unchanged.
     */
    static final byte[] encodedTextC2 = new byte[]{-14, -62};
    static final byte[] encodedTextD2 = new byte[]{-14, -62, -14, -61, -16, -37, -14, -21, -14, -20};
    /**
     * Filled by one call to buildEncodedTextE2 during initialization; the builder reads no other
     * field, so where it sits among the declarations does not matter.
     */
    static final byte[] encodedTextE2 = Builder.buildEncodedTextE2();
    static final byte[] encodedTextF2 = new byte[]{-16, 124, -16, 118};
    static final byte[] encodedTextG2 = new byte[]{-14, 27, -14, 28, -14, 29};
    static final byte[] encodedTextH2 = new byte[]{-15, -41, -15, -84, -15, -40};
    static final byte[] encodedTextI2 = new byte[]{-14, 89, -15, -11};
    /**
     * Gets the same four bytes as encodedTextI2, but as a distinct array.
     */
    static final byte[] encodedTextJ = Builder.buildEncodedTextJ();
    static final byte[] encodedTextK2 = new byte[]{-14, -11, -14, -65, -14, -10, -16, -95, -14, -9};
    static final byte[] encodedTextL = new byte[]{-15, 26, -14, -8, -14, 82};
    static final byte[] encodedTextM2 = new byte[]{-14, -62};
    static final byte[] encodedTextN = new byte[]{-14, -61};
    /**
     * The closing run, from the group -13, 18 to the end, appears byte for byte inside
     * encodedTextV, so the two copies only stay alike if both are edited together.
     */
    static final byte[] encodedTextO = new byte[]{-15, 58, -15, 122, -16, -126, -15, 89, -16, -119, -14, -62, -14, -7, -14, -6, -14, -20, -16, -39, -15, 66, -15, -31, -14, -5, -14, -4, -14, 44, -14, -7, -14, -6, -15, -66, -16, -126, -14, -20, -14, -3, -14, -3, -14, -2, -14, -5, -16, -126, -14, -44, -16, -16, -14, -1, -13, 0, -13, 1, -15, -92, -13, 2, -13, 3, -15, 8, -13, 4, -13, 5, -14, 82, -13, 6, -14, 62, -16, -75, -14, 90, -14, -2, -14, -5, -13, 7, -13, 8, -14, 125, -13, 9, -16, -16, -16, 106, -16, -87, -13, 10, -14, -20, -13, 11, -13, 12, -15, 106, -14, -91, -13, 7, -13, 13, -13, 14, -14, -87, -14, -86, -16, -126, -13, 15, -13, 16, -14, 82, -16, -75, -15, -10, -15, 106, -14, -91, -13, 7, -13, 17, -15, -26, -13, 18, -13, 19, -14, -59, -16, -87, -13, 20, -13, 21, -14, -88, 49, 48, 48, 48, -15, 26, -14, -8, -13, 7, 49, 48, -13, 2, -14, 32, -14, 31, -13, 7, 49, 48, -13, 2, -14, -101, -14, -100, -14, -99, -13, 7, 53, -13, 2, -14, -104, -14, 107, -14, 98, -13, 22};
    /**
     * These six bytes also occur inside encodedTextV and at the start of encodedTextRUpper.
     */
    static final byte[] encodedTextP = new byte[]{-14, -72, -15, 106, -14, -91};
    static final byte[] encodedTextQ2 = new byte[]{-14, -64, -15, -89};
    /**
     * A single-element array, unlike the other encodedRows fields, which hold rows.
     */
    static final byte[] encodedRowsR2 = new byte[]{35};
    static final byte[] encodedTextS = new byte[]{-13, 23, -13, 24, -14, -37, -13, 25, -14, -39};
    static final byte[] missingChunkText = new byte[]{-15, 103};
    static final byte[] purchaseFailedText = new byte[]{-13, 26, -13, 27, -13, 28, -15, 43, -13, 7, -13, 23, -16, -90, -13, 29, -14, 82};
    static final byte[] encodedTextV = new byte[]{-13, 30, -13, 31, -13, 32, -14, -38, -13, 33, -14, -21, -14, -72, -15, 106, -14, -91, -13, 7, -13, 18, -13, 19, -14, -59, -16, -87, -13, 20, -13, 21, -14, -88, 49, 48, 48, 48, -15, 26, -14, -8, -13, 7, 49, 48, -13, 2, -14, 32, -14, 31, -13, 7, 49, 48, -13, 2, -14, -101, -14, -100, -14, -99, -13, 7, 53, -13, 2, -14, -104, -14, 107, -14, 98, -13, 22, -13, 31, -13, 34, -14, -31, -14, 126, -13, 35, -13, 36, -15, -116, -13, 7, -13, 30, -15, -110, -14, 89, -13, 37, -13, 38, -13, 39, -13, 35, -13, 36, -15, -116, -16, -117, -14, 125, -14, 82, -13, 13, -13, 14, -15, 58, -13, 40, -16, -126, -14, -87, -14, -86, -13, 15, -13, 16, -13, 41, -13, 22};
    /**
     * The two rows differ in length, so a loop over a row must use that row's own length.
     */
    static final byte[][] alreadyOwnedTemplate = new byte[][]{{-13, 30, -13, 31, -13, 34, -13, 11, -13, 12, -13, 42}, {-13, 7, -15, 103, -14, 105, -13, 43, -16, -43, -13, 11, -13, 12, -14, 82}};
    /**
     * Rows 0 to 3 match rows 0 to 3 of purchaseOfferTemplate. Row 4 shares a prefix with its row 4
     * up to the group -14, 82 and then diverges. Rows 5 and 6 exist only here.
     */
    static final byte[][] encodedRowsC3 = new byte[][]{{-13, 11, -13, 12}, {-13, 7, -13, 44, -14, 105, -13, 45, -13, 26, -15, 88, -16, -32, -14, -10}, {-16, -42, -13, 7, -14, 105, -15, 48, -14, 71}, {-13, 46, -16, -50, -15, 88, -13, 7}, {-16, -42, 47, -13, 46, -13, 47, -15, -111, -13, 48, -13, 49, -15, 88, -14, -10, -13, 50, -14, 82, -13, 30, -13, 31, -15, 48, -14, 71}, {-13, 46, -16, -50, -15, 88, -13, 7, -14, 107, -14, 105, -15, 48, -14, 71}, {-13, 46, -14, 82, -13, 13, -13, 14, -15, 48, -14, 71, -14, -20}};
    /**
     * Five rows, so index 5 or 6, which is valid for encodedRowsC3, throws
     * ArrayIndexOutOfBoundsException here.
     */
    static final byte[][] purchaseOfferTemplate = new byte[][]{{-13, 11, -13, 12}, {-13, 7, -13, 44, -14, 105, -13, 45, -13, 26, -15, 88, -16, -32, -14, -10}, {-16, -42, -13, 7, -14, 105, -15, 48, -14, 71}, {-13, 46, -16, -50, -15, 88, -13, 7}, {-16, -42, 47, -13, 46, -13, 47, -15, -111, -13, 48, -13, 49, -15, 88, -14, -10, -13, 50, -14, 82, -13, 51, -14, -103, -13, 45, -13, 26, -14, -20}};
    static final byte[][] purchaseDoneTemplate = new byte[][]{{-13, 30, -13, 31, -13, 32, -14, -38, -13, 11, -13, 12}, {-14, 82}};
    /**
     * Every row opens with the group -13, 52, and all rows but row 4 close with -13, 56; row 4
     * continues past that group. Row 6 is row 6 of productLabels wrapped in these two groups, with
     * -14, 82 added before the close.
     */
    static final byte[][] productNames = new byte[][]{{-13, 52, 50, 48, 48, 48, 48, -15, 106, -14, -91, -15, 26, -14, -8, -13, 56}, {-13, 52, -16, 108, -13, 57, -13, 34, -13, 58, -13, 7, -15, 98, -16, -114, -15, 80, -15, 81, -13, 18, -13, 19, -14, -32, -13, 59, -13, 34, -13, 58, -14, 82, -13, 56}, {-13, 52, -16, 108, -13, 57, -15, 26, -14, -8, -13, 7, -15, 98, -16, -114, -15, 80, -15, 81, -13, 60, -13, 61, -14, -32, -13, 59, -15, 26, -14, -8, -14, 82, -13, 56}, {-13, 52, -13, 37, -15, -33, -16, -21, -13, 73, -13, 7, -15, -110, -14, 89, -13, 37, -13, 38, -14, -128, -14, 126, -14, -83, -13, 62, -13, 12, -13, 63, -15, 81, -14, 61, -15, 90, -13, 37, -13, 38, -14, -128, -14, 126, -13, 35, -13, 36, -14, -31, -16, -117, -15, 81, -14, 61, -14, 82, -13, 56}, {-13, 52, -13, 64, -13, 65, -16, -53, -13, 66, 53, -15, -89, -13, 7, -16, -17, -15, -90, -13, 66, -13, 67, 57, 57, -15, -89, -14, 82, -13, 56, -13, 47, -15, 106, -14, -91, -13, 88, -16, -79, -16, 120, -14, -31, -14, -30, -13, 50}, {-13, 52, -13, 64, -13, 65, -13, 68, -13, 32, -14, 82, -13, 56}, {-13, 52, -14, 6, -15, 16, -16, -37, -14, -21, 44, -13, 69, -13, 38, -13, 70, -14, 44, 53, -13, 71, -16, -126, -15, 103, -13, 72, -13, 38, -13, 73, -14, 82, -13, 56}};
    static final byte[] ownedLabel = new byte[]{-13, 31, -13, 11, -13, 12};
    /**
     * Seven rows, like productNames. Rows 0 to 3 open with -13, 11, -13, 12, which is also the
     * whole of row 0 of encodedRowsC3.
     */
    static final byte[][] productLabels = new byte[][]{{-13, 11, -13, 12, 50, 48, 48, 48, 48, -15, 106, -14, -91, -15, 26, -14, -8}, {-13, 11, -13, 12, -16, 108, -13, 57, -13, 34, -13, 58, -14, 82}, {-13, 11, -13, 12, -16, 108, -13, 57, -15, 26, -14, -8, -14, 82}, {-13, 11, -13, 12, -13, 37, -15, -33, -16, -21, -13, 73, -14, 82}, {-14, -64, -15, -89, -16, -53, -13, 66, 53, -15, -89, -13, 47, -16, -17, -15, -90, -13, 66, -13, 67, 57, 57, -15, -89, -13, 50}, {-13, 49, -13, 74, -13, 68, -13, 32, -14, 98, -13, 7, -13, 64, -13, 65, -13, 68, -13, 32, -15, -18, -14, -125, -13, 7, -15, 103, -14, 105, -14, -37, -13, 75, -14, 6, -13, 76, -13, 77}, {-14, 6, -15, 16, -16, -37, -14, -21, 44, -13, 69, -13, 38, -13, 70, -14, 44, 53, -13, 71, -16, -126, -15, 103, -13, 72, -13, 38, -13, 73}};
    static final byte[][] priceTemplate = new byte[][]{{-13, 78, -13, 79}, {-16, -42}};
    /**
     * Identical to encodedTextQ2 and to the first four bytes of row 0 of levelUpDoneTemplate, each
     * a separate array.
     */
    static final byte[] encodedTextX2 = new byte[]{-14, -64, -15, -89};
    static final byte[] encodedTextY = new byte[]{-13, 34, -13, 58};
    static final byte[] encodedTextZ = new byte[]{-16, -120, -16, -119};
    static final byte[] encodedTextA = new byte[]{-15, 11, -15, 65};
    static final byte[] encodedTextB = new byte[]{-14, 56, -16, -109, -15, 65};
    static final byte[] encodedTextC = new byte[]{-15, -14, -14, 57, -15, 65};
    static final byte[] encodedTextD = new byte[]{-16, -83, -16, -109};
    static final byte[] encodedTextE = new byte[]{-15, 50, -13, 80};
    static final byte[] encodedTextF = new byte[]{-14, 37, -14, 38, -14, 52, -15, 65, -15, -48, -15, 65, -15, 65, -14, 34};
    static final byte[] encodedTextG = new byte[]{-15, 26};
    static final byte[] prologueScript = new byte[]{-13, 81, -13, 82, -13, 35, -13, 36, -15, -110, -14, 89, -14, -31, -14, -23, -15, 90, -14, -11, -14, -40, -13, 83, -14, 120, -15, 106, -14, -91, -15, -116, -13, 18, -13, 19, -16, -126, -15, 26, -13, 54, -13, 84, -15, -18, -14, -125, -14, 89, -13, 85, -14, 51, -15, -95, -14, 82, -13, 83, -15, -110, -14, 89, -13, 86, -13, 87, -15, -92, -13, 2, -14, -31, -14, -30, -13, 7, -15, 7, -16, -16, -13, 88, -13, 89, -13, 2, -14, -31, -14, -30, -15, -116, -13, 18, -13, 19, -16, -126, -15, 26, -13, 54, -13, 84, -15, -18, -14, -125, -14, 89, -13, 85, -14, 51, -15, -95, -14, -31, -14, -23, -14, 66, -13, 81, -13, 82, -13, 35, -13, 36, -16, -14, -14, 82, -13, 90, -15, 76, -16, -126, -14, -31, -14, -30, -15, -110, -14, 89, -13, 39, -13, 81, -13, 82, -13, 35, -13, 36, -15, -116, -16, -117, -13, 19, -13, 89, -13, 91, -15, 26, -13, 54, -15, 90, -15, -18, -14, -125, -14, 82, -14, 120, -14, -31, -14, -23, -15, 81, -14, 61, -13, 38, -15, 89, -16, -95, 49, -13, 84, 51, -14, -39, -14, -16, -14, -15, -13, 2, -16, -57, -13, 35, -13, 36, -15, 90, -13, 81, -13, 82, -13, 35, -13, 36, -14, 82};
    static final byte[] exitPrompt = new byte[]{-13, 51, -14, -103, -13, 92, -14, 125, -13, 10, -14, -20};
    static final byte[] encodedTextJUpper = new byte[]{-14, -29, -14, -28, -14, -65, -14, 24, -15, 103, -14, 84, -15, -18, -14, -125, -13, 93, -15, 81, -14, 61, -13, 7};
    static final byte[] tutorialHint = new byte[]{-13, 93, -16, -43, -13, 68, -13, 32, -15, 103, -14, 105, -13, 94, -13, 95, -14, -37, -13, 75, -13, 76, -13, 77};
    static final byte[] nothingSelectedText = new byte[]{-13, 23, -13, 86, -13, 87, -13, 96, -13, 68, -14, 98};
    static final byte[] purchaseLockedText = new byte[]{-13, 23, -14, -128, -14, 126, -15, 106, -14, -91, -15, 89, -16, -95, -13, 93, -14, -38, -14, 59};
    static final byte[] combinationOfferHead = new byte[]{-13, 68, -13, 32};
    static final byte[] maxLevelText = new byte[]{-13, 31, -13, 34, -13, 97, -14, 66, -16, -17, -15, -90, -14, -64, -15, -89, -13, 7, -15, 103, -14, 84, -13, 43, -16, -53, -13, 66};
    static final byte[][] levelUpDoneTemplate = new byte[][]{{-14, -64, -15, -89, -16, -53, -13, 66, -13, 7, -13, 30, -16, -126, -14, -64, -15, -89, -13, 31, -13, 66, -13, 67}, {-15, -89}};
    static final byte[] currencyOfferPrefix = new byte[]{-13, 30, -16, -126, -15, 26, -14, -8, -15, -111, -13, 98, -13, 7};
    static final byte[] combinationOfferPrefix = new byte[]{-13, 30, -16, -126, -13, 76, -13, 77, -15, -111, -13, 98, -13, 7, -15, 103, -14, 84, -13, 68, -13, 32, -14, 82, -13, 30, -15, -110, -14, 89, -13, 49, -13, 74, -14, -33, -15, 56, -13, 68, -13, 32, -13, 7, -15, 103, -14, 105, -14, -37, -13, 75, -13, 76, -13, 77, -14, 82};
    static final byte[] encodedTextRUpper = new byte[]{-14, -72, -15, 106, -14, -91, -15, -111, -13, 45, -15, 70, -13, 99, -13, 100, -14, -24, -15, 54, -13, 7, -13, 23, -14, -16, -14, -15, -13, 32, -13, 101, -13, 100, -14, -24, -15, 54, -13, 13, -13, 14, -15, 106, -14, -91, -14, 82};
    /**
     * Ends with three single bytes rather than a two-byte group.
     */
    static final byte[] encodedTextSUpper = new byte[]{-14, 119, -14, 120, -15, 48, -14, 71, -16, -50, -15, 88, 46, 46, 46};
    /**
     * Read index by index with DIR_Y, the 25 pairs are (0,0), then (0,-1), (0,1), (-1,0)
     * and (1,0), then the four diagonals, then straight steps of 2 and of 3, and last eight pairs
     * such as (-1,-2) and (-2,1). The pairing holds only while both tables keep the same length
     * and order.
     */
    static final byte[] DIR_X = new byte[]{0, 0, 0, -1, 1, -1, 1, -1, 1, 0, 0, -2, 2, 0, 0, -3, 3, -1, 1, 1, -1, -2, -2, 2, 2};
    static final byte[] DIR_Y = new byte[]{0, -1, 1, 0, 0, -1, -1, 1, 1, -2, 2, 0, 0, -3, 3, 0, 0, -2, -2, 2, 2, -1, 1, -1, 1};
    /**
     * Index 0 holds 0, and indexes 1 to 4 hold each of 5, 6, 7 and 8 once; DIR_FRONT_LEFT uses
     * the same values in another order.
     */
    static final byte[] DIR_FRONT_RIGHT = new byte[]{0, 6, 7, 5, 8};
    static final byte[] DIR_FRONT_LEFT = new byte[]{0, 5, 8, 7, 6};
    /**
     * Follows the pattern of DIR_FRONT_RIGHT over the values 1 to 4; DIR_LEFT and
     * DIR_BACK are further orderings of them, each with 0 first.
     */
    static final byte[] DIR_RIGHT = new byte[]{0, 4, 3, 1, 2};
    static final byte[] DIR_LEFT = new byte[]{0, 3, 4, 2, 1};
    static final byte[] DIR_BACK = new byte[]{0, 2, 1, 4, 3};

    /*
     * Texts whose original bytes are not in this file. They hold short placeholder runs in the
     * same two-byte glyph encoding until the real texts are supplied.
     */
    static final byte[] introNotice = new byte[]{-13, 26, -13, 27, -13, 28};
    static final byte[] tabLabel = new byte[]{-13, 29, -13, 30};
    static final byte[] tabLabelExtra = new byte[]{-13, 31};
    static final byte[] rotateHint = new byte[]{-13, 32, -13, 33, -13, 34};
    static final byte[] loadingText = new byte[]{-13, 35, -13, 36, -13, 37};
    static final byte[] pausedText = new byte[]{-13, 38, -13, 39};
    static final byte[] numberPrefix = new byte[]{-13, 40};
    static final byte[] numberSuffix = new byte[]{-13, 41};
    static final byte[] costPrefix = new byte[]{-13, 42, -13, 43};
    static final byte[] costSuffix = new byte[]{-13, 44};
    static final byte[] statusTitle = new byte[]{-13, 45, -13, 46};
    static final byte[] statusSubtitle = new byte[]{-13, 47, -13, 48};
    static final byte[][] statusTemplate = new byte[][]{{-13, 49}, {-13, 50}, {-13, 51}, {-13, 52}, {-13, 53}};
    static final byte[][] progressTemplate = new byte[][]{{-13, 49}, {-13, 50}, {-13, 51}, {-13, 52}, {-13, 53}, {-13, 54}, {-13, 55}};
    static final byte[] BLOCKED_TEXT = new byte[]{-13, 56, -13, 57, -13, 58};
    static final byte[] CONFIRM_TEXT = new byte[]{-13, 59, -13, 60};
    static final byte[] CANCEL_TEXT = new byte[]{-13, 61, -13, 62};
    static final byte[] NARRATOR_NAME = new byte[]{-13, 63, -13, 64};
    static final byte[] UNLOCK_DONE_TEXT = new byte[]{-13, 65, -13, 66, -13, 67};
    static final byte[] UNLOCK_FAILED_TEXT = new byte[]{-13, 68, -13, 69, -13, 70};
    static final byte[] STAR_KEY_LABEL = new byte[]{-13, 71, -13, 72};

    /** The builders sit in a class: an interface of CLDC may hold no methods. */
    final class Builder {
        static byte[] buildEncodedTextE2() {
            // Each call allocates a new array, so a later call returns one equal in contents to
            // encodedTextE2 but not == to it.
            return new byte[]{-16, -53, -14, 49, -16, 118};
        }

        static byte[] buildEncodedTextJ() {
            return new byte[]{-14, 89, -15, -11};
        }
    }
}
