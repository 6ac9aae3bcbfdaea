package unnamed;

/**
 * A window that asks for a number with a DigitInputForm child; the form leaves the number in
 * enteredValue before it closes.
 */
abstract class IntroScreenPlaceholder extends Window {
    int enteredValue = 0;

    IntroScreenPlaceholder(Window parent, byte count, byte range, byte step) {
        super(parent, count, range, step);
    }
}
