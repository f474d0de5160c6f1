/*
 * Shared helpers: integer clamping and random numbers, in-place shuffles, rectangle and distance
 * tests, image loading, text layout and drawing, and sending a text message. All random calls draw
 * from one static Random, which resetRandom replaces. drawFill keeps one cached translucent image
 * between calls.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class MathUtil {
    private static Random random = new Random();
    private static Image fill;
    private static int fillColor;

    public static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    // 0..max, both included
    public static int random(int max) {
        // The remainder can be negative, so abs brings it into 0..max. For example, nextInt of -7
        // with max 4 gives -7 % 5 = -2, which becomes 2. max must not be -1, since that divides by
        // zero.
        return Math.abs(random.nextInt() % (max + 1));
    }

    public static int randomRange(int min, int max) {
        // Both ends are included; max must not be below min.
        return min + random(max - min);
    }

    public static void resetRandom() {
        random = new Random();
    }

    public static int[] shuffle(int[] values) {
        // Each position from the end swaps with a random index from 0 up to and including itself.
        // The array is shuffled in place and the same array is returned.
        for (int i = values.length - 1; i > 0; i--) {
            int j = random(i);
            int swap = values[i];
            values[i] = values[j];
            values[j] = swap;
        }
        return values;
    }

    public static Object[] shuffle(Object[] values) {
        for (int i = values.length - 1; i > 0; i--) {
            int j = random(i);
            Object swap = values[i];
            values[i] = values[j];
            values[j] = swap;
        }
        return values;
    }

    public static boolean rectsOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
        // Edges are inclusive: rectangles that only share a border, such as 0..10 and 10..20,
        // count as overlapping.
        return left1 <= right2 && left2 <= right1 && top1 <= bottom2 && top2 <= bottom1;
    }

    public static int distanceSq(int x1, int y1, int x2, int y2) {
        // Squared, so callers compare it against a squared range without taking a root.
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }

    public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        // Big-endian. Each mask stops a negative byte from sign-extending, so byte -1 contributes
        // 255.
        return (b0 & 0xFF) << 24 | (b1 & 0xFF) << 16 | (b2 & 0xFF) << 8 | b3 & 0xFF;
    }

    public static Image loadImage(String name) {
        try {
            // Returns null when the resource cannot be read, so callers must check for null.
            return Image.createImage(name);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // "/item" and 3 load "/item3.png"
    public static Image loadIndexedImage(int index, String name) throws IOException {
        return Image.createImage(name + index + ".png");
    }

    public static Image loadImageFromBytes(String name, int index, byte[] data) {
        return Image.createImage(data, 0, data.length);
    }

    // Splits the text at the separator and wherever a line would pass the width
    public static String[] wrapText(String text, Font font, char separator, int width) {
        Vector lines = new Vector();
        int start = 0, lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The separator ends a line and is itself dropped.
            if (c == separator) {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
            } else if (lineWidth + font.charWidth(c) > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = font.charWidth(c);
            } else {
                lineWidth += font.charWidth(c);
            }
        }
        // The remainder is always added, so empty text gives one empty line, and a trailing
        // separator gives an empty last line.
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // Fills a rectangle with a translucent 0xAARRGGBB colour
    public static void drawFill(Graphics g, int x, int y, int w, int h, int argb) {
        // The image is rebuilt only when the colour or size changes. Alternating sizes rebuild it
        // on every call.
        if (fill == null || fillColor != argb || fill.getWidth() != w || fill.getHeight() != h) {
            int[] pixels = new int[w * h];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = argb;
            }
            fill = Image.createRGBImage(pixels, w, h, true);
            fillColor = argb;
        }
        g.drawImage(fill, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawOutlinedString(Graphics g, String text, int x, int y, int outlineColor, int textColor, int anchor) {
        g.setColor(outlineColor);
        for (int i = 0; i < 4; i++) {
            // The offsets run (-1,0), (0,-1), (1,0) and (0,1), drawing the outline at the four
            // neighbours before the text goes on top.
            Input.drawText(g, text, x + (i - 1) % 2, y + (i - 2) % 2, anchor);
        }
        g.setColor(textColor);
        Input.drawText(g, text, x, y, anchor);
    }

    // Sends a text message through the phone's messaging API
    public static boolean sendSms(String content, String address) {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + address);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(content);
            connection.send(message);
            connection.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The connection is closed on failure too; any exception makes the send report false.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }
            return false;
        }
    }
}
