package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The stage's map drawn under the sprites: a colour, then the tile grids of the
// layers (walls, cover, glass, crates in their colours; the floor codes show the colour)
public class Background {
    private static final int[] tileColors = new int[] {
        0x303030, -1, -1, -1, -1, -1, 0x8B5A2B, -1, -1, -1, -1, -1, 0x6080A0, -1, 0x705030, -1
    };
    public int color, layerCount;
    // Drawn once into an image of the whole map, then only copied
    public boolean buffered;
    public int scrollX, scrollY;
    private GameScene scene;
    private Image buffer;

    public Background(GameScene scene, int color, boolean buffered) {
        this.scene = scene;
        this.color = color;
        this.buffered = buffered;
        layerCount = scene.tiles.length;
    }

    public void draw(Graphics g, int from, int to) {
        for (int layer = from; layer <= to && layer < layerCount; layer++) {
            drawLayer(g, layer, scrollX, scrollY);
        }
    }

    public void drawBuffered(Graphics g, int from, int to) {
        if (buffer == null) {
            buffer = Image.createImage(scene.mapWidth, scene.mapHeight);
            Graphics bg = buffer.getGraphics();
            bg.setColor(color);
            bg.fillRect(0, 0, scene.mapWidth, scene.mapHeight);
            for (int layer = from; layer <= to && layer < layerCount; layer++) {
                drawLayer(bg, layer, 0, 0);
            }
        }
        g.drawImage(buffer, -scrollX, -scrollY, Graphics.TOP | Graphics.LEFT);
    }

    private void drawLayer(Graphics g, int layer, int offsetX, int offsetY) {
        byte[] grid = scene.tiles[layer];
        int size = scene.tileSize;
        for (int i = 0; i < grid.length; i++) {
            int tileColor = tileColors[grid[i] & 15];
            if (tileColor != -1) {
                g.setColor(tileColor);
                g.fillRect(i % scene.mapColumns * size - offsetX, i / scene.mapColumns * size - offsetY, size, size);
            }
        }
    }
}
