package unnamed;

import rpg.Audio;

final class WanderingMonster extends MovableUnit {
    public WanderingMonster(short x, short y, short id, byte kind) {
        super(x, y, id, kind);
        super.pattern = Audio.loadFrames(Actor.patternIds, 21);
    }

    protected final void updateDirection() {
        if (super.state == 6) {
            super.resetFrame();
        } else {
            switch (super.state) {
                case 2:
                    super.direction = 1;
                    break;
                default:
                    super.direction = 0;
                    break;
                case 3:
                    switch (super.mode) {
                        case 1:
                            super.direction = 7;
                            break;
                        case 4:
                            super.direction = 3;
                            break;
                        case 5:
                            super.direction = 4;
                            break;
                        case 6:
                            super.direction = 5;
                            break;
                        case 7:
                            super.direction = 6;
                    }
                    break;
                case 4:
                    super.direction = 2;
            }

            super.frame = super.animSet.get(super.direction);
        }
    }

    protected final boolean canMove(int tile) {
        boolean allowed = false;
        switch (super.mode) {
            case 1:
                allowed = tile == 4;
                break;
            case 4:
            case 5:
                allowed = tile == 2 || tile == 5 || tile == 7;
                break;
            case 6:
                allowed = tile == 15;
                break;
            case 7:
                allowed = tile >= 3 && tile % 2 == 0;
            case 2:
            case 3:
        }

        return allowed;
    }

    protected final boolean tryChangeDirection() {
        int nextIndex = (super.patternIndex + 1) % super.pattern.length;
        byte action = super.pattern[nextIndex];
        boolean changed = false;
        switch (action) {
            default:
                break;
            case 1:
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
            case 10:
                changed = true;
                super.patternIndex = nextIndex;
                super.mode = action;
                super.highThreshold = 3;
                break;
            case 11:
                changed = true;
                super.patternIndex = nextIndex;
                super.mode = action;
                super.highThreshold = 100;
        }

        return changed;
    }

    protected final void act() {
        switch (super.mode) {
            case 1:
                this.moveTo(super.target.tileX, super.target.tileY, false);
                return;
            case 4:
            case 5: {
                super.target.lastDamage = 0;
                boolean hit;
                if (super.stage == 2) {
                    hit = this.hasClearPath();
                } else {
                    hit = this.hasClearSide();
                }

                if (hit) {
                    if (super.mode == 4) {
                        if (!super.target.isDone()) {
                            super.target.onKey(50);
                        }

                        if (!super.target.isDone()) {
                            super.target.onMouse(60, 30);
                        }

                        super.target.addPending(new AnimatedIcon(super.animSet, (byte) 9));
                        return;
                    }
                    if (super.mode == 5) {
                        this.spawnDamage(super.target.lastDamage);
                        super.target.addPending(new AnimatedIcon(super.animSet, (byte) 8));
                        return;
                    }
                }
                break;
            }
            case 6:
                for (int i = 0; i < 15; ++i) {
                    int tileX = super.tileX + (Math.abs(Unit.random.nextInt()) & 0xff) % 7 - 3;
                    int tileY = super.tileY + (Math.abs(Unit.random.nextInt()) & 0xff) % 7 - 3;
                    if (!Board.isBlocked(tileX, tileY)) {
                        new Monster((byte) 13, (short) (tileX << 4), (short) (tileY << 4), super.animSet, (byte) 10, true, this, this.getAgility(), super.heading, (byte) 3);
                    }
                }

                return;
            case 7:
                new Monster((byte) 13, super.target.offsetX, super.target.offsetY, super.animSet, (byte) 11, true, this, this.getAgility(), super.heading, (byte) 3);
                break;
            default:
                break;
        }
    }

    protected final void sendCommand(int x, int y) {
        switch (super.state) {
            case 6:
                Audio.sprites.draw((byte) 0, (byte) 1, super.stage, x, y);
                break;
            default:
                super.animSet.draw(super.direction, super.direction == 5 ? 1 : super.facing, super.stage, x, y);
        }

    }
}
