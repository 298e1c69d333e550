/*
 * Defines three integer type constants with the values one, two and three.
 */
package cn.mibetia.gamecenter.sdk;

public class TypeConstants {

	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
}
