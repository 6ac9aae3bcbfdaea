package unnamed;

import rpg.Audio;

/*
 * A bolt the hero fires (Spiritmaster field skill): it flies from the hero in the hero's facing
 * direction, 8 pixels a tick for up to 5 tiles, and strikes the first monster in its way with the
 * hero's attack (damage -1 or less: the hero's own damage roll). Walls stop it. It is drawn from
 * row `row` of the hero's animation set. The caller puts it on the board's effect layer.
 */
final class Missile extends Widget {
    private static final int STEP = 8;
    private static final int RANGE = 5;

    private final Hero owner;
    private final byte row;
    private final int damage;
    private final byte dir;
    private int travel;

    Missile(Hero owner, byte kind, byte row, int damage) {
        super(kind, (byte) 1, owner.posX, owner.posY, false);
        this.owner = owner;
        this.row = row;
        this.damage = damage;
        this.dir = owner.direction;
        this.travel = RANGE << 4;
        this.recalcTile();
    }

    final void refresh() {
        if (this.travel <= 0 || this.dir <= 0 || this.dir > 4) {
            this.finished = true;
            return;
        }
        this.posX += DIR_X[this.dir] * STEP;
        this.posY += DIR_Y[this.dir] * STEP;
        this.travel -= STEP;
        this.recalcTile();
        if (Board.isBlocked(this.tileX, this.tileY)) {
            this.finished = true;
            return;
        }
        Entity found = CardRegistry.board.getEntityAt(this.tileX, this.tileY);
        if (found instanceof Monster2 && !(found instanceof PursuitState) && !(found instanceof PassiveMonster)) {
            ((Monster2) found).attackPlayer(this.owner, (byte) 4, this.damage, false, this.dir, (byte) 3,
                    false, true, true);
            this.finished = true;
        }
    }

    final void handleEvent(int x, int y) {
        int frames = Audio.heroAnimations.getFrameCount(this.row);
        if (frames <= 0)
            return;
        Audio.heroAnimations.draw(this.row, this.dir, this.animFrame % frames, x + this.posX + this.width,
                y + this.posY + this.height);
    }
}
