/*
 * Builds a main weapon from its type's row of base stats, adds each installed part's bonuses, and
 * derives damage, fire rate and reload speed from power and speed. Each slot holds at most one
 * part, and installing into a slot first removes the bonuses of the part it replaces. A saved
 * weapon is its type, the rounds in its clip and one part id per slot, -1 for an empty slot;
 * reading sets the base stats from the type and then installs the parts again. The text tables
 * give names and descriptions for main weapons, sub weapons and equipment.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// A main weapon: its type's stats plus what the installed parts add
public class Weapon {
    // {class (0 手枪, 1 冲锋枪, 2 散弹枪), clip size, energy scale, power, speed, accuracy, range}
    private static final byte[][] weaponTable = new byte[][] {
        {0, 12, 60, 40, 30, 60, 50}, {0, 7, 55, 60, 20, 50, 50}, {0, 15, 65, 30, 40, 50, 40},
        {1, 30, 45, 30, 60, 40, 60}, {1, 25, 45, 35, 55, 50, 60}, {1, 40, 40, 25, 70, 30, 50},
        {2, 6, 40, 80, 15, 20, 30}, {2, 8, 35, 70, 25, 20, 30}, {2, 5, 35, 90, 10, 30, 40},
    };
    /**
     * Rows follow the order of weaponTable, so typeIndex picks both a weapon's stats and its name
     * and description.
     */
    public static final String[][] mainWeaponTexts = new String[][] {
        {"USP", "可靠的制式手枪，弹夹12发。"}, {"沙漠之鹰", "威力巨大的手枪，弹夹7发。"}, {"格洛克", "轻巧的速射手枪，弹夹15发。"},
        {"MP5", "稳定的冲锋枪，弹夹30发。"}, {"UMP45", "威力较大的冲锋枪，弹夹25发。"}, {"P90", "射速极快的冲锋枪，弹夹40发。"},
        {"M3", "泵动式散弹枪，近距离威力惊人。"}, {"XM1014", "自动散弹枪，弹夹8发。"}, {"SPAS12", "重型散弹枪，威力最大。"},
    };
    public static final String[][] subWeaponTexts = new String[][] {
        {"手雷", "7号键激活，方向键瞄准，5号键投掷。"}, {"闪光弹", "7号键激活，5号键投掷，使敌人暂时失去行动能力。"},
        {"地雷", "7号键埋雷，敌人靠近时爆炸。"}, {"火焰枪", "7号键开火，烧伤前方所有敌人。"},
        {"狙击枪", "7号键激活，方向键瞄准，5号键开火。"},
    };
    public static final String[][] equipmentTexts = new String[][] {
        {"防弹衣", "每次受到的伤害减少12点。"}, {"能量饮料", "体力恢复速度加倍。"}, {"医疗包", "生命缓慢恢复。"},
        {"兴奋剂", "持续消耗生命。"}, {"夜视仪", "在黑暗的场景中看清四周。"}, {"雷达", "显示附近的敌人。"},
        {"防毒面具", "毒气造成的伤害减半。"},
    };

    public int typeIndex, kind, clip, clipSize, energyScale;
    public int power, speed, accuracy, range;
    // Damage, fire rate, reload speed
    public int damage, fireRate, reloadSpeed;
    /**
     * One slot per part position, indexed by the part's slot field.
     */
    public Item[] installedParts = new Item[5];

    public Weapon() {
    }

    public Weapon(int type) {
        // A new weapon starts with a full clip.
        setType(type);
        clip = clipSize;
    }

    private void setType(int type) {
        // type must be a row of weaponTable, 0 to 8; this resets power, speed, accuracy and range
        // to the table values.
        byte[] row = weaponTable[type];
        typeIndex = type;
        kind = row[0];
        clipSize = row[1];
        energyScale = row[2];
        power = row[3];
        speed = row[4];
        accuracy = row[5];
        range = row[6];
        updateStats();
    }

    private void updateStats() {
        // Integer division drops the remainder: the UMP45 row, with power 35 and speed 55, gives
        // damage 8, fire rate 55 and reload speed 220.
        damage = power / 4;
        fireRate = speed;
        reloadSpeed = speed * 4;
    }

    // Puts the part into its slot in place of the one there
    public void installPart(Item part) {
        // Subtracting the old part's bonuses first keeps each stat at base plus one bonus per
        // slot: accuracy 50 with a +10 part, replaced by a +20 part, becomes 60, not 80.
        Item old = installedParts[part.slot];
        if (old != null) {
            power -= old.powerBonus;
            speed -= old.speedBonus;
            accuracy -= old.accuracyBonus;
            range -= old.rangeBonus;
        }
        installedParts[part.slot] = part;
        power += part.powerBonus;
        speed += part.speedBonus;
        accuracy += part.accuracyBonus;
        range += part.rangeBonus;
        updateStats();
    }

    /**
     * Every value is one byte, so the type, the clip and each part id must fit in a signed byte.
     */
    public void write(DataOutputStream out) throws IOException {
        out.writeByte(typeIndex);
        out.writeByte(clip);
        for (int i = 0; i < installedParts.length; i++) {
            out.writeByte(installedParts[i] == null ? -1 : installedParts[i].id);
        }
    }

    // The parts are looked up in the hero's item pools, so read those first
    public void read(DataInputStream in) throws IOException {
        // readByte is signed, so an empty slot's -1 comes back as -1; any id that findItem does
        // not resolve leaves its slot empty.
        setType(in.readByte());
        clip = in.readByte();
        for (int i = 0; i < installedParts.length; i++) {
            Item part = Hero.findItem(in.readByte());
            if (part != null) {
                installPart(part);
            }
        }
    }

    public void release() {
        // Only the slots are emptied; the stats still include the removed parts' bonuses.
        for (int i = 0; i < installedParts.length; i++) {
            installedParts[i] = null;
        }
    }
}
