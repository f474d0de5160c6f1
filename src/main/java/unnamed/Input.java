package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game's canvas: an off-screen 240x320 buffer that the game draws into and
// flushScreen() shows, plus the key state shared by all the frame loops.
public class Input extends Canvas {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final int fontHeight = font.getHeight();
    // Some phones have the soft keys the other way round
    public static boolean swapSoftKeys = false;

    // Keys pressed since the last updateKeys(), pressed this frame, and held down
    private static int pendingKeys, pressedKeys, heldKeys;
    private static int frame;
    // Frame of the last and of the previous press of each key bit
    private static final int[] lastPress = new int[14], previousPress = new int[14];
    private static int clipX, clipY, clipW, clipH;

    private final Image buffer = Image.createImage(240, 320);
    private final Graphics bufferGraphics = buffer.getGraphics();
    private int[] flashColors;
    private int flashIndex, shakeFrames, shakeX, shakeY;

    public Input() {
        setFullScreenMode(true);
        bufferGraphics.setFont(font);
        for (int i = 0; i < lastPress.length; i++) {
            // -100 keeps double taps and recent presses false before the first real press.
            lastPress[i] = previousPress[i] = -100;
        }
    }

    public Graphics getGraphics() {
        return bufferGraphics;
    }

    public void flushScreen() {
        repaint();
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        int dx = 0, dy = 0;
        if (shakeFrames > 0) {
            // The offset flips sign every frame, so the picture jitters about its place.
            dx = shakeFrames % 2 == 0 ? shakeX : -shakeX;
            dy = shakeFrames % 2 == 0 ? shakeY : -shakeY;
            shakeFrames--;
        }
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        // Black shows around the fixed 240x320 buffer on other screen sizes and where a shake
        // moves it.
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(buffer, dx, dy, Graphics.TOP | Graphics.LEFT);
        // One entry a painted frame. Entries past the given colours stay 0 and paint black:
        // flash(3, {0xFFFFFF}) gives one white frame, then two black.
        if (flashColors != null && flashIndex < flashColors.length) {
            if (flashColors[flashIndex] != -1) {
                g.setColor(flashColors[flashIndex]);
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            flashIndex++;
        }
    }

    // Shakes the screen by (dx, dy) for the next frames
    public void shake(int frames, int dx, int dy) {
        shakeFrames = frames;
        shakeX = dx;
        shakeY = dy;
    }

    // Covers the screen with one colour a frame (-1 shows the game) for the next frames
    public void flash(int frames, int[] colors) {
        flashColors = new int[frames];
        System.arraycopy(colors, 0, flashColors, 0, Math.min(frames, colors.length));
        flashIndex = 0;
    }

    protected void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        // Key events arrive on another thread; the lock keeps a press from being lost between
        // updateKeys reading and clearing pendingKeys.
        synchronized (lastPress) {
            pendingKeys |= bit;
            heldKeys |= bit;
        }
    }

    protected void keyReleased(int keyCode) {
        heldKeys &= ~keyBit(keyCode);
    }

    protected void hideNotify() {
        heldKeys = 0;
    }

    private static int keyBit(int keyCode) {
        switch (keyCode) {
        // Bits: 1 up, 4 right, 16 down, 64 left, 256 fire. Each bit's index (0-13) is its slot in
        // lastPress; each negative code shares a bit with its number key.
        case -1: case KEY_NUM2: return 1;
        case KEY_NUM1: return 2;
        case -4: case KEY_NUM6: return 4;
        case KEY_NUM9: return 8;
        case -2: case KEY_NUM8: return 16;
        case KEY_NUM7: return 32;
        case -3: case KEY_NUM4: return 64;
        case KEY_NUM3: return 128;
        case -5: case KEY_NUM5: return 256;
        case KEY_POUND: return 512;
        case KEY_NUM0: return 1024;
        case KEY_STAR: return 2048;
        case -6: return 4096;
        case -7: return 8192;
        }
        return 0;
    }

    // Starts a frame: the keys pressed since the last one are the pressed keys
    public static void updateKeys() {
        synchronized (lastPress) {
            frame++;
            for (int i = 0; i < lastPress.length; i++) {
                if ((pendingKeys & 1 << i) != 0) {
                    previousPress[i] = lastPress[i];
                    lastPress[i] = frame;
                }
            }
            pressedKeys = pendingKeys;
            pendingKeys = 0;
        }
    }

    // Ends a frame
    public static void clearKeys() {
        pressedKeys = 0;
    }

    public static boolean anyKeyPressed() {
        // Also counts presses not yet taken by updateKeys.
        return (pressedKeys | pendingKeys) != 0;
    }

    public static boolean isKeyPressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    // The key is still down (not released yet)
    public static boolean isKeyDown(int mask) {
        return (heldKeys & mask) != 0;
    }

    // The key was pressed twice in quick succession (连击)
    public static boolean isDoubleTapped(int mask) {
        // For a mask of several bits this takes the highest bit; a mask of 0 gives slot 0.
        int i = bitIndex(mask);
        // Two presses at most 4 frames apart.
        return isKeyPressed(mask) && lastPress[i] - previousPress[i] <= 4;
    }

    public static boolean isPressedRecently(int mask, int frames) {
        return frame - lastPress[bitIndex(mask)] < frames;
    }

    private static int bitIndex(int mask) {
        int i = 0;
        while (mask > 1) {
            mask >>= 1;
            i++;
        }
        return i;
    }

    public static boolean isConfirmPressed() {
        // Confirm is fire or one soft key; swapSoftKeys swaps which soft key is confirm and which
        // is back.
        return isKeyPressed(256 | (swapSoftKeys ? 8192 : 4096));
    }

    public static boolean isBackPressed() {
        return isKeyPressed(swapSoftKeys ? 4096 : 8192);
    }

    public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int dx, int dy, int anchor) {
        g.drawRegion(image, sx, sy, w, h, transform, dx, dy, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    // 1 mirrors, 2 flips, 3 turns the region half round
    public static int getTransform(int kind) {
        switch (kind) {
        case 1: return javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
        case 2: return javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
        case 3: return javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
        }
        return javax.microedition.lcdui.game.Sprite.TRANS_NONE;
    }

    // drawString, also for a vertically centred anchor
    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            // drawString rejects VCENTER for text, so the text is moved up half a line and drawn
            // from the top.
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
            y -= g.getFont().getHeight() / 2;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        g.drawString(text, x, y, anchor);
    }

    public static void setTempClip(Graphics g, int x, int y, int w, int h) {
        // One saved clip in statics: nested calls overwrite it.
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipW = g.getClipWidth();
        clipH = g.getClipHeight();
        g.setClip(x, y, w, h);
    }

    public static void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
