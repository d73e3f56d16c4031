/*
 * Static helpers shared by the screens: loading images and byte grids from resources, mapping raw
 * key codes to game actions plus the 1000 and 1001 soft-key codes, centred multi-line text drawing
 * with marker lines, clipped drawing of part of an image, timed waits on an object's monitor and a
 * bounded random number. No state is kept beyond the fixed key tables, the shared small font and
 * one Random.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>
 * 提供游戏划用的常用的功能
 * <ul>
 *<li>载入资源文件
 *<li>键代码转换
 *<li>文本行绘制
 *<li>字符串宽度计算
 *<li>图片剪切绘制（设置裁切区，止于出更大图片的一部划）
 *<li>游戏线程等候，即：暂停线程，直至满足特定的条件。
 *</ul>
 */
public class GameUtils {

    /**
     * Raw key codes treated as the left and right soft keys; contains returns false for a null
     * table.
     */
    public static final int[] leftSoftKeys = {-6};
    public static final int[] rightSoftKeys = {-7};
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static Random random = new Random();
    public static final String[] infoLines = {"T《关于信息》", "T客服电话:","T000-00000000"};

    /**
     * Strips a leading "/images", so
     * "/images/splash.png" becomes "/splash.png". Any load failure is swallowed and yields null,
     * which callers pass straight to drawImage.
     */
    public static Image loadImage(String name) {
        Image im = null;
        if (name.startsWith("/images")) {
            name = name.substring(7);
        }        
        try {
            im = Image.createImage(name);
        }catch(Exception e) {}
        return im;
    }

    public static boolean contains(int key, int[] keyList) {
        if (keyList == null) return false;
        for (int i = 0; i < keyList.length; i++) {
            if (keyList[i] == key) return true;
        }
        return false;
    }

    public static boolean isLeftSoftKey(int keyCode) {
        return contains(keyCode, leftSoftKeys);
    }

    public static boolean isRightSoftKey(int keyCode) {
        return contains(keyCode, rightSoftKeys);
    }

    public static int translateKey(int keyCode, Canvas canvas) {
        // Number, star and pound keys keep their raw codes, so callers can tell them apart from
        // game actions.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9
                || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
            return keyCode;
        }

        // 左软键映射为1000，右软键映射为1001
        if (isLeftSoftKey(keyCode) || 1000 == keyCode) {
            keyCode = 1000;
        } else if (isRightSoftKey(keyCode) || 1001 == keyCode) {
            keyCode = 1001;
        } else {
            keyCode = canvas.getGameAction(keyCode);
        }
        return keyCode;
    }

    public static void drawTextLines(Graphics g, String[] lines, int startIndex,
            int numberOfLines, int startY, int borderColor) {
        int x, y, i, j;
        // Lines are spaced evenly over the rows from startY down to y 205, e.g. startY 30 and 10
        // lines give 175 / 10 = 17 pixels each.
        int height = 205 - startY;
        int lineHeight = height / numberOfLines;
        String temp;
        // Lines starting with "T" are left out of this width, so the shared left edge is set by the
        // other lines only.
        x = (176 - maxStringWidth(lines, smallFont)) / 2;
        {
            g.setColor(borderColor);
            for (i = startIndex, j = 0; i < startIndex + numberOfLines &&
                    i < lines.length; i++, j++) {
                // A line containing "^" anywhere loses its first character and is centred on its
                // own, while all other lines start at the shared x.
                if (lines[i].indexOf("^") != -1) {
                    temp = lines[i].substring(1, lines[i].length());
                    g.drawString(temp, (176 - smallFont.stringWidth(temp)) / 2,
                            startY + j * lineHeight, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(lines[i], x, startY + j * lineHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    public static int maxStringWidth(String[] lines, Font font) {
        int max = 0;

        for (int i = 0; i < lines.length; i++) {
            // A line starting with a "T" marker is skipped.
            if (lines[i].startsWith("T")){
                continue;
            }
            if (max < font.stringWidth(lines[i])) {
                max = font.stringWidth(lines[i]);
            }
        }
        return max;
    }

    /**
     * Draws the width by height part of image that starts at (xOffset, yOffset) with its top-left
     * corner at (clipX, clipY), e.g. offsets 32 and 0 with width 16 show the third 16-pixel frame
     * of a strip, and then restores the previous clip.
     */
    public static void drawImageClipped(Graphics g, Image image,
            int clipX, int clipY, int xOffset, int yOffset,
            int width, int height) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        g.setClip(clipX, clipY, width, height);
        g.drawImage(image, clipX - xOffset, clipY - yOffset, Graphics.LEFT | Graphics.TOP);
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /**
     * Blocks for at most time milliseconds, returning sooner if o is notified; interrupts are
     * swallowed, and holding o's monitor is required for wait.
     */
    public static void waitOn(long time, Object o) {
        synchronized (o) {
            try {
                o.wait(time);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Gives a value from begin to end inclusive: for begin 2 and end 5 the remainder by 4 lies in
     * -3 to 3, its absolute value in 0 to 3, and adding 2 gives 2 to 5.
     */
    public static int randomInt(int begin, int end) {
        return Math.abs(random.nextInt() % (end - begin + 1)) + begin;
    }

    /**
     * Edges are inclusive, so the test covers width + 1 by height + 1 pixels.
     */
    public static boolean isPointInRect(int x, int y, int left,
            int top, int width, int height) {
        return x >= left && x <= left + width
                && y >= top && y <= top + height;
    }

    //从资源文件读取行数、列数及二维字节数据
    public static byte[][] loadByteGrid(String name) {
        byte[][] grid;
        DataInputStream in = null;
        short rows;
        short columns;
        try {
            in = new DataInputStream("".getClass().getResourceAsStream(name));
            rows = in.readShort();
            columns = in.readShort();
            grid = new byte[rows][columns];
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    grid[i][j] = (byte) in.readShort();
                }
            }
            in.close();
            in = null;
        } catch (Exception e) {
            grid = null;
        }
        return grid;
    }
}
