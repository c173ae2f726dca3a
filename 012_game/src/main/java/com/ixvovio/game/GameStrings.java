/*
 * Holds static constant tables for the game: resource paths, two integer tables and the user
 * interface text for menus, help, races, classes, attributes, stats and skills. Other classes read
 * these arrays directly, so both the order of the entries and the length of each array matter to
 * them.
 */
package com.ixvovio.game;

public class GameStrings {

    public static final String[] mapFiles = {
            "/lvl.dat", "/map1.dat", "/map2.dat", "/plt.dat",
    };

    public static final int[] levelExpLimits = {
            0, 10, 40,
    };

    /**
     * Four values, as many as there are entries in mapFiles.
     */
    public static final int[] dataChecksums = { 23792, 30042, 37320, 2448 };

    public static final String[] optionLabels = {
            "声音: ", "振动: ", "难度: ",
    };

    public static final String[] mainMenuItems = {
            "继续游戏", "新游戏", "帮助", "关于",
    };

    /**
     * Repeats mainMenuItems without its first entry.
     */
    public static final String[] secondaryMenuItems = { "新游戏", "帮助", "关于" };

    public static final String[] pauseMenuItems = { "回到游戏", "回到主菜单" };

    public static final String[] exitMenuItems = { "回到游戏", "退出游戏" };

    public static final String[] helpTopics = { "关于任务", "关于存档", "创建角色",
            "关于迷题", "如何战斗", "装备背包" };

    /**
     * Six texts, as many as there are entries in helpTopics; several of them are joined from
     * pieces with +.
     */
    public static final String[] helpTexts = {
            "当你完成目前主要任务后新任务将开启.你不用为了创建新人物而做次要任务.当你放弃一个任务以后就不能再执行它了.",
            "博得之门会为你自动存档.如果你选择开始一个新游戏,那原来的存档将会自动消失.",
            "博得之门基于龙与地下城3.5版规则.\n"
                    + "-种族:不同的种族有不同的基础能力点数.\n"
                    + "-职业:不同的职业有不同的最大HP和MP.\n"
                    + "-能力点数:\n"
                    + "因职业不同能力点数的最大值不同.\n"
                    + "力量=更强的攻击力\n"
                    + "敏捷=更强的防御\n"
                    + "智力=更高的魔法值上限\n" + "智慧=更快的魔法值恢复速度\n",
            "- 区块迷题: 利用区块来激活它们.当区块放在正确位置的时候,迷题就自动解开了. "
                    + "- 时间迷题: "
                    + "小心地上的陷阱,有两种陷阱:一种下面遍布尖锐的钉子,另一类是魔法陷阱.",
            "按'0'选中一个敌人,'5'或确认键进行攻击.根据所选职业的不同,你可以装备一件武器和一个装甲.在游戏中按'2'键使用魔法或技能.",
            "你所能携带的物品没有上限.从物品清单上你可以使用药水或者装备武器装甲.要查看信息或者更换选中物品或魔法后再按确认键.魔法技能是可视的,但在游戏中必须按'3'键选择.\n\n", };

    public static final String[] raceNames = { "人类", "亚精灵", "精灵", "亚兽人", };

    /**
     * Five entries, as many as there are rows in skillNames and skillDescriptions.
     */
    public static final String[] classNames = { "野蛮人", "斗士", "骑士", "无赖",
            "魔法师", };

    public static final String[] attributeNames = { "力量", "敏捷", "体质", "智力",
            "智慧", "领导力", };

    /**
     * The last six labels are the attributeNames entries themselves, taken in order, so changing
     * that array also changes these labels.
     */
    public static final String[] statLabels = { "名字", "种族", "职业", "等级",
            "经验", "下一级", "金钱", "体力", "魔法值", "攻击", "攻击成功率", "AC", attributeNames[0],
            attributeNames[1], attributeNames[2], attributeNames[3],
            attributeNames[4], attributeNames[5], };

    public static final String[] pointLabels = { "", "点数", "", "TBD" };

    public static final String[][] skillNames = {
            { "狂暴", "减小伤害", "大狂暴" },
            { "强力一击", "劈", "旋风攻击" },
            { "祈祷", "圣光治疗", "力量加强", "超重击", "治愈", "强力治愈" },
            { "潜无声息", "开锁", "射程延长", "偷袭" },
            { "魔法弹", "防护罩", "力量加强", "睡眠", "火球", "恐惧", "石化", "云杀" } };

    /**
     * Row lengths 3, 3, 6, 4 and 8 match skillNames row by row, so a skill added or removed in one
     * table must also change in the other.
     */
    public static final String[][] skillDescriptions = {
            { "+4 力量, +4 体质, -2 AC", "-1 攻击成功率", "+6 力量, +6 体质, -2 AC" },
            {
                    "+1 攻击成功率; +1 每两次攻击附加一次额外攻击",
                    "杀死对方后追加一次格斗攻击",
                    "攻击范围内袭击所有目标" },
            { "+1 攻击回数",
                    "治疗1-8体力+1每等级 (一直到5等级)",
                    "+4 力量",
                    "+1 攻击成功率每等级; 仅对恶魔有效",
                    "治疗2-1体力+1每等级", "治疗3-24体力+1每等级" },
            { "潜入不被发现", "打开锁住的东西或者陷阱", "+3攻击成功率每回合",
                    "1-6奖励攻击成功率每两等级" },
            { "2-5 攻击成功率; + 1 增加弹药每两等级", "+4 AC", "+4 力量",
                    "将目标20步范围内目标催眠", "1-6 攻击成功率每等级, 半径20步内",
                    "让半径20步内的目标逃走", "每攻击一次忽略10点伤害",
                    "1-6 攻击成功率每2等级; 毒免疫无效; 虚弱目标立即死亡; 半径20步内" } };
}
