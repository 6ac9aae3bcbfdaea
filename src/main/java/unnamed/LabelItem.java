/*
 * Keypad text field whose text is kept in the inherited name and never grows past maxLength. onKey
 * consumes every key: action -6 cycles the input mode, digit keys enter text, and action -7, star
 * or -8 delete the last character. getLabel returns the indicator text for the current mode.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

final class LabelItem extends NamedValue {
    private int mode;
    private int maxLength = 0;
    /**
     * Only the length is read, to wrap mode. Mode 0 types upper-case letters, 1 lower-case, 2
     * digits.
     */
    private final int[] modes = new int[]{1, 2, 3};
    private byte[][] labels = new byte[][]{"[A]".getBytes(), "[a]".getBytes(), "[1]".getBytes()};
    /**
     * Letters for each keypad digit, indexed by the digit. Each string ends with the digit itself,
     * so repeated taps reach it.
     */
    private static final String[] KEY_CHARS = new String[]{" 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    /**
     * -1 makes the next press start a new character; it is reset on a mode change and on delete.
     */
    private int lastKey = -1;
    private long lastTime = 0L;
    private int tap = 0;

    public LabelItem(int maxLength) {
        super("");
        this.maxLength = maxLength;
        this.mode = 0;
    }

    public final String getName() {
        return super.getName();
    }

    public final boolean onKey(int action, int keyCode) {
        if (action == -6) {
            this.mode = (this.mode + 1) % this.modes.length;
            this.lastKey = -1;
        } else if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            this.type(keyCode - Canvas.KEY_NUM0);
        } else if (action == -7 || keyCode == Canvas.KEY_STAR || keyCode == -8) {
            // right soft key, '*' or clear deletes the last character
            String name = this.getName();
            if (name.length() > 0) {
                this.setName(name.substring(0, name.length() - 1));
            }
            this.lastKey = -1;
        }

        return true;
    }

    // Multi-tap entry: [A] and [a] cycle the key's letters (upper or lower case) when the same key
    // is pressed again within a second, [1] types the digit. At most maxLength characters.
    private void type(int digit) {
        String name = this.getName();
        long now = System.currentTimeMillis();
        if (this.mode == 2) {
            this.lastKey = -1;
            if (name.length() < this.maxLength) {
                this.setName(name + (char) ('0' + digit));
            }
            return;
        }
        String chars = KEY_CHARS[digit];
        // Example in mode 1: pressing 2 three times within a second gives "a", then "b", then "c",
        // each replacing the last character. A fourth press gives "2" and a fifth wraps to "a". A
        // repeat replaces rather than appends, so it still works at maxLength.
        if (digit == this.lastKey && now - this.lastTime < 1000L && name.length() > 0) {
            this.tap = (this.tap + 1) % chars.length();
            name = name.substring(0, name.length() - 1);
        } else if (name.length() < this.maxLength) {
            this.tap = 0;
        } else {
            return;
        }
        char c = chars.charAt(this.tap);
        if (this.mode == 0) {
            c = Character.toUpperCase(c);
        }
        this.setName(name + c);
        this.lastKey = digit;
        this.lastTime = now;
    }

    public final byte[] getLabel() {
        return this.labels[this.mode];
    }
}
