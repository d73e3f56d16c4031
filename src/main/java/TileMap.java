import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tiles are 16x16 pixels; backgroundLayer is drawn underneath, and tiles holds collision and
 * foreground ids, where a value <= 0 shows the background tile.
 */
public class TileMap {
	//敌人的出生点链表
	private Vector spawnPoints;
	
	//地图坐标信息
	public static int cameraX = 0;
	public static int cameraY = 0;
	//地图所使用到的image
	private Image mapImage;
	private Image lifeBarImage;
	private Image lifeImage;
	private static Image numberImage;

	//gameCanvas引用
	private GameCanvas game;

	// 用于存储游戏地图瓦片信息的二维字节数组
	// 2D byte arrays to store tile information
	private byte[][] backgroundLayer;
	private byte[][] tiles;
	// 地图尺寸
	// Map dimensions
	public static int mapWidth;
	public static int mapHeight;
	
	//生命条坐标
	private static int lifeBarY = 0;

	public TileMap(GameCanvas g) {
		game=g;

		// Every Sprite shares this map through a static field; creating another TileMap repoints
		// all of them.
		Sprite.map=this;
	}


	public void placePlayer(PlayerTank p){
		int row=GameUtils.randomInt(0, tiles.length-1);
		int col=GameUtils.randomInt(0, tiles[0].length-1);
		// Retries random cells until an empty (0) one turns up, so a level needs at least one
		// empty tile.
		while(tileAt(row, col)!=0){
			row=GameUtils.randomInt(0, tiles.length-1);
			col=GameUtils.randomInt(0, tiles[0].length-1);
		}
		p.x=col*16;
		// y is the sprite's bottom edge, hence row*16+16.
		p.y=row*16+16;
	}

	// 动画瓦片
	// Animate the cycling tiles by modifying the tile array
	//调用一次更新视野内所有动画瓦片
	//动画效果主要是改变瓦片决定
	public void animateTiles() {

		int startX=cameraX/16;
		// 11 columns and 13 rows fill the 176x220 screen, and one extra tile covers partial tiles
		// when the camera is not tile-aligned.
		int endX=startX+11+1;
		int startY=cameraY/16;
		int endY=startY+13+1;

		// 遍历瓦片数组，推进动画瓦片
		// Loop through the tiles and advance animated tiles
		for (int i=startY;i<=endY;i++) {
			if(i<0||i>=tiles.length)continue;
			for (int j=startX;j<=endX;j++) {
				if(j<0||j>=tiles[0].length)continue;
				// Spawn tiles cycle 23→24→33→34→23, only within view; collectSpawns accepts all
				// four frames.
				switch(tiles[i][j]){

				case 23:
					tiles[i][j]=24;
					break;
				case 24:
					tiles[i][j]=33;
					break;
				case 33:
					tiles[i][j]=34;
					break;
				case 34:
					tiles[i][j]=23;
					break;

				// 41-43 三帧循环
				// Cycle tiles 41-43
				case 41:
				case 42:
				case 43:
					if (tiles[i][j] == 43)
						// 最后一帧时回到第一帧
						// Wrap around from the last frame to the first
						tiles[i][j] = 41;
					else
						// 否则前进一帧
						// Otherwise advance one frame
						tiles[i][j]++;
					break;
				// 44-46 三帧循环
				// Cycle tiles 44-46
				case 44:
				case 45:
				case 46:
					if (tiles[i][j] == 46)
						// 最后一帧时回到第一帧
						// Wrap around from the last frame to the first
						tiles[i][j] = 44;
					else
						// 否则前进一帧
						// Otherwise advance one frame
						tiles[i][j]++;
					break;
				}
			}
		}
	}

	// 释放图像资源
	public void releaseImages() {
		mapImage = null;
		numberImage = null;
		lifeImage = null;
		lifeBarImage = null;
	}
	private void loadImages() {
		// Each loop retries until its image loads; releaseImages nulls them so the next draw
		// reloads.
		while (mapImage == null) {
			mapImage = GameUtils.loadImage("/images/map.png");
		}
		while (numberImage == null) {
			numberImage = GameUtils.loadImage("/images/number.png");
		}
		while (lifeBarImage == null) {
			lifeBarImage = GameUtils.loadImage("/images/lifeBar.png");
		}
		while (lifeImage == null) {
			lifeImage = GameUtils.loadImage("/images/life.png");
		}
	}
    // 加载当前关卡的地图数据
    // Load the level data
	public void loadLevel() {


		// 加载图像
		// Load images
		loadImages();
	
		backgroundLayer = null;
		tiles = null;

		// 计算当前关卡号
		// Calculate the current level
		int level = game.level % 5;
		if (level == 0)
		    level = 5;
	
		// 加载背景层数据
		// Load the background layer data
		backgroundLayer = GameUtils.loadByteGrid("/level" + level + "1");
		// 加载前景层数据
		// Load the foreground layer data
		tiles = GameUtils.loadByteGrid("/level" + level + "2");
	
		// 计算地图宽度和高度
		// Calculate the map width and height
		mapWidth = tiles[0].length * 16;
		mapHeight = tiles.length * 16;
		
		// Must follow the loading of tiles, because collectSpawns reads tiles through tileAt.
		spawnPoints=collectSpawns();
	}

	private Vector collectSpawns(){
		Vector spawns=new Vector();
		for (int y = 0; y <backgroundLayer.length; y++) {
			for (int x=0;x < backgroundLayer[0].length ; x++){
				switch(tileAt(y,x)){
				case 23:
				case 24:
				case 33:
				case 34:
					// Stored as {left x, bottom y} in pixels.
					spawns.addElement(new int[]{x*16,y*16+16});
				}
			}	
		}
		return spawns;
	}
	public int[] getSpawn(int id){
		if(id>spawnPoints.size()-1 || id<0)
			id=GameUtils.randomInt(0, spawnPoints.size()-1);
		return (int[])spawnPoints.elementAt(id);
	}
	// 更新摄像机位置
	// Update the camera position based on the player's position
	public void updateCamera(Sprite player,boolean fastTransition) {
		// 计算摄像机的目标X位置
		// Calculate the target X position of the camera
		int targetX = 0;
		// The camera scrolls only when the map is larger than the screen; otherwise it stays at 0.
		if (176 < mapWidth) {
			// Centres the player, clamped to 0..mapWidth-176.
			targetX = player.x + player.width / 2 - 176 / 2;
			if (targetX < 0)
				targetX = 0;
			else if (targetX > tiles[0].length * 16 - 176)
				targetX = tiles[0].length * 16 - 176;
		} 
		// 计算摄像机的目标Y位置
		// Calculate the target Y position of the camera
		int targetY = 0;
		if (220 < mapHeight) {
			targetY = player.y - player.height / 2 - 220 / 2;
			if (targetY < 0)
				targetY = 0;
			else if (targetY > tiles.length * 16 - 220)
				targetY = tiles.length * 16 - 220;
		}
	
		// 设置摄像机的位置
		// Set the camera position
		if(fastTransition){
			cameraX = targetX;
			cameraY = targetY;
		}else{
			// Without fastTransition the camera moves halfway each call: 0 toward 100 gives 50,
			// 75, 87 with integer division.
			cameraX = (cameraX + targetX) / 2;
			cameraY = (cameraY + targetY) / 2;
		}
	}
	
	public int toScreenX(int worldX){
		return worldX-cameraX;
	}
	public int toScreenY(int worldY){
		return worldY-cameraY;
	}
	
	// 绘制游戏HUD
	// Draw the game HUD
	public void drawHud(Graphics g) {
		if(220<mapHeight){ //地图比屏幕高时，生命条随主角移动。
			// The bar goes to the half of the screen away from the player: top when the player is
			// below 110, half of 220.
			if(game.player.screenY()>110) //根据角色在屏幕上的位置，把生命条放到另一侧
				lifeBarY=0;
			else lifeBarY=204;  //生命条在屏幕下面
		}
		// 绘制背景
		g.drawImage(lifeBarImage,0,lifeBarY,0);
		// 绘制层数
		drawNumber(g, game.lives, 1, 22, lifeBarY+4);
		// 绘制分数
		drawNumber(g, game.score, 6, 134, lifeBarY+4);
		// 绘制血量
		if(game.player.hp>0){
			for(int i=0;i<game.player.hp;i++){
				g.drawImage(lifeImage,31+5*i, lifeBarY+4+1, 0);
			}
		}
	}

	// 绘制瓦片地图
	// Draw the tile map
	public void drawTiles(Graphics g) {

		// 加载图像
		// Load images
		loadImages();

		// 遍历瓦片数组，绘制地图瓦片
		// Loop through the tiles to draw the map tiles
		//加载地图瓦片图片用地图数组进行绘制
		int startX=cameraX/16;
		int endX=startX+11+1;
		int startY=cameraY/16;
		int endY=startY+13+1;
		// Tileset columns; id n (1-based) sits at column (n-1)%w, row (n-1)/w, so with w=10, id 23
		// gives sx=32, sy=32.
		int spriteImageSquareWidth=mapImage.getWidth()/16;
		
		for (int i=startY;i<=endY;i++) {
			if(i<0||i>=tiles.length)continue;
			for (int j=startX;j<=endX;j++) {
				if(j<0||j>=tiles[0].length)continue;
				int x=j*16-cameraX;
				int y=i*16-cameraY;
				byte id=tiles[i][j];
				// Cover tiles show the background here; drawForeground paints them later, on top
				// of anything drawn in between.
				if (id <= 0) {
					// 如果瓦片值小于等于0，绘制背景层中的瓦片
					// If the tile value is less than or equal to 0, draw the tile from the background layer
					id = backgroundLayer[i][j];
				} else if (isCoverTile(id)) {
					// 如果瓦片是前景覆盖瓦片，则绘制背景层中的瓦片，前景层中的瓦片将在其他方法中绘制
					// If the tile is an overlay tile, draw the tile from the background layer
					// The tile from the foreground layer will be drawn in another method
					id = backgroundLayer[i][j];
				}
				// 绘制地图瓦片
				// Draw the map tile
				if(x>-16 && x<176 && y>-16 && y<220){//tile可视化判断
					int sx=((id-1)%spriteImageSquareWidth)*16;
					int sy=((id-1)/spriteImageSquareWidth)*16;
					GameUtils.drawImageClipped(g, mapImage, x, y, sx, sy, 16, 16);
				}
			}
		}
	}
	
	public void drawForeground(Graphics g) {

		// 遍历瓦片数组，绘制特殊瓦片
		// Loop through the tiles to draw the cover tiles
		int startX=cameraX/16;
		int endX=startX+11+1;
		int startY=cameraY/16;
		int endY=startY+13+1;
		int spriteImageSquareWidth=mapImage.getWidth()/16;
		for (int i=startY;i<=endY;i++) {
			if(i<0||i>=tiles.length)continue;
			int y=i*16-cameraY;
			
			for (int j=startX;j<=endX;j++) {
				if(j<0||j>=tiles[0].length)continue;
				int x=j*16-cameraX;
				byte id = tiles[i][j];
				if (id > 0) {
					if (isCoverTile(id)) {
						// 如果瓦片是特殊瓦片，则绘制
						// If the tile is a cover tile, draw it
						{
							int sx=((id-1)%spriteImageSquareWidth)*16;
							int sy=((id-1)/spriteImageSquareWidth)*16;
							GameUtils.drawImageClipped(g, mapImage, x, y, sx, sy, 16, 16);
						}
					}
				}
			}
		}
	}

	// 绘制地图边框
	// Draw the map border
	private void drawBorderTile(Graphics g, int x, int y) {

		loadImages();

		Drawer.drawRegion(g, mapImage, x, y, 96, 32, 16, 16, 0);
	}
	
	public void drawBorder(Graphics g) {

		// 绘制上下边框
		// Draw the top and bottom borders
		if (mapHeight < 220) {
			// Centres a short map: mapHeight 160 gives a 30-pixel band at each side, filled with
			// 30/16+1 = 2 rows.
			int topBottomBorderHeight = (220 - mapHeight) / 2;
			for (int i = 0; i < topBottomBorderHeight / 16 + 1; i++) {
				for (int j = 0; j < 11; j++) {
					drawBorderTile(g, 0 + j * 16, topBottomBorderHeight - 16 - i * 16);
					drawBorderTile(g, 0 + j * 16, 220 - topBottomBorderHeight + i * 16);
				}
			}
		}

		// 绘制左右边框
		// Draw the left and right borders
		if (mapWidth < 176) {
			int leftRightBorderWidth = (176 - mapWidth) / 2;
			for (int i = 0; i < 13; i++) {
				for (int j = 0; j < leftRightBorderWidth / 16 + 1; j++) {
					drawBorderTile(g, leftRightBorderWidth - 16 - j * 16, 0 + i * 16);
					drawBorderTile(g, 176 - leftRightBorderWidth + j * 16, 0 + i * 16);
				}
			}
		}
	}


	


	//取地图某点
	private byte tileAt(int row,int col){
		try{
		// Reads outside the grid return 0, an empty, non-solid tile.
		return tiles[row][col];
		}catch(Exception e){
			return 0;
		}
	}

	// 检查带来碰撞的方块
	// check if the block bring collision
	public boolean canMove(Sprite sprite,int step){
		// The 2-pixel inset stops a sprite flush with a tile from catching the neighbouring row or
		// column.
		int r1=(sprite.y-sprite.height+2)/16;
		int r2=(sprite.y-2)/16;
		int c1=(sprite.x+2)/16;
		int c2=(sprite.x+sprite.width-2)/16;
		switch(sprite.direction){
			case 1:
				// At the map edge, sprites other than tanks pass and leave the map; tanks are
				// clamped to the edge and stopped.
				if(sprite.x-step<=0){
					if(!(sprite instanceof PlayerTank) && !(sprite instanceof Enemy))
						return true;//子弹的轨迹无法会到地图中
					sprite.x=0;  //己方player和enemy碰到边界的特殊处理，禁止再移动。
					return false;
				}
				int col2=(sprite.x-step)/16;
				if(!checkColumn(sprite,col2,r1,r2)){
					// Snaps the sprite flush against the blocking tile.
					sprite.x=col2*16+16;
					return false;
				}
				break;
			case 2:
				if(sprite.x+sprite.width+step>=tiles[0].length*16) {
					if(!(sprite instanceof PlayerTank) && !(sprite instanceof Enemy))
						return true;
					sprite.x=tiles[0].length*16-sprite.width;
					return false;
				}
				col2=(sprite.x+sprite.width+step)/16;
				if(!checkColumn(sprite,col2,r1,r2)){
					sprite.x=col2*16-sprite.width;
					return false;
				}
				break;
			case 3:
				if(sprite.y-sprite.height-step<=0) {
					if(!(sprite instanceof PlayerTank) && !(sprite instanceof Enemy))
						return true;
					sprite.y=sprite.height;
					return false;
				}
				r1=(sprite.y-sprite.height-step)/16;
				if(!checkRow(sprite,r1,c1,c2)){
					sprite.y=r1*16+(sprite.height)+16;
					return false;
				}
				break;
			case 4:
				if(sprite.y+step>=tiles.length*16) {
					if(!(sprite instanceof PlayerTank) && !(sprite instanceof Enemy))
						return true;
					sprite.y=tiles.length*16;
					return false;
				}
				r1=(sprite.y+step)/16;
				if(!checkRow(sprite,r1,c1,c2)){
					sprite.y=r1*16;
					return false;
				}
				break;
		}
		return true;
	}

	//检查横行是否撞地图
	private boolean checkRow(Sprite s,int tileY,int tileX1,int tileX2){
		for(int j=tileX1;j<=tileX2;j++){
			// A solid tile stops the sprite, and bullets also strike it; tile 39 halves player
			// speed, and portal tiles teleport the player and end the scan.
			if(isSolid(tileY,j)){
				if(s instanceof Bullet){
					hitTile(tileY,j,(Bullet)s);
				}
				return false;
			}else{
				switch(tileAt(tileY,j)){
				case 39://设置玩家一半速度
					if (s instanceof PlayerTank) {
						((PlayerTank)s).enableHalfSpeed();
					}
					break;
				case 41://传送门
				case 42:
				case 43:
					if (s instanceof PlayerTank) {
						((PlayerTank)s).teleport(tileY,j);
						return true; //传送后不再继续检测
					}
				}
			}
		}
		return true;
	}
	//检查纵列是否撞地图
	private boolean checkColumn(Sprite s,int tileX,int tileY1,int tileY2){
		for(int i=tileY1;i<=tileY2;i++){
			if(isSolid(i,tileX)){
				if(s instanceof Bullet){
					hitTile(i,tileX,(Bullet)s);
				}
				return false;
			}else{
				switch(tileAt(i,tileX)){
				case 39://设置玩家一半速度
					if (s instanceof PlayerTank) {
						((PlayerTank)s).enableHalfSpeed();
					}
					break;
				case 41://传送门
				case 42:
				case 43:
					if (s instanceof PlayerTank) {
						((PlayerTank)s).teleport(i,tileX);
						return true;
					}
				}
			}
		}
		return true;
	}


	//击中方法块
	private void hitTile(int row,int col,Bullet b){
		byte byteTile=tileAt(row,col);
		switch(byteTile){
			case 25:
			case 26:
			case 35:
			case 36:
			case 44:
			case 45:
			case 46:
				clearTile(row,col);
				b.active=false;
				// Tiles 44-46 also drop a pickup of random kind at the tile's bottom-left.
				if (byteTile>=44 && byteTile <=46){
						int kind=GameUtils.randomInt(0, 3);
						game.pickups.spawn(col*16,row*16+16, kind);
				}
				break;
			default:
				if(isSolid(row,col)){
					b.active=false;
					game.effects.onBulletHit(b);
				}
				break;
		}
	}

	//方块是否实体
	private boolean isSolid(int row,int col){
		byte byteTile=tileAt(row,col);
		switch(byteTile){
			case 0:
			case 21:
			case 22:
			case 23:
			case 24:
			case 28:
			case 31:
			case 32:
			case 33:
			case 34:
			case 38:
			case 39:
			case 41:
			case 42:
			case 43:
				return false;
			default:
				return true;
		}
	}

	private void clearTile(int row,int col){
		tiles[row][col]=0;
		int popupX=col*16+(16-Pickup.iconWidth)/2;
		// Centres the popup in the cleared tile, with y on its bottom edge.
		int popupY=row*16+16-(16-Pickup.iconHeight)/2;
		game.effects.showScorePopup(popupX,popupY,1);
	}

    // 绘制数字
	private static void drawDigit(Graphics g, int x, int y, int digitValue) {
		// Digit glyphs are 5x7 pixels laid side by side in numberImage and drawn 6 pixels apart.
		GameUtils.drawImageClipped(g, numberImage, x, y, digitValue*5, 0, 5, 7);
	}

    // 根据指定的值和位数在屏幕上绘制数字
	public static void drawNumber(Graphics g, int value, int nDigits, int x, int y) {
		// digits[0] holds the lowest digit and empty places stay zero, so 42 in 6 digits draws
		// 000042, and only the lowest nDigits digits of a larger value appear.
		int[] digits = new int[nDigits];
		int tempValue = value;
		int numDigits = 0;
		int numDigitsIndex = digits.length - 1;
		for (int i = numDigitsIndex; i >= 0; i--) {
			digits[i]=0;
		}
		while (tempValue != 0 && numDigits < digits.length) {
			digits[numDigits++] = tempValue % 10;
			tempValue /= 10;
		}
		for (int i = numDigitsIndex; i >= 0; i--) {
			int numDigitsUsed = numDigitsIndex - i;
			drawDigit(g, x + 6 * numDigitsUsed, y, digits[i]);
		}
	}
	
	private boolean isCoverTile(byte tile){
		return (tile==21||tile==22||tile==31||tile==32||tile==28);
	}
}
