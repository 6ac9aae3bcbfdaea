package unnamed;

import java.util.Vector;

/**
 * Cuts the frames of an animation out of one sheet image ({path}.png). Each frame is given as two
 * ints: (x << 16 | y) and (width << 16 | height). Without frames the whole sheet is frame 0.
 * frameAt gives the frame mirrored left to right, for the alternate (facing) image set.
 */
public final class FrameSheet {
    private final GameImage sheet;
    private final Vector rects = new Vector();
    private GameImage[] built = null;

    public FrameSheet(String imagePath) {
        this.sheet = GameImage.loadFromPath(imagePath.endsWith(".png") ? imagePath : imagePath.concat(".png"));
    }

    public final void addFrame(int position, int size) {
        this.rects.addElement(new int[] { position >> 16, (short) position, size >>> 16, size & 0xffff });
    }

    public final int imageCount() {
        return this.rects.size() == 0 ? 1 : this.rects.size();
    }

    public final GameImage[] buildAll() {
        int count = this.imageCount();
        this.built = new GameImage[count];
        if (this.sheet == null) {
            return this.built;
        }
        if (this.rects.size() == 0) {
            this.built[0] = this.sheet;
            return this.built;
        }
        for (int i = 0; i < count; ++i) {
            int[] r = (int[]) this.rects.elementAt(i);
            int[] rgb = this.cut(r);
            if (rgb != null) {
                this.built[i] = GameImage.createFromRgb(rgb, r[2], r[3], true);
            }
        }
        return this.built;
    }

    public final GameImage frameAt(int index) {
        int[] r;
        if (this.sheet == null) {
            return null;
        }
        if (this.rects.size() == 0) {
            r = new int[] { 0, 0, this.sheet.getWidth(), this.sheet.getHeight() };
        } else if (index >= 0 && index < this.rects.size()) {
            r = (int[]) this.rects.elementAt(index);
        } else {
            return null;
        }
        int[] rgb = this.cut(r);
        if (rgb == null) {
            return null;
        }
        int w = r[2];
        for (int row = 0; row < r[3]; ++row) {
            for (int a = row * w, b = a + w - 1; a < b; ++a, --b) {
                int t = rgb[a];
                rgb[a] = rgb[b];
                rgb[b] = t;
            }
        }
        return GameImage.createFromRgb(rgb, w, r[3], true);
    }

    private int[] cut(int[] r) {
        if (r[2] <= 0 || r[3] <= 0 || r[0] < 0 || r[1] < 0
            || r[0] + r[2] > this.sheet.getWidth() || r[1] + r[3] > this.sheet.getHeight()) {
            return null;
        }
        int[] rgb = new int[r[2] * r[3]];
        try {
            this.sheet.getImage().getRGB(rgb, 0, r[2], r[0], r[1], r[2], r[3]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return rgb;
    }
}
