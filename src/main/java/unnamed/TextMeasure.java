/*
 * Measures the pixel width of a substring in the device default font, through one shared instance
 * returned by getInstance.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextMeasure {
    private Font font = null;
    private static final TextMeasure shared = new TextMeasure(Font.getDefaultFont());

    private TextMeasure(Font font) { this.font = font; }

    public static TextMeasure getInstance() {
        return shared;
    }
    
    public final int measureText(final String text, final int start, final int length) {
        return this.font.substringWidth(text, start, length);
    }
}
