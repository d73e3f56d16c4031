/*
 * Holds at most one message, chosen by a type code, and draws it centred on a black panel with a
 * white border over whatever lies beneath. GameCanvas calls drawMessage at the end of every paint,
 * so a message stays on screen until clearMessage sets it back to null.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MessageBox {

    private String[] messageLines;

    public MessageBox() {
	}

    // 1：载入中，2：隐藏通道已开启
    public void setMessage(byte type) {
        // Unknown types leave the current message unchanged.
        switch (type) {
            case 1:
                messageLines = new String[]{"Loading..."};
                break;
            case 2:
                messageLines = new String[]{"Hidden crossing", "has been opened！"};
                break;
        }
    }

    public void drawMessage(Graphics g) {
        if (messageLines != null) {
            Font f = g.getFont();
            int  lineCount = messageLines.length;//要显示的字符串行数

            // The panel is one line taller than the text and 20 pixels wider than the widest line;
            // with two lines and a 12-pixel font it is 36 high and its top sits at (220 - 24) / 2
            // = 98.
            int borderHeight = (f.getHeight() * lineCount) +  f.getHeight();
            int borderWidth = GameUtils.maxStringWidth(messageLines, f) + 20;
            int borderX = (176 - borderWidth) / 2;
            int borderY = (220 - f.getHeight() * lineCount) / 2;
            drawPanel(g, borderX, borderY, borderWidth, borderHeight);

            // lineCount equals messageLines.length, so the text starts half a line height below
            // the top of the panel.
            int printY = borderY + f.getHeight() * (lineCount - messageLines.length + 1) / 2;
            drawMessageLines(g, this.messageLines, printY);
        }
    }

    private void drawPanel(Graphics g, int borderX, int borderY, int borderWidth, int borderHeight) {
        g.setColor(0x000000);
        g.fillRect(borderX, borderY, borderWidth, borderHeight);
        g.setColor(0xffffff);
        g.drawRect(borderX, borderY, borderWidth, borderHeight);
    }

    public void clearMessage() {
        this.messageLines = null;
    }

    private void drawMessageLines(Graphics g, String[] lines, int y) {
        int x, i, j;
        String temp;
        int lineHeight = GameUtils.smallFont.getHeight();
        x = (176 - GameUtils.maxStringWidth(lines, GameUtils.smallFont)) / 2;
        {
            g.setColor(0xff0000);
            for (i = 0, j = 0; i < lines.length; i++, j++) {
                // Lines starting with "T" drop their first character and are centred alone, matching
                // the lines that maxStringWidth skipped.
                if (lines[i].startsWith("T")) {
                    temp = lines[i].substring(1, lines[i].length());
                    g.drawString(temp, (176 - GameUtils.smallFont.stringWidth(temp)) / 2,
                            y + j * lineHeight, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(lines[i], x, y + j * lineHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
