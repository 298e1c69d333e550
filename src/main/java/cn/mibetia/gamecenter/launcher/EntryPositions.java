/*
 * String constants a caller may pass as entryPosition when opening the game center.
 */
package cn.mibetia.gamecenter.launcher;

/**
 * 作为GameCenterLauncher的方法参数，不需要外部开发者传入的话，可以传null
 * 
 */
public class EntryPositions {
	public static final String FLOAT = "float";
	public static final String BUTTON = "button";
	public static final String TAB = "tab";
}
