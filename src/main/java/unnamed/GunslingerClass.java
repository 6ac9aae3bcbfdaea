package unnamed;

final class GunslingerClass extends UnitStats {

	GunslingerClass(Hero owner) {
		super(owner);
	}

	private Monster2 markedTarget;
	private Monster2 target;


	public final boolean runStep(byte skill, int frame) {
		boolean onTime = false;
		boolean offHand = false;
		switch (skill) {
			case 0:
				switch (frame) {
					case 0:
						onTime = true;
						perform((byte) 0);
						break;
					case 2:
						onTime = true;
						offHand = true;
						break;
				}
				if (onTime) {
					attemptAction((byte) 0, -1, (byte) 4, offHand);
				}
				break;
			case 4:
				int effect = 4;
				switch (frame) {
					case 2:
						if (owner.findCoin((byte) 3) != null) {
							effect = 12;
						}
					case 0:
						onTime = true;
						break;
					case 6:
						if (owner.findCoin((byte) 5) != null) {
							effect = 13;
						}
					case 4:
						offHand = true;
						onTime = true;
						break;
				}
				if (onTime) {
					int power = calcValue((byte) 4, owner.getDerivedStat((byte) 1), false) + owner.getDamageRoll(offHand);
					attemptAction((byte) 4, power, (byte) effect, offHand);
					setState((byte) 4);
				}
				break;
			case 5:
				switch (frame) {
					case 0:
						setState((byte) 5);
						target = findNextTarget();
						if (target != null) {
							target.alert(14);
							target.addPopup(new Effect((byte) 14, 14));
						}
						break;
					case 9:
						Board.signal(1);
						break;
					case 10:
						owner.changeRage(-3);
						if (target != null) {
							int damage = computeDamage((byte) 5, owner.getAttack(false), false);
							target.attackPlayer(owner, (byte) 5, damage, false, owner.direction, (byte) 4, false, false, false);
						}
						Sound.play((byte) 1);
						break;
					case 12:
						owner.changeRage(1);
						break;
				}
				break;
			case 6:
				offHand = false;
				switch (frame) {
					case 1:
						target = findNextTarget();
						owner.forceMove(rpg.EncodedStrings.DIR_BACK[owner.direction]);
					case 3:
						offHand = true;
						break;
					case 5:
						break;
					default:
						return true;
				}
				int value = computeDamage((byte) 6, owner.getAttack(offHand), offHand);
				setState((byte) 6);
				if (target == null) {
					target = findNextTarget();
				}
				if (target != null) {
					owner.attackMonster(target, (byte) 6, value, owner.direction, (byte) 4, false, false, false);
				}
				break;
			case 7:
				offHand = false;
				switch (frame) {
					case 0:
						findNextTarget();
					case 4:
					case 8:
					case 12:
						setState((byte) 7);
						break;
					case 2:
					case 6:
					case 10:
						offHand = true;
						break;
					default:
						return true;
				}
				int power = calcValue((byte) 7, owner.getAttack(offHand), false);
				if (power > 0) {
					owner.attackWith((byte) 7, power, (byte) 4, offHand, false);
				}
				break;
			case 8:
				switch (frame) {
					case 0:
						setState((byte) 8);
						break;
					case 2:
						Board.signal(1);
						break;
					case 5:
						markedTarget = findNextTarget();
						if (markedTarget != null) {
							markedTarget.queueDelayed((byte) 16, 1);
						}
						break;
				}
				break;
			case 9:
				switch (frame) {
					case 0:
						setState((byte) 9);
						target = findNextTarget();
						if (target != null) {
							target.alert(14);
							target.addPopup(new Effect((byte) 14, 14));
						}
						break;
					case 11:
						owner.changeRage(-3);
						break;
					case 12:
						if (target != null) {
							int damage;
							if (target instanceof Creature) {
								damage = -90;
							} else {
								int chance = owner.getDamage((byte) 9);
								if (rpg.Dice.roll(0, 99) < chance) {
									damage = target.health + target.getAttackPower();
								} else {
									damage = owner.getDamageRoll(false) << 1;
								}
							}
							target.attackPlayer(owner, (byte) 9, damage, false, owner.direction, (byte) 15, false, false, false);
						}
						Sound.play((byte) 1);
						break;
					case 13:
						owner.changeRage(1);
						break;
				}
				break;
		}
		return true;
	}

	private int computeDamage(byte skill, int attack, boolean offHand) {
		int base = calcValue(skill, attack, false);
		int mod = owner.getDamageRoll(offHand);
		return base + mod;
	}

	private Monster2 findNextTarget() {
		if (markedTarget != null && markedTarget.isFrozen()) {
			if (markedTarget.isDone()) {
				markedTarget = null;
			} else {
				int dx = owner.posX - markedTarget.posX;
				if (Math.abs(dx) <= 96) {
					int dy = owner.posY - markedTarget.posY;
					if (Math.abs(dy) <= 96) {
						// turn the owner towards the kept target
						if (Math.abs(dy) <= Math.abs(dx) && dx != 0) {
							owner.setDirection(dx > 0 ? (byte) 3 : (byte) 4);
						} else {
							owner.setDirection(dy > 0 ? (byte) 1 : (byte) 2);
						}
						return markedTarget;
					}
				}
			}
		}
		target = owner.findTarget();
		return target;
	}

	private boolean attemptAction(byte skill, int power, byte effect, boolean offHand) {
		if (offHand && !hasArmor()) {
			return false;
		}
		target = findNextTarget();
		if (target != null) {
			return owner.attackMonster(target, skill, power, owner.direction, effect, false, offHand, false);
		}
		return false;
	}

	protected final byte getTier() {
		return 4;
	}

	public final boolean isReady(byte skill) {
		return hasWeapon();
	}

	protected final void setState(byte skill) {
		int sound = 9;
		switch (skill) {
			case 5:
			case 8:
			case 9:
				sound = 0;
				break;
		}
		Sound.play((byte) sound);
	}

	public final boolean isAvailable(byte skill) {
		return false;
	}
}
