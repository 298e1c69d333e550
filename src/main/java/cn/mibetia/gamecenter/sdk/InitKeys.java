/*
 * Holds the key name under which init information is stored or passed.
 */
package cn.mibetia.gamecenter.sdk;

public class InitKeys {
    public static final String INIT_INFO_KEY = "init_info";
}
