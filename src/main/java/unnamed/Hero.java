/*
 * Runs the player character and keeps the whole game's progress in static fields: health, energy,
 * owned weapons, part pools, sidearms, equipment and ammo. These fields outlive levels, and
 * initGame resets them. Each frame think sends type 15 to updateLogic. That method applies hazard
 * and equipment effects, regeneration and reloading, then moves finished animations back to idle,
 * then reads input in a fixed order of priority. onEnterLevel calls loadWeaponStats before
 * equipWeapon. fireWeapon, findTarget and reloadWeapon all read currentWeapon without a null
 * check, so it must be set first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// -----------------------------------------------------------------------------
// Hero - The controllable player character.
//
// Handles continuous movement and shooting as well as discrete input events
// like using the sidearm, melee and energy actions. Global game state like
// health, energy, weapons, items and ammo lives here as well as some shared
// static methods for manipulating that data.
//
// More generic code like animation stuff and collision is handled by the base
// sprite classes.
// -----------------------------------------------------------------------------
public class Hero extends FollowSprite {

  public static final byte[][] shotOffsets = new byte[][] {
    new byte[] { 15, 0, -38},
    new byte[] { 10, 0, -30},
    new byte[] { -2, 0, -30},
    new byte[] {-10, 0, -30},
    new byte[] {-15, 0, -38},
    new byte[] {-10, 0, -42},
    new byte[] { -2, 0, -45},
    new byte[] { 10, 0, -42},
  };

  public static final byte[][] moveOffsets = new byte[][] {
    new byte[] { 12, -28},
    new byte[] { -2, -20},
    new byte[] {-12, -28},
    new byte[] { 5, -50},
  };

  /**
   * Index 0 pays for bullet time (key 512) and index 1 for state 48 (key 1024). Index 2 pays for
   * the instant kill (key 2048) and index 3 for every dash. A cost equal to the current energy is
   * allowed: 4 - 4 = 0 passes the >= 0 check.
   */
  public static final byte[] energyCosts = new byte[] { 4, 2, 8, 2 };

  /**
   * easyMode halves incoming damage, with a floor of 1, and doubles shotDamage in loadWeaponStats.
   */
  public static boolean easyMode = false;
  /**
   * When set, consumeAmmo returns at once, so neither reserve nor sidearm ammo goes down.
   */
  public static boolean ammoUnlimited = false;
  /**
   * Pins maxEnergy at 18 whatever the weapon gives.
   */
  public static boolean fastMode = false;

  /**
   * loadWeaponStats derives maxEnergy and reloadTime from the current weapon. reloadCounter counts
   * frames while the clip is empty, and updateLogic reloads once it reaches reloadTime.
   */
  public static int maxEnergy, energy, reloadTime, reloadCounter;

  /**
   * With maxHealth 250, the hazard drain is 250 / 100 = 2 per tenth frame, or 250 / 200 = 1 with
   * equipment 6.
   */
  public static int health, maxHealth = 250;

  // Stuff you have gathered/acquired since starting the game.
  public static Weapon[][] weapons = new Weapon[3][4];
  /**
   * Fill count for each row of weapons, one row per weapon kind 0-2, four slots per row.
   * storeWeapon appends at this index.
   */
  public static byte[] weaponCounts = new byte[3];
  /**
   * Set by initGame and equipWeapon, and read without a null check every frame.
   */
  public static Weapon currentWeapon;

  /**
   * One pool per item kind 0-2. storeItem and findItem choose among the three with the same
   * switch.
   */
  public static ItemPool pistolParts = new ItemPool(15, 5);
  public static ItemPool smgParts = new ItemPool(15, 5);
  public static ItemPool shotgunParts = new ItemPool(15, 5);

  /**
   * Ids in the order addSidearm received them, up to five. selectedSlot holds a sidearm id
   * (initGame copies ownedSidearms[0] into it). It indexes sidearmAmmo and picks the sidearm
   * branch in updateLogic.
   */
  public static byte[] ownedSidearms = new byte[5];
  public static int sidearmCount = 0;
  public static int selectedSlot = 0;

  public static byte[] ownedEquipment = new byte[7];
  public static int equipmentCount = 0;

  /**
   * The active equipment id, or -1 for none. In the code here, 0 cuts damage by 12 and 1 doubles
   * energy regeneration. 2 regenerates health, 3 drains health every frame, and 6 halves the
   * hazard drain.
   */
  public static int equipment = -1;

  /**
   * Reserve per weapon kind, capped at 999 by addAmmo. sidearmAmmo is indexed by sidearm id and
   * capped at 9.
   */
  public static short[] ammo = new short[3];
  public static byte[] sidearmAmmo = new byte[5];

  /**
   * While usingSidearm is true, updateLogic handles no normal input. sidearmTimer counts the
   * remaining frames of sidearm 3's stream of shots. hitCooldown gives 20 frames of immunity after
   * each hit.
   */
  public boolean usingSidearm = false;
  public int sidearmTimer, hitCooldown;

  public Hero() { }

  public Hero(GameScene scene) {
    super(scene);
  }

  public void onEnterLevel() {
    super.onEnterLevel();

    // loadWeaponStats runs before equipWeapon, so equipWeapon's burst values win. For kind 1,
    // loadWeaponStats sets burstSize 3 and equipWeapon then sets 5.
    switch (type) {
    case 15: case 16: case 17:
      loadWeaponStats();
      energy = maxEnergy;

      equipWeapon(currentWeapon);
      break;
    }
  }

  // Derives the facing from the animation state. States 8-15 and 50 raise the
  // top of the bounds, the other states put it back.
  public void setAnimState(int newState, boolean reset) {
    super.setAnimState(newState, reset);

    // bounds[1] == -20 doubles as the marker for a raised top. The other cases restore defaultY
    // only while that marker is still there.
    switch (state) {
    case 8: case 9: case 10: case 11:
    case 12: case 13: case 14: case 15: case 50:
      bounds[1] = -20;
      facing = state % 4;
      break;

    case 20: case 21: case 22: case 23:
    case 24: case 25: case 26: case 27:
      if (bounds[1] == -20) bounds[1] = defaultY;
      // Aim states come in pairs per facing, so (23 - 20) / 2 = 1: states 22 and 23 face 1.
      // fireWeapon picks from these with 20 + off, where off runs 0-7.
      facing = (state-20) / 2;
      break;

    // States 48 and 49 lower the bounds but keep the previous facing.
    case 48: case 49:
      if (bounds[1] == -20) bounds[1] = defaultY;
      break;

    case 62: case 63: case 64: case 65:
    case 66: case 67: case 68: case 69:
    case 70: case 71: case 72: case 73:
    case 74: case 75: case 76: case 77:
      if (bounds[1] == -20) bounds[1] = defaultY;
      // States 62-77 repeat the four facings: (66 - 62) % 4 = 0 and (71 - 62) % 4 = 1.
      facing = (state-62) % 4;
      break;

    case 78: case 79: case 80: case 81:
      if (bounds[1] == -20) bounds[1] = defaultY;
      facing = (state-78) % 4;
      break;

    case 87: case 88: case 89: case 90:
    case 91: case 92: case 93: case 94:
      if (bounds[1] == -20) bounds[1] = defaultY;
      facing = (state-87) / 2;
      break;

    default:
      if (bounds[1] == -20) bounds[1] = defaultY;
      facing = state % 4;
      break;
    }
  }

  public void equipWeapon(Weapon w) {
    // A null weapon changes nothing. An unknown kind still becomes currentWeapon but keeps the old
    // animation, burst and range.
    if (w == null) return;

    currentWeapon = w;
    switch (w.kind) {
    case 0:
      animation = scene.animations[15];
      burstSize = 1;
      burstLeft = 1;
      // findTarget compares squared distance with range squared, so 130 allows targets up to 16900
      // squared units away.
      range = 130;
      scene.loadInstantKillAnim(99);
      break;

    case 1:
      animation = scene.animations[16];
      burstSize = 5;
      burstLeft = 5;
      range = 160;
      scene.loadInstantKillAnim(100);
      break;

    case 2:
      animation = scene.animations[17];
      burstSize = 1;
      burstLeft = 1;
      range = 100;
      scene.loadInstantKillAnim(101);
      break;
    }

    // Reapplies the current state on the newly assigned animation so the bounds and facing stay in
    // step with it.
    setAnimState(state, false);
  }

  public static void addWeapon(int type) {
    storeWeapon(new Weapon(type));
  }

  public static void storeWeapon(Weapon w) {
    if (w == null) return;

    // w.kind must be 0-2 to index the rows. A fifth weapon of one kind only prints an error and is
    // dropped.
    if (weaponCounts[w.kind] < weapons[w.kind].length) {
      weapons[w.kind][weaponCounts[w.kind]++] = w;
    } else {
      System.out.println("addweapon error!");
    }
  }

  public static void clearWeapons() {
    for (int i=0; i<weapons.length; i++) {
      for (int j=0; j<weapons[i].length; j++) {
        if (weapons[i][j] != null) {
          // Each weapon is released before its slot is nulled, and the counts are zeroed
          // afterwards, so the next storeWeapon writes from slot 0 again.
          weapons[i][j].release();
          weapons[i][j] = null;
        }
      }
    }

    for (int i=0; i<weaponCounts.length; i++) {
      weaponCounts[i] = 0;
    }
  }

  public static void addItem(int id) {
    storeItem(new Item(id));
  }

  public static void storeItem(Item item) {
    if (item == null) return;

    // contains keeps each item once per pool. Kinds outside 0-2 are ignored.
    switch (item.kind) {
    case 0: if (!pistolParts.contains(item)) pistolParts.add(item); break;
    case 1: if (!smgParts.contains(item)) smgParts.add(item); break;
    case 2: if (!shotgunParts.contains(item)) shotgunParts.add(item); break;
    }
  }

  /**
   * Returns the collected item with this id, or null. Ids outside Item.itemTable, kinds the switch
   * does not know, and items never stored all give null.
   */
  public static Item findItem(int id) {
    if (id < 0 || id >= Item.itemTable.length) return null;

    // Column 0 of the table row gives the kind, which selects the pool to search linearly.
    byte kind = Item.itemTable[id][0];

    ItemPool pool = null;
    switch (kind) {
    case 0: pool = pistolParts; break;
    case 1: pool = smgParts; break;
    case 2: pool = shotgunParts; break;
    }

    if (pool == null) return null;

    for (int i=0; i<pool.size(); i++) {
      Item item = (Item)pool.get(i);
      if (item.id == id) return item;
    }

    return null;
  }

  public static void clearItems() {
    pistolParts.clear();
    smgParts.clear();
    shotgunParts.clear();
  }

  public static void addSidearm(int id) {
    // Adding past five sidearms is ignored without notice. The id is narrowed to a byte.
    if (sidearmCount >= ownedSidearms.length) return;
    ownedSidearms[sidearmCount++] = (byte)id;
  }

  public static void clearSidearms() {
    for (int i=0; i<ownedSidearms.length; i++) ownedSidearms[i] = 0;
    sidearmCount = 0;
  }

  /**
   * Same rules as addSidearm: at most seven entries, extra ones dropped.
   */
  public static void addEquipment(int id) {
    if (equipmentCount >= ownedEquipment.length) return;
    ownedEquipment[equipmentCount++] = (byte)id;
  }

  public static void clearEquipment() {
    for (int i=0; i<ownedEquipment.length; i++) ownedEquipment[i] = 0;
    equipmentCount = 0;
  }

  public static void addAmmo(boolean main, int type, int count) {
    if (main) {
      // Adds and then clamps: 990 + 20 = 1010 is stored as 999, and a sidearm at 8 + 5 = 13
      // becomes 9.
      ammo[type] += count;
      ammo[type] = (short)Math.min(ammo[type], 999);
    } else {
      sidearmAmmo[type] += count;
      sidearmAmmo[type] = (byte)Math.min(sidearmAmmo[type], 9);
    }
  }

  public static void consumeAmmo(boolean main, int type, int count) {
    // ammoUnlimited turns every consumption into a no-op, for reserve and sidearm ammo alike.
    if (ammoUnlimited) return;

    if (main) {
      // Subtracts and then clamps at zero: 3 - 5 = -2 is stored as 0.
      ammo[type] -= count;
      ammo[type] = (short)Math.max(ammo[type], 0);
    } else {
      sidearmAmmo[type] -= count;
      sidearmAmmo[type] = (byte)Math.max(sidearmAmmo[type], 0);
    }
  }

  public void think() {
    // Type 15 runs the full per-frame logic and type 114 only the death check. Other types do
    // nothing here.
    switch (type) {
    case 15: updateLogic(); break;
    case 114: checkDeath(); break;
    }
  }

  /**
   * Steps run in this order each frame: camera, hazards and equipment, regeneration, reload,
   * cooldowns, carrying, the tile underfoot, target cleanup, state transitions, sidearm fire,
   * grabbing, then buttons. Each early return skips everything after it.
   */
  public void updateLogic() {
    if (!scene.idleFlag) updateView();

    // Hazard 0 drains only on every tenth frame. Health may go below zero here, and the hit-state
    // branch later turns that into the revive prompt.
    if (scene.hasHazard(0) && scene.frameCount % 10 == 0) {
      if (equipment == 6) {
        health -= maxHealth / 200;
      } else {
        health -= maxHealth / 100;
      }
    }

    // Regeneration
    if (equipment == 1) {
      // Equipment 1 gives one energy point every 25 frames instead of every 50. Both rates are
      // clamped to maxEnergy just below.
      if (scene.frameCount % 25 == 0) energy++;
    } else {
      if (scene.frameCount % 50 == 0) energy++;
    }
    energy = Math.min(energy, maxEnergy);

    // Equipment 2 heals two points every tenth frame, never above maxHealth.
    if (equipment == 2) {
      if (scene.frameCount % 10 == 0) {
        health += 2;
        health = Math.min(health, maxHealth);
      }
    }

    // Equipment 3 drains maxHealth / 100 (2 at 250) on every frame, not every tenth.
    if (equipment == 3) {
      health -= maxHealth / 100;
    }

    // Reload mechanic
    if (currentWeapon.clip <= 0 && reloadCounter < reloadTime) {
      // Once the counter reaches reloadTime, reloadWeapon runs and the counter restarts. With an
      // empty reserve, reloadWeapon only shows its message, so the message returns every
      // reloadTime + 1 frames.
      reloadCounter++;
    } else if (currentWeapon.clip <= 0 && reloadCounter >= reloadTime) {
      reloadWeapon();
      reloadCounter = 0;
    }

    // cooldown is set by fireWeapon when a burst is used up and gates the next refill.
    if (cooldown > 0) cooldown--;
    if (hitCooldown > 0) hitCooldown--;

    Npc grab = null;
    if (carried == null) {
      grab = findCarryable();
    } else {
      // Pressing key 256 while carrying an Npc puts it down and frees its target. Returning at
      // once keeps the same press from reaching the attack branch below.
      if (carried instanceof Npc && Input.isKeyPressed(256)) {
        carried.setAnimState(0, true);
        ((Npc)carried).target = null;
        carried = null;
        handsFree = true;
        return;
      }
    }

    // tileUnder picks between two state sets. On tiles 7-10 idle is 8 + facing and walking is 12 +
    // facing; elsewhere they are 0 + facing and 4 + facing.
    updateTileUnder();

    // Remove previous target if it disappeared.
    if (target == null || !canReach(target) || !target.active) {
      target = null;
      scene.targetMarker.deactivate();
    }

    // State-specific stuff.
    switch (state) {
    // Idle states look for a target only when none is held. Like most branches below, they drop
    // back to idle for the tile underfoot once the animation finishes.
    case 0: case 1: case 2: case 3:
    case 8: case 9: case 10: case 11:
      if (target == null || !target.active) findTarget(facing);
      if (animFinished) {
        if (tileUnder >= 7 && tileUnder <= 10) {
          startAction(facing + 8, 0, 0, true, true);
        } else {
          startAction(facing + 0, 0, 0, true, true);
        }
      }
      break;

    case 4: case 5: case 6: case 7:
    case 12: case 13: case 14: case 15:
      // Walking states search again every frame, so the nearest target in the walk direction
      // replaces the old one.
      findTarget(facing);
      if (animFinished) {
        if (tileUnder >= 7 && tileUnder <= 10) {
          startAction(facing + 8, 0, 0, true, true);
        } else {
          startAction(facing + 0, 0, 0, true, true);
        }
      }
      break;

    // States 16-19, started by the dashes below, and states 28-31, 49 and 50 only return to idle
    // when done.
    case 16: case 17: case 18: case 19:
    case 28: case 29: case 30: case 31:
    case 49: case 50:
      if (animFinished) {
        if (tileUnder >= 7 && tileUnder <= 10) {
          startAction(facing + 8, 0, 0, true, true);
        } else {
          startAction(facing + 0, 0, 0, true, true);
        }
      }
      break;

    case 20: case 21: case 22: case 23:
    case 24: case 25: case 26: case 27:
    case 87: case 88: case 89: case 90:
    case 91: case 92: case 93: case 94:
      if (target == null || !target.active) findTarget(facing);
      if (animFinished) {
        if (tileUnder >= 7 && tileUnder <= 10) {
          startAction(facing + 8, 0, 0, true, true);
        } else {
          startAction(facing + 0, 0, 0, true, true);
        }
      }
      break;

    // Hit reactions 32-35 (light) and 51-54 (flung) lead to the revive prompt 55-58 with the same
    // facing if health ran out.
    case 32: case 33: case 34: case 35:
    case 51: case 52: case 53: case 54:
      if (animFinished) {
        if (health <= 0) {
          startAction(facing + 55, 0, 0, false, true);
          break;
        }
        if (tileUnder >= 7 && tileUnder <= 10) {
          startAction(facing + 8, 0, 0, true, true);
        } else {
          startAction(facing + 0, 0, 0, true, true);
        }
      }
      break;

    case 36: case 37: case 38: case 39:
    case 40: case 41: case 42: case 43:
      if (animFinished) {
        // tryMelee sets queuedAnim to state + 4 on a hit. A hit in 36-39 thus chains into 40-43,
        // and a hit there chains into 44-47. Resetting it to -1 stops the chain from repeating.
        if (queuedAnim != -1) {
          startAction(queuedAnim, 0, 0, false, true);
          queuedAnim = -1;
        } else {
          if (tileUnder >= 7 && tileUnder <= 10) {
            startAction(facing + 8, 0, 0, true, true);
          } else {
            startAction(facing + 0, 0, 0, true, true);
          }
        }
      }
      break;

    case 44: case 45: case 46: case 47:
      if (animFinished) {
        if (tileUnder >= 7 && tileUnder <= 10) {
          startAction(facing + 8, 0, 0, true, true);
        } else {
          startAction(facing + 0, 0, 0, true, true);
        }
      }
      break;

    // No automatic change here. These states last until some other call replaces them.
    case 48:
    case 62: case 63: case 64: case 65:
    case 66: case 67: case 68: case 69:
      break;

    // Revive prompt.
    case 55: case 56: case 57: case 58:
      // Once the death animation ends, runPurchaseMenu decides the outcome. True refills health
      // and energy and returns to idle. False stops the scene and flags game over. The return
      // skips all input this frame.
      if (animFinished) {
        if (GameUi.runPurchaseMenu(GameEngine.canvas.getGraphics(),
            "原地复活，开启后在死亡的地方原地复活。", 0)) {
          health = maxHealth;
          energy = maxEnergy;
          startAction(facing + 0, 0, 0, true, true);
        } else {
          scene.running = false;
          scene.gameOver = true;
        }
      }
      return;

    case 70: case 71: case 72: case 73:
    case 74: case 75: case 76: case 77:
      // This is the frame where we play the effect.
      if (frameIndex == 2) {
        fireAt(scene.aimSprite, x, y, selectedSlot == 0 ? 4 : 5);
        consumeAmmo(false, selectedSlot == 0 ? 0 : 1, 1);
      }

      if (animFinished) {
        if (tileUnder >= 7 && tileUnder <= 10) {
          // Uses setAnimation instead of startAction to return to idle, picking 8 + facing or 0 +
          // facing by tile.
          setAnimation(8 + facing, true, false);
        } else {
          setAnimation(0 + facing, true, false);
        }
      }
      break;

    default:
      if (target == null || !target.active) findTarget(facing);
      if (animFinished) {
        if (tileUnder >= 7 && tileUnder <= 10) {
          startAction(facing + 8, 0, 0, true, true);
        } else {
          startAction(facing + 0, 0, 0, true, true);
        }
      }
      break;
    }

    // Sidearm 3 fires shot type 6 in the facing direction once per frame. From the timer value of
    // 10 set below, that is ten shots, after which the flag clears. Other input is ignored
    // meanwhile.
    if (sidearmTimer > 0 && usingSidearm) {
      sidearmTimer--;
      fireInDirection(facing, x, y, 6);

      if (sidearmTimer == 0) usingSidearm = false;
      return;
    }

    // Key 256 next to a free type-44 Npc picks it up. The Npc's target is set to the hero, which
    // also stops findCarryable from offering it again. handsFree false makes findTarget hide the
    // marker.
    if (grab != null) {
      if (Input.isKeyPressed(256) && carried == null) {
        carried = grab;
        grab.target = this;
        grab.setAnimState(12, true);
        handsFree = false;
        return;
      }
    }

    // Buttons are read only while the camera follows the hero. While aiming, keys 32 or 8 only
    // clear usingSidearm, and the camera stays where it is.
    if (scene.cameraTarget != this || usingSidearm) {
      if (usingSidearm && (Input.isKeyPressed(32) || Input.isKeyPressed(8))) {
        usingSidearm = false;
      }
      return;
    }

    if (carried != null) return;

    // Melee slashing
    if (state >= 36 && state <= 47) {
      if (Input.isKeyPressed(256)) tryMelee();

    // Main action buttons.
    } else if (state <= 15 || state == 48) {
      // Bullet time cannot restart while it is active. It costs 4 energy and lasts 100 of the
      // scene's ticks.
      if (Input.isKeyPressed(512) && energy - energyCosts[0] >= 0
          && !scene.bulletTime) {
        scene.bulletTime = true;
        scene.bulletTimeLeft = 100;
        energy -= energyCosts[0];
      }

      if (Input.isKeyPressed(1024)) {
        if (energy - energyCosts[1] >= 0) {
          startAction(48, 0, 0, true, true);
          energy -= energyCosts[1];
        }

      } else if (Input.isKeyPressed(2048)) {
        if (energy - energyCosts[2] >= 0) {
          energy -= energyCosts[2];
          scene.bulletTime = false;
          // Costs 8 and ends bullet time first. The animation it plays was loaded by equipWeapon
          // for the current weapon kind.
          scene.playInstantKill(GameEngine.canvas.getGraphics());
        }

      // Sidearm.
      } else if (Input.isKeyPressed(32) || Input.isKeyPressed(8)) {
        // Each branch needs ammo for selectedSlot. Slots 0 and 1 spend their round later, in
        // states 70-77. Slot 4 spends nothing here and leaves usingSidearm set.
        if (sidearmAmmo[selectedSlot] > 0) {
          usingSidearm = true;
          switch (selectedSlot) {
          case 0: case 1:
            if (tileUnder >= 7 && tileUnder <= 10) {
              startAction(66 + facing, 0, 0, true, true);
            } else {
              startAction(62 + facing, 0, 0, true, true);
            }
            scene.aimSprite.resetFrame();
            // Places the aim sprite 10 units ahead. Facing 0 is +x, 1 is +y, 2 is -x and 3 is -y,
            // the same mapping the dashes and walking use.
            switch (facing) {
            case 0:
              scene.aimSprite.x = x+10;
              scene.aimSprite.y = y;
              break;
            case 1:
              scene.aimSprite.x = x;
              scene.aimSprite.y = y+10;
              break;
            case 2:
              scene.aimSprite.x = x-10;
              scene.aimSprite.y = y;
              break;
            case 3:
              scene.aimSprite.x = x;
              scene.aimSprite.y = y-10;
              break;
            }

            scene.aimPoints = null;
            scene.aimSprite.setAnimation(0, true, true);
            scene.setCameraTarget(scene.aimSprite);

            break;

          case 2:
            consumeAmmo(false, 2, 1);
            usingSidearm = false;
            // Slot 2 spends its round and spawns from pool 10 at once, so usingSidearm is cleared
            // again in the same frame.
            scene.spawnFromPool(scene.spritePools[10], 3, x, y);
            break;

          case 3:
            consumeAmmo(false, 3, 1);
            // Slot 3 starts the 10-frame stream handled at the top of the next frames.
            startAction(78 + facing, 0, 0, false, true);
            sidearmTimer = 10;
            break;

          case 4:
            scene.aimSprite.resetFrame();
            scene.aimSprite.x = x;
            scene.aimSprite.y = y;
            scene.aimSprite.setAnimation(2, true, true);
            scene.setCameraTarget(scene.aimSprite);
            break;
          }
        } else {
          // With no sidearm ammo a message box is shown and the frame ends without acting.
          GameUi.drawMessageBox(GameEngine.canvas.getGraphics(),
            "当前副武器子弹耗尽", 15, 0);
          return;
        }

      } else if (Input.isDoubleTapped(1)) {
        if (energy - energyCosts[3] >= 0) {
          startAction(19, 0, -12288, false, true);
          energy -= energyCosts[3];
        }
      } else if (Input.isDoubleTapped(16)) {
        if (energy - energyCosts[3] >= 0) {
          startAction(17, 0, 12288, false, true);
          energy -= energyCosts[3];
        }
      } else if (Input.isDoubleTapped(64)) {
        if (energy - energyCosts[3] >= 0) {
          startAction(18, -12288, 0, false, true);
          energy -= energyCosts[3];
        }
      } else if (Input.isDoubleTapped(4)) {
        if (energy - energyCosts[3] >= 0) {
          startAction(16, 12288, 0, false, true);
          energy -= energyCosts[3];
        }

      } else if (Input.isKeyPressed(128) || Input.isKeyPressed(2)) {
        // Keys 128 or 2 dash toward the current facing, with the same cost and states as the
        // double taps.
        if (energy - energyCosts[3] >= 0) {
          switch (facing) {
          case 0:
            startAction(16, 12288, 0, false, true);
            break;
          case 1:
            startAction(17, 0, 12288, false, true);
            break;
          case 2:
            startAction(18, -12288, 0, false, true);
            break;
          case 3:
            startAction(19, 0, -12288, false, true);
            break;
          }
          energy -= energyCosts[3];
        }

      // Main attack buttons.
      } else if (Input.isKeyPressed(256)) {
        // A fresh press tries melee first and fires only when no one was hit. A held key keeps
        // firing unless the last action was a melee state 36-47.
        if (!tryMelee()) fireWeapon();
      } else if (Input.isKeyDown(256)) {
        if (lastAction < 36 || lastAction > 47) {
          fireWeapon();
        }

      // Walking.
      } else if (Input.isKeyPressed(1) || Input.isKeyDown(1)) {
        // Walking runs at 8192 per frame, or half that on tiles 7-10. Keys are checked in order 1,
        // 16, 64, 4, so holding two keys walks the first one.
        if (tileUnder >= 7 && tileUnder <= 10) {
          startAction(15, 0, -4096, true, false);
        } else {
          startAction(7, 0, -8192, true, false);
        }
      } else if (Input.isKeyPressed(16) || Input.isKeyDown(16)) {
        if (tileUnder >= 7 && tileUnder <= 10) {
          startAction(13, 0, 4096, true, false);
        } else {
          startAction(5, 0, 8192, true, false);
        }
      } else if (Input.isKeyPressed(64) || Input.isKeyDown(64)) {
        if (tileUnder >= 7 && tileUnder <= 10) {
          startAction(14, -4096, 0, true, false);
        } else {
          startAction(6, -8192, 0, true, false);
        }
      } else if (Input.isKeyPressed(4) || Input.isKeyDown(4)) {
        if (tileUnder >= 7 && tileUnder <= 10) {
          startAction(12, 4096, 0, true, false);
        } else {
          startAction(4, 8192, 0, true, false);
        }

      } else {
        // With no key held, walking and aim states fall back to idle for the tile underfoot.
        switch (state) {
        case 4: case 5: case 6: case 7:
          if (tileUnder >= 7 && tileUnder <= 10) {
            startAction(facing + 8, 0, 0, true, true);
          } else {
            startAction(facing + 0, 0, 0, true, true);
          }
          break;
        case 12: case 13: case 14: case 15:
          if (tileUnder >= 7 && tileUnder <= 10) {
            startAction(facing + 8, 0, 0, true, true);
          } else {
            startAction(facing + 0, 0, 0, true, true);
          }
          break;
        case 20: case 21: case 22: case 23:
        case 24: case 25: case 26: case 27:
          if (tileUnder >= 7 && tileUnder <= 10) {
            startAction(facing + 8, 0, 0, true, true);
          } else {
            startAction(facing + 0, 0, 0, true, true);
          }
          break;
        }
      }

      // A direction pressed within the last 5 frames on the matching tile (8 up, 10 down, 7 left,
      // 9 right) starts state 28-31. This runs after the branches above and can replace what they
      // started. Those states can cross tile 6 (see isBlocking) and take no damage.
      if (Input.isPressedRecently(1, 5)) {
        if (tileUnder == 8) startAction(31, 0, -8192, false, true);
      } else if (Input.isPressedRecently(16, 5)) {
        if (tileUnder == 10) startAction(29, 0, 8192, false, true);
      } else if (Input.isPressedRecently(64, 5)) {
        if (tileUnder == 7) startAction(30, -8192, 0, false, true);
      } else if (Input.isPressedRecently(4, 5)) {
        if (tileUnder == 9) startAction(28, 8192, 0, false, true);
      }
    }
  }

  public void checkDeath() {
    switch (state) {
    // Used for type 114: states 1 and 2 fall back to 0 when finished, and the shared static health
    // decides game over.
    case 1: case 2:
      if (animFinished) setAnimation(0, true, false);
      break;
    }

    if (health <= 0) {
      scene.gameOver = true;
      scene.running = false;
    }
  }

  public ActorSprite findTarget(int dir) {
    // Weapon kind 2 and full hands never target. The marker is hidden and null returned, but any
    // existing target field is left as is.
    if (currentWeapon.kind == 2 || !handsFree) {
      scene.targetMarker.deactivate();
      return null;
    }

    int dist, d, dx = 0, dy = 0, index = -1, bestDist = Integer.MAX_VALUE;
    ActorSprite found = null;

    for (int i=0; i<scene.spriteCount; i++) {
      Sprite go = scene.sprites[i];
      if (go == this) continue;

      dist = Integer.MAX_VALUE;
      // Only type-32 sprites and living enemies outside states 32-39 are candidates. The others
      // keep dist at MAX_VALUE and are skipped.
      if (go.type == 32) {
        dx = x-go.x; dy = y-go.y;
        dist = dx*dx + dy*dy;
      } else if (go instanceof Enemy) {
        if (go.state >= 32 && go.state <= 39) continue;
        if (go.hitPoints <= 0) continue;
        dx = x-go.x; dy = y-go.y;
        dist = dx*dx + dy*dy;
      }

      if (dist != Integer.MAX_VALUE) {
        if (dist <= this.range * this.range) {
          d = dist;
          // Type-32 sprites count at a quarter of their squared distance. At range 130, one 100
          // units away scores 2500 and beats an enemy 60 away at 3600.
          if (go.type == 32) d /= 4;
          // dx and dy run from the candidate to the hero, so facing 0 accepts dx <= 0, meaning
          // candidates at or right of the hero. The strict < keeps the earlier sprite on ties.
          if (d < bestDist) {
            switch (dir) {
            case 0:
              if (dx <= 0) {
                bestDist = d;
                index = i;
              }
              break;
            case 1:
              if (dy <= 0) {
                bestDist = d;
                index = i;
              }
              break;
            case 2:
              if (dx >= 0) {
                bestDist = d;
                index = i;
              }
              break;
            case 3:
              if (dy >= 0) {
                bestDist = d;
                index = i;
              }
              break;
            }
          }
        }
      }
    }

    // The marker is placed 30 above the target and restarted only when the target changes. When
    // nothing is found, the old target stays set and null is returned.
    if (index != -1) {
      found = (ActorSprite)scene.sprites[index];
      if (target == null || target != found) {
        target = found;
        scene.targetMarker.x = target.x;
        scene.targetMarker.y = target.y - 30;
        scene.targetMarker.resetFrame();
        scene.targetMarker.setAnimation(0, false, true);
      }
    }

    return found;
  }

  // Handles both shooting and animation.
  public void fireWeapon() {
    // An empty clip does nothing here. Refilling happens in updateLogic once reloadCounter reaches
    // reloadTime.
    if (currentWeapon.clip <= 0) return;

    // Eight aim directions; the facing maps onto the even ones.
    int off = facing * 2;

    // No target aims along the facing. A reachable target aims with directionTo. An unreachable
    // one starts no aim animation, and off stays facing * 2.
    if (target == null) {
      startAction(87 + off, 0, 0, true, false);
    } else if (canReach(target)) {
      off = ActorSprite.directionTo
        (target.x - x, target.y - y);
      startAction(87 + off, 0, 0, true, false);
    }

    // Shots come from burstLeft. Once it is used up, a call with cooldown at zero refills it to
    // burstSize and sets cooldown to cooldownBase + 3 per burst shot. For example, 30 + 5 * 3 = 45
    // for a five-round burst. burstLeft can drop below zero while waiting, and the refill resets
    // it.
    if (burstLeft-- > 0) {
      currentWeapon.clip--;

      int kind = currentWeapon.kind;
      GameEngine.canvas.shake(2, MathUtil.randomRange(-1, 1),
        MathUtil.randomRange(-1, 1));

      switch (kind) {
      case 0:
      case 1:
        // Kinds 0 and 1 pass the kind as the shot type. A target that is set but out of reach is
        // dropped instead.
        if (target == null) {
          int startX = x, startY = y;
          startAction(20 + off, 0, 0, true, false);
          fireInDirection(facing, startX, startY, 0 + kind);
          break;
        } else if (canReach(target)) {
          startAction(20 + off, 0, 0, true, false);
          fireAt(target, x, y, 0 + kind);
          break;
        }
        target = null;
        break;

      // Kind 2 never has a target, since findTarget refuses it, so it always fires along the
      // facing and adds effect 3 + off.
      case 2: {
        int startX = x, startY = y;
        startAction(20 + off, 0, 0, true, false);
        fireInDirection(facing, startX, startY, 0 + kind);
        scene.spawnEffect(3 + off, x, y, 0, 0, layer, true);
        break;
      }
      }
    } else if (cooldown > 0) {
      return;
    } else {
      burstLeft = burstSize;
      cooldown = cooldownBase + burstSize * 3;
    }
  }

  public boolean isBlocking(int tile) {
    // Tile 6 blocks the hero in every state except 28-31, the moves started from tiles 7-10.
    return super.isBlocking(tile)
      || (tile == 6 && (state < 28 || state > 31));
  }

  // The hit box penetrates a bit into your walk direction.
  public boolean tryMelee() {
    boolean success = false;
    // Facing 0 puts the right edge at three times hitBox[2], so 8 becomes x + 24, and doubles both
    // vertical edges. Facing 2 mirrors this on the left. Facings 1 and 3 only triple the bottom or
    // top edge.
    int x1 = x+hitBox[0], y1 = y+hitBox[1];
    int x2 = x+hitBox[2], y2 = y+hitBox[3];
    switch (facing) {
    case 0: x2=x+hitBox[2]*3; y1=y+hitBox[1]*2; y2=y+hitBox[3]*2; break;
    case 1: y2=y+hitBox[3]*3; break;
    case 2: x1=x+hitBox[0]*3; y1=y+hitBox[1]*2; y2=y+hitBox[3]*2; break;
    case 3: y1=y+hitBox[1]*3; break;
    }

    Sprite other;
    for (int i=0; i<scene.spriteCount; i++) {
      other = scene.sprites[i];
      if (!(other instanceof FollowSprite)) continue;
      if (other == this) continue;

      if (MathUtil.rectsOverlap(x1, y1, x2, y2,
        other.x+other.hitBox[0], other.y+other.hitBox[1],
        other.x+other.hitBox[2], other.y+other.hitBox[3])) {
        // Every overlapping FollowSprite with hit points left takes 20 damage, not only the first.
        // Each hit runs the state switch again.
        if (other.hitPoints > 0) {
          ((FollowSprite)other).takeDamage(20, this);

          switch (state) {
          case 36: case 37: case 38: case 39:
          case 40: case 41: case 42: case 43:
            queuedAnim = state + 4;
            break;
          case 44: case 45: case 46: case 47:
            break;
          default:
            // A hit from outside the melee states starts 36 + facing. Within 44-47 the chain ends.
            startAction(facing + 36, 0, 0, false, false);
            break;
          }

          success = true;
        }
      }
    }

    return success;
  }

  /**
   * Returns the first active type-44 Npc within reach whose target is unset, or null. A carried
   * Npc has its target set and is skipped.
   */
  public Npc findCarryable() {
    Sprite s;
    for (int i=0; i<scene.spriteCount; i++) {
      s = scene.sprites[i];
      if (s == null) continue;
      if (!s.active) continue;
      if (!(s instanceof Npc)) continue;
      if (s.type != 44) continue;
      if (!isInReach(s, true)) continue;
      if (((Npc)s).target != null) continue;
      return (Npc)s;
    }

    return null;
  }

  public void reloadWeapon() {
    // Guards against calls before the counter is due. Without reserve ammo a message is shown and
    // the counter is left for updateLogic to reset.
    if (reloadCounter < reloadTime) return;

    if (ammo[currentWeapon.kind] <= 0) {
      GameUi.drawMessageBox(GameEngine.canvas.getGraphics(), "子弹已经耗尽", 15, 0);
      return;
    }

    reloadCounter = 0;

    // Moves as many rounds as fit: clipSize 30, clip 0 and reserve 12 give min(30, 12) - 0 = 12. A
    // reserve of 100 would give 30.
    int loss = Math.min(currentWeapon.clipSize, ammo[currentWeapon.kind]
      + currentWeapon.clip) - currentWeapon.clip;

    currentWeapon.clip += loss;
    if (!ammoUnlimited) consumeAmmo(true, currentWeapon.kind, loss);
  }

  public void takeDamage(int damage, ActorSprite attacker) {
    // Hits are ignored during hitCooldown and in states 28-31 and 16-19.
    if (hitCooldown > 0) return;
    if (state >= 28 && state <= 31) return;
    if (state >= 16 && state <= 19) return;

    // Any hit cancels a sidearm: the stream stops, the camera returns to the hero and the aim
    // sprite is hidden.
    if (usingSidearm && sidearmTimer > 0) sidearmTimer = 0;
    if (usingSidearm && scene.cameraTarget != this) {
      scene.setCameraTarget(this);
    }
    if (usingSidearm && scene.aimSprite != null && scene.aimSprite.active) {
      scene.aimSprite.deactivate();
    }
    usingSidearm = false;

    // State 48 keeps its animation but still takes the damage below.
    if (state != 48) {
      // The fling choice uses the raw damage before reductions. It pushes 4096 away from the
      // attacker on each axis, or 0 where the positions match.
      if (damage > 70) {
        int flingX = 0, flingY = 0;

        if (x > attacker.x) {
          flingX = 4096;
        } else if (x < attacker.x) {
          flingX = -4096;
        }

        if (y > attacker.y) {
          flingY = 4096;
        } else if (y < attacker.y) {
          flingY = -4096;
        }

        startAction(facing + 51, flingX, flingY, false, true);
      } else {
        startAction(facing + 32, 0, 0, false, true);
      }
    }

    hitCooldown = 20;

    // Equipment 0 removes 12 and easy mode then halves, each with a floor of 1. For example, 80
    // becomes 68 and then 34.
    if (equipment == 0) {
      damage -= 12;
      damage = Math.max(1, damage);
    }

    if (easyMode) {
      damage = Math.max(1, damage / 2);
    }

    health -= damage;
    scene.spawnEffect(16, x, y-30, 0, 0, layer, true);

    // The first hit shows the overlay at animation 0. Further hits while it is active step it up,
    // never past 3.
    if (scene.overlaySprite != null) {
      if (scene.overlaySprite.active) {
        scene.overlaySprite.setAnimation(Math.min
          (scene.overlaySprite.state+1, 3), false, true);
      } else {
        scene.overlaySprite.active = true;
        scene.overlaySprite.setAnimation(0, false, true);
      }
    }
  }

  public void updateView() {
    Sprite go;

    // The first active type-64 sprite that can see the hero frames the camera to its bounds.
    // Bounds {-50, -40, 50, 40} give a 100 by 80 view at (x - 50, y - 40). With no such sprite the
    // whole map is shown.
    for (int i=0; i<scene.activeCount; i++) {
      go = scene.spriteBuffer[i];
      if (go.type == 64 && go.canSee(this, true)) {
        scene.setCamera(go.x + go.bounds[0], go.y + go.bounds[1],
          go.bounds[2] - go.bounds[0], go.bounds[3] - go.bounds[1]);
        return;
      }
    }

    scene.setCamera(0, 0, scene.mapWidth, scene.mapHeight);
  }

  public void draw(Graphics g, int offsetX, int offsetY) {
    super.draw(g, offsetX, offsetY);
  }

  public void tick() {
    super.tick();
  }

  public void destroy() {
    super.destroy();
  }

  public void loadWeaponStats() {
    // A zero fireRate or reloadSpeed would throw ArithmeticException in the integer divisions
    // below. For example, fireRate 6 gives cooldownBase 50.
    shotDamage = currentWeapon.damage;
    if (easyMode) shotDamage *= 2;

    // equipWeapon later overrides this burstSize when both run, as in onEnterLevel.
    burstSize = currentWeapon.kind == 1 ? 3 : 1;
    cooldownBase = 300 / currentWeapon.fireRate;

    // reloadSpeed 50 gives 2500 / 50 = 50 frames of empty clip before a reload.
    reloadTime = 2500 / currentWeapon.reloadSpeed;
    maxEnergy = currentWeapon.energyScale / 5;

    if (fastMode) maxEnergy = 18;
  }

  public static void initGame() {
    // Starts a new game: each list is cleared before it is filled again. currentWeapon takes row
    // 0's first slot. selectedSlot takes the first sidearm id. equipment and energy are left
    // unchanged here.
    health = maxHealth;
    clearWeapons();
    addWeapon(0);
    addWeapon(4);
    currentWeapon = weapons[0][0];

    clearSidearms();
    addSidearm(0);
    addSidearm(3);
    addSidearm(4);
    selectedSlot = ownedSidearms[0];

    clearEquipment();
    addEquipment(0);

    clearItems();

    // Every reserve starts at 120 and every sidearm at its cap of 9.
    for (int i=0; i<ammo.length; i++) ammo[i] = 120;
    for (int i=0; i<sidearmAmmo.length; i++) sidearmAmmo[i] = 9;
  }
}
