/*
 * Draws the game's non-gameplay screens on a fixed 240x320 canvas and runs the blocking loops
 * behind them: the in-game status bar and radar, cover and text-list screens, the equip, assembly
 * and system menu, game over, story, shop and SMS purchase screens, message boxes, option menus
 * and typewriter text. All state is static. The image fields are filled by the load methods and
 * nulled by the matching release methods, and the menu loops share the selectedIndex/itemCount and
 * cursorIndex/cursorCount cursors. Most modal loops run each frame in the same order:
 * Input.updateKeys, draw, read keys, flush the canvas, Input.clearKeys, then a fixed wait. Text
 * wrapping goes through MathUtil.wrapText with '|' as a forced break. The typewriter routines keep
 * their remaining line space in textWidthLeft/textHeightLeft, which parseTextCode rewrites.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUi {
    /**
     * Images for the HUD and menus. coverImage and coverBgImage are filled only by loadMenuImages,
     * the others by loadPartImages, and menuBgImage is set and nulled by both load/release pairs.
     */
    public static Image coverImage;
    public static Image coverBgImage;
    public static Image uiImage;
    public static Image numbersImage;
    public static Image dialogPanelImage;
    public static Image menuImage;
    public static Image menuBgImage;
    public static Image menuWeaponPartImage;
    public static Image textImage;
    public static Image smsMenuImage;


    /**
     * Shared cursor state of runEquipScreen. selectedIndex steps with keys 64/4 through
     * clampDecrease over itemCount choices, and cursorIndex steps with up/down through
     * clampIncrease over cursorCount rows. savedSelectedIndex keeps the top tab so Back can return
     * to it. menuStage picks the screen: 0 tabs, 1 equip category, 2 gun choice, 4 system, 5 equip
     * list, 6 part detail, 7 sound, 8 help.
     */
    public static int cursorIndex, menuStage = 0;
     public static int savedSelectedIndex = 0;
     public static int selectedIndex, itemCount;


     /**
      * Flat list of the hero's main weapons, built by runEquipScreen in weapon-type order and set
      * back to null when that screen closes; drawWeaponList reads it, so it is only valid while
      * that loop runs.
      */
     public static Weapon[] weaponList = null;

    public static int cursorCount;

    /**
     * 绘制游戏中的状态栏
     * @param g 图形上下文
     * @param stage 场景对象
     */
    public static final void drawHud(Graphics g, StageScene stage) {
        // Without a hero sprite nothing is drawn, not even the status frame.
        if (stage.heroSprite == null) return;
        // The 117x45 status frame in the top-left comes first because the health bar and energy
        // cells are drawn over it.
        Input.drawRegion(g, uiImage, 0, 0, 117, 45, 0, 0, 0, 0);
        // 生命条
        g.setColor(0xF27783);
        // Width scales health to 49 pixels at full health, e.g. health 30 of maxHealth 60 gives
        // 30*49/60 = 24; multiplying before dividing keeps the precision that dividing first would
        // lose.
        g.fillRect(52, 12, Hero.health * 49 / Hero.maxHealth, 3);
        // 体力格
        for (int i = 0; i < Hero.maxEnergy; i++) {
            if (Hero.energy > i) {
                // Ten cells per row, 7 pixels apart, rows 11 pixels apart: cell 12 sits at x
                // 43+2*7 = 57, y 21+11 = 32. Filled cells read source y 8, empty ones source y 0.
                Input.drawRegion(g, uiImage, 118, 8, 6, 8, 0, 43 + i % 10 * 7, 21 + i / 10 * 11, 0);
            } else {
                Input.drawRegion(g, uiImage, 118, 0, 6, 8, 0, 43 + i % 10 * 7, 21 + i / 10 * 11, 0);
            }
        }
        // Here the weapon panel is replaced by numbers in the top-right. Left to right they are
        // Config.progress[20] in two digits ending at x 203, a separator ending at x 211 and the
        // fixed value 20 drawn as '020' ending at x 235. The separator is numbersImage's cell at x
        // 80, just past the ten 8-pixel digits that drawNumber reads from x 0 to 79.
        if (stage.specialState == 1) {
            drawNumber(g, numbersImage, 0, 0, 235, 5, 8, 8, 20, 3, Graphics.TOP | Graphics.RIGHT, true);
            Input.drawRegion(g, numbersImage, 80, 0, 8, 8, 0, 211, 5, Graphics.TOP | Graphics.RIGHT);
            drawNumber(g, numbersImage, 0, 0, 203, 5, 8, 8, Config.progress[20], 2, Graphics.TOP | Graphics.RIGHT, true);
        } else {
            // 主武器及弹药
            Input.drawRegion(g, uiImage, 0, 114, 84, 30, 0, 16, 285, 0);
            // Weapon art is chosen by column: each kind owns a 45-pixel-wide cell, so kind 2 reads
            // from source x 90.
            Input.drawRegion(g, uiImage, Hero.currentWeapon.kind * 45, 45, 45, 25, 0, 21, 285, 0);
            // Left to right the panel reads clip rounds (two digits ending at x 65), the separator
            // (ending at x 73), then total ammo for this weapon kind (three zero-padded digits
            // ending at x 97).
            drawNumber(g, numbersImage, 0, 0, 97, 300, 8, 8, Hero.ammo[Hero.currentWeapon.kind], 3, Graphics.TOP | Graphics.RIGHT, true);
            Input.drawRegion(g, numbersImage, 80, 0, 8, 8, 0, 73, 300, Graphics.TOP | Graphics.RIGHT);
            drawNumber(g, numbersImage, 0, 0, 65, 300, 8, 8, Hero.currentWeapon.clip, 2, Graphics.TOP | Graphics.RIGHT, true);
            // 弹夹打空时闪烁提示
            if (stage.frameCount % 6 < 3 && Hero.currentWeapon.clip <= 0) {
                // Visible while frameCount % 6 is 0, 1 or 2, so an empty clip warning is on for
                // three frames and off for three.
                Input.drawRegion(g, uiImage, 0, 143, 36, 13, 0, 36, 296, Graphics.HCENTER | Graphics.VCENTER);
            }
            // 副武器
            Input.drawRegion(g, uiImage, 84, 120, 38, 24, 0, 100, 291, 0);
            // The sidearm icon column is Hero.selectedSlot times 20, and its ammo count is drawn
            // with a single digit.
            Input.drawRegion(g, uiImage, Hero.selectedSlot * 20, 94, 20, 20, 0, 101, 292, 0);
            Input.drawRegion(g, uiImage, 126, 112, 12, 12, 0, 100, 286, 0);
            drawNumber(g, numbersImage, 0, 0, 125, 300, 8, 8, Hero.sidearmAmmo[Hero.selectedSlot], 1, Graphics.TOP | Graphics.LEFT, true);
            // 特殊动作图标，体力足够时点亮
            for (int i = 0; i < 3; i++) {
                // Icon i uses the lit strip at source x i*24 when energy covers energyCosts[i],
                // otherwise the dim strip from x 72; the 14x14 overlay from source y 96 is drawn
                // on top in both cases.
                if (Hero.energy >= Hero.energyCosts[i]) {
                    Input.drawRegion(g, uiImage, i * 24, 69, 24, 25, 0, 152 + i * 24, 290, 0);
                } else {
                    Input.drawRegion(g, uiImage, 72 + i * 24, 69, 24, 25, 0, 152 + i * 24, 290, 0);
                }
                Input.drawRegion(g, uiImage, 100 + i * 14, 96, 14, 14, 0, 152 + i * 24, 285, 0);
            }
            // Swapped soft keys mirror the corner icons: the sms_menu image and the small UI icon
            // trade the bottom-left and bottom-right corners.
            if (Input.swapSoftKeys) {
                g.drawImage(smsMenuImage, 1, 319, Graphics.LEFT | Graphics.BOTTOM);
                Input.drawRegion(g, uiImage, 124, 127, 13, 16, 0, 239, 319, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.drawImage(smsMenuImage, 239, 319, Graphics.RIGHT | Graphics.BOTTOM);
                Input.drawRegion(g, uiImage, 124, 127, 13, 16, 0, 1, 319, Graphics.BOTTOM | Graphics.LEFT);
            }
            // The radar appears only while Hero.equipment equals 5.
            if (Hero.equipment == 5) {
                drawRadar(g, stage);
            }
        }
    }

    /**
     * 绘制雷达，显示附近的敌人
     */
    public static final void drawRadar(Graphics g, StageScene stage) {
        // The radar background is one 27x27 quarter drawn four times, with the transforms and
        // anchors chosen so all four copies share (213,27) as a corner; that point stands for the
        // hero.
        Input.drawRegion(g, uiImage, 118, 17, 27, 27, 0, 213, 27, 0);
        Input.drawRegion(g, uiImage, 118, 17, 27, 27, Input.getTransform(1), 213, 27, Graphics.TOP | Graphics.RIGHT);
        Input.drawRegion(g, uiImage, 118, 17, 27, 27, Input.getTransform(2), 213, 27, Graphics.BOTTOM | Graphics.LEFT);
        Input.drawRegion(g, uiImage, 118, 17, 27, 27, Input.getTransform(3), 213, 27, Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(0xFF0000);
        // Every Enemy among the first spriteCount sprites is tested, with its position taken
        // relative to the hero.
        for (int i = 0; i < stage.spriteCount; i++) {
            Sprite sprite = stage.sprites[i];
            if (sprite instanceof Enemy) {
                int dx = sprite.x - stage.heroSprite.x;
                int dy = sprite.y - stage.heroSprite.y;
                // 只显示200像素范围内的敌人
                if (dx * dx + dy * dy <= 40000) {
                    // Example: an enemy 150 pixels right of and 80 above the hero gives 22500+6400
                    // = 28900, within 40000, so its 2x2 dot lands at (213+15, 27-8) = (228,19).
                    // Comparing squared distances avoids a square root.
                    g.fillRect(213 + dx / 10, 27 + dy / 10, 2, 2);
                }
            }
        }
    }

    /**
     * Loads the cover screen images from the application's resources with Image.createImage. On an
     * IOException the trace is printed and the remaining fields keep their old values; if
     * cover.png fails, for example, menuBgImage is new but coverImage and coverBgImage are
     * unchanged.
     */
    public static void loadMenuImages() {
        try {
            menuBgImage = Image.createImage("/menu_bg.png");
            coverImage = Image.createImage("/cover.png");
            coverBgImage = Image.createImage("/cover_bg.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the fields so the images can be collected once nothing else refers to them.
     * menuBgImage is shared with loadPartImages, so calling this after loadPartImages leaves
     * drawMainPanel without its background image.
     */
    public static void releaseMenuImages() {
        menuBgImage = null;
        coverImage = null;
        coverBgImage = null;
    }

    /**
     * Draws the title menu as six rows 32 pixels apart from y 48, and selectedIndex picks the row
     * with the highlighted button. For row 2, the button goes at y 112 and its 47x11 label, read
     * from coverImage at y 57+2*11 = 79, goes at y 113. coverBgImage may be null, in which case a
     * black fill is used, but coverImage must be loaded.
     */
    public static void drawCoverMenu(Graphics g, int selectedIndex) {
        // 设置裁剪区域
        g.setClip(0, 0, 240, 320);
        // 绘制背景
        if (coverBgImage != null) {
            g.drawImage(coverBgImage, 0, 0, 0);
        } else
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
        }

        // 绘制标题
        Input.drawRegion(g, coverImage, 0, 57, 57, 145, 0, 160, 150, 0);
        
        // 绘制菜单项
        for (int i = 0; i < 6; i++) {
            if (i == selectedIndex) {
                Input.drawRegion(g, coverImage, 0, 0, 130, 28, 0, 14, 48 + i * 32, 0);
            } else {
                Input.drawRegion(g, coverImage, 0, 28, 130, 28, 0, 14, 48 + i * 32, 0);
            }
            // 绘制菜单文字
            Input.drawRegion(g, coverImage, 83, 57 + i * 11, 47, 11, 0, 64, 48 + i * 32 + 1, 0);
        }
        // 绘制底部按钮
        if (Input.swapSoftKeys) {
            // The corner for the soft-key icon follows Input.swapSoftKeys.
            Input.drawRegion(g, coverImage, 72, 182, 18, 18, 0, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
        } else {
            Input.drawRegion(g, coverImage, 72, 182, 18, 18, 0, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
        }
        // The same 23x28 cell of coverImage is drawn twice, at (188,36) and at (35,240).
        Input.drawRegion(g, coverImage, 75, 152, 23, 28, 0, 188, 36, 0);
        Input.drawRegion(g, coverImage, 75, 152, 23, 28, 0, 35, 240, 0);
    }
    /**
     * Full-screen list with both soft-key icons. Each line is anchored by its bottom centre at x
     * 120, starting at the vertical middle (y 160) and stepping down lineHeight per line, so a
     * long list runs off the bottom instead of being centred.
     */
    public static void drawCenteredTextList(Graphics g, String[] texts) {
        // 设置裁剪区域
        g.setClip(0, 0, 240, 320);
        // 绘制背景
        if (coverBgImage != null) {
            g.drawImage(coverBgImage, 0, 0, 0);
        } else
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
        }

        // 绘制底部按钮
        if (Input.swapSoftKeys) {
            // With swapped soft keys the two icons, read from source x 90 and x 72, trade corners.
            Input.drawRegion(g, coverImage, 90, 182, 18, 18, 0, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
            Input.drawRegion(g, coverImage, 72, 182, 18, 18, 0, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
        } else {
            Input.drawRegion(g, coverImage, 72, 182, 18, 18, 0, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
            Input.drawRegion(g, coverImage, 90, 182, 18, 18, 0, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
        }

        if (texts == null)return;
        
        // 设置文字颜色为白色
        g.setColor(0xFFFFFF);
        // 文字居中显示
        for (int i = 0; i < texts.length; i++) {
            g.drawString(texts[i], 120, 160 + i*lineHeight, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
    /**
     * First visible line for both drawScrollableTextList and drawScrollList. The help page resets
     * it to 0, and the paging code keeps it between 0 and the start of the last full page.
     */
    public static int listScrollOffset;
    /**
     * Full-screen paged list that reads the up/down keys itself through Input.isKeyPressed, so key
     * state must be current when it is called. Lines start at (30,40), and 240/lineHeight of them
     * fit between the two arrow markers.
     */
    public static void drawScrollableTextList(Graphics g, String[] texts) {
        // 设置裁剪区域
        g.setClip(0, 0, 240, 320);
        // 绘制背景
        if (coverBgImage != null) {
            g.drawImage(coverBgImage, 0, 0, 0);
        } else
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
        }

        // 绘制底部按钮
        if (Input.swapSoftKeys) {
            Input.drawRegion(g, coverImage, 90, 182, 18, 18, 0, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
            Input.drawRegion(g, coverImage, 72, 182, 18, 18, 0, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
        } else {
            Input.drawRegion(g, coverImage, 72, 182, 18, 18, 0, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
            Input.drawRegion(g, coverImage, 90, 182, 18, 18, 0, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
        }

        if (texts == null || texts.equals(""))return;
        

        // 显示起始位置
        final int marginLeft = 30;
        int marginTop = 40;
        // 画上下箭头提示
        Input.drawRegion(g, coverImage, 109, 140, 11, 7, 0, 120, marginTop-5, Graphics.BOTTOM | Graphics.HCENTER);
        Input.drawRegion(g, coverImage, 109, 140, 11, 7, Input.getTransform(2), 120, marginTop+240+5, Graphics.TOP | Graphics.HCENTER);
        
        // 可显示的行数
        int displayLines = 240 / lineHeight;
        
        // 计算要显示的行范围
        int startLine = listScrollOffset;
        
        // 显示菜单项
        g.setColor(0xFFFFFF);
        for (int i = startLine; i < startLine + displayLines; i++) {
            // 文字不足一页时不处理滚动
            if (i >= texts.length) return;
            // Lines are drawn before the keys are read, so a page change only shows on the next
            // call.
            g.drawString(texts[i], marginLeft, marginTop + (i - startLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        
        // 处理滚动
        if (Input.isKeyPressed(1)) { // 上方向键
            // Paging moves one line less than a page, so the last line of the old page stays
            // visible. With lineHeight 16, 15 lines fit and a step is 14: a 40-line text at offset
            // 14 goes to 28 and is then clamped to 40-15 = 25, keeping the final page full.
            listScrollOffset -= displayLines-1;
            listScrollOffset = Math.max(0, listScrollOffset);
        } else if (Input.isKeyPressed(16)) { // 下方向键
            listScrollOffset += displayLines-1;
            listScrollOffset = Math.min(listScrollOffset, texts.length - displayLines);
        }
    }
    /**
     * Fetches the in-game UI images through GameEngine.getGroupImage in group 1 and redraws the
     * loading screen at 89, 91, 93 and 95 percent between them. drawLoadingBar reads loadingImage,
     * so loadZidanImage must have succeeded before this runs.
     */
    public static void loadPartImages() {
        smsMenuImage = GameEngine.getGroupImage(1, "/sms_menu.png");
        
        uiImage = GameEngine.getGroupImage(1, "/UI.png");
        numbersImage = GameEngine.getGroupImage(1, "/numbers.png");
        drawLoadingBar(89);
        dialogPanelImage = GameEngine.getGroupImage(1, "/dialog_panel.png");
        menuImage = GameEngine.getGroupImage(1, "/menu.png");
        drawLoadingBar(91);
        menuBgImage = GameEngine.getGroupImage(1, "/menu_bg.png");
        drawLoadingBar(93);
        menuWeaponPartImage = GameEngine.getGroupImage(1, "/menu_weapon_part.png");
        textImage = GameEngine.getGroupImage(1, "/wenzi.png");
        drawLoadingBar(95);
    }

    /**
     * Each field is nulled and the same path is removed from group 1; the paths and group here
     * must match those passed to getGroupImage in loadPartImages.
     */
    public static void releasePartImages() {
        smsMenuImage = null;
        GameEngine.removeCachedImage("/sms_menu.png", 1);
        uiImage = null;
        GameEngine.removeCachedImage("/UI.png", 1);
        numbersImage = null;
        GameEngine.removeCachedImage("/numbers.png", 1);
        dialogPanelImage = null;
        GameEngine.removeCachedImage("/dialog_panel.png", 1);
        menuImage = null;
        GameEngine.removeCachedImage("/menu.png", 1);
        menuBgImage = null;
        GameEngine.removeCachedImage("/menu_bg.png", 1);
        menuWeaponPartImage = null;
        GameEngine.removeCachedImage("/menu_weapon_part.png", 1);
        textImage = null;
        GameEngine.removeCachedImage("/wenzi.png", 1);
    }
    /**
     * Moves index one step: key 64 lowers it, key 4 raises it. The result stays within
     * 0..itemCount-1 and is unchanged at either end or when neither key is pressed; the else-if
     * allows one step per call. Example: itemCount 3, index 2 and key 4 leave 2. Despite the
     * names, this and clampIncrease differ only in which keys they read.
     */
    public static int clampDecrease(int index, int itemCount) {
        if (Input.isKeyPressed(64)) {
            if (index > 0) {
                index--;
            }
        } else if (Input.isKeyPressed(4)) {
            if (index < itemCount - 1) {
                index++;
            }
        }
        return index;
    }
    
    /**
     * Same stepping on the up (1) and down (16) keys, with maxIndex as an exclusive count. An
     * index of -1 with a count of 0 stays -1, since up needs index > 0 and down needs index < -1;
     * the gun chooser relies on this to keep 'no gun' selected.
     */
    public static int clampIncrease(int index, int maxIndex) {
        if (Input.isKeyPressed(1)) { // 上方向键
            if (index > 0) {
                index--;
            }
        } else if (Input.isKeyPressed(16)) { // 下方向键
            if (index < maxIndex-1) {
                index++;
            }
        }
        return index;
    }
    /**
     * Read from Input.fontHeight once, when GameUi is initialised; the other row heights below
     * take the same value the same way.
     */
    public static final int lineHeight = Input.fontHeight;
    public static String[] textLines = null;
    /**
     * Rewraps a hint for drawTextPanel at 150 pixels, the width of that panel's text clip. Setting
     * textScrollY to -20 gives a 20-frame pause before long text moves, because the equip loop
     * adds one per frame and drawTextPanel does not scroll while the value is negative.
     */
    public static void splitTextLines(String str) {
        textLines =  MathUtil.wrapText(str,  Input.font, '|', 150);
        textScrollY = -20;
    }
    
    /**
     * Gun being assembled in menu stage 6; it is set from Hero.weapons when a gun is confirmed in
     * stage 2 and read by drawPartDetail.
     */
    public static Weapon selectedWeapon;
    /**
     * Which list stage 5 shows: 0 main weapons from weaponList, 1 sidearms from weaponIndexList, 2
     * equipment from accessoryIndexList.
     */
    public static int equipCategory = 0;
    /**
     * Copies of the owned sidearm and equipment indexes, made when runEquipScreen starts; their
     * values index Weapon.subWeaponTexts and Weapon.equipmentTexts.
     */
    public static byte[] weaponIndexList = null;
    public static byte[] accessoryIndexList = null;

    /**
     * Owned parts grouped as [weapon kind 0..2][part slot 0..4], matching gunTypeNames and
     * gunPartNames. An Item whose kind or slot is outside those ranges makes the grouping in
     * runEquipScreen throw ArrayIndexOutOfBoundsException.
     */
    public static ItemPool[][] partBuckets = null;
    /**
     * Entries 0 and 1 are the hints for the first two top tabs, and entries 2 to 4 those for the
     * three equip categories (read as cursorIndex+2). The system tab has none, which is why the
     * tab code only rewraps while selectedIndex < 2.
     */
    public static final String[] stageHintTexts = new String[] {
        "变更自己身上的武器以及装备。",
        "对武器进行组装。",

        "变更主武器。",
        "变更副武器。",
        "变更装备。"
    };
    /**
     * Scroll counter for drawTextPanel; it grows by one per equip-menu frame and is reset through
     * splitTextLines.
     */
    public static int textScrollY;
    /**
     * 显示装备菜单界面
     * @param g 图形上下文
     * @param stage 场景对象
     */

    public static void runEquipScreen(Graphics g, StageScene stage) {
        // Blocking equip menu that runs until stage.equipMenuOpen turns false, and returns at once
        // without a hero. It first copies the hero's weapons, sidearms, equipment and parts into
        // the static lists. Each frame then runs one menuStage branch that draws its panels and
        // reads keys, draws the soft keys, flushes, clears keys and waits 60 ms. The lists are
        // released when the loop ends.
        if(stage.heroSprite == null) return;
        Hero hero = (Hero)stage.heroSprite;
        
        // 准备武器列表数据
        int totalWeapons = 0;
        // Weapons are flattened in type order: weaponCounts {2,1,0} gives three entries,
        // weapons[0][0], weapons[0][1] and weapons[1][0]. Only the first weaponCounts[type]
        // entries of each row are copied.
        for (int type = 0; type < Hero.weaponCounts.length; type++) {
            totalWeapons += Hero.weaponCounts[type];
        }
        weaponList = new Weapon[totalWeapons];
        
        int index = 0;
        for (int type = 0; type < Hero.weaponCounts.length; type++) {
            System.arraycopy(Hero.weapons[type], 0, weaponList, index, Hero.weaponCounts[type]);
            index += Hero.weaponCounts[type];
        }
        
        // 准备装备数据
        weaponIndexList = new byte[Hero.sidearmCount];
        // Only the first sidearmCount and equipmentCount owned entries are copied, so the lists
        // have no unused tail the cursor could step into.
        System.arraycopy(Hero.ownedSidearms, 0, weaponIndexList, 0, Hero.sidearmCount);
        accessoryIndexList = new byte[Hero.equipmentCount];
        System.arraycopy(Hero.ownedEquipment, 0, accessoryIndexList, 0, Hero.equipmentCount);
        
        // 初始化菜单状态
        selectedIndex = 0;
        // The screen starts on tab 0 of three with its hint wrapped; the other cursor fields are
        // set by whichever stage is entered.
        itemCount = 3;
        cursorIndex = 0;
        cursorCount = 0;
        menuStage = 0;
        textScrollY = 0;
        splitTextLines(stageHintTexts[selectedIndex]);
        // The buckets are rebuilt on every open, so parts gained since the last open are included.
        partBuckets = new ItemPool[3][5];

        for (int bucket = 0; bucket < partBuckets.length; bucket++) {
            for (int slot = 0; slot < partBuckets[bucket].length; slot++) {
                partBuckets[bucket][slot] = new ItemPool();
            }
        }

        // 按枪械类型和部位将零件分组
        for (int slot = 0; slot < Hero.pistolParts.size(); slot++) {
            // Pistol, SMG and shotgun parts are all bucketed by each Item's own kind and slot, not
            // by the list they came from.
            Item itemSlot = (Item) Hero.pistolParts.get(slot);
            partBuckets[itemSlot.kind][itemSlot.slot].add(itemSlot);
        }
        for (int slot = 0; slot < Hero.smgParts.size(); slot++) {
            Item itemSlot = (Item) Hero.smgParts.get(slot);
            partBuckets[itemSlot.kind][itemSlot.slot].add(itemSlot);
        }
        for (int slot = 0; slot < Hero.shotgunParts.size(); slot++) {
            Item itemSlot = (Item) Hero.shotgunParts.get(slot);
            partBuckets[itemSlot.kind][itemSlot.slot].add(itemSlot);
        }



        // 画面逻辑循环
        while (stage.equipMenuOpen) {
            // Holds a cursor's value from before this frame's key handling, so a stage can tell
            // whether the selection moved and only then rewrap its hint.
            int oldIndex;
            Input.updateKeys();
            switch (menuStage) {
                // 主菜单：三个大选项
                case 0:
                    oldIndex = selectedIndex;
                    // Keys 64 and 4 step between the three tabs. The hint is rewrapped only when
                    // the tab actually changes, so its scroll pause is not restarted every frame.
                    selectedIndex = clampDecrease(selectedIndex, itemCount);
                    if (oldIndex != selectedIndex && selectedIndex < 2) {
                        splitTextLines(stageHintTexts[selectedIndex]);
                    }
                    drawMainPanel(g, selectedIndex);
                    // 根据选中的选项绘制对应的子面板
                    switch (selectedIndex) {
                        // Each tab's panel is drawn as a preview with -1, meaning nothing
                        // highlighted, until confirm moves focus into it.
                        case 0: // 装备页：主武器、副武器、装备
                            drawTextPanel(g, textLines, textScrollY);
                            drawMainButtons(g, -1);
                            if (Input.isConfirmPressed()) {  // 确认按钮
                                // Confirm enters the category rows. The tab is kept in
                                // savedSelectedIndex for Back, and cursorCount 3 covers the three
                                // rows of drawMainButtons.
                                menuStage = 1;
                                savedSelectedIndex = selectedIndex;
                                selectedIndex = 0;
                                cursorIndex = 0;
                                cursorCount = 3;
                                splitTextLines(stageHintTexts[cursorIndex+2]);
                            }
                            break;
                        case 1: // 组装页：按枪械类型列出武器
                            drawTextPanel(g, textLines, textScrollY);
                            drawCategoryTabs(g, -1);
                            drawGunList(g, 0, -1);
                            if (Input.isConfirmPressed()) {
                                // Assembly starts on gun type 0. cursorIndex becomes -1 when the
                                // hero has no gun of that type, which leaves no row highlighted
                                // and the hint empty.
                                menuStage = 2;
                                savedSelectedIndex = selectedIndex;
                                selectedIndex = 0;
                                itemCount = 3;
                                cursorCount = Hero.weaponCounts[selectedIndex];
                                if(cursorCount>0){
                                    cursorIndex = 0;
                                }else{
                                    cursorIndex = -1;
                                }
                                if(cursorIndex >= 0)
                                splitTextLines(Weapon.mainWeaponTexts[Hero.weapons[selectedIndex][cursorIndex].typeIndex][1]);
                                else
                                splitTextLines("");
                            }
                            break;
                        case 2: // 系统页：记录、声音、帮助、退出
                            drawSystemMenu(g, -1);
                            if (Input.isConfirmPressed()) {
                                // The system stage uses only the vertical cursor, over the four
                                // rows of recordMenuNames.
                                menuStage = 4;
                                savedSelectedIndex = selectedIndex;
                                selectedIndex = 0;
                                itemCount = 0;
                                cursorIndex = 0;
                                cursorCount = 4;
                            }
                            break;
                        default:
                            break;
                    }

                    // 退出菜单
                    if (Input.isBackPressed()) {
                        // Back on the tabs closes the whole menu: the loop ends after this frame,
                        // and playback is started again through SoundManager.
                        stage.equipMenuOpen = false;
                        SoundManager.getInstance().play();
                    }
                    break;
                // 装备类别选择：主武器、副武器、装备
                case 1:
                    // Category rows reuse tab 0's panel, with the vertical cursor over the three
                    // rows of equipSlotNames and the hint index cursorIndex+2.
                    drawMainPanel(g, 0);
                    drawTextPanel(g, textLines, textScrollY);
                    drawMainButtons(g, cursorIndex);
                    oldIndex = cursorIndex;
                    cursorIndex = clampIncrease(cursorIndex, cursorCount);
                    if(oldIndex != cursorIndex) {
                        splitTextLines(stageHintTexts[cursorIndex+2]);
                    }

                    if (Input.isConfirmPressed()) { // 确认按钮
                        // Confirm opens the chosen category's list at its first entry. The main
                        // weapon hint comes from weaponList[0]; sidearm and equipment hints are
                        // rewrapped only when their list has entries, so an empty list keeps the
                        // category hint.
                        menuStage = 5;
                        equipCategory = cursorIndex;
                        cursorIndex = 0;
                        switch (equipCategory) {
                            case 0: // 主武器
                                cursorCount = weaponList.length;
                                splitTextLines(Weapon.mainWeaponTexts[weaponList[cursorIndex].typeIndex][1]);
                            break;
                            case 1: // 副武器
                                cursorCount = weaponIndexList.length;
                                if (weaponIndexList.length > 0) {
                                    splitTextLines(Weapon.subWeaponTexts[weaponIndexList[cursorIndex]][1]);
                                }
                            break;
                            case 2: // 装备
                                cursorCount = accessoryIndexList.length;
                                if (accessoryIndexList.length > 0) {
                                    splitTextLines(Weapon.equipmentTexts[accessoryIndexList[cursorIndex]][1]);
                                }
                            break;
                        }
                    }
                    else if (Input.isBackPressed()) {
                        // Back restores the remembered tab and, for tabs 0 and 1, its hint.
                        menuStage = 0; // 返回主菜单
                        selectedIndex = savedSelectedIndex;
                        itemCount = 3;
                        if(selectedIndex < 2) {
                            splitTextLines(stageHintTexts[selectedIndex]);
                        }
                    }
                    break;
                // 武器组装界面：选择要组装的武器
                case 2:
                    // Gun chooser: keys 64/4 switch the gun type tab and up/down move through that
                    // type's guns. Both old values are kept, so the hint follows either change.
                    drawMainPanel(g, 1);
                    drawCategoryTabs(g, selectedIndex);
                    drawTextPanel(g, textLines, textScrollY);
                    drawGunList(g, selectedIndex, cursorIndex);
                    oldIndex = selectedIndex;
                    int oldCursorIndex = cursorIndex;
                    selectedIndex = clampDecrease(selectedIndex, itemCount);
                    
                    // 切换枪械类型时更新该类型的武器数目
                    if (oldIndex != selectedIndex) {
                        // Changing type resets the gun cursor before the vertical keys are
                        // applied, so an old row index is never used with a type that has fewer
                        // guns.
                        cursorCount = Hero.weaponCounts[selectedIndex];
                        if(cursorCount>0)
                        cursorIndex = 0;
                        else
                        {
                            cursorIndex = -1;
                        }
                    }
                    cursorIndex = clampIncrease(cursorIndex, cursorCount);
                    if(oldIndex != selectedIndex || oldCursorIndex != cursorIndex) {
                        if(cursorCount>0)
                        splitTextLines(Weapon.mainWeaponTexts[Hero.weapons[selectedIndex][cursorIndex].typeIndex][1]);
                        else
                        splitTextLines("");
                    }

                    if (Input.isConfirmPressed()) { // 确认按钮
                        // With cursorIndex -1 there is no gun to assemble, so the stage stays and
                        // a notice is shown for 15 frames.
                        if(cursorIndex >= 0)
                        {
                            selectedWeapon = Hero.weapons[selectedIndex][cursorIndex];
                        }
                        else
                        {
                            selectedWeapon = null;
                        }
                        if(selectedWeapon != null)
                        {
                            // 更新当前配件框中配件数目
                            selectedIndex = 0;
                            cursorIndex = 0;
                            // Part detail starts on slot 0 with its first part. itemCount is that
                            // slot's bucket size for the horizontal part cursor, and cursorCount 5
                            // covers the five slots.
                            itemCount = partBuckets[selectedWeapon.kind][0].size();
                            cursorCount = 5;
                            menuStage = 6;
                        }
                        else
                        {
                            drawMessageBox(g, "目前暂无该类型枪械", 15, 0);
                        }
                    } else if (Input.isBackPressed()) {
                        menuStage = 0; // 返回主菜单
                        selectedIndex = savedSelectedIndex;
                        itemCount = 3;
                    }
                    break;
                // 系统菜单
                case 4:
                    drawMainPanel(g, 2);
                    drawSystemMenu(g, cursorIndex);
                    cursorIndex = clampIncrease(cursorIndex, cursorCount);

                    if (Input.isConfirmPressed()) {
                        // On confirm each row is handled; the save and quit rows first run a
                        // blocking confirmDialog and act only on a true answer.
                        switch (cursorIndex) {
                            case 0: // 记录游戏
                                if (confirmDialog(g, "确认记录到当前场景？")) {
                                    // Saves the game record through GameEngine.accessGameRecord(0,
                                    // 1), then shows a 15-frame notice.
                                    GameEngine.accessGameRecord(0, 1);
                                    // 显示存档成功提示
                                    drawMessageBox(g, "记录成功", 15, 0);
                                }
                                break;
                            case 1: // 声音设置
                                // The sound page clears both cursors; the volume keys are handled
                                // inside that stage.
                                menuStage = 7;
                                cursorIndex = 0;
                                cursorCount = 0;
                                selectedIndex = 0;
                                itemCount = 0;
                                break;
                            case 2: // 游戏帮助
                                // The help text is wrapped at 130 pixels for the panel, and
                                // listScrollOffset is reset so the page opens at the top.
                                menuStage = 8;
                                cursorIndex = 0;
                                cursorCount = 0;
                                selectedIndex = 0;
                                itemCount = 0;
                                textLines = MathUtil.wrapText(GameEngine.textStrings[0], Input.font, '|',
                                        130);
                                listScrollOffset= 0;
                                break;
                            case 3: // 返回主菜单
                                if (confirmDialog(g, "确认退出？")) {
                                    stage.equipMenuOpen = false;
                                    // Quitting closes this loop and hands GameEngine the pending
                                    // state -1, -1, -1, -1 before reapplyState runs.
                                    GameEngine.setPendingState(-1, -1, -1, -1);
                                    GameEngine.getInstance().reapplyState();
                                }
                                break;
                        }
                    }
                    else if (Input.isBackPressed()) {
                        menuStage = 0; // 返回主菜单
                        selectedIndex = savedSelectedIndex;
                        itemCount = 3;
                    }
                    break;
                // 武器装备界面
                case 5:
                    // Equip list for equipCategory; up/down move through cursorCount entries, and
                    // the hint follows the highlighted entry's description.
                    drawMainPanel(g, 0);
                    drawTextPanel(g, textLines, textScrollY);
                    drawWeaponList(g, cursorIndex);
                    oldCursorIndex = cursorIndex;
                    cursorIndex = clampIncrease(cursorIndex, cursorCount);
                    if(oldCursorIndex != cursorIndex) {
                        switch(equipCategory)
                        {
                            case 0: // 主武器
                                splitTextLines(Weapon.mainWeaponTexts[weaponList[cursorIndex].typeIndex][1]);
                                break;
                            case 1: // 副武器
                                splitTextLines(Weapon.subWeaponTexts[weaponIndexList[cursorIndex]][1]);
                                break;
                            case 2: // 装备
                                splitTextLines(Weapon.equipmentTexts[accessoryIndexList[cursorIndex]][1]);
                                break;
                        }
                    }

                    // The cursorIndex < cursorCount test blocks confirm on an empty list, where
                    // cursorIndex is 0 and cursorCount is 0.
                    if (Input.isConfirmPressed() && cursorIndex < cursorCount) { // 确定选择
                        // 根据装备类型设置不同的装备
                        switch (equipCategory) {
                            case 0: // 主武器
                                // Equipping a main weapon also reloads the hero's weapon stats and
                                // sets Hero.reloadCounter to Hero.reloadTime.
                                hero.equipWeapon(weaponList[cursorIndex]);
                                hero.loadWeaponStats();
                                Hero.reloadCounter = Hero.reloadTime;
                                break;
                            case 1: // 副武器
                                // Sidearm and equipment choices store the owned index value
                                // itself, the value drawHud and drawWeaponList compare against.
                                Hero.selectedSlot = weaponIndexList[cursorIndex];
                                break;
                            case 2: // 装备
                                Hero.equipment = accessoryIndexList[cursorIndex];
                                break;
                            default:
                                break;
                        }
                        // 显示装备成功提示
                        drawMessageBox(g, "装备成功", 15, 0);
                    }
                    else if (Input.isBackPressed()) { // 返回装备类别选择
                        // Back returns to the category rows with the cursor on the category that
                        // was just left.
                        menuStage = 1;
                        cursorIndex = equipCategory;
                        cursorCount = 3;
                        // 显示装备类别提示文字
                        splitTextLines(stageHintTexts[cursorIndex+2]);
                    }

                    break;
                // 枪支配件组装详细界面
                case 6:
                    // Part assembly: up/down pick one of the five slots, and keys 64/4 pick a part
                    // within that slot's bucket for selectedWeapon.kind.
                    drawMainPanel(g, 1);
                    drawPartDetail(g, selectedIndex, cursorIndex);
                    oldCursorIndex = cursorIndex;
                    cursorIndex = clampIncrease(cursorIndex, cursorCount);
                    if(oldCursorIndex != cursorIndex) {
                        // A new slot means a new bucket, so the part cursor restarts at 0 and its
                        // range becomes that bucket's size before the horizontal keys are applied.
                        itemCount = partBuckets[selectedWeapon.kind][cursorIndex].size();
                        selectedIndex = 0;
                    }
                    selectedIndex = clampDecrease(selectedIndex, itemCount);
                    

                    // 配件选择输入处理
                    if (Input.isConfirmPressed()) { // 确定选择
                        // An empty bucket has size 0, so selectedIndex 0 fails this test and the
                        // no-parts notice is shown.
                        if(selectedIndex < partBuckets[selectedWeapon.kind][cursorIndex].size()) {
                            // installPart receives the Item itself. If this gun is the one in
                            // hand, the hero's stats are reloaded so the change applies in play
                            // straight away.
                            selectedWeapon.installPart((Item)partBuckets[selectedWeapon.kind][cursorIndex].get(selectedIndex));
                            drawMessageBox(g, "组装成功", 15, 0);
                            // 应用武器属性变化
                            if(selectedWeapon == Hero.currentWeapon) {
                                hero.loadWeaponStats();
                            }
                        } else {
                            drawMessageBox(g, "目前无零件", 15, 0);
                        }
                    }
                    else if (Input.isBackPressed()) {
                        // Back returns to the gun chooser on this gun's type tab, with the gun
                        // cursor reset to row 0.
                        menuStage = 2;
                        selectedIndex = selectedWeapon.kind;
                        itemCount = 3;
                        cursorIndex = 0;
                        cursorCount = Hero.weaponCounts[selectedWeapon.kind];
                    }
                    break;

                case 7:
                    // 绘制声音设置界面
                    drawMainPanel(g, 2);
                    drawSoundSetting(g);

                    // 处理输入
                    if (Input.isKeyPressed(64)) {
                        // 减小音量，降到0时暂停
                        int volume = SoundManager.getInstance().getVolume();
                        // Volume moves in steps of 20 within 0 to 100. Example: 20 with key 64
                        // becomes 0 and playback is paused; 0 with key 4 reloads the track and
                        // then becomes 20.
                        volume -= 20;
                        volume = Math.max(volume, 0);
                        SoundManager.getInstance().setVolume(volume);
                        if(volume == 0)
                        {
                            SoundManager.getInstance().pause();
                        }
                    }
                    else if (Input.isKeyPressed(4)) {
                        // 增大音量，从0开始时重新载入背景音乐
                        int volume = SoundManager.getInstance().getVolume();
                        if(volume == 0)
                        {
                            // Raising from 0 does not resume the paused player. It is closed,
                            // /sound_bg.bin is loaded again on the track from getTrackIndex(), and
                            // playback starts before the new volume is set.
                            SoundManager.getInstance().close();
                            SoundManager.getInstance().load("/sound_bg.bin", SoundManager.getInstance().getTrackIndex());
                            SoundManager.getInstance().play();
                        }
                        volume += 20;
                        volume = Math.min(volume, 100);
                        SoundManager.getInstance().setVolume(volume);
                    }
                    else if (Input.isConfirmPressed() || Input.isBackPressed()) { // 确定/返回
                        // Returning puts the system cursor on row 1, the sound row, so the user
                        // lands on the item they opened.
                        menuStage = 4;
                        selectedIndex = 0;
                        itemCount = 0;
                        cursorIndex = 1;
                        cursorCount = 4;
                    }
                    break;
                case 8:
                    drawMainPanel(g, 2);
                    // drawScrollList also reads the up/down keys and moves listScrollOffset.
                    drawScrollList(g, textLines);

                    if (Input.isConfirmPressed() || Input.isBackPressed()) { // 确定/返回
                        menuStage = 4;
                        selectedIndex = 0;
                        itemCount = 0;
                        // Returning puts the system cursor on row 2, the help row.
                        cursorIndex = 2;
                        cursorCount = 4;
                    }
                    break;
            }

            // 绘制软键图标
            g.setClip(0, 0, 240, 320);
            // Soft-key icons are drawn last, with the full-screen clip, so they sit over any panel
            // drawn this frame; their corners follow Input.swapSoftKeys.
            if(Input.swapSoftKeys) {
                Input.drawRegion(g, menuImage, 18, 0, 18, 18, 0, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                Input.drawRegion(g, menuImage, 0, 0, 18, 18, 0, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
            }else{
                Input.drawRegion(g, menuImage, 0, 0, 18, 18, 0, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                Input.drawRegion(g, menuImage, 18, 0, 18, 18, 0, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
            }
            
            // The clip is left at the 176x208 menu panel when the frame is flushed.
            g.setClip(32, 56, 176, 208);
            //下一帧
            GameEngine.canvas.flushScreen(); // 刷新屏幕
            Input.clearKeys(); // 刷新输入
            // Each frame waits 60 ms and then textScrollY advances by one, so once its pause is
            // over a long hint scrolls 2 pixels per frame.
            GameEngine.waitMillis(60);

            textScrollY++;
        }
        // The copied lists are released once the menu closes.
        weaponList = null;
        weaponIndexList = null;
        accessoryIndexList = null;
        partBuckets = null;
    }
    
    /**
     * Builds the 176x208 panel at (32,56) from one 89x115 corner image. Three transformed copies
     * are anchored at the other corners, then the untransformed copy is drawn at the top-left. Two
     * copies span 178 by 230, so neighbouring copies overlap in the middle instead of leaving a
     * gap.
     */
    public static void drawMainPanel(Graphics g, int selectedIndex) {
        // 绘制背景框
        g.setClip(32, 56, 176, 208);
        int w = 89, h = 115;
        Input.drawRegion(g, menuBgImage, 0, 0, w, h, Input.getTransform(1), 208, 56, Graphics.TOP | Graphics.RIGHT);
        Input.drawRegion(g, menuBgImage, 0, 0, w, h, Input.getTransform(2), 32, 264, Graphics.BOTTOM | Graphics.LEFT);
        Input.drawRegion(g, menuBgImage, 0, 0, w, h, Input.getTransform(3), 208, 264, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawImage(menuBgImage, 32, 56, 0);

        // 绘制3个按钮
        for (int i = 0; i < 3; i++) {
            // Tab i sits at x 62+i*38, with its 24x11 label from textImage row 22+11*i centred 19
            // pixels in. The highlighted button is read from menuImage y 21, the normal one from y
            // 39.
            if (selectedIndex == i) {
                Input.drawRegion(g, menuImage, 87, 21, 43, 18, 0, 62 + i * 38, 62, 0);
            } else {
                Input.drawRegion(g, menuImage, 87, 39, 43, 18, 0, 62 + i * 38, 62, 0);
            }
            Input.drawRegion(g, textImage, 0, 22 + 11 * i, 24, 11, 0, 62 + i * 38 + 19, 65, Graphics.TOP | Graphics.HCENTER);
        }
    }
    /**
     * Draws the 160x55 hint box at (40,194) and the lines inside a 150x45 clip at (45,199). Text
     * scrolls up 2 pixels per unit of textScrollY, only when it is taller than 45 and textScrollY
     * is not negative, and stops when the last line reaches the bottom. With lineHeight 16 and 5
     * lines the limit is 45-80 = -35: textScrollY 10 gives -20, and 30 gives -60, clamped to -35.
     */
    public static void drawTextPanel(Graphics g, String[] textLines, int textScrollY) {
        // 绘制说明文字框
        g.setClip(32, 56, 176, 208);
        g.setColor(20, 43, 24);
        g.fillRect(40, 194, 160, 55);
        g.setColor(19, 80, 53);
        g.drawRect(40, 194, 159, 54);
        // A null or empty hint still gets its box; only the text is skipped.
        if(textLines == null || textLines.length == 0) return;
        g.setClip(45, 199, 150, 45);
        g.setColor(0xFFFFFF);
        int showy = textScrollY * -2;
        if(textLines.length * lineHeight > 45 && textScrollY >= 0) {
            showy = Math.max(showy, 45 - textLines.length * lineHeight);
        } else {
            showy = 0;
        }
        for(int i = 0; i < textLines.length; i++) {
            g.drawString(textLines[i], 45, 199 + showy + i * lineHeight, 0);
        }
        // The clip goes back to the menu panel area, so later panel drawing isn't confined to the
        // text box.
        g.setClip(32, 56, 176, 208);
    }
    /**
     * Three rows 29 pixels apart from y 94, with labels from equipSlotNames whose bottom is 16
     * pixels below the row top; index -1 highlights none.
     */
    public static void drawMainButtons(Graphics g, int index) {
        // 绘制3个按钮
        for (int i = 0; i < 3; i++) {
            if (index == i) {
                Input.drawRegion(g, menuImage, 0, 18, 86, 20, 0, 77, 94 + 29 * i, Graphics.LEFT | Graphics.TOP);
            } else {
                Input.drawRegion(g, menuImage, 0, 38, 86, 20, 0, 77, 94 + 29 * i, Graphics.LEFT | Graphics.TOP);
            }
        // 绘制标题
            g.setColor(0xFFFFFF);
            g.drawString(equipSlotNames[i], 102, 94 + 29 * i + 20 - 4, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
    
    /**
     * Shows a three-row window over the list chosen by equipCategory. Since start begins at 0, the
     * window shifts only once selectedIndex reaches 3: selectedIndex 4 gives start 2, so rows 2, 3
     * and 4 are drawn and the third is highlighted. Rows past the end of the list still get a
     * button but no text.
     */
    public static void drawWeaponList(Graphics g, int selectedIndex) {
        // 绘制编辑框，最多显示3项
        final int listCnt = 3;
        int start = 0;
        int end;
        if(selectedIndex<start) {
            start = selectedIndex;
        } else if(selectedIndex >= start + listCnt) {
            start = selectedIndex - (listCnt - 1);
        }
        end = start + listCnt;
        for (int i = start; i < end; i++) {
            if (selectedIndex == i) {
                Input.drawRegion(g, menuImage, 0, 18, 86, 20, 0, 77, 94 + 29 * (i - start), 0);
            } else {
                Input.drawRegion(g, menuImage, 0, 38, 86, 20, 0, 77, 94 + 29 * (i - start), 0);
            }
        // 绘制编辑框文字，当前使用中的项加标记
            g.setColor(0xFFFFFF);
            switch(equipCategory)
            {
                case 0: // 主武器
                    if(i < weaponList.length) {
                        g.drawString(Weapon.mainWeaponTexts[weaponList[i].typeIndex][0], 102, 94 + 29 * (i - start) + 20 - 4, Graphics.BOTTOM | Graphics.LEFT);
                        // A 7x12 marker from menuImage flags the entry in use: main weapons by
                        // object identity with Hero.currentWeapon, the other lists by equal index
                        // values.
                        if(weaponList[i] == Hero.currentWeapon) 
                        Input.drawRegion(g, menuImage, 112, 8, 7, 12, 0, 80, 94 + 29 * (i - start) + 2, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case 1: // 副武器
                    if(i < weaponIndexList.length) {
                        g.drawString(Weapon.subWeaponTexts[weaponIndexList[i]][0], 102, 94 + 29 * (i - start) + 20 - 4, Graphics.BOTTOM | Graphics.LEFT);
                        if(weaponIndexList[i] == Hero.selectedSlot)
                        Input.drawRegion(g, menuImage, 112, 8, 7, 12, 0, 80, 94 + 29 * (i - start) + 2, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case 2: // 装备
                    if(i < accessoryIndexList.length) {
                        g.drawString(Weapon.equipmentTexts[accessoryIndexList[i]][0], 102, 94 + 29 * (i - start) + 20 - 4, Graphics.BOTTOM | Graphics.LEFT);
                        if(accessoryIndexList[i] == Hero.equipment)
                        Input.drawRegion(g, menuImage, 112, 8, 7, 12, 0, 80, 94 + 29 * (i - start) + 2, Graphics.TOP | Graphics.LEFT);
                    }
                break;
            }
        }
    }
    /**
     * Row labels for drawMainButtons, in the same order as the equipCategory values.
     */
    public static final String[] equipSlotNames = new String[] {"主武器", "副武器", "装备"};
    // ==================== 绘制分类选项卡 ====================
    public static final int smallRowHeight = Input.fontHeight; // 分类选项卡的行高
    /**
     * Tab labels, indexed like the first index of Hero.weapons, Hero.weaponCounts and partBuckets.
     */
    public static final String[] gunTypeNames = new String[] {"手枪", "冲锋枪", "散弹枪"};
    /**
     * Three 54-pixel tabs from x 39 to 201, one font line tall at y 80; each label is centred at
     * the tab's left edge plus 27. selectedIndex -1 draws them all unselected.
     */
    public static void drawCategoryTabs(Graphics g, int selectedIndex) {
        g.setClip(32, 56, 176, 208);
        // 绘制三个选择按钮
        for (int i = 0; i < 3; i++) {
            // 设置按钮颜色
            if (selectedIndex == i) {
                // 选中的按钮：绿色背景
                g.setColor(118, 183, 33);       // 填充色
                g.fillRect(39 + i * 54, 80, 54, smallRowHeight);
                g.setColor(187, 224, 95);    // 边框色
                g.drawRect(39 + i * 54, 80, 53, smallRowHeight - 1);
            } else {
                // 未选中的按钮：蓝绿色背景
                g.setColor(70, 134, 120);     // 填充色
                g.fillRect(39 + i * 54, 80, 54, smallRowHeight);
                g.setColor(103, 158, 141);     // 边框色
                g.drawRect(39 + i * 54, 80, 53, smallRowHeight - 1);
            }
            // 绘制按钮文字
            g.setColor(0xFFFFFF);
            g.drawString(gunTypeNames[i], 66 + i * 54, 80 + smallRowHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    // ==================== 绘制枪支列表 ====================
    // 枪支列表的行高
    public static final int barRowHeight = Input.fontHeight;
    // 零件部位列表的行高
    public static final int itemRowHeight = Input.fontHeight;
    /**
     * Slot labels for drawPartDetail, indexed like Item.slot and the second index of partBuckets.
     */
    public static final String[] gunPartNames = new String[] {
        "枪管",
        "悬挂",
        "握把",
        "弹夹",
        "撞针"
    };
    /**
     * Draws four 80-pixel rows centred on x 120 from y 104. Only the first
     * weaponCounts[categoryIndex] rows get a gun name, so at most four guns of a type are listed;
     * gunIndex -1 highlights no row.
     */
    public static void drawGunList(Graphics g, int categoryIndex, int gunIndex) {
        // 按钮背景
        for (int i = 0; i < 4; i++) {
            if (gunIndex == i) {
                // 选中的按钮：绿色背景
                g.setColor(40, 165, 41);       // 填充色
                g.fillRect(80, 104 + i * barRowHeight, 80, barRowHeight);
                g.setColor(180, 206, 183);     // 边框色
                g.drawRect(80, 104 + i * barRowHeight, 79, barRowHeight - 1);
            } else {
                // 未选中的按钮：深绿色背景
                g.setColor(23, 89, 39);     // 填充色
                g.fillRect(80, 104 + i * barRowHeight, 80, barRowHeight);
                g.setColor(180, 206, 183);     // 边框色
                g.drawRect(80, 104 + i * barRowHeight, 79, barRowHeight - 1);
            }
            // 绘制枪支名称
            if(i < Hero.weaponCounts[categoryIndex]) {
                g.setColor(0xFFFFFF);
                g.drawString(Weapon.mainWeaponTexts[Hero.weapons[categoryIndex][i].typeIndex][0], 120, 104 + (i + 1) * barRowHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    /**
     * 绘制零件详情界面
     *
     * @param g 图形上下文
     * @param partIndex 选中的零件索引
     * @param slotIndex 选中的部位索引
     */
    public static void drawPartDetail(Graphics g, int partIndex, int slotIndex) {
        // The part under the part cursor drives the stat preview. With an empty bucket part stays
        // null, and the bars show the weapon's current stats.
        int partCount = partBuckets[selectedWeapon.kind][slotIndex].size();
        Item part = null;
        if (partCount > 0) {
            part = (Item) partBuckets[selectedWeapon.kind][slotIndex].get(partIndex);
        }
        // 部位按钮
        for (int i = 0; i < 5; i++) {
            if (slotIndex == i) {
                g.setColor(40, 165, 41);
                g.fillRect(47, 80 + i * itemRowHeight, 60, itemRowHeight);
                g.setColor(180, 206, 183);
                g.drawRect(47, 80 + i * itemRowHeight, 59, itemRowHeight - 1);
            } else {
                g.setColor(23, 89, 39);
                g.fillRect(47, 80 + i * itemRowHeight, 60, itemRowHeight);
                g.setColor(180, 206, 183);
                g.drawRect(47, 80 + i * itemRowHeight, 59, itemRowHeight - 1);
            }
            g.setColor(0xFFFFFF);
            g.drawString(gunPartNames[i], 77, 80 + (i + 1) * itemRowHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // 属性条，显示装上选中零件后的数值
        Weapon weapon = selectedWeapon;
        // Four stat rows 14 pixels apart, each with stat/10+1 cells capped at 12 and spaced 5
        // pixels. The preview swaps the bonus of whatever is installed in the candidate's slot for
        // the candidate's bonus, or simply adds it when the slot is empty. Example: power 45 with
        // an installed +5 part and a +12 candidate gives 45-5+12 = 52, so 6 cells; a candidate
        // that is already installed leaves the value unchanged.
        for (int i = 0; i < 4; i++) {
            Input.drawRegion(g, menuImage, 87, 7, 24, 14, 0, 112, 106 + i * 14, 0);
            Input.drawRegion(g, textImage, i * 12, 66, 12, 11, 0, 115, 106 + i * 14 + 1, Graphics.TOP | Graphics.LEFT);
            switch (i) {
                case 0:
                    {
                        int power = weapon.power;
                        if (part != null && weapon.installedParts[part.slot] != null) {
                            power = power - weapon.installedParts[part.slot].powerBonus + part.powerBonus;
                        } else if (part != null && weapon.installedParts[part.slot] == null) {
                            power += part.powerBonus;
                        }
                        int bars = Math.min(power / 10 + 1, 12);
                        for (int bar = 0; bar < bars; bar++) {
                            Input.drawRegion(g, menuImage, 120, 9, 6, 8, 0, 138 + bar * 5, 110 + i * 14, 0);
                        }
                        break;
                    }
                case 1:
                    {
                        int speed = weapon.speed;
                        if (part != null && weapon.installedParts[part.slot] != null) {
                            speed = speed - weapon.installedParts[part.slot].speedBonus + part.speedBonus;
                        } else if (part != null && weapon.installedParts[part.slot] == null) {
                            speed += part.speedBonus;
                        }
                        int bars = Math.min(speed / 10 + 1, 12);
                        for (int bar = 0; bar < bars; bar++) {
                            Input.drawRegion(g, menuImage, 120, 9, 6, 8, 0, 138 + bar * 5, 110 + i * 14, 0);
                        }
                        break;
                    }
                case 2:
                    {
                        int accuracy = weapon.accuracy;
                        if (part != null && weapon.installedParts[part.slot] != null) {
                            accuracy = accuracy - weapon.installedParts[part.slot].accuracyBonus + part.accuracyBonus;
                        } else if (part != null && weapon.installedParts[part.slot] == null) {
                            accuracy += part.accuracyBonus;
                        }
                        int bars = Math.min(accuracy / 10 + 1, 12);
                        for (int bar = 0; bar < bars; bar++) {
                            Input.drawRegion(g, menuImage, 120, 9, 6, 8, 0, 138 + bar * 5, 110 + i * 14, 0);
                        }
                        break;
                    }
                case 3:
                    {
                        int range = weapon.range;
                        if (part != null && weapon.installedParts[part.slot] != null) {
                            range = range - weapon.installedParts[part.slot].rangeBonus + part.rangeBonus;
                        } else if (part != null && weapon.installedParts[part.slot] == null) {
                            range += part.rangeBonus;
                        }
                        int bars = Math.min(range / 10 + 1, 12);
                        for (int bar = 0; bar < bars; bar++) {
                            Input.drawRegion(g, menuImage, 120, 9, 6, 8, 0, 138 + bar * 5, 110 + i * 14, 0);
                        }
                        break;
                    }
                default:
                    break;
            }
        }
        // 零件图标列表，最多显示3个
        g.setColor(19, 80, 53);
        g.fillRect(60, 204, 120, 40);
        g.setColor(24, 51, 54);
        g.drawRect(60, 204, 119, 39);
        // The icon strip is a window of three 40-pixel cells that shifts like the one in
        // drawWeaponList: partIndex 5 gives start 3 and shows parts 3, 4 and 5.
        int start = 0;
        if (partIndex < start) {
            start = partIndex;
        } else if (partIndex >= start + 3) {
            start = partIndex - 2;
        }
        int end = start + 3;
        for (int i = start; i < end; i++) {
            if (partCount > i) {
                Item item = (Item) partBuckets[selectedWeapon.kind][slotIndex].get(i);
                // Each icon is a 20x20 cell of menuWeaponPartImage at column iconIndex and row
                // slot, centred in its strip cell.
                Input.drawRegion(g, menuWeaponPartImage, item.iconIndex * 20, item.slot * 20, 20, 20, 0, 60 + (i - start) * 40 + 20, 224, Graphics.HCENTER | Graphics.VCENTER);
                // 已装上的零件加标记
                if (item == selectedWeapon.installedParts[item.slot]) {
                    // The marker appears when this exact Item object is installed in its slot on
                    // selectedWeapon.
                    Input.drawRegion(g, menuImage, 112, 8, 7, 12, 0, 60 + (i - start) * 40 + 5, 204, Graphics.LEFT | Graphics.TOP);
                }
                if (i == partIndex) {
                    g.setColor(0x00FF00);
                    g.drawRect(60 + (i - start) * 40, 204, 39, 39);
                }
            }
        }
    }

    /**
     * System rows in the order the stage-4 switch handles them: 0 save, 1 sound, 2 help, 3 return
     * to the main menu.
     */
    public static final String[] recordMenuNames = new String[] {
        "记录游戏",
        "声音设置",
        "游戏帮助",
        "回主菜单"
    };
    public static final int menuRowHeight = Input.fontHeight;
    /**
     * Rows are one font line tall with 10 pixels between them: with fontHeight 16 they start at y
     * 96, 122, 148 and 174.
     */
    public static void drawSystemMenu(Graphics g, int selectedIndex) {
        // 绘制系统菜单按钮
        for (int i = 0; i < 4; i++) {
            if (selectedIndex == i) {
                // 选中的按钮：绿色背景
                g.setColor(118, 183, 33);       // 填充色
                g.fillRect(80, 96 + (menuRowHeight + 10) * i, 80, menuRowHeight);
                g.setColor(187, 224, 95);     // 边框色
                g.drawRect(80, 96 + (menuRowHeight + 10) * i, 79, menuRowHeight - 1);
            } else {
                // 未选中的按钮：蓝绿色背景
                g.setColor(70, 134, 120);     // 填充色
                g.fillRect(80, 96 + (menuRowHeight + 10) * i, 80, menuRowHeight);
                g.setColor(103, 158, 141);     // 边框色
                g.drawRect(80, 96 + (menuRowHeight + 10) * i, 79, menuRowHeight - 1);
            }
            // 绘制菜单项名称
            g.setColor(0xFFFFFF);
            g.drawString(recordMenuNames[i], 120, 96 + menuRowHeight + (menuRowHeight + 10) * i - 1, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    public static final String[] mainMenuNames = new String[] {
        "更多精彩游戏",
        "尽在游戏频道",
        "wap.mobilegames.example"
    };
    public static final int soundRowHeight = Input.fontHeight;
    /**
     * Five 16x32 volume cells from x 80; the number lit is volume/20 rounded down, so 60 lights 3
     * and 50 lights 2. Lit cells are read from menuImage x i*16, unlit ones from x 80+i*16.
     */
    public static void drawSoundSetting(Graphics g) {
        // 绘制声音设置按钮
        g.setColor(118, 183, 33);       // 填充色
        g.fillRect(80, 116, 80, soundRowHeight);
        g.setColor(187, 224, 95);     // 边框色
        g.drawRect(80, 116, 79, soundRowHeight - 1);

        g.setColor(0xFFFFFF);
        g.drawString("声音设置", 120, 116 + soundRowHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);

        // 绘制音量条，每格20
        int volume = SoundManager.getInstance().getVolume() / 20;
        for (int i = 0; i < 5; i++) {
            if (volume > i) {
                Input.drawRegion(g, menuImage, 0 + i * 16, 58, 16, 32, 0, 80 + i * 16, 176, 0);
            }else{
                Input.drawRegion(g, menuImage, 80 + i * 16, 58, 16, 32, 0, 80 + i * 16, 176, 0);
            }
        }
    }
    
    // 绘制滚动列表（用于游戏帮助等需要滚动的页面）
    public static void drawScrollList(Graphics g, String[] texts) {
        // 使用与菜单其他部分相同的裁剪区域
        g.setClip(32, 56, 176, 208);
        
        // 如果列表为空，不显示任何内容
        if (texts == null)return;
        
        // 列表显示的起始X坐标
        final int marginLeft = 55;
        // 列表显示的起始Y坐标
        int marginTop = 85;
        
        // 可显示的行数
        int displayLines = 150 / lineHeight;
        
        // 计算要显示的行范围
        int startLine = listScrollOffset;
        
        // 显示列表项
        g.setColor(0xFFFFFF); // 白色文字
        // 逐行显示文本
        for (int i = startLine; i < startLine + displayLines; i++) {
            // 文字不足一页时不处理滚动
            if (i >= texts.length) return;
            // Panel version of drawScrollableTextList: lines start at (55,85) inside the menu
            // clip, with 150/lineHeight of them per page (9 at lineHeight 16). Paging uses the
            // same one-line overlap and the shared listScrollOffset.
            g.drawString(texts[i], marginLeft, marginTop + (i - startLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        
        // 处理滚动
        // 使用上下方向键滚动列表
        if (Input.isKeyPressed(1)) { // 上方向键
            // 向上滚动一页（保留一行重叠）
            listScrollOffset -= displayLines-1;
            // 确保不会滚动到顶部之上
            listScrollOffset = Math.max(0, listScrollOffset);
        } else if (Input.isKeyPressed(16)) { // 下方向键
            // 向下滚动一页（保留一行重叠）
            listScrollOffset += displayLines-1;
            // 确保不会滚动到底部之下
            listScrollOffset = Math.min(listScrollOffset, texts.length - displayLines);
        }
    }
    /**
     * 显示游戏结束消息
     */
    public static void runGameOver(Graphics g, StageScene stage) {
        // Blocking game-over screen. It plays track 4 of /sound_bg.bin once (loop count 1 when a
        // player exists) and resets the stage's actors. It then shows the text until any key is
        // pressed, and restores the earlier music on exit.
        boolean gameOverLoop = true;
        long gameOverFrame = 0L;
        
        SoundManager.getInstance().load("/sound_bg.bin", 4);
        if(SoundManager.getInstance().getPlayer() != null)SoundManager.getInstance().getPlayer().setLoopCount(1);
        SoundManager.getInstance().play();
        stage.resetActors(false, 0);

        while (gameOverLoop) {
            // 刷新输入
            Input.updateKeys();

            // 绘制游戏结束界面
            g.setClip(0, 0, 240, 320);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            
            // 显示游戏结束文字
            g.setColor(0xFFFFFF);
            g.drawString("游戏失败", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
            
            // 显示继续提示
            if (gameOverFrame % 8L < 4L) { // 闪烁效果
                // With a 100 ms frame, gameOverFrame % 8 < 4 shows the prompt for four frames and
                // hides it for four, roughly 0.4 s each way plus drawing time.
                g.setColor(0xFFFFFF);
                g.drawString("任意键继续", 120, 240, Graphics.TOP | Graphics.HCENTER);
            }
            
            // 获取输入状态
            if (Input.anyKeyPressed()) {
                gameOverLoop = false;
            }
            
            // 刷新显示
            GameEngine.canvas.flushScreen(); // 刷新显示
            Input.clearKeys(); // 刷新输入
            GameEngine.waitMillis(100);
            
            gameOverFrame += 1L;
        }
        SoundManager.getInstance().restoreMusic();
    }

    /**
     * 显示剧情界面
     * @param g 图形上下文
     * @param stage 当前游戏场景
     * @param storyText 剧情文本内容
     */
    public static void runStoryScreen(Graphics g, StageScene stage, String storyText) {
        // Blocking story screen with track 3 played once. Lines are wrapped to the 180-pixel panel
        // and drawTextBlock scrolls them 2 pixels per frame from the first frame. The screen ends
        // once storyFrame passes 200 (about 16 s at 80 ms per frame) or on confirm, then restores
        // the music.
        boolean storyLoop = true;
        int storyFrame = 0;
        
        // 剧情自动结束前的帧数
        int storyDuration = 200;
        
        // 设置剧情文本框参数
        int storyPanelWidth = 180;
        int storyPanelHeight = 240;
        // Centring on the 240x320 screen gives (240-180)/2 = 30 and (320-240)/2 = 40.
        int storyPanelX = (240 - storyPanelWidth) / 2; // 居中显示
        int storyPanelY = (320 - storyPanelHeight) / 2;
        
        SoundManager.getInstance().load("/sound_bg.bin", 3);
        if(SoundManager.getInstance().getPlayer() != null)SoundManager.getInstance().getPlayer().setLoopCount(1);
        SoundManager.getInstance().play();
        // 将长文本拆分为多行显示
        String[] storyLines = MathUtil.wrapText(storyText, Input.font, '|', storyPanelWidth);

        while (storyLoop) {
            // 刷新输入
            Input.updateKeys();

            // 绘制背景
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            
            // 显示剧情文本框
            drawTextBlock(g, storyLines, storyPanelX, storyPanelY, storyPanelWidth, storyPanelHeight, storyFrame, true);
            
            g.setColor(0xFFFFFF);
            if (storyFrame > storyDuration || Input.isConfirmPressed()) {
                storyLoop = false; // 超过时长或按确认键后退出
            }
            
            // Both soft-key labels are drawn for the full screen, each 8 pixels in from its bottom
            // corner.
            drawSoftKeys(g, 0, 0, 240, 320, 0, 1);

            storyFrame++;
            Input.updateKeys();
            GameEngine.canvas.flushScreen(); // 刷新显示
            GameEngine.waitMillis(80);
        }
        SoundManager.getInstance().restoreMusic();
    }

    /**
     * 确认退出对话框
     * @param g 图形上下文
     * @return 是否确认退出
     */
    public static boolean confirmExit(Graphics g) {
        // Full-screen yes/no prompt: key 4096 returns false and key 8192 returns true. Keys are
        // checked after drawing but before flushScreen, so the frame in which a key is seen is
        // never shown.
        boolean confirmExitLoop = true;
        
        while (confirmExitLoop) {
            // 刷新输入
            Input.updateKeys();

            // 绘制背景
            g.setClip(0, 0, 240, 320);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            
            // 显示标题文字
            g.setColor(0xFFFFFF);
            g.drawString("确认退出？", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
            
            // 显示选项
            g.drawString("否", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("是", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
            
            // 获取输入状态
            if (Input.isKeyPressed(4096)) { // 左软键（选中"否"）
                return false;
            }
            if (Input.isKeyPressed(8192)) { // 右软键（选中"是"）
                return true;
            }
            
            // 刷新显示
            GameEngine.canvas.flushScreen(); // 刷新显示
            Input.clearKeys(); // 刷新输入
            GameEngine.waitMillis(100);
            
        }
        return false;
    }

    /**
     * 显示短信发送确认界面
     * @param g 图形上下文
     * @param promptText 提示文字
     * @param smsAddress 短信发送号码
     * @param smsContent 短信内容
     * @param msgCount 总短信数量
     * @param currentMsg 已发送的短信数量
     * @return 是否发送成功
     */
    public static boolean confirmSmsPurchase(Graphics g, String promptText, String smsAddress, String smsContent, int msgCount, int currentMsg) {
        // Shows one step of a multi-message purchase and sends on key 4096. The text gives the
        // total, how many are already sent and which comes next (msgCount 3 and currentMsg 1 read
        // as total 3, 1 sent, sending number 2), then a blank line and promptText. Returns the
        // result of MathUtil.sendSms, or false on key 8192.
        boolean purchaseConfirmLoop = true;
        boolean resultPurchase = false;
        
        StringBuffer message = new StringBuffer();
        message.append("共需发送");
        message.append(msgCount);
        message.append("条短信。|已成功发送");
        message.append(currentMsg);
        message.append("条，|将要发送第");
        message.append(currentMsg + 1);
        message.append("条，点击'确认'继续。||");
        message.append(promptText);
        
        // Wrapped at 192 pixels. lineCount is the number of lines that fit with three kept free,
        // e.g. 320/16-3 = 17.
        String[] texts = MathUtil.wrapText(message.toString(), Input.font, '|', 192);
        int startCharIndex = 0;
        
        final int lineCount = 320 / Input.fontHeight - 3;
        
        int y = Input.fontHeight;
        int _y = y;
        
        while (purchaseConfirmLoop) {
            // 刷新输入
            Input.updateKeys();

            // 绘制背景
            g.setClip(0, 0, 240, 320);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            
            // 显示文本
            g.setColor(0xFFFFFF);
            for(int i = startCharIndex; i < startCharIndex + lineCount; i++) {
                if(i >= texts.length) {
                    break;
                }
                // Anchor 16|1 is Graphics.TOP|HCENTER; the 4|32 and 8|32 below are LEFT|BOTTOM and
                // RIGHT|BOTTOM.
                g.drawString(texts[i], 120, _y + Input.fontHeight * (i - startCharIndex), 16 | 1);
            }
            
            // 显示选项
            g.drawString("确认", 0, 320, 4|32);
            g.drawString("返回", 240, 320, 8|32);
            
            // Up/down scroll one line at a time; the bound texts.length-lineCount+1 stops at the
            // last full page. With 20 lines and 17 visible the bound is 4, so the first line shown
            // ranges from 0 to 3. When the text fits, the bound is 1 or less and the scroll stays
            // at 0.
            startCharIndex = clampIncrease(startCharIndex, texts.length - lineCount + 1);
            
            // 获取输入状态
            if (Input.isKeyPressed(4096)) { // 确认键
                // Sending happens only on this key; the returned result decides whether
                // runPurchaseMenu goes on to the next message.
                return MathUtil.sendSms(smsContent, smsAddress);
            }
            if (Input.isKeyPressed(8192)) { // 返回键
                return false;
            }
            
            // 刷新显示
            GameEngine.getInstance(); // 获取GE实例
            GameEngine.canvas.flushScreen(); // 刷新显示
            Input.clearKeys(); // 刷新输入
            GameEngine.getInstance(); // 获取GE实例
            GameEngine.waitMillis(100);
        }
        return resultPurchase;
    }

    /**
     * 运行购买菜单界面
     * @param g 图形上下文
     * @param name 物品名称及说明
     * @param smsCode 计费代码（物品索引）
     * @return 是否完成购买
     */
    public static boolean runPurchaseMenu(Graphics g, String name, int smsCode) {
        // Purchase flow for one shop item. It asks SmsClient.requestBilling for the billing
        // details and shows a price summary; on key 4096 it steps through every message with
        // confirmSmsPurchase. Returns true only when every step reports success; key 8192, a
        // cancelled step or a failed send gives false.
        boolean purchaseLoop = true;
        boolean resultPurchase = false;
        
        // 计费请求参数
        final String SERVICE_NUMBER = "106";
        final String SERVICE_CODE = "001";
        
        int costPerMessage; // 合计费用（元）
        
        // Every smsCode falls to the default, so the price value is 2 for every item.
        switch (smsCode) {
            default: {
                costPerMessage = 2;
                break;
            }
        }
        // 获取计费信息
        SmsResult ret = SmsClient.requestBilling(SERVICE_NUMBER, SERVICE_CODE, null, null, String.valueOf(costPerMessage));
        // The per-message price and message count come from the billing result, not from
        // costPerMessage; the strings read here are also printed to System.out.
        int costPerCall = ret.getPrice(); // 每条计费短信的费用
        int totalCalls = ret.getMessageCount(); // 要发送计费短信的条数
        
        int currentCall = 0; // 已发送的短信条数
        String mobile1= ret.getServiceNumber(); // 计费短信号码
        System.out.println(String.valueOf(mobile1));
        String mobile2 = ret.getPromptText(); // 提示文字
        System.out.println(String.valueOf(mobile2));
        String msg1 = ret.getMessageText(); // 计费短信内容
        System.out.println(String.valueOf(msg1));
        String mobile3 = ret.getFreeServiceNumber(); // 免费短信号码
        System.out.println(String.valueOf(mobile3));
        String msg2 = ret.getFreeMessageText(); // 免费短信内容
        System.out.println(String.valueOf(msg2));
        // A non-null free number adds one message at the front. With 2 paid messages totalCalls
        // becomes 3: call 0 goes to the free number with the free text, calls 1 and 2 to the paid
        // number.
        boolean hasFreeTrial = (mobile3 != null); // 是否先发一条免费短信
        if (hasFreeTrial) totalCalls++;
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("点击'确认',您将获得");
        buffer.append(name);
        buffer.append("信息费");
        buffer.append(costPerCall);
        buffer.append("元一条（共发送");
        buffer.append(totalCalls);
        buffer.append("条，合计");
        buffer.append(costPerMessage);
        buffer.append("元），不含通信费。");
        buffer.append("点击'确认'开始享受服务，返回则不扣费。");
        buffer.append("客服电话：010-55501234");
        buffer.append("||");
        buffer.append(mobile2);
        
        // 附加免费短信说明
        if (hasFreeTrial) {
            buffer.append("|");
            buffer.append("第一条免费短信是用来接收免费游戏信息。");
        }
        
        
        
        // Same wrap width, page size and scrolling as confirmSmsPurchase.
        String[] texts = MathUtil.wrapText(buffer.toString(), Input.font, '|', 192);
        int startCharIndex = 0;
        
        final int lineCount = 320 / Input.fontHeight - 3;
        
        int y = Input.fontHeight;
        int _y = y;
        
        while (purchaseLoop) {
            // 刷新输入
            Input.updateKeys();

            // 绘制背景
            g.setClip(0, 0, 240, 320);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            
            // 显示文本
            g.setColor(0xFFFFFF);
            for(int i = startCharIndex; i < startCharIndex + lineCount; i++) {
                if(i >= texts.length) {
                    break;
                }
                g.drawString(texts[i], 120, _y + Input.fontHeight * (i - startCharIndex), 16 | 1);
            }
            
            // 显示选项
            g.drawString("确认", 0, 320, 4|32);
            g.drawString("返回", 240, 320, 8|32);
            
            startCharIndex = clampIncrease(startCharIndex, texts.length - lineCount + 1);
            
            // 获取输入状态
            if (Input.isKeyPressed(4096)) { // 确认键
                // currentCall counts successful steps. A false step shows the cancel/failure
                // notice and breaks, leaving currentCall below totalCalls so the success branch is
                // skipped. Either way the purchase loop ends after this key.
                for (; currentCall < totalCalls; currentCall++) {
                    // 逐条发送短信
                    boolean isSucceed;

                    if (currentCall == 0 && hasFreeTrial) {
                        isSucceed = confirmSmsPurchase(g, mobile2, mobile3, msg2, totalCalls, currentCall);
                    } else {
                        isSucceed = confirmSmsPurchase(g, mobile2, mobile1, msg1, totalCalls, currentCall);
                    }

                    if (!isSucceed) {
                        showMessage(g, "您选择了取消购买服务或者信息发送失败！");
                        break;
                    }
                }
                if (currentCall == totalCalls) {
                    // 显示发送成功的提示
                    showMessage(g, "信息发送成功！购买的服务已经生效！");
                    resultPurchase = true; // 设置购买成功标志
                }
                
                purchaseLoop = false;
            } else if (Input.isKeyPressed(8192)) { // 返回键
                purchaseLoop = false;
            }
            
            // 刷新显示
            GameEngine.getInstance(); // 获取GE实例
            GameEngine.canvas.flushScreen(); // 刷新显示
            Input.clearKeys(); // 刷新输入
            GameEngine.getInstance(); // 获取GE实例
            GameEngine.waitMillis(100);
        }
        return resultPurchase;
    }

    /**
     * 显示消息框
     */
    public static void showMessage(Graphics g, String content) {
        // Full-screen message that waits for key 4096. firstLine never changes, so only the first
        // 320/fontHeight-3 wrapped lines can be seen.
        boolean messageLoop = true;
        
        String[] texts = MathUtil.wrapText(content, Input.font, '|', 192);
        int firstLine = 0;
        
        final int lineCount = 320 / Input.fontHeight - 3;
        
        int textTop = Input.fontHeight;
        
        while (messageLoop) {
            // 刷新输入
            Input.updateKeys();

            // 绘制背景
            g.setClip(0, 0, 240, 320);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            
            // 显示文本
            g.setColor(0xFFFFFF);
            for(int i = firstLine; i < firstLine + lineCount; i++) {
                if(i >= texts.length) {
                    break;
                }
                g.drawString(texts[i], 120, textTop + Input.fontHeight * (i - firstLine), Graphics.TOP | Graphics.HCENTER);
            }
            
            // 显示选项
            g.drawString("确认", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
            
            // 获取输入状态
            if (Input.isKeyPressed(4096)) { // 确认键
                messageLoop = false;
            }
            
            // 刷新显示
            GameEngine.canvas.flushScreen(); // 刷新显示
            Input.clearKeys(); // 刷新输入
            GameEngine.waitMillis(100);
        }
    }
    
    // 商店相关变量
    public static boolean[] purchaseAvailable = new boolean[] {
        true, // 无限子弹
        true, // 杀戮模式
        true, // 体力最大
        true  // 全部零件
    };

    /**
     * Shop entries; index i lines up with purchaseAvailable[i], purchaseItemDescriptions[i] and
     * the case of the same number in runShopMenu's effect switch.
     */
    public static final String[] purchaseItemNames = new String[] {
        "无限子弹", // 无限子弹
        "杀戮模式", // 杀戮模式
        "体力最大", // 体力最大
        "全部零件"  // 全部零件
    };

    public static final String[] purchaseItemDescriptions = new String[] {
        "角色所有武器的子弹无限。",
        "角色伤害翻倍，受伤害减半。",
        "角色体力槽达到最大值。",
        "一次性购买所有零件。"
    };
    /**
     * 运行商店菜单界面
     * @param g 图形上下文
     * @param stage 当前游戏场景
     */
    public static void runShopMenu(Graphics g, StageScene stage) {
        // Blocking shop loop that runs while stage.shopOpen is true. Entries are listed starting
        // two lines above the screen middle; up/down move the cursor, key 4096 buys and key 8192
        // closes. A successful purchase applies the item's effect, sets purchaseAvailable for it
        // to false, and writes both the system and game records.
        int shopMenuIndex = 0;
        
        while (stage.shopOpen) {
            // 刷新输入
            Input.updateKeys();
            
            // 绘制背景
            g.setClip(0, 0, 240, 320);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            
            // 显示商店菜单
            g.setColor(0xFFFFFF);            
            for (int i = 0; i < purchaseItemNames.length; i++) {                
                // Colour per entry: red under the cursor, grey once bought, white otherwise. All
                // four cases apply the same rule.
                switch (i) {
                case 0: { // 无限子弹
                    if (shopMenuIndex == i) {
                        g.setColor(0xFF0000);
                    } else {
                        if(!purchaseAvailable[i]) g.setColor(0xAAAAAA); else g.setColor(0xFFFFFF);
                    }
                    break;
                }
                case 1: { // 杀戮模式
                    if (shopMenuIndex == i) {
                        g.setColor(0xFF0000);
                    } else {
                        if(!purchaseAvailable[i]) g.setColor(0xAAAAAA); else g.setColor(0xFFFFFF);
                    }
                    break;
                }
                case 2: { // 体力最大
                    if (shopMenuIndex == i) {
                        g.setColor(0xFF0000);
                    } else {
                        if(!purchaseAvailable[i]) g.setColor(0xAAAAAA); else g.setColor(0xFFFFFF);
                    }
                    break;
                }
                case 3: { // 全部零件
                    if (shopMenuIndex == i) {
                        g.setColor(0xFF0000);
                    } else {
                        if(!purchaseAvailable[i]) g.setColor(0xAAAAAA); else g.setColor(0xFFFFFF);
                    }
                    break;
                }
                }
                
                // 显示菜单项
                g.drawString(purchaseItemNames[i], 120, 160 - 2*Input.fontHeight + i*Input.fontHeight, Graphics.TOP | Graphics.HCENTER);
            }
            g.setColor(0xFFFFFF);
            g.drawString("购买", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("返回", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
            
            
            // 处理输入
            shopMenuIndex = clampIncrease(shopMenuIndex, purchaseItemNames.length);
            
            if (Input.isKeyPressed(4096)) { // 选择
                // 如果已经购买则无法再次购买
                if (!purchaseAvailable[shopMenuIndex]) {
                    // A bought entry can't be bought again; a 15-frame notice is shown instead.
                    drawMessageBox(g, "无法再次购买", 15, 0);
                } else {
                    String name = purchaseItemNames[shopMenuIndex]; // 物品名称
                    // The purchase text is the name, a comma and the item's description, which
                    // runPurchaseMenu places inside its summary.
                    name = new StringBuffer().append(name).append(",").append("开启后").append(purchaseItemDescriptions[shopMenuIndex]).toString();
                    // smsCode is index+2, though runPurchaseMenu's price switch treats every value
                    // the same way.
                    int smsCode = shopMenuIndex + 2; // 计费代码
                    
                    // 如果购买成功
                    boolean result = runPurchaseMenu(g, name, smsCode);
                    
                    if(result) {                    
                        // 根据不同的商店选项设置相应的游戏功能
                        switch (shopMenuIndex) {
                            case 0: { // 无限子弹
                                // Besides setting the flag, this tops up each main weapon kind
                                // with 999 and sidearm slots 0 to 4 with 9 through Hero.addAmmo.
                                Hero.ammoUnlimited = true;
                                // 补满主武器弹药
                                Hero.addAmmo(true, 0, 999);
                                Hero.addAmmo(true, 2, 999);
                                Hero.addAmmo(true, 1, 999);
                                // 补满副武器弹药
                                for (int i = 0; i < 5; i++) {
                                    Hero.addAmmo(false, i, 9);
                                }
                                break;
                            }
                            case 1: { // 杀戮模式
                                Hero.easyMode = true;
                                break;
                            }
                            case 2: { // 体力最大
                                Hero.fastMode = true;
                                // Setting both maxEnergy and energy to 18 shows in drawHud as a
                                // full row of 10 cells plus a second row of 8.
                                Hero.maxEnergy = 18; // 将最大体力设置为18
                                Hero.energy = 18; // 将当前体力设置为最大值
                                break;
                            }
                            case 3: { // 全部零件
                                // 添加所有零件
                                for (int i = 0; i < Item.itemTable.length; i++) {
                                    // Every index of Item.itemTable is passed to Hero.addItem.
                                    Hero.addItem(i);
                                }
                                break;
                            }
                        }
                        
                        // 标记为不可购买
                        purchaseAvailable[shopMenuIndex] = false;
                        
                        // 自动存档
                        GameEngine.accessSystemRecord(0, 1);
                        // The system and game records are written after the effect and the flag
                        // change, then a notice is shown.
                        GameEngine.accessGameRecord(0, 1);
                        
                        // 显示存档提示
                        drawMessageBox(g, "已经自动存档", 15, 0);
                    } 
                }
            } else if (Input.isKeyPressed(8192)) { // 返回键
                stage.shopOpen = false;
            }
            
            // 刷新显示
            GameEngine.getInstance(); // 获取GE实例
            GameEngine.canvas.flushScreen(); // 刷新显示
            Input.clearKeys(); // 刷新输入
            GameEngine.getInstance(); // 获取GE实例
            GameEngine.waitMillis(100);
        }
    }

    /**
     *绘制多行文本
     *@param g 图形上下文
     *@param texts 要绘制的文本数组
     *@param posX 绘制的起始X坐标
     *@param posY 绘制的起始Y坐标
     *@param width 文本区域宽度
     *@param height 文本区域高度
     *@param scrollY 垂直滚动偏移量
     *@param centered 文本是否水平居中
     */
    public static void drawTextBlock(Graphics g, String[] texts, int posX, int posY, int width, int height, int scrollY, boolean centered) {
        // Draws the lines inside a clip of the given box, with the same scroll rule as
        // drawTextPanel but height as the visible size. Text taller than the box rises 2 pixels
        // per scrollY step until its last line meets the bottom: 20 lines of 16 in a 240-high box
        // stop at -80, reached at scrollY 40. The clip is reset to the full screen afterwards.
        if(texts == null || texts.length == 0) return;

        // 设置裁剪区域
        g.setClip(posX, posY, width, height);        
        // 设置文字颜色为白色
        g.setColor(0xFFFFFF);
        
        // 计算垂直滚动偏移量
        int showy = scrollY * -2;
        if(texts.length * lineHeight > height && scrollY >= 0) {
            showy = Math.max(showy, height - texts.length * lineHeight);
        } else {
            showy = 0;
        }
        
        // 逐行绘制文本
        if(centered) {
            for(int i = 0; i < texts.length; i++) {
                g.drawString(texts[i], posX + width/2, posY + showy + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
        }else {
            for(int i = 0; i < texts.length; i++) {
                g.drawString(texts[i], posX, posY + showy + i * lineHeight, 0);
            }
        }

        // 重置裁剪区域为全屏
        g.setClip(0, 0, 240, 320);
    }
    
    /**
     * 绘制指定的数字
     * 可设置是否补0，以及数字对齐方式
     * @param g 图形上下文
     * @param img 数字图片
     * @param srcX 源图片X坐标
     * @param srcY 源图片Y坐标
     * @param offsetX 绘制X坐标
     * @param offsetY 绘制Y坐标
     * @param width 单个数字宽度
     * @param height 单个数字高度
     * @param data 要绘制的数字
     * @param maxDigits 最大位数
     * @param anchor 锚点
     * @param fillZero 是否补0
     */
    public static final void drawNumber(Graphics g, Image img, int srcX, int srcY, int offsetX, 
            int offsetY, int width, int height, int data, int maxDigits, int anchor, boolean fillZero) {
        
        // 请确保每一位数字宽度都一样
        data = Math.abs(data);
        // Without zero fill the digit count comes from dividing by 10 until nothing is left,
        // capped at maxDigits: 37 gives 2, and 0 gives 1, so zero still shows one digit.
        int num = data;
        int curDigits = maxDigits;
        
        // 统计数值实际位数
        if (!fillZero) {
            for (int i = 0; i < maxDigits; i++) {
                num /= 10;
                if (num == 0) {
                    curDigits = i + 1;
                    break;
                }
            }
        }

        // 计算起始偏移量
        int drawOffsetX = 0;
        int drawOffsetY = 0;
        // The anchor sets where the number sits relative to (offsetX, offsetY). offsetX is then
        // moved one digit width past the right end, so each loop step can move left before
        // drawing. Example: TOP|RIGHT, maxDigits 3, width 8 and offsetX 97 give 97-16+24 = 105;
        // with zero fill, 37 then draws 7 at 97, 3 at 89 and 0 at 81.
        switch (anchor) {
            case Graphics.TOP | Graphics.LEFT:
                break;
            case Graphics.TOP | Graphics.HCENTER:
                drawOffsetX = maxDigits * width / 2;
                break;
            case Graphics.TOP | Graphics.RIGHT:
                drawOffsetX = (maxDigits - 1) * width;
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                drawOffsetY = height;
                break;
            case Graphics.BOTTOM | Graphics.HCENTER:
                drawOffsetX = maxDigits * width / 2;
                drawOffsetY = height;
                break;
            case Graphics.BOTTOM | Graphics.RIGHT:
                drawOffsetX = (maxDigits - 1) * width;
                drawOffsetY = height;
                break;
            default:
                drawOffsetX = 0;
                drawOffsetY = 0;
                break;
        }
        offsetX = offsetX - drawOffsetX + maxDigits * width;
        offsetY
        = offsetY - drawOffsetY;
        // 从最低位开始逐位绘制数字
        for (int i = 0; i < curDigits; i++) {
            // 取出数值的最后一位数字
            int remainder = data % 10;
            // Digits come out lowest first while x moves left, so the number reads correctly; a
            // value with more digits than maxDigits shows only its lowest maxDigits digits.
            data /= 10;
            offsetX -= width;
            // 源图片中0-9的数字须横向排成一行
            Input.drawRegion(g, img, srcX
            + remainder * width, srcY, width, height, 0, offsetX, offsetY, anchor);
            
            // 如果已经绘制完所有有效数字且不需要补全0，则退出循环
            if (data == 0 && !fillZero) {
                break;
            }
        }
    }
    // 剧情显示文字用变量
    public static int textWidthLeft = 0, textHeightLeft = 0;
    // 翻页时的等待时间
    public static int messageDelay = 10000;
    // 文字颜色，textColor 可由控制代码修改
    public static int colorBlue = 0xEEDFC0, colorRed = 0xFF0000, textColor = 0x000000, colorWhite = 0xFFFFFF;
    /**
     * Captured from GameEngine.canvas when GameUi is initialised, so a canvas assigned later is
     * not seen here. confirmDialog, runOptionMenu, drawMessageBox and the typewriter routines
     * flush through it, while the other loops use GameEngine.canvas directly.
     */
    public static Input screen = GameEngine.canvas;
    
    /**
     * 分析文本中的控制代码
     * 在显示剧情文本时分析控制代码
     * @param text 消息文字内容
     * @param mode 模式，0为横向，1为纵向
     * @param widthLeft 文字宽度
     * @param heightLeft 文字高度
     * @param i 字符位置
     * @return 第i处控制代码所占的字符数，不是控制代码时为0
     */
    private static int parseTextCode(String text, int mode, int widthLeft, int heightLeft, int i) {
        // 检查控制代码
        int type = text.charAt(i);
        // '|' breaks the line (mode 0) or column (mode 1) by cutting the remaining space to one
        // less than the width or height passed in, so a caller that passes its own fit size fails
        // its next fit check and wraps. '$' sets textColor from the six hex digits after it, e.g.
        // '$FF0000' gives 0xFF0000. '%' and '^' only report their lengths, 2 and 3.
        if(type == '|') {
            // 换行
            if(mode == 0)textWidthLeft = widthLeft - 1;
            else textHeightLeft = heightLeft - 1;
            return 1;
        } else if(type == '$') {
            // 修改文字颜色
            textColor = Integer.parseInt(text.substring(i+1, i+7), 16);
            // '$' must be followed by six characters that parse as hex; a shorter or non-hex code
            // throws from substring or Integer.parseInt.
            return 7;
        } else if(type == '%') {
            return 2;
        } else if(type == '^') {
            return 3;
        }
        return 0;
    }
    /**
     * 分析文本中的控制代码
     * 在带光标显示剧情文本时分析控制代码
     * @param text 消息文字内容
     * @param mode 模式，0为横向，1为纵向
     * @param widthLeft 文字宽度
     * @param heightLeft 文字高度
     * @param i 字符位置
     * @return 第i处控制代码所占的字符数，不是控制代码时为0
     */
    private static int parseTextCodeBold(String text, int mode, int widthLeft, int heightLeft, int i) {
        // 检查控制代码
        int type = text.charAt(i);
        // Same codes and lengths as parseTextCode; drawTypedTextWithCursor uses the 2 and 3
        // results to draw a cursor instead of skipping.
        if(type == '|') {
            // 换行
            if(mode == 0)textWidthLeft = widthLeft - 1;
            else textHeightLeft = heightLeft - 1;
            return 1;
        } else if(type == '$') {
            // 修改文字颜色
            textColor = Integer.parseInt(text.substring(i+1, i+7), 16);
            return 7;
        } else if(type == '%') {
            return 2;
        } else if(type == '^') {
            return 3;
        }
        return 0;
    }
    

    /**
     * 绘制对话框窗口
     *
     * @param g 图形上下文
     * @param x 窗口X坐标
     * @param y 窗口Y坐标
     * @param width 窗口宽度
     * @param height 窗口高度
     * @param border 未使用
     */
    public static void drawFramePanel(Graphics g, int x, int y, int width, int height, boolean border) {
        // 绘制左上角
        Input.drawRegion(g, dialogPanelImage, 37, 0, 7, 21, 0, x, y, 0);
        // 绘制右上角
        Input.drawRegion(g, dialogPanelImage, 37, 0, 7, 21, Input.getTransform(1), x + width, y, Graphics.TOP | Graphics.RIGHT);
        // 绘制左下角
        Input.drawRegion(g, dialogPanelImage, 0, 0, 36, 7, 0, x, y + height, Graphics.BOTTOM | Graphics.LEFT);
        // 绘制右下角
        Input.drawRegion(g, dialogPanelImage, 0, 0, 36, 7, Input.getTransform(1), x + width,
                y + height, Graphics.BOTTOM | Graphics.RIGHT);
        
        // Corners come from dialogPanelImage: 7x21 top pieces at source (37,0) and 36x7 bottom
        // pieces at (0,0), mirrored for the right side. They are drawn before the clip is set, so
        // they use the caller's clip.
        int w = width;
        
        // 绘制顶部边框
        g.setClip(x, y, w, height);
        // The clip is left at the panel's rectangle on return, so callers drawing outside the
        // panel must set their own. The top border is five lines from x+7 to x+w-7 and the bottom
        // five lines from x+36 to x+w-36, between the bottom corner pieces. Each side is six
        // columns running from y+21 down to y+height-7.
        g.setColor(0x11111D);
        
        g.drawLine(x + 7, y, x + w - 7, y);
        g.setColor(0xEAFCF9);
        g.drawLine(x + 7, y + 1, x + w - 7, y + 1);
        g.setColor(0x99C2BD);
        g.drawLine(x + 7, y + 2, x + w - 7, y + 2);
        g.setColor(0x587072);
        g.drawLine(x + 7, y + 3, x + w - 7, y + 3);
        g.setColor(0x11111D);
        g.drawLine(x + 7, y + 4, x + w - 7, y + 4);
        
        // 绘制底部边框
        g.setColor(0x11111D);
        g.drawLine(x + 36, y + height - 7, x + w - 36, y + height - 7);
        g.setColor(0xEAFCF9);
        g.drawLine(x + 36, y + height - 7 + 1, x + w - 36, y + height - 7 + 1);
        g.setColor(0x99C2BD);
        g.drawLine(x + 36, y + height - 7 + 2, x + w - 36, y + height - 7 + 2);
        g.setColor(0x587072);
        g.drawLine(x + 36, y + height - 7 + 3, x + w - 36, y + height - 7 + 3);
        g.setColor(0x11111D);
        g.drawLine(x + 36, y + height - 7 + 4, x + w - 36, y + height - 7 + 4);
        
        // 绘制左侧边框
        g.setColor(0x11111D);
        g.drawLine(x + 7 - 1, y + 21, x + 7 - 1, y + height - 7);
        g.setColor(0x99C2BD);
        g.drawLine(x + 7 - 2, y + 21, x + 7 - 2, y + height - 7);
        g.setColor(0x050505);
        g.drawLine(x + 7 - 3, y + 21, x + 7 - 3, y + height - 7);
        g.setColor(0x587072);
        g.drawLine(x + 7 - 4, y + 21, x + 7 - 4, y + height - 7);
        g.drawLine(x + 7 - 5, y + 21, x + 7 - 5, y + height - 7);
        g.setColor(0x11111D);
        g.drawLine(x + 7 - 6, y + 21, x + 7 - 6, y + height - 7);
        
        // 绘制右侧边框
        g.setColor(0x11111D);
        g.drawLine(x + w - 7, y + 21, x + w - 7, y + height - 7);
        g.setColor(0x99C2BD);
        g.drawLine(x + w - 7 + 1, y + 21, x + w - 7 + 1, y + height - 7);
        g.setColor(0x050505);
        g.drawLine(x + w - 7 + 2, y + 21, x + w - 7 + 2, y + height - 7);
        g.setColor(0x587072);
        g.drawLine(x + w - 7 + 3, y + 21, x + w - 7 + 3, y + height - 7);
        g.drawLine(x + w - 7 + 4, y + 21, x + w - 7 + 4, y + height - 7);
        g.setColor(0x11111D);
        g.drawLine(x + w - 7 + 5, y + 21, x + w - 7 + 5, y + height - 7);
        
        // 填充背景
        g.setColor(0xB8D0A6);
        // The background fills inside the borders: 7 pixels in at each side, from y+5 down to
        // y+height-7.
        g.fillRect(x + 7, y + 5, w - 14, height - 5 - 7);
    }
    
    /**
     * 显示是否开启声音的提示
     */
    public static void drawSoundPrompt(Graphics g) {
        // 设置裁剪区域
        g.setClip(0, 0, 240, 320);
        // 绘制背景
        if (coverBgImage != null) {
            // The yes/no labels trade corners with Input.swapSoftKeys, like the other soft-key
            // drawings.
            g.drawImage(coverBgImage, 0, 0, 0);
        } else {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
        }
        
        // 显示提示文字
        g.setColor(0xFFFFFF);
        g.drawString("是否开启声音？", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
        
        // 绘制底部按钮
        if (Input.swapSoftKeys) {
            g.drawString("否", 3, 317, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("是", 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
        } else {
            g.drawString("是", 3, 317, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("否", 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
    
    public static final String[] softKeyNames = new String[] {"确定", "取消", "返回"};
    /**
     * 绘制软按钮
     * @param g 图形上下文
     * @param x 窗口X坐标
     * @param y 窗口Y坐标
     * @param width 窗口宽度
     * @param height 窗口高度
     * @param softKey1Index 为-1时不显示"确定"
     * @param softKey2Index 为-1时不显示"取消"
     */
    public static void drawSoftKeys(Graphics g, int x, int y,
            int width, int height, int softKey1Index, int softKey2Index) {
        // Only -1 hides a label; any other value shows softKeyNames[0] or [1]. Labels sit 8 pixels
        // in from the box's bottom corners, and swapSoftKeys moves the confirm label to the right.
        if (Input.swapSoftKeys) {
            if (softKey1Index != -1) g.drawString(softKeyNames[0], x + width - 8, y + height - 8, Graphics.RIGHT | Graphics.BOTTOM);
            if (softKey2Index != -1) g.drawString(softKeyNames[1], x + 8, y + height - 8, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            if (softKey1Index != -1) g.drawString(softKeyNames[0], x + 8, y + height - 8, Graphics.LEFT | Graphics.BOTTOM);
            if (softKey2Index != -1) g.drawString(softKeyNames[1], x + width - 8, y + height - 8, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
    public static final String[] loadingTips = new String[] {
        "打开界面可以组枪",
        "武器分为主副两种",
        "装备很有用",
        "特殊动作消耗体力",
        "体力能慢慢恢复",
        "注意活用掩体",
        "翻滚可以瞬间回避",
        "瞬杀消耗体力最多",
        "子弹时间让敌人变慢",
        "隐身用来回避敌人",
        "武器性能各有不同",
        "武器支持连发",
        "枪支越轻体力越多"
    };
    /**
     * Bullet tile for drawLoadingBar, loaded by loadZidanImage; drawLoadingBar reads its width, so
     * it must be loaded before any progress is drawn.
     */
    public static Image loadingImage;
    /**
     * Index into loadingTips, chosen with MathUtil.random only when drawLoadingBar gets 45 percent
     * and kept for the later calls.
     */
    public static int tipIndex = 0;
    public static void loadZidanImage(){
        try{
            loadingImage = GameEngine.getGroupImage(1, "/loadzidan.png");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Draws a whole loading frame straight onto the canvas graphics, flushes it and waits 60 ms,
     * so each call takes at least that long. The bullet tiles are clipped to start at
     * percent*240/100: 89 percent gives 213, leaving the rightmost 27 pixels of tiles visible.
     * tileCount is 240 divided by the tile width, rounded down, so a width that doesn't divide 240
     * leaves an untiled strip at the right.
     */
    public static void drawLoadingBar(int percent) {
        Graphics g = GameEngine.canvas.getGraphics();
        // 绘制背景
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        if(percent == 45)tipIndex = MathUtil.random(loadingTips.length - 1);
        g.setColor(0xFFFFFF);
        g.drawString(loadingTips[tipIndex], 120, 106, Graphics.TOP | Graphics.HCENTER);
        g.setColor(143, 129, 32);
        g.drawLine(0, 272, 240, 272);
        g.setColor(230, 158, 18);
        g.drawLine(0, 274, 240, 274);
        // 进度条：只显示已加载部分右侧的子弹图案
        int w = percent * 240/100;
        g.setClip(w, 272, 240 - w, 26);
        int tileWidth = loadingImage.getWidth();
        int tileCount = 240 / tileWidth;
        for(int tile = 0; tile < tileCount; tile++) {
            g.drawImage(loadingImage, tile*tileWidth, 272, 0);
        }
        g.setClip(0, 0, 240, 320);
        g.setColor(230, 158, 18);
        g.drawLine(0, 298, 240, 298);
        g.setColor(143, 129, 32);
        g.drawLine(0, 300, 240, 300);
        GameEngine.canvas.flushScreen();
        GameEngine.waitMillis(60);
    }
     // 等待确认或返回键，确认时返回true
     private static boolean waitForKeyPress(boolean flag) {
        // Polls until back (returns false) or confirm (returns true); back is checked first, so a
        // frame with both returns false.
        boolean finished = false;
        boolean confirmed = false;
        Input.updateKeys();
        while (!finished) {
            Input.updateKeys();
            
            if (Input.isBackPressed()) { // 返回
                finished = true;
                confirmed = false;
            }
            else if (Input.isConfirmPressed()) { // 确认
                finished = true;
                confirmed = true;
            }
            
            Input.clearKeys();
            GameEngine.limitFrameRate();
        }
        return confirmed;
    }
     private static void drawDialogText(Graphics g, String str, int x, int y, int width, int height, boolean centered) {
        // The frame goes first, then black text wrapped to width-25 pixels, one line every 22
        // pixels, with the first line centred vertically at y+20. A null string leaves only the
        // frame.
        int linefeed = 22;
        // 绘制对话框
        drawFramePanel(g, x, y, width, height, true);
        
        // 显示文本
        if (str != null)
        {
            g.setColor(0x000000);
            String[] lines = MathUtil.wrapText(str, Input.font, '|', width - 25);
            for (int i = 0; i < lines.length; i++) {
                if (centered) {
                    Input.drawText(g, lines[i], x + width / 2, y + 11 + 9 + i*linefeed, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    Input.drawText(g, lines[i], x + 10, y + 11 + 9 + i*linefeed, Graphics.VCENTER | Graphics.LEFT);
                }
            }
        }
    }
     // 确认对话框
     public static boolean confirmDialog(Graphics g, String s) {
        // The 176x128 box at (32,96) is centred on the 240x320 screen. It is drawn and flushed
        // once, then waitForKeyPress blocks until confirm (true) or back (false).
        final int dialogWidth = 176, dialogHeight = 128, dialogX = 32, dialogY = 96;
        drawDialogText(g, s, dialogX, dialogY, dialogWidth, dialogHeight, true);
        // 绘制软键
        drawSoftKeys(g, dialogX, dialogY, dialogWidth, dialogHeight, 0, 1);
        screen.flushScreen();
        
        // 确认操作
        return waitForKeyPress(false);
    }
    public static int runOptionMenu(Graphics g, String title, String[] options,
            boolean cancellable, boolean centered) {
        // Height is 24 pixels per visible option (at most four) plus 60 with a title or 18
        // without. Shift binds looser than minus, so menuX is (240-150)>>1 = 45; with a title and
        // six options the height is 4*24+60 = 156 and menuY is (320-156)>>1 = 82.
        int dialogWidth = 150, rowHeight = 24, itemCount = Math.min(4, options.length);
        int menuHeight = itemCount*rowHeight + ((title != null && title.length() > 0) ? 60 : 18);
        int menuX = 240 - dialogWidth >> 1, menuY = 320 - menuHeight >> 1;
        // Without a title the rows move up 20 pixels to fit the shorter box.
        int textY = title != null && title.length() > 0 ? menuY : menuY - 20;
        int selectedIndex = 0, textScrollOffset = 0;
        boolean finished = false;
        
        while (!finished) {
            Input.updateKeys();
            
            // 滚动菜单逻辑
            if (Input.isKeyPressed(1)) { // 上
                if (selectedIndex > 0) {
                    selectedIndex--;
                    // textScrollOffset is the first visible option and moves only when the
                    // selection leaves the four-row window; stepping from option 3 to 4 with
                    // offset 0 makes it 1.
                    if (selectedIndex < textScrollOffset) textScrollOffset--;
                }
            } else if (Input.isKeyPressed(16)) { // 下
                if (selectedIndex < options.length - 1) {
                    selectedIndex++;
                    if (selectedIndex >= textScrollOffset + itemCount) textScrollOffset++;
                }
            } else if (Input.isConfirmPressed()) {// 确认
                // Keys are handled before drawing, so the frame that saw confirm is still drawn
                // and flushed before the index is returned; back returns -1 at once when the menu
                // is cancellable.
                finished = true;
            } else if (cancellable && Input.isBackPressed()) {
                return -1;
            }
            
            // 绘制对话框
            drawFramePanel(g, menuX, menuY, dialogWidth, menuHeight, true);
            
            // 标题
            if (title != null && title.length() > 0)MathUtil.drawOutlinedString(g, title, 240 >> 1,
                  textY + 10, 0xF4C67C, 0x363126, Graphics.TOP | Graphics.HCENTER);
            
            // 显示滚动选项
            for (int i = 0; i < itemCount; i++) {
                int itemIndex = i + textScrollOffset;
                
                // 显示选项
                if (selectedIndex == itemIndex) {
                    MathUtil.drawOutlinedString(g, options[itemIndex],
                            240 >> 1, textY + i*rowHeight + 40, 0x732712, colorWhite,
                            Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    // Unselected options use the shared textColor, which a '$' code parsed earlier
                    // may have changed from its starting black.
                    g.setColor(textColor);
                    Input.drawText(g, options[itemIndex], 240 >> 1,
                            textY + i*rowHeight + 40, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            
            // 绘制软键
            if(title != null && title.length() > 0)
            {
                if (cancellable) {
                    // Soft-key labels appear only with a title; without cancel the second label is
                    // hidden.
                    drawSoftKeys(g, menuX, menuY, dialogWidth, menuHeight, 0, 1);
                } else {
                    drawSoftKeys(g, menuX, menuY, dialogWidth, menuHeight, 0, -1);
                }
            }
            Input.clearKeys();
            screen.flushScreen();
            GameEngine.limitFrameRate();
        }
        
        return selectedIndex;
    }
    
    /**
     * 显示消息框
     * @param g 图形对象
     * @param msg 消息文字
     * @param delay 每行显示的帧数，小于0时等待确认键
     * @param type 为1时先重绘场景
     */
    public static void drawMessageBox(Graphics g, String msg, int delay, int type) {
        // Shows the message one wrapped line at a time in a 176x30 box at (32,116), flushing each
        // line and then waiting up to delay frames. Confirm ends a wait only after its fifth
        // frame, or at once when delay is 0 or less. Example: delay 15 waits up to 15 frames and
        // can be skipped from frame 6; delay 0 skips the wait; delay -1 waits until confirm.
        if (msg == null || msg.length() == 0)return;
        
        final int width = 176, height = 30, marginX = 32;
        final int marginY = 116;
        
        String[] lines =  MathUtil.wrapText(msg,  Input.font, '|', 140);
        if (type == 1) {
            // Type 1 first redraws the current scene through GameEngine.getInstance().scene.
            GameEngine.getInstance().scene.drawScene(g);
        }
        
        // 每次只显示一行
        for (int i = 0; i < lines.length; i++) {
            int j = 0;
            
            drawFramePanel(g, marginX, marginY, width, height, true);
            
            g.setColor(0x000000);
            Input.drawText(g, lines[i], 120,
                    marginY + (height>>1), Graphics.HCENTER | Graphics.VCENTER);
            
            screen.flushScreen();
            
            while (j++ < delay || delay < 0) {
                Input.updateKeys();
                if (Input.isConfirmPressed() && (delay <= 0 || j > 5))break;
                Input.clearKeys();
                GameEngine.limitFrameRate();
            }
        }
    }

    /**
     * 动态文字显示窗口
     * 在指定位置绘制一个指定大小的窗口并在上面显示文字
     * @param g 图形上下文
     * @param titleString 窗口标题文字，在窗口左上角
     * @param text 要显示的消息文字
     * @param delay 翻页等待时间（乘以80）
     * @param sprite 一并绘制的角色，可为null
     * @param posX 窗口X坐标
     * @param posY 窗口Y坐标
     * @param width 窗口宽度
     * @param height 窗口高度
     * @param keyMap 未使用
     */
    public static void drawTypewriterText(Graphics g, String titleString, String text, int delay,
        Sprite sprite, int posX, int posY, int width, int height, boolean keyMap) {
        // 如果信息串为空，则终止代码的执行
        if (text == null || text.length() == 0) return;

        // 空间不足时不显示
        if (height < g.getFont().getHeight()) return;
        // Nothing is drawn when the window can't hold one font line or the first character.
        if (width < g.getFont().charWidth(text.charAt(0))) return;

        // messageDelay is passed to GameEngine.waitForKeyCode at the end of each page and at the
        // finish.
        messageDelay = delay * 80;
        
        drawFramePanel(g, posX, posY, width, height, true);
        
        // 绘制标题文字（如果有的话）
        if (titleString != null && titleString.length() > 0) {
            final int w = 86, h = 22;
            // The title tab is an 86x22 frame placed directly above the window, with the title
            // centred in it.
            drawFramePanel(g, posX, posY - h, w, h, false);
            
            // 将标题显示出来
            g.setColor(0x000000);
            Input.drawText(g, titleString, posX + (w >> 1), posY - 8, Graphics.HCENTER | Graphics.VCENTER);
        }
        
        // 绘制角色
        if (null != sprite)
        {
            // The sprite is drawn once at the fixed screen point (200,267) through screen's own
            // graphics and given one update; it is not redrawn while the text types.
            sprite.animation.draw(screen.getGraphics(), 200, 267, false, false, sprite.facing);
            sprite.update();
        }
        
        // 设置文字显示的剩余空间
        final int padding = 6, charSpacing = 2;
        // Free space is the window minus 6 pixels of padding on each side; characters start 2
        // pixels further in and are spaced 2 apart. A page keeps adding lines while textHeightLeft
        // stays above fontHeight. With height 60 and fontHeight 16 the space is 48, then 30 after
        // the first wrap and 12 after the second, so a page holds two lines.
        textWidthLeft = width - padding * 2;
        textHeightLeft = height - padding * 2;
        
        int fontHeight = g.getFont().getHeight();
        
        // 逐个字符绘制文字
        int curX = posX + padding + charSpacing;
        int curY = posY + padding + charSpacing;
        int noDelay = 0;
        for (int i = 0; i < text.length(); i++) {
            Input.updateKeys();
            
            // 按下确认键后不再逐字延迟
            if (Input.isConfirmPressed()) noDelay = 1;
            
            // Pressing confirm during typing switches to drawing without the per-character flush
            // and wait until the next page, where noDelay is reset.
            int charWidth = g.getFont().charWidth(text.charAt(i));
            
            // 分析是否是控制代码
            int codeLength = parseTextCode(text, 0, charWidth, fontHeight, i);
            
            // Control codes are skipped; the loop's own i++ covers the code's last character.
            if(codeLength != 0) {
                // 跳过控制代码
                i += codeLength-1;
            } else {
            
                // 看看当前行是否还能放下一个字符，如果不能，则换到下一行
                if (textWidthLeft < charWidth) {
                    textHeightLeft -= fontHeight + charSpacing;
                    textWidthLeft = width - padding * 2;
                    curX = posX + padding + charSpacing;
                    curY += fontHeight + charSpacing;
                }
                
                // 如果窗口已满，则等待按键后翻页
                if (textHeightLeft <= fontHeight) {
                    // A full page is shown and held by GameEngine.waitForKeyCode with
                    // messageDelay, then the empty frame is redrawn and typing restarts at the
                    // top-left.
                    noDelay = 0;
                    screen.flushScreen();
                    GameEngine.waitForKeyCode(messageDelay, 0x3100);
                    drawFramePanel(g, posX, posY, width, height, true);
                    textHeightLeft = height - padding * 2;
                    textWidthLeft = width - padding * 2;
                    curX = posX + padding + charSpacing;
                    curY = posY + padding + charSpacing;
                }
                
                // 将字符一个个显示
                if (noDelay == 0) {
                    // A typed character is drawn under a temporary clip around its cell, then
                    // flushed and held for 80 ms.
                    Input.setTempClip(g, curX, curY, charWidth + charSpacing, fontHeight + charSpacing);
                    g.setColor(textColor);
                    g.drawChar(text.charAt(i), curX, curY, 0);
                    Input.restoreClip(g);
                    screen.flushScreen();
                    GameEngine.waitMillis(80);
                } else {
                    // 直接绘制文字
                    g.setColor(textColor);
                    g.drawChar(text.charAt(i), curX, curY, 0);
                }
                
                curX += charWidth + charSpacing;
                
                // 更新该行剩下的宽度
                textWidthLeft -= charWidth + charSpacing;
            }
        }
        
        // 显示完毕，等待按键后返回
        screen.flushScreen();
        GameEngine.waitForKeyCode(messageDelay, 0x3100);
    }
    
    /**
     * 动态文字显示，支持横向和纵向排列
     * 窗口写满时等待翻页并重绘场景
     */
    public static void drawTypedText(GameScene scene, Graphics g, String msg, int style, int offsetMode, int originX, int originY, int width, int height, int fontWidth, int fontHeight) {
        // Types msg as outlined characters straight over the scene, without a frame: in rows
        // (offsetMode 0) or in right-to-left columns (offsetMode 1), with fontWidth and fontHeight
        // as a fixed cell size. Each full page waits on GameEngine.waitForKeyPress and redraws the
        // scene with scene.drawScene before going on, and the end waits for a key too.
        if (msg == null) return;
        if (height < g.getFont().getHeight()) {
            System.out.println("Error: not enough HEIGHT to draw.");
            return;
        }
        if (width < g.getFont().charWidth(msg.charAt(0))) {
            System.out.println("Error: not enough WIDTH to draw.");
            return;
        }
        
        textWidthLeft = width;
        textHeightLeft = height;
        
        int x = originX;
        int y = originY;
        // 纵向时从最右一列开始
        if (offsetMode == 1) {
            // Vertical text starts in the rightmost cell column and moves left one fontWidth per
            // column. With width 64 and fontWidth 16 that starts at x = originX+48, and four
            // columns fit before the page is full.
            x = originX + width - fontWidth;
        }
        
        int noDelay = 0;
        
        for (int i = 0; i < msg.length(); i++) {
            // 分析是否是控制代码
            int codeLength = parseTextCode(msg, offsetMode, fontWidth, fontHeight, i);
            
            if (codeLength != 0) {
                // 跳过控制代码
                i += codeLength-1;
            } else {
                if (codeLength != 2 && codeLength != 3) {
                    if (offsetMode == 0) {
                        // 当前行放不下则换行
                        if (textWidthLeft < fontWidth) {
                            // Rows use the whole width and height with no padding: height 48 and
                            // fontHeight 16 fit three rows, and starting a fourth triggers the
                            // page wait.
                            textHeightLeft -= fontHeight;
                            textWidthLeft = width;
                            x = originX;
                            y += fontHeight;
                        }
                        
                        // 窗口已满则等待翻页
                        if (textHeightLeft < fontHeight) {
                            noDelay = 0;
                            screen.flushScreen();
                            GameEngine.waitForKeyPress();
                            scene.drawScene(g);
                            textHeightLeft = height;
                            textWidthLeft = width;
                            x = originX;
                            y = originY;
                        }
                    } else {
                        // 当前列放不下则换到左边一列
                        if (textHeightLeft < fontHeight) {
                            textWidthLeft -= fontWidth;
                            textHeightLeft = height;
                            y = originY;
                            x -= fontWidth;
                        }
                        
                        // 窗口已满则等待翻页
                        if (textWidthLeft < fontWidth) {
                            noDelay = 0;
                            screen.flushScreen();
                            GameEngine.waitForKeyPress();
                            scene.drawScene(g);
                            textHeightLeft = height;
                            textWidthLeft = width;
                            x = originX + width - fontWidth;
                            y = originY;
                        }
                    }
                }
                
                // 按下确认键后不再逐字延迟
                Input.updateKeys();
                // Confirm switches to drawing without the 100 ms per-character delay until the
                // next page.
                if (Input.isConfirmPressed()) noDelay = 1;
                Input.clearKeys();
                
                int innerColor = 0xFFD400, edgeColor = 0x943305;
                
                if (noDelay == 0) {
                    // Each delayed character is drawn under a clip that starts one pixel above and
                    // left of its cell, then flushed.
                    Input.setTempClip(g, x-1, y-1, fontWidth, fontHeight+2);
                    MathUtil.drawOutlinedString(g, msg.substring(i, i+1), x, y, edgeColor, innerColor, 0);
                    Input.restoreClip(g);
                    screen.flushScreen();
                    GameEngine.waitMillis(100);
                } else {
                    // 直接绘制文字
                    MathUtil.drawOutlinedString(g, msg.substring(i, i+1), x, y, edgeColor, innerColor, 0);
                }
                
                if (offsetMode == 0) {
                    x += fontWidth;
                    textWidthLeft -= fontWidth;
                } else {
                    y += fontHeight;
                    textHeightLeft -= fontHeight;
                }
            }
        }
        
        screen.flushScreen();
        GameEngine.waitForKeyPress();
    }
    
    /**
     * 动态文字显示，先清屏，控制代码%和^显示为光标
     */
    public static void drawTypedTextWithCursor(GameScene scene, Graphics g, String msg, int style, int offsetMode, int originX, int originY, int width, int height, int fontWidth, int fontHeight) {
        // Variant of drawTypedText that first clears the whole screen to black and waits 200 ms
        // per character. '%' and '^' are cursor marks: neither is skipped or advances the
        // position, and in delayed mode '%' draws an outlined underscore while '^' draws one with
        // both colours 0. The characters after either mark are then typed as normal text. There is
        // no closing flush or key wait.
        if (msg == null) return;
        if (height < g.getFont().getHeight()) {
            System.out.println("Error: not enough HEIGHT to draw.");
            return;
        }
        if (width < g.getFont().charWidth(msg.charAt(0))) {
            System.out.println("Error: not enough WIDTH to draw.");
            return;
        }
        
        textWidthLeft = width;
        textHeightLeft = height;
        
        int x = originX;
        int y = originY;
        // 纵向时从最右一列开始
        if (offsetMode == 1) {
            x = originX + width - fontWidth;
        }
        
        int noDelay = 0;
        
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        
        for (int i = 0; i < msg.length(); i++) {
            // 分析是否是控制代码
            int codeLength = parseTextCodeBold(msg, offsetMode, fontWidth, fontHeight, i);
            
            // Only codes other than the cursor marks are skipped here; '|' and '$' still work as
            // in parseTextCode.
            if (codeLength != 0 && codeLength != 2 && codeLength != 3) {
                // 跳过控制代码
                i += codeLength-1;
            } else {
                if (offsetMode == 0) {// 横向
                    if (textWidthLeft < fontWidth) {
                        textHeightLeft -= fontHeight;
                        textWidthLeft = width;
                        x = originX;
                        y += fontHeight;
                    }
                    
                    // 窗口已满则等待翻页
                    if (textHeightLeft < fontHeight) {
                        noDelay = 0;
                        screen.flushScreen();
                        GameEngine.waitForKeyPress();
                        scene.drawScene(g);
                        textHeightLeft = height;
                        textWidthLeft = width;
                        x = originX;
                        y = originY;
                    }
                } else {// 纵向
                    if (textHeightLeft < fontHeight) {
                        textWidthLeft -= fontWidth;
                        textHeightLeft = height;
                        y = originY;
                        x -= fontWidth;
                    }
                    // 窗口已满则等待翻页
                    if (textWidthLeft < fontWidth) {
                        noDelay = 0;
                        screen.flushScreen();
                        GameEngine.waitForKeyPress();
                        scene.drawScene(g);
                        textHeightLeft = height;
                        textWidthLeft = width;
                        x = originX + width - fontWidth;
                        y = originY;
                    }
                }
                
                // 按下确认键后不再逐字延迟
                Input.updateKeys();
                if (Input.isConfirmPressed()) noDelay = 1;
                Input.clearKeys();
                
                int innerColor = 0xFFD400, edgeColor = 0x943305;
                
                if (noDelay == 0) {
                    Input.setTempClip(g, x-1, y-1, fontWidth+2, fontHeight+2);
                    if (codeLength != 2 && codeLength != 3) {
                        MathUtil.drawOutlinedString(g, msg.substring(i, i+1), x, y, edgeColor, innerColor, 0);
                    } else if (codeLength == 2) {
                        MathUtil.drawOutlinedString(g, "_", x, y, edgeColor, innerColor, 0);
                    } else if (codeLength == 3) {
                        // Both colours here are 0, the colour the screen was cleared to, and the
                        // position is the same one a '%' cursor would have taken.
                        MathUtil.drawOutlinedString(g, "_", x, y, 0, 0, 0);
                    }
                    
                    Input.restoreClip(g);
                    screen.flushScreen();
                    GameEngine.waitMillis(200);
                } else if (codeLength != 2 && codeLength != 3) {
                    // 直接绘制文字
                    MathUtil.drawOutlinedString(g, msg.substring(i, i+1), x, y, edgeColor, innerColor, 0);
                }
                
                // 光标不占位置
                if (codeLength != 2 && codeLength != 3) {
                    if (offsetMode == 0) {
                        x += fontWidth;
                        textWidthLeft -= fontWidth;
                    } else {
                        y += fontHeight;
                        textHeightLeft -= fontHeight;
                    }
                }
            }
        }
    }
}
