/*
 * Keeps a seven-entry leaderboard of names and scores in memory, mirrored into a single record of
 * a device record store. The constructor first makes sure the store exists, creating it with
 * default entries if opening fails, and then reads it back. isHighScore reloads the table before
 * comparing, and insertScore places a new entry and writes the whole table back. askName shows a
 * text box whose OK and Cancel commands come back to commandAction, which checks the name, inserts
 * the score and hands control to the game canvas.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class HighScoreScreen implements CommandListener {
    private Display display;
    private Displayable menuScreen;
    private TextBox nameInput;

    private String[] names;
    private int[] scores;
    private int newScore;

    private GameCanvas game;
    
    public HighScoreScreen( GameCanvas g){
        game=g;
        display=GameMIDlet.display;
        menuScreen=g;
    	// Defaults fill all seven slots so the stored record always holds seven name/score pairs;
    	// loadRecords overwrites them only as far as reading succeeds.
    	names=new String[7];
        scores=new int[7];
        for(int i=0;i<names.length;i++){
        	names[i]="NULL";
        	scores[i]=0;
        }
        
        // Order matters: initStore creates record 1 before loadRecords or saveRecords try to
        // address it.
        initStore();
        loadRecords();
    }
    // 绘制排行榜
    // Draw leaderboard
    public void paint(Graphics g) {
    	int labelX=25,scoreX=151;
    	int scoreY = 30;
        g.setColor(0xFF0000);
        // Rows are 24 pixels apart ((200-30)/7 with integer division), so the seventh row sits at
        // y 30+24*6 = 174.
        int deltaY=(200-30)/7;
        Font font=g.getFont();
        for (int i = 0; i < scores.length; i++) {
            g.drawString(""+(i+1),labelX,scoreY+deltaY*i,0);
            // Subtracting the string width right-aligns each score so that it ends at x 151.
            g.drawString(Integer.toString(scores[i]), scoreX-font.stringWidth(Integer.toString(scores[i])), scoreY+deltaY*i, 0);
        }
    }


    // 输入新高分的名字
    // Ask for the name of a new high score
    public void askName(int score) {
        newScore=score;
        // Input is capped at 16 characters here; commandAction later cuts stored names to 8.
        nameInput=new TextBox("Your name", "", 16, TextField.ANY);
        nameInput.addCommand(new Command("OK", Command.OK, 1));
        nameInput.addCommand(new Command("Cancel", Command.CANCEL, 1));
        nameInput.setCommandListener(this);
        display.setCurrent(nameInput);
    }

    // 处理用户输入的命令
    // Handle user commands
    public void commandAction(Command c, Displayable d) {
        // 处理确认新分数的命令
        // Handle confirmation of new score
        if (c.getCommandType() == Command.OK) {
            String inputName = nameInput.getString().trim();
            
		    // Whitespace-only input trims to an empty string and is rejected; the alert then
		    // returns to the same text box so the player can type again.
		    if (nameInput.size() < 1 || inputName==null || inputName.length()==0) {
				Alert alert = new Alert("\u8f93\u5165\u51fa\u9519\uff01", "\u8f93\u5165\u540d\u5b57\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\u3002", null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, nameInput);
		    }
		    else {
		        display.setCurrent(menuScreen);
		    	if (inputName.length() > 8) {
					Alert alert = new Alert("\u7cfb\u7edf\u63d0\u793a\uff01", "\u8f93\u5165\u540d\u5b57\u592a\u957f\uff0c\u7cfb\u7edf\u5c06\u81ea\u52a8\u622a\u53bb\u8d85\u957f\u90e8\u5206\u3002", null, AlertType.INFO);
					alert.setTimeout(Alert.FOREVER);
					display.setCurrent(alert);
					// Keeps only the first 8 characters, so a 12-character name loses its last 4.
					inputName = inputName.substring(0, 8);
				}
		        insertScore(inputName,newScore);
		
		            // insertScore has already written the table to the store before the canvas is
		            // asked to change screen.
		            game.handleMenuCommand("\u6392\u884c\u699c");
		    }
        // 处理返回主菜单的命令
        // Handle return to main menu
        } else if (c.getCommandType() == Command.CANCEL) {
        	game.handleMenuCommand("\u4e3b\u83dc\u5355");
            display.setCurrent(menuScreen);
        }
    }

    // 保存排行榜记录
    // Save leaderboard records
    private void saveRecords(){
    	try{
            // Opening without create relies on initStore having made the store; on any exception
            // nothing is written and the in-memory table stays as it is.
            RecordStore recordStore=RecordStore.openRecordStore("${game.name}",false);
            ByteArrayOutputStream bOutputStream=new ByteArrayOutputStream();
            DataOutputStream dOutputStream=new DataOutputStream(bOutputStream);
            // The record layout is seven pairs of a modified-UTF-8 name followed by a 4-byte int,
            // in rank order, matching what loadRecords reads.
            for (int i = 0; i < 7; i++){
            	dOutputStream.writeUTF(names[i]);
            	dOutputStream.writeInt(scores[i]);
            }
            byte[] buf1=bOutputStream.toByteArray();
            // setRecord replaces record 1 in place rather than adding another record, so the store
            // keeps a single record.
            if(buf1!=null)
            	recordStore.setRecord(1,buf1,0,buf1.length);
            if(recordStore!=null)
            	recordStore.closeRecordStore();//关闭记录空间，必须执行这条语句
            dOutputStream.close();
            bOutputStream.close();
    	}catch(Exception e){}
    }

    // 初始化记录存储
    // Initialize the record store
    private void initStore() {
    	RecordStore recordStore=null;
    	try{
            // Opening without create throws when the store does not exist, which sends control to
            // the catch that builds it.
            recordStore=RecordStore.openRecordStore("${game.name}", false );
            if(recordStore!=null)recordStore.closeRecordStore();//关闭记录空间，必须执行这条语句
    	}
    	catch(Exception e){
    		try{
	    		recordStore=RecordStore.openRecordStore("${game.name}", true);
	            ByteArrayOutputStream bOutputStream=new ByteArrayOutputStream();
	            DataOutputStream dOutputStream=new DataOutputStream(bOutputStream);
	            for (int i = 0; i < 7; i++){
	            	dOutputStream.writeUTF(names[i]);
	            	dOutputStream.writeInt(scores[i]);
	            }
	            byte[] buf1=bOutputStream.toByteArray();
	        	// The first record added to a new store gets id 1, the id that loadRecords and
	        	// saveRecords use.
	        	recordStore.addRecord(buf1,0,buf1.length);
	            recordStore.closeRecordStore();//关闭记录空间，必须执行这条语句
	            dOutputStream.close();
	            bOutputStream.close();
    		}catch(Exception e1){}
    	}
    }

    // 从记录存储加载记录
    // Load records from the record store
    private void loadRecords() {
    	try{
            RecordStore recordStore=RecordStore.openRecordStore("${game.name}",false);
	        // If reading fails part-way, slots already read keep their new values and the rest
	        // keep their previous ones.
	        byte[] buf1=recordStore.getRecord(1);
            ByteArrayInputStream bInputStream=new ByteArrayInputStream(buf1);
            DataInputStream dInputStream=new DataInputStream(bInputStream);
            for (int i = 0; i < 7; i++){
            	names[i]=dInputStream.readUTF();
            	scores[i]=dInputStream.readInt();
            }
            if(recordStore!=null)recordStore.closeRecordStore();//关闭记录空间，必须执行这条语句
            dInputStream.close();
            bInputStream.close();
    	}catch(Exception e){}
    }

    // 检测分数是否大于排行榜最后一名
    // Check if the score beats the lowest leaderboard entry
    public boolean isHighScore(int score) {
    	// Reloading keeps the comparison in line with what is stored.
    	loadRecords();
    	// Strictly greater: with a last score of 40, a score of 40 returns false and 41 returns
    	// true.
    	return scores[scores.length-1]<score;
    }

    // 插入新分数到排行榜
    // Insert a new score into the leaderboard
    public void insertScore(String name,int score) {
        // The new entry overwrites the lowest slot, then one backward pass of adjacent swaps moves
        // it up while it beats the entry above; a descending table needs only that pass. Example:
        // 90,80,70,60,50,40,30 with a new 65 becomes 90,80,70,65,60,50,40.
        names[scores.length-1]=name;
        scores[scores.length-1]=score;    	
        for (int i = scores.length - 2; i >= 0; i--) {
            // Strict comparison keeps a tying new score below the existing equal one.
            if (scores[i + 1] > scores[i]) {
                int temp = scores[i + 1];
                scores[i + 1] = scores[i];
                scores[i] = temp;
                // Names are swapped along with their scores so each pair stays together.
                String nametemp=names[i+1];
                names[i+1]=names[i];
                names[i]=nametemp;
            }
        }
        saveRecords();
    }

}
