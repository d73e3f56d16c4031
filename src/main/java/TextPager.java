/*
 * Shows a long text in pages. setLines stores the lines and counts the pages, drawPage renders the
 * current page through GameUtils.drawTextLines with a "(page/pages)" counter at the bottom, and
 * handleKey moves between pages or, on the right soft key, hands control back to the menu through
 * restoreSavedState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPager {

    private int pageIndex = 0;
    private int maxLinesPerPage; // when show words
    private String[] lines;
    private int pages;
    private GameMenu mainMenu;

    public TextPager(GameMenu parent) {
        this.mainMenu = parent;
        // Lines per page fill the 160 pixels between y 45 and 205, e.g. 11 lines with a 14-pixel
        // font.
        this.maxLinesPerPage = (205 - 45) / GameUtils.smallFont.getHeight();
    }

    public void drawPage(Graphics g) {
        GameUtils.drawTextLines(g, lines, pageIndex * maxLinesPerPage,
                maxLinesPerPage, 30, 0xff0000);

        String text = "(" + (pageIndex + 1) + "/" + pages + ")";
        Font font = g.getFont();
        int x = (176 - font.stringWidth(text)) / 2;
        g.drawString(text, x, 220 - font.getHeight() - 1, Graphics.TOP |
                Graphics.LEFT);

    }

    /**
     * Must be called before drawPage; the page count rounds up, so 25 lines at 11 per page give 2
     * + 1 = 3 pages.
     */
    public void setLines(String[] lines) {
        this.lines = lines;
        this.pageIndex = 0;
        this.pages = lines.length / maxLinesPerPage;
        if (lines.length % maxLinesPerPage != 0) {
            pages++;
        }
        this.maxLinesPerPage = (205 - 45) / GameUtils.smallFont.getHeight();
    }

    public void handleKey(int keyCode) {
        switch (keyCode) {
            case Canvas.UP:
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
            case Canvas.DOWN:
                if (pageIndex < pages - 1) {
                    pageIndex++;
                }
                break;
            case 1001:
                mainMenu.restoreSavedState();
        }
    }
}
