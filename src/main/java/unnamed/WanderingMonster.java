/*
 * Monster whose behaviour follows a cycle of action codes loaded from chunk 21 of actionTables.
 * tryNextCycleCode peeks at the next code and adopts it as mode. performAction carries out the
 * current mode on the frames isHitFrame picks. updateAnimRow maps state and mode to an animation
 * row, and sendCommand draws either the shared death animation or that row. The small accessors
 * expose pattern, patternIndex and mode to MovableUnit.
 */
package unnamed;

import rpg.Audio;

final class WanderingMonster extends MovableUnit {
    public WanderingMonster(short x, short y, short code, byte species) {
        super(x, y, code, species);
        super.pattern = Audio.loadChunk(MovableUnit.actionTables, 21);
    }

    protected final void updateAnimFrame() {
        this.updateAnimRow();
    }

    protected final boolean isTriggerFrame(int frame) {
        return this.isHitFrame(frame);
    }

    /**
     * The cycle lives in pattern/patternIndex/mode.
     */
    protected final byte[] cycle() {
        return super.pattern;
    }

    protected final int cycleIndex() {
        return super.patternIndex;
    }

    protected final void setCycleIndex(int index) {
        super.patternIndex = index;
    }

    protected final byte code() {
        return super.mode;
    }

    protected final void setCode(byte code) {
        super.mode = code;
    }

    protected final void updateAnimRow() {
        // State 6 resets the frame and skips the row update. State 2 uses row 1, state 4 row 2 and
        // state 3 a row chosen by mode; other states use row 0.
        if (super.state == 6) {
            super.resetFrame();
        } else {
            switch (super.state) {
                case 2:
                    super.animRow = 1;
                    break;
                default:
                    super.animRow = 0;
                    break;
                case 3:
                    // In state 3, modes not listed here keep the previous row.
                    switch (super.mode) {
                        case 1:
                            super.animRow = 7;
                            break;
                        case 4:
                            super.animRow = 3;
                            break;
                        case 5:
                            super.animRow = 4;
                            break;
                        case 6:
                            super.animRow = 5;
                            break;
                        case 7:
                            super.animRow = 6;
                    }
                    break;
                case 4:
                    super.animRow = 2;
            }

            // hitFrame takes the chosen row's frame count.
            super.hitFrame = super.animSet.getFrameCount(super.animRow);
        }
    }

    protected final boolean isHitFrame(int frame) {
        boolean allowed = false;
        // Mode 1 hits on frame 4, modes 4 and 5 on frames 2, 5 and 7, and mode 6 on frame 15. Mode
        // 7 hits on even frames from 4 up; it falls into the empty 2/3 case, which keeps its
        // result. Other modes never hit.
        switch (super.mode) {
            case 1:
                allowed = frame == 4;
                break;
            case 4:
            case 5:
                allowed = frame == 2 || frame == 5 || frame == 7;
                break;
            case 6:
                allowed = frame == 15;
                break;
            case 7:
                allowed = frame >= 3 && frame % 2 == 0;
            case 2:
            case 3:
        }

        return allowed;
    }

    protected final boolean tryNextCycleCode() {
        // Wraps to the start; for example, index 3 of a 4-code pattern peeks at index 0.
        int nextIndex = (super.patternIndex + 1) % super.pattern.length;
        byte action = super.pattern[nextIndex];
        boolean changed = false;
        switch (action) {
            // For codes not listed, neither index nor mode changes, so the cycle stays where it
            // is.
            default:
                break;
            case 1:
                // Code 1 is always adopted. It enters state 3, and reports a change, only when
                // countNearby for the target is 3 or more.
                if (this.countNearby(super.target) < 3) {
                    super.patternIndex = nextIndex;
                    super.mode = action;
                } else {
                    changed = true;
                    super.patternIndex = nextIndex;
                    super.mode = action;
                    super.setState((byte) 3);
                }
                break;
            case 6:
            case 7:
                changed = true;
                super.patternIndex = nextIndex;
                super.mode = action;
                super.setState((byte) 3);
                break;
            // Codes 10 and 11 change only cycleChance (3 and 100) and leave the state alone.
            case 10:
                changed = true;
                super.patternIndex = nextIndex;
                super.mode = action;
                super.cycleChance = 3;
                break;
            case 11:
                changed = true;
                super.patternIndex = nextIndex;
                super.mode = action;
                super.cycleChance = 100;
        }

        return changed;
    }

    protected final void performAction() {
        switch (super.mode) {
            case 1:
                this.moveTo(super.target.tileX, super.target.tileY, false);
                return;
            case 4:
            case 5: {
                // Clearing lastDamage first means the value read after the strike comes from this
                // strike only.
                super.target.lastDamage = 0;
                boolean hit;
                // Cooldown 2 selects a line strike; any other value selects a front strike.
                if (super.cooldown == 2) {
                    hit = this.strikeLine();
                } else {
                    hit = this.strikeFront();
                }

                if (hit) {
                    // Mode 4 applies stun 50 and onMouse(60, 30), each only while the target is
                    // not done, and then shows popup icon 9.
                    if (super.mode == 4) {
                        if (!super.target.isDone()) {
                            super.target.startStun(50);
                        }

                        if (!super.target.isDone()) {
                            super.target.onMouse(60, 30);
                        }

                        super.target.addPopup(new AnimatedIcon(super.animSet, (byte) 9));
                        return;
                    }
                    if (super.mode == 5) {
                        this.dealDamage(super.target.lastDamage);
                        super.target.addPopup(new AnimatedIcon(super.animSet, (byte) 8));
                        return;
                    }
                }
                break;
            }
            case 6:
                for (int i = 0; i < 15; ++i) {
                    // Picks a tile within ±3 of this unit: the low byte mod 7 gives 0–6, minus 3.
                    // Up to 15 monsters appear, one per unblocked pick, and the same tile can be
                    // picked twice.
                    int spotX = super.tileX + (Math.abs(Unit.random.nextInt()) & 0xff) % 7 - 3;
                    int spotY = super.tileY + (Math.abs(Unit.random.nextInt()) & 0xff) % 7 - 3;
                    if (!Board.isBlocked(spotX, spotY)) {
                        new Monster((byte) 13, (short) (spotX << 4), (short) (spotY << 4), super.animSet, (byte) 10, true, this, this.getAgility(), super.heading, (byte) 3);
                    }
                }

                return;
            case 7:
                // Mode 7 places a single monster with animation 11 at the target's pixel position.
                new Monster((byte) 13, super.target.posX, super.target.posY, super.animSet, (byte) 11, true, this, this.getAgility(), super.heading, (byte) 3);
                break;
            default:
                break;
        }
    }

    protected final void sendCommand(int x, int y) {
        switch (super.state) {
            case 6:
                // The death state draws the shared death animation with 0 and 1 in place of row
                // and direction. Otherwise row 5 forces direction 1 and other rows use the unit's
                // direction, with cooldown passed as the third argument.
                Audio.deathAnimations.draw((byte) 0, (byte) 1, super.cooldown, x, y);
                break;
            default:
                super.animSet.draw(super.animRow, super.animRow == 5 ? (byte) 1 : super.direction, super.cooldown, x, y);
        }

    }
}
