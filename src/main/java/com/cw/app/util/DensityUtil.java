package com.cw.app.util;

/**
 * 根据手机分辨率从DP单位转换成PX为单位：沿用 {@link cn.mibetia.gamecenter.util.DensityUtil}
 */
public class DensityUtil extends cn.mibetia.gamecenter.util.DensityUtil {
}
