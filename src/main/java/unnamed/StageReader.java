package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// The rest of a stage file after its sprites: the map, then the stage's events.
//   short columns, short rows, ubyte tile size, int colour, boolean buffered,
//   a columns x rows grid of tile codes for each sprite layer,
//   short event count, each event ten shorts:
//   condition, area x, y, width, height, action, a, b, c, d
// Conditions are what the scene passes to runEvents: 0 the stage starts, 3 the hero walks
// into the area. Actions, with the stage strings they show:
//   1 story screen (string a)            2 dialogue (speaker a, text b, page wait c, portrait sprite d or -1)
//   3 typed text (string a; b = 1 on a cleared screen with a cursor)
//   4 enemy sprite a walks to (b, c)     5 air strike from sprite a
//   6 exit to stage a, the hero at (b, c), after the question d (-1 asks nothing)
// Each event runs once, but an exit runs each time the hero walks in.
public class StageReader {
    // False while an event runs
    public boolean ready = true;
    private StageScene scene;
    private short[][] events;
    private boolean[] done, entered;
    private ActorSprite strikeSource;

    public StageReader(StageScene scene) {
        this.scene = scene;
    }

    public void read(DataInputStream in) throws IOException {
        int columns = in.readShort(), rows = in.readShort();
        // Unsigned, so 0..255 pixels.
        scene.tileSize = in.readUnsignedByte();
        int color = in.readInt();
        boolean buffered = in.readBoolean();
        scene.mapColumns = columns;
        scene.mapWidth = columns * scene.tileSize;
        scene.mapHeight = rows * scene.tileSize;
        // One grid per scene layer, counted from scene.layers rather than the file; readFully
        // throws EOFException on a short file.
        scene.tiles = new byte[scene.layers.length][columns * rows];
        for (int i = 0; i < scene.tiles.length; i++) {
            in.readFully(scene.tiles[i]);
        }
        scene.background = new Background(scene, color, buffered);
        events = new short[in.readShort()][10];
        done = new boolean[events.length];
        entered = new boolean[events.length];
        for (int i = 0; i < events.length; i++) {
            for (int j = 0; j < 10; j++) {
                events[i][j] = in.readShort();
            }
            // The exit sprite marks the way out
            if (events[i][5] == 6 && scene.exitSprite != null) {
                // The centre of the area: (40, 60, 20, 10) gives (50, 65). With several exits the
                // last one read wins.
                scene.exitSprite.x = events[i][1] + events[i][3] / 2;
                scene.exitSprite.y = events[i][2] + events[i][4] / 2;
                scene.exitSprite.activate();
            }
        }
    }

    public void check(int condition) {
        // Each condition-3 check moves the strike on; ready stays false until updateSlide reports
        // it over.
        if (strikeSource != null && condition == 3 && scene.updateSlide(strikeSource)) {
            strikeSource = null;
            ready = true;
        }
        Sprite hero = scene.heroSprite;
        // Stops once an event leaves ready false, so no later event starts in the same check.
        for (int i = 0; i < events.length && ready; i++) {
            short[] event = events[i];
            if (event[0] != condition) {
                continue;
            }
            // Other conditions count as inside. The area is half-open: x runs from event[1] to
            // event[1] + width - 1.
            boolean inside = condition != 3 || hero.x >= event[1] && hero.x < event[1] + event[3]
                && hero.y >= event[2] && hero.y < event[2] + event[4];
            // Runs on walking in, not on every frame spent inside.
            if (inside && !entered[i] && !done[i]) {
                // An exit is never marked done, so leaving and walking back in asks again.
                done[i] = event[5] != 6;
                run(event);
            }
            // Updated for done events too, so an exit only runs again after the hero steps out.
            entered[i] = inside;
        }
    }

    private void run(short[] event) {
        Graphics g = GameEngine.canvas.getGraphics();
        String[] strings = scene.stageStrings;
        // Cleared first, so a check reached while the event runs starts nothing.
        ready = false;
        switch (event[5]) {
        case 1:
            GameUi.runStoryScreen(g, scene, strings[event[6]]);
            break;
        case 2:
            GameUi.drawTypewriterText(g, strings[event[6]], strings[event[7]], event[8],
                event[9] < 0 ? null : scene.sprites[event[9]], 10, 210, 220, 100, false);
            break;
        case 3:
            if (event[7] == 1) {
                GameUi.drawTypedTextWithCursor(scene, g, strings[event[6]], 0, 0, 20, 60, 200, 200, Input.fontHeight, Input.fontHeight);
            } else {
                GameUi.drawTypedText(scene, g, strings[event[6]], 0, 0, 20, 60, 200, 200, Input.fontHeight, Input.fontHeight);
            }
            break;
        case 4:
            scene.queueCommand(event[6], event[7], event[8]);
            break;
        case 5:
            scene.resetSlide();
            strikeSource = (ActorSprite) scene.sprites[event[6]];
            // Returns with ready still false; check sets it again once the strike ends.
            return;
        case 6:
            // Option 0 is 是; a question of -1 leaves at once.
            if (event[9] < 0 || GameUi.runOptionMenu(g, strings[event[9]], new String[] {"是", "否"}, true, true) == 0) {
                GameEngine.getInstance().applyPendingState(event[6], event[7], event[8], -1);
            }
            break;
        }
        ready = true;
    }
}
