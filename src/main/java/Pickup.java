// 道具：0 双弹，1 无敌星，2 补满血，3 加一条命
public class Pickup extends Sprite {
    /**
     * Size of one icon in the pickup image, which holds the 4 kinds side by side.
     */
    public static int iconWidth = 12;
    /**
     * A kind's icon starts at kind * iconWidth in the pickup image.
     */
    public static int iconHeight = 12;
    public int kind;
}
