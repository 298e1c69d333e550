/*
 * Defines three integer mode constants with the values one, two and three.
 */
package cn.mibetia.gamecenter.sdk;

public class ModeConstants {
	
    public static final int MODE_1 = 1;
    
    public static final int MODE_2 = 2;
    
    public static final int MODE_3 = 3;
}
