package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One entry of /ANIM.bin: a sprite's placeholder frame (a box of one colour
// around the sprite's position) and the frame count of each of its actions.
// Entry layout: int colour, byte left, byte top, ubyte width, ubyte height,
// ubyte action count, then a ubyte frame count per action.
public class Animation {
    public int id;
    public int color, left, top, width, height;
    public byte[] frameCounts;
    private Image image;

    public void load(DataInputStream in) throws IOException {
        color = in.readInt();
        left = in.readByte();
        top = in.readByte();
        width = in.readUnsignedByte();
        height = in.readUnsignedByte();
        frameCounts = new byte[in.readUnsignedByte()];
        in.readFully(frameCounts);
    }

    // Makes the frame image
    public void init() {
        image = Image.createImage(Math.max(1, width), Math.max(1, height));
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
    }

    public void dispose() {
        image = null;
    }

    public int frames(int action) {
        return action >= 0 && action < frameCounts.length ? Math.max(1, frameCounts[action]) : 1;
    }

    // Draws the frame at the sprite's position, with a mark on the side it faces
    // (0 right, 1 down, 2 left, 3 up)
    public void draw(Graphics g, int x, int y, int frame, int mode, int facing) {
        if (image == null) {
            return;
        }
        g.drawImage(image, x + left, y + top, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
        int markX = facing == 0 ? left + width - 3 : facing == 2 ? left : left + width / 2 - 1;
        int markY = facing == 1 ? top + height - 3 : facing == 3 ? top : top + height / 2 - 1;
        g.fillRect(x + markX, y + markY, 3, 3);
    }

    public void draw(Graphics g, int x, int y, boolean mirror, boolean flip, int facing) {
        draw(g, x, y, 0, 0, mirror && facing % 2 == 0 ? 2 - facing : facing);
    }

    // Loads entry index of /ANIM.bin
    public static Animation read(int index) {
        try {
            String path = "/ANIM.bin";
            DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
            in.skip(2L);
            for (int i = 0; i < index; i++) {
                in.skipBytes(in.readUnsignedShort());
            }
            in.readUnsignedShort();
            Animation animation = new Animation();
            animation.id = index;
            animation.load(in);
            animation.init();
            in.close();
            return animation;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
