package cn.mibetia.gamecenter.response;

/**
 * 游戏详情结果(110003)
 */
public class GameDetailResponse extends AppInfo {
}
