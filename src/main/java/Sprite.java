/*
 * Holds the position, size, direction, speed and timer shared by moving game objects, with helpers
 * for movement, screen projection and rectangle overlap tests. Coordinates are world pixels with y
 * at the bottom edge, so a sprite spans y-height to y. Screen positions go through the shared
 * static map, which TileMap's constructor assigns. Directions 1 to 4 mean left, right, up and
 * down.
 */
import java.util.Vector;

// 精灵类定义了游戏中所有游戏物体的基本属性和方法
public class Sprite {

	public int direction; //方向
	public int x,y,width,height;//图片信息，坐标，宽度，高度
	public boolean active; //是否活动中
	public int timer;  //计时器
	public int speed; //速度
	public static GameCanvas game;
	public static TileMap map;
	
	/**
	 * Counts up to threshold and resets on the following call, so the timer cycles every
	 * threshold+1 calls; threshold 2 from 0 gives 1, 2, 0, 1.
	 */
	public void advanceTimer(int threshold){
		if(timer>=threshold)
			resetTimer();
		else
			++timer;
	}
	
	public int screenX(){
		return map.toScreenX(x);
	}

	public int screenY(){
		return map.toScreenY(y-height);
	}

	// 反向视觉判断：是否在viewport外。
	// Detect whether the charater is in the view port
	public boolean isOutOfView(){
		// Checks against a 176 by 220 screen and the map extent; the sprite counts as in view only
		// if all the conditions hold.
		return !((map.toScreenX(x)+width >= 0 && map.toScreenX(x) <= 176 && x<=TileMap.mapWidth )&&
				map.toScreenY(y) >=0 && map.toScreenY(y-height) <= 220 && y<=TileMap.mapHeight );
	}
	
	public void resetTimer(){
		timer=0;
	}
	
	public void moveX(int distance){
		x+=distance;
	}

	public void moveY(int distance){
		y+=distance;
	}

	//检查是否碰撞，不管是不是重叠后的
	public boolean collidesWith(Sprite s){
		
		if(s == this || s==null || s.active==false)   //自己和不活动的对象不碰撞
			return false;
		// Strict inequalities mean rectangles that only touch at an edge do not collide.
		if ((this.x+this.width) > s.x 
				 && this.x < (s.x+s.width) 
				 && this.y > (s.y-s.height) 
				 && (this.y-this.height) < s.y )
			return true;
		else
			return false;
	}

	//按图片朝向Move方法
	public void moveByDirection(int step){
		switch(direction){
			case 3:		moveY(-step);	break;
			case 4:	moveY(step);	break;
			case 1:	moveX(-step);	break;
			case 2:	moveX(step);		break;
		}
	}
	
	//判断是否正朝对方移动
	public boolean isApproaching(Sprite s){
		// Rows and columns are 16-pixel tiles; the column test uses each sprite's right edge and
		// the row test its vertical middle.
		int sr=(s.y-(s.height/2))/16;
		int sc=(s.x+s.width)/16;
		int r=(this.y-(this.height/2))/16;

		//同列时，自己正朝对方移动
		if(sc==(this.x+this.width)/16
			&&(this.direction==3 && this.y>s.y
			   ||
			   this.direction==4 && this.y<s.y))
			return true;

		//同行时，自己正朝对方移动
		if(sr==r
			&&(this.direction==1 && this.x>s.x
			   ||
			   this.direction==2 && this.x<s.x))
			return true;

		return false;
	}

	//检查按图片direction方向移动是否碰撞，step为移动步退预测值。
	public boolean canMoveTo(Sprite s,int step){
		if(s == this || s==null || s.active==false)   //自己和不活动的对象不碰撞
			return true;
		switch(this.direction){  //只判断要碰撞的方向
			//判断边碰撞或贴边，当贴边时，子弹短暂和敌人重合是正常的。
			case 1:
				// Blocked only if stepping left would pass the other's right edge while this left
				// edge is still no more than 10 pixels inside it and the vertical spans overlap.
				if(this.x-step<s.x+s.width
				   && this.x+10>s.x+s.width
				   && this.y>(s.y-s.height) && (this.y-this.height)<s.y)
					return false;
				break;
			case 2:
				if((this.x+this.width+step)>s.x
				   && (this.x+this.width-10)<s.x
				   && this.y>(s.y-s.height) && (this.y-this.height)<s.y)
					return false;
				break;
			case 3:
				if(this.x+this.width>s.x && this.x<s.x+s.width
				   && this.y-this.height-step<s.y && this.y-this.height+10>s.y)
					return false;
				break;
			case 4:
				if(this.x+this.width>s.x && this.x<s.x+s.width
				   && this.y+step>s.y-s.height && this.y-10<s.y-s.height)
					return false;
				break;
		}
		return true;
	}

	//检查按图片direction方向移动是否碰撞，step为移动步退预测值。
	public boolean canMoveAmong(Vector s,int step){
		// Stops at the first blocking sprite; each element must be a Sprite or the cast throws.
		for(int i=0;i<s.size();i++){
			if(!canMoveTo((Sprite)s.elementAt(i),step))
				return false;
		}
		return true;
	}
	
	//视野判断，是否在相机图中
	public boolean isVisible() {
		return (x+width-TileMap.cameraX)>0 && (x-TileMap.cameraX)<176 &&
				(y-TileMap.cameraY)>0 && (y-height-TileMap.cameraY)<220;
	}
}
