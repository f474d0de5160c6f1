package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// Anything drawn with an animation: its position, action and boxes.
// Velocities are in 1/1024 pixel a frame; boxes are {left, top, right, bottom}
// around the position.
public class Sprite {
    public int x, y, velX, velY;
    public int type, index, flagBits, layer;
    // The action (animation) and the one before it
    public int state, lastAction;
    // 0 right, 1 down, 2 left, 3 up
    public int facing;
    // The tile under the sprite: 7-10 stand beside cover on its left, top, right, bottom
    public int tileUnder;
    public int frameIndex;
    // 0 loops the action, 1 plays it once
    public int drawMode;
    // The action has played through to its last frame
    public boolean animFinished;
    public boolean active, visible;
    public Animation animation;
    public short[] hitBox = new short[4], bounds = new short[4], sightBox = new short[4];
    public int hitPoints, shotDamage, range, speed;
    // The top of the bounds when not crouched behind cover
    public short defaultY;

    public Sprite() {
    }

    public Sprite(int animationId, int action) {
        animation = Animation.read(animationId);
        type = animationId;
        setAnimState(action, true);
        active = visible = true;
    }

    // The stage file's sprite record
    public void readData(DataInputStream in) throws IOException {
        type = in.readShort();
        x = in.readShort();
        y = in.readShort();
        layer = in.readByte();
        state = in.readByte();
        // The starting action also gives the facing as its remainder by 4, so action 5 faces down
        // (1).
        facing = state % 4;
        hitPoints = in.readShort();
        shotDamage = in.readByte();
        range = in.readShort();
        speed = in.readByte();
        for (int i = 0; i < 4; i++) {
            // Hit box offsets are signed bytes, so they reach at most 127 pixels from the
            // position; bounds and sight box are shorts.
            hitBox[i] = in.readByte();
        }
        for (int i = 0; i < 4; i++) {
            bounds[i] = in.readShort();
        }
        for (int i = 0; i < 4; i++) {
            sightBox[i] = in.readShort();
        }
        // Kept so the top of the bounds can be put back after crouching changes bounds[1].
        defaultY = bounds[1];
        active = visible = true;
    }

    public void setAnimState(int action, boolean restart) {
        // Setting the same action again keeps the earlier lastAction.
        if (action != state) {
            lastAction = state;
        }
        state = action;
        // Without restart the frame carries over into the new action; update pulls it back in
        // range on the next frame.
        if (restart) {
            frameIndex = 0;
        }
        animFinished = false;
    }

    public void setAnimation(int action, boolean loop, boolean restart) {
        setAnimState(action, restart);
        drawMode = loop ? 0 : 1;
    }

    public void startAction(int action, int velX, int velY, boolean loop, boolean restart) {
        setAnimation(action, loop, restart);
        this.velX = velX;
        this.velY = velY;
    }

    // Next frame of the action
    public void update() {
        if (animation == null) {
            return;
        }
        int frames = animation.frames(state);
        // With 4 frames in mode 1 the index runs 0..3 and then stays at 3; in mode 0 it wraps to
        // 0. Either way animFinished stays set until setAnimState.
        if (++frameIndex >= frames) {
            animFinished = true;
            frameIndex = drawMode == 0 ? 0 : frames - 1;
        }
    }

    public void draw(Graphics g, int camX, int camY) {
        if (visible && animation != null) {
            animation.draw(g, x - camX, y - camY, frameIndex, drawMode, facing);
        }
    }

    public void activate() {
        active = visible = true;
    }

    // Takes the sprite out of play until activate()
    public void deactivate() {
        // visible is left as it is, so draw still shows the sprite.
        active = false;
    }

    public void destroy() {
        active = false;
        // Without an animation, update and draw do nothing from here on.
        animation = null;
    }

    // The other sprite stands inside this one's sight box; a hidden hero (state 48)
    // is seen only when ignoreStealth
    public boolean canSee(Sprite other, boolean ignoreStealth) {
        // Both edges are inside: a sight box {-50, -20, 50, 20} at x 100 sees x from 50 to 150.
        return (ignoreStealth || !(other instanceof Hero) || other.state != 48)
            && other.x >= x + sightBox[0] && other.x <= x + sightBox[2]
            && other.y >= y + sightBox[1] && other.y <= y + sightBox[3];
    }
}
