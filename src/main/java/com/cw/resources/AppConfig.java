package com.cw.resources;

/**
 * 控制配置信息
 */
public final class AppConfig {
    /**是否调试状态*/
    public static final boolean DEBUG = false;

}
