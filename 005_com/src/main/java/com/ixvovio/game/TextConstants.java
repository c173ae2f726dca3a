/*
 * Holds fixed Chinese display strings: prompts for entering initials, eleven catch category names,
 * six fish names, labels for tuning values and gameplay tips.
 */
package com.ixvovio.game;

public interface TextConstants
{
  public static final String[] helpTexts = {
    "\n按确定键\n利用导航键\n输入你的姓名缩写。",
    "\n输入你的姓名缩写"
  };

  /**
   * Eleven entries, the same count as ScoreBoard's slots.
   */
  public static final String[] fishCategories = {
    "蓝鲨", "灰鲭鲨", "锤头鲨", "虎鲨", "大白鲨", "剑齿鲨", "美人鱼", "轮胎", "铁罐", "长靴", "一般鱼类"
  };

  public static final String[] fishNames = {
    "鲈鱼", "金枪鱼", "箭鱼", "魟", "比目鱼", "鱿鱼"
  };

  /**
   * Twenty-one labels, each with its unit in brackets.
   */
  public static final String[] tuningLabels = {
    "游戏更新调节(%)",
    "拉杆加速度(尺/秒*收盘)",
    "回杆加速度(尺/秒*收盘)",
    "鱼的基础最大加速度(尺/秒*收盘)",
    "鱼竿最高速度(尺/秒)",
    "鱼的巅峰速度(尺/秒)",
    "捕网最高速度(尺/秒)",
    "重量加速系数(%)",
    "距离加速度系数(%)",
    "绕线轮重量因素(%)",
    "最大绕线轮距离(尺)",
    "@loc.tune12@",
    "人工智能最小核心周期(毫秒)",
    "绕线周期(毫秒)",
    "累积线中断时间(毫秒)",
    "吸引周期时间(毫秒)",
    "每次吸引上钩的最少运动(#)",
    "最少诱饵，等级增加(%)",
    "最多诱饵，等级增加(%)",
    "每转鱼竿运动(#)",
    "每转距离增加(尺)",
  };

  /**
   * Line breaks inside a tip split it onto separate screen lines.
   */
  public static final String[] tipTexts = {
    "在不同的地点尝试\n用不同的诱饵。",
    "这鲨鱼太难收线拉近了？\n按*键放长钓线。",
    "通过捕获一般的鱼类\n可挣得额外的鱼饵。",
    "时间奖励只颁发给最快\n捕获所有五条鲨鱼的人！",
    "在画廊查看你的捕获物。",
    "鲨鱼咬猎物时是一点点地咬的！",
    "通过不同方向的移动\n你的钓竿来吸引鲨鱼。",
    "诱饵放到水里以吸引较大\n的鲨鱼到这块区域。",
  };
}
