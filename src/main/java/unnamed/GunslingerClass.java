package unnamed;

final class GunslingerClass extends UnitStats {

	GunslingerClass(Hero h) {
		super(h);
	}

	private Monster2 focusSprite;
	private Monster2 currentSprite;


	public final boolean canAfford(byte state, int action) {
		boolean found = false;
		boolean secondHand = false;
		switch (state) {
			case 0:
				switch (action) {
					case 0:
						found = true;
						perform((byte) 0);
						break;
					case 2:
						found = true;
						secondHand = true;
						break;
				}
				if (found) {
					attemptAction((byte) 0, -1, (byte) 4, secondHand);
				}
				break;
			case 4:
				int range = 4;
				switch (action) {
					case 2:
						if (owner.getEquipment((byte) 3) != null) {
							range = 12;
						}
					case 0:
						found = true;
						break;
					case 6:
						if (owner.getEquipment((byte) 5) != null) {
							range = 13;
						}
					case 4:
						secondHand = true;
						found = true;
						break;
				}
				if (found) {
					int power = calcValue((byte) 4, owner.getDerivedStat((byte) 1), false) + owner.getDamageRoll(secondHand);
					attemptAction((byte) 4, power, (byte) range, secondHand);
					setState((byte) 4);
				}
				break;
			case 5:
				switch (action) {
					case 0:
						setState((byte) 5);
						currentSprite = findNextSprite();
						if (currentSprite != null) {
							currentSprite.setAnimFrame(14);
							currentSprite.addPopup(new Effect((byte) 14, 14));
						}
						break;
					case 9:
						Board.signal(1);
						break;
					case 10:
						owner.updateSlot(-3);
						if (currentSprite != null) {
							int damage = computeOffset((byte) 5, owner.getAttack(false), false);
							currentSprite.attackPlayer(owner, (byte) 5, damage, false, owner.direction, (byte) 4, false, false, false);
						}
						Sound.play((byte) 1);
						break;
					case 12:
						owner.updateSlot(1);
						break;
				}
				break;
			case 6:
				secondHand = false;
				switch (action) {
					case 1:
						currentSprite = findNextSprite();
						owner.forceMove(rpg.EncodedStrings.DIR_BACK[owner.direction]);
					case 3:
						secondHand = true;
						break;
					case 5:
						break;
					default:
						return true;
				}
				int value = computeOffset((byte) 6, owner.getAttack(secondHand), secondHand);
				setState((byte) 6);
				if (currentSprite == null) {
					currentSprite = findNextSprite();
				}
				if (currentSprite != null) {
					owner.attackMonster(currentSprite, (byte) 6, value, owner.direction, (byte) 4, false, false, false);
				}
				break;
			case 7:
				secondHand = false;
				switch (action) {
					case 0:
						findNextSprite();
					case 4:
					case 8:
					case 12:
						setState((byte) 7);
						break;
					case 2:
					case 6:
					case 10:
						secondHand = true;
						break;
					default:
						return true;
				}
				int power = calcValue((byte) 7, owner.getAttack(secondHand), false);
				if (power > 0) {
					owner.attackWith((byte) 7, power, (byte) 4, secondHand, false);
				}
				break;
			case 8:
				switch (action) {
					case 0:
						setState((byte) 8);
						break;
					case 2:
						Board.signal(1);
						break;
					case 5:
						focusSprite = findNextSprite();
						if (focusSprite != null) {
							focusSprite.queueDelayed((byte) 16, 1);
						}
						break;
				}
				break;
			case 9:
				switch (action) {
					case 0:
						setState((byte) 9);
						currentSprite = findNextSprite();
						if (currentSprite != null) {
							currentSprite.setAnimFrame(14);
							currentSprite.addPopup(new Effect((byte) 14, 14));
						}
						break;
					case 11:
						owner.updateSlot(-3);
						break;
					case 12:
						if (currentSprite != null) {
							int contribution;
							if (currentSprite instanceof Creature) {
								contribution = -90;
							} else {
								int roll = owner.getDamage((byte) 9);
								if (rpg.Dice.roll(0, 99) < roll) {
									contribution = currentSprite.health + currentSprite.getAttackPower();
								} else {
									contribution = owner.getDamageRoll(false) << 1;
								}
							}
							currentSprite.attackPlayer(owner, (byte) 9, contribution, false, owner.direction, (byte) 15, false, false, false);
						}
						Sound.play((byte) 1);
						break;
					case 13:
						owner.updateSlot(1);
						break;
				}
				break;
		}
		return true;
	}

	private int computeOffset(byte kind, int defense, boolean aura) {
		int base = calcValue(kind, defense, false);
		int mod = owner.getDamageRoll(aura);
		return base + mod;
	}

	private Monster2 findNextSprite() {
		if (focusSprite != null && focusSprite.isFrozen()) {
			if (focusSprite.isDone()) {
				focusSprite = null;
			} else {
				int dx = owner.posX - focusSprite.posX;
				if (Math.abs(dx) <= 96) {
					int dy = owner.posY - focusSprite.posY;
					if (Math.abs(dy) <= 96) {
						// turn the owner towards the kept target
						if (Math.abs(dy) <= Math.abs(dx) && dx != 0) {
							owner.setDirection(dx > 0 ? (byte) 3 : (byte) 4);
						} else {
							owner.setDirection(dy > 0 ? (byte) 1 : (byte) 2);
						}
						return focusSprite;
					}
				}
			}
		}
		currentSprite = owner.findTarget();
		return currentSprite;
	}

	private boolean attemptAction(byte type, int power, byte effect, boolean force) {
		if (force && !hasArmor()) {
			return false;
		}
		currentSprite = findNextSprite();
		if (currentSprite != null) {
			return owner.attackMonster(currentSprite, type, power, owner.direction, effect, false, force, false);
		}
		return false;
	}

	protected final byte getTier() {
		return 4;
	}

	public final boolean isReady(byte action) {
		return hasWeapon();
	}

	protected final void setState(byte action) {
		int sound = 9;
		switch (action) {
			case 5:
			case 8:
			case 9:
				sound = 0;
				break;
		}
		Sound.play((byte) sound);
	}

	public final boolean isAvailable(byte action) {
		return false;
	}
}
