package unnamed;

/*
 * A scripted actor of the map (an NPC or a scene figure; Rules' Sprite). The map
 * loader places it with its event script id; Rules turns it, walks it (state 2 for moveTimer
 * ticks, two ticks a tile at speed 8), shows or hides it and plays single animation rows on it.
 * When free to roam (roamHold == 0, Rules op 29) it now and then strolls a few tiles on its own;
 * roamHold -1 keeps it in place. Until setup gives it a look it is an invisible event trigger.
 */
class Sprite extends Piece {
    private byte script;
    private AnimationSet look = null;
    private byte playRow = -1;

    Sprite(short px, short py, byte scriptId, byte dir) {
        super(px, py, (byte) 8, (byte) 7);
        this.script = scriptId;
        this.recalcTile();
        if (dir > 0)
            this.setDirection(dir);
    }

    final byte scriptId() {
        return this.script;
    }

    /**
     * Gives the actor the look of unit kind `kind`.
     */
    final void setup(byte kind) {
        if (kind >= 0 && UnitDefinition.all != null && kind < UnitDefinition.all.length)
            this.look = UnitDefinition.all[kind].sprite;
    }

    /**
     * Plays animation row `row` once, then the actor falls back to its standing or walking row.
     */
    final void startAnimation(byte row) {
        this.playRow = row;
        this.cooldown = 0;
    }

    final int frameCount(int row) {
        return this.look == null ? 0 : this.look.getFrameCount((byte) row);
    }

    void tickStun() {
        super.tickStun();
        ++this.cooldown;
        if (this.playRow >= 0 && this.cooldown >= frameCount(this.playRow)) {
            this.playRow = -1;
            this.cooldown = 0;
        }
        if (!this.active)
            return;
        if (this.state == 2) {
            if (this.moveTimer > 0) {
                --this.moveTimer;
                this.tick();
            } else if (this.offTileX || this.offTileY) {
                this.tick();
            } else {
                this.setState((byte) 1);
            }
        } else if (this.roamHold == 0 && this.playRow < 0 && (Unit.random.nextInt() & 63) == 0) {
            this.chooseMove(false);
        }
    }

    public void moveTo(int x, int y) {
        if (!this.active || this.look == null)
            return;
        int px = x + this.posX + this.width;
        int py = y + this.posY + this.height + 1;
        this.drawIndicator(px, py, false);
        byte row = this.playRow >= 0 ? this.playRow : (this.state == 2 ? (byte) 1 : (byte) 0);
        int frames = this.look.getFrameCount(row);
        this.look.draw(row, this.direction, frames > 0 ? this.cooldown % frames : 0, px, py);
        this.updatePending(px, py);
    }
}
