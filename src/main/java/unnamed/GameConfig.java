/*
 * Holds the game's shared settings as public static fields: the gold counter, the Chinese text for
 * menus, help pages, shop, forge and warnings, and the pixel positions, sizes, colours and delays
 * the screens draw with. The upper part holds the raw values. The lower part gives each screen its
 * own names, and each of those names copies a field above when the class initializes, in the order
 * the fields are written. An int or String copy is a separate variable, so a later write to either
 * side is not seen by the other. An array copy is the same object, so element writes show through
 * every name. Values built from InputKeys are fixed at that initialization.
 */
package unnamed;

/**
 * Every member is static, so an instance carries no state of its own; final only stops
 * subclassing.
 */
public final class GameConfig {

    /**
     * Starts at zero each time the class loads, and no initializer in this class reads it, so its
     * value at any moment is whatever other code last stored.
     */
    public static int goldAmount = 0;

    /** 金钱短缺的提示 */
    public static String goldShortageText = "金钱不足，是否购买金钱？确定则跳至金钱计费点，取消则返回游戏";

    /**
     * Read by no other initializer here, so changing it affects only code that reads this field
     * directly.
     */
    public static int initialLevelCap = 203;

    /** 菜单文本 */
    public static String[][] mainMenuTexts = {
            {"新的故事", "声音设置", "游戏帮助", "游戏关于", "ghs", "游戏退出"},
            {"新的故事", "继续冒险", "声音设置", "游戏帮助", "游戏关于", "ghs", "游戏退出"},
            {"属性", "装备", "背包", "技能", "任务", "炼成"},
            {"继续游戏", "状态", "保存游戏", "游戏帮助", "声音设置", "回主菜单"},
            {"游戏简介", "操作方法", "战斗", "技巧"},
            {"购买金钱", "双倍经验"}
    };

    /**
     * Read once, when the class initializes, as half of InputKeys.screenWidth. For example, 240
     * gives 120. A later change to screenWidth is not reflected here.
     */
    public static int mainMenuOffsetC = InputKeys.screenWidth >> 1;
    /**
     * Copied into menuSpacing and, through that, into helpButtonGap. Editing this literal moves
     * both, but assigning the field at runtime moves neither, because the copies are taken once.
     */
    public static int mainMenuOffsetD = 28;
    /**
     * Same half-width rule as mainMenuOffsetC but a separate variable; it feeds titleX and,
     * through titleX, footerX, so title and footer share one x.
     */
    public static int mainMenuOffsetE = InputKeys.screenWidth >> 1;
    /**
     * Feeds titleY and footerY, so the title and footer lines start at the same y of 39.
     */
    public static int mainMenuOffsetF = 39;
    /**
     * Becomes menuTopShort. The 10-pixel gap to menuTopLong (76 against 66) lets the longer menu
     * start higher.
     */
    public static int mainMenuOffsetG = 76;
    public static int mainMenuOffsetH = 66;
    /**
     * Becomes confirmTextHeight, the only confirm-box size not taken from a battleLayout field.
     */
    public static int mainMenuOffsetI = 85;
    /**
     * Becomes textBoxY, and mainMenuOffsetK below becomes textBoxX, so the text page box starts at
     * (79, 49).
     */
    public static int mainMenuOffsetJ = 49;
    public static int mainMenuOffsetK = 79;
    /**
     * Becomes leftSoftkeyX and then okButtonX, so the left softkey and OK button share x 26.
     */
    public static int mainMenuOffsetL = 26;

    /**
     * Becomes rightSoftkeyX and backButtonX, so both right-hand names are 294.
     */
    public static int battleLayoutM = 294;
    /**
     * Becomes softkeyY and buttonY, so both softkeys and both buttons sit on y 227.
     */
    public static int battleLayoutN = 227;
    /**
     * Becomes confirmBoxY. Together with battleLayoutUpperA, T and V, it gives a confirm box at
     * (75, 72) sized 170 by 96.
     */
    public static int battleLayoutO = 72;
    /**
     * Becomes soundLabelX, the left column of the sound settings row.
     */
    public static int battleLayoutP = 92;
    /**
     * Becomes confirmTextX, and battleLayoutR becomes confirmTextY, so the confirm text starts at
     * (80, 77), 5 pixels in from the box corner at (75, 72).
     */
    public static int battleLayoutQ = 80;
    public static int battleLayoutR = 77;
    /**
     * Becomes textBoxWidth; battleLayoutX (170) becomes textBoxHeight.
     */
    public static int battleLayoutS = 161;
    /**
     * Becomes confirmBoxWidth. battleLayoutZ (160) becomes confirmTextWidth, 10 less, which
     * matches a 5-pixel inset on each side.
     */
    public static int battleLayoutT = 170;
    /**
     * Becomes soundRowY, shared by the sound label and the switch.
     */
    public static int battleLayoutU = 113;
    public static int battleLayoutV = 96;
    /**
     * Becomes soundSwitchX and then soundValueX, so the switch and its value start at the same x
     * of 210.
     */
    public static int battleLayoutW = 210;
    public static int battleLayoutX = 170;
    /**
     * Becomes helpMenuTop and then helpButtonTop, 60 in both.
     */
    public static int battleLayoutY = 60;
    public static int battleLayoutZ = 160;
    /**
     * Becomes confirmBoxX.
     */
    public static int battleLayoutUpperA = 75;

    /** 联网提示文本 */
    public static String continueBattlePrompt = "进行联网操作将自动关闭游戏程序，是否继续？";

    // ========== 游戏帮助 ==========

    /** 游戏简介文本 */
    public static String gameIntroText = "这是一款动作角色扮演游戏。您将扮演上古时代的一位混血儿战士，寻找自己的解脱之路。"
            + "游戏中有多达14个不同的技能供您学习，还可以获得各种装备。";

    /** 操作说明 */
    public static String controlHelpText = "一、左软键：确定/系统|二、右软键：返回/取消/商城|三、2、4、6、8键控制张不凡移动。"
            + "|四、按5键可以进行普通攻击或者确认。|五、如果战斗地图中，屏幕下方的方格已经设置好技能或道具，"
            + "那么按相关的按键可以发出技能或道具。|六、战斗地图中0键对应的是大地图。";

    /** 技巧 */
    public static String tipsText = "一、打同级别的怪物比较容易。|二、路边的小箱子常有意想不到的惊喜。|"
            + "三、升级后去技能菜单里学习技能。|四、不设置快捷键是无法使用技能的。|五、有些武器是专门为仙术准备的。";

    /** 战斗说明 */
    public static String statusHelpText = "一、屏幕左上角的红色条表示张不凡的生命，受到怪物攻击就会减少。"
            + "当为0时，张不凡死亡，并被送回村庄。在游戏中，使用红色药瓶可以回复生命。|"
            + "二、屏幕左上角的蓝色条表示张不凡的法力，使用技能时就会减少。当法力不足时，将无法发出技能。"
            + "在游戏中，使用蓝色法力瓶可以回复法力。|"
            + "三、屏幕左上角的数字表示级别，数字下方的绿色条表示当前经验。打死怪物会获得经验，"
            + "当经验到达一定数值时，玩家会升级。|"
            + "四、战斗中怪物死亡会掉落装备，装备分为武器，头盔，盔甲，鞋子。"
            + "战斗地图中打开装备菜单即可进行装备。|"
            + "五、升级后就可以到技能界面学习技能。技能分为两条，一个是强调近战的剑术，"
            + "一个是强调仙法的仙术。";

    /** 版本信息文本 */
    public static String versionInfoText = "游戏版本：|V1.0|服务提供商：|示例游戏有限公司|客服电话：|000-00000000|"
            + "客服EMAIL：|service@company.example|示例游戏是致力于手机AAA质量游戏的开发和运营，"
            + "在游戏中向用户提供更多情感和吸引力，为手机用户提供全新的娱乐互动生活方式。";

    /** 覆盖存档警告 */
    public static String overwriteWarningText = "警告！|此操作将会覆盖以前存档，并不可恢复。是否继续？";

    /** 退出游戏确认 */
    public static String exitConfirmText = "你确定退出游戏吗？";

    /** 保存游戏成功 */
    public static String saveSuccessText = "游戏已保存成功！";

    /** 剧情文本 */
    public static String[] storyPrologueTexts = {
            "神话时代后期，蚩尤一族横行，导致天下大乱。人类的数量逐渐缩小。",
            "有人预言世界末日就要到了，人类会被完全毁灭。",
            "就在此时，被称为人类之光的轩辕秘密伏击蚩尤大将白灵,希望从此带给人类光明。"
    };

    /**
     * Becomes statusLeftX; storyLayoutC (200) becomes statusRightX, the two button columns of the
     * status screen.
     */
    public static int storyLayoutB = 116;
    public static int storyLayoutC = 200;
    /**
     * Becomes statusTop, and storyLayoutE becomes statusRowGap. Rows therefore fall at 76, 116,
     * 156 if each row adds the 40-pixel gap.
     */
    public static int storyLayoutD = 76;
    public static int storyLayoutE = 40;
    /**
     * Half of InputKeys.viewWidth, fixed when this class initializes, not when the story is
     * drawn.
     */
    public static int storyLayoutF = InputKeys.viewWidth >> 1;
    /**
     * Becomes portraitY, paired with portraitX, which is the half-width from storyLayoutF.
     */
    public static int storyLayoutG = 212;
    /**
     * Becomes profileY. storyLayoutI, J and K become profileX, profileWidth and profileHeight,
     * giving a strip at x 78 that is 163 wide and 22 high.
     */
    public static int storyLayoutH = 201;
    public static int storyLayoutI = 78;
    public static int storyLayoutJ = 163;
    public static int storyLayoutK = 22;

    /** 菜单功能介绍 */
    public static String[] menuHelpTexts = {
            "可查看人物详细属性，包括级别、金钱等。",
            "能装备使用获得的武器和防具并查看信息。",
            "查看获得的药瓶、法力瓶和炼成符的情况。",
            "学习和使用技能，查看剑术、仙术技能树。",
            "查看当前任务的完成情况和详细信息。",
            "使用炼成符对武器进行升级，提高攻击力。",
            "购买药瓶、法力瓶以及炼成符。",
            "购买剑、头盔、盔甲和鞋子。",
            "查看和接受任务。",
            "和当前角色聊天。",
            "卖出剑、头盔、盔甲和鞋子。",
            "卖出药瓶和炼成符文。",
            "故事背景介绍，看蚩尤的传奇一生。",
            "操作方法介绍，最好看的武林秘籍。",
            "战斗相关说明，行走江湖必备。",
            "游戏的独家秘技，不看你会后悔的。"
    };

    /**
     * Becomes hpBarX, and helpLayoutN becomes mpBarX. Both are 48, so the HP and MP bars are
     * left-aligned and only their y values (23 and 28) differ.
     */
    public static int helpLayoutL = 48;
    public static int helpLayoutM = 23;
    public static int helpLayoutN = 48;
    public static int helpLayoutO = 28;
    /**
     * Becomes expBarX. At x 20 it starts left of the HP and MP bars, and it is wider at 72.
     */
    public static int helpLayoutP = 20;
    public static int helpLayoutQ = 34;
    /**
     * Becomes levelTextX, and helpLayoutS becomes levelTextY.
     */
    public static int helpLayoutR = 41;
    public static int helpLayoutS = 26;
    /**
     * Becomes hpBarWidth, and helpLayoutU becomes hpBarFill. Both start at 44, so the fill equals
     * the full width until a runtime write to hpBarFill changes it; such a write leaves
     * helpLayoutU at 44.
     */
    public static int helpLayoutT = 44;
    public static int helpLayoutU = 44;
    /**
     * Becomes hpBarHeight. helpLayoutY and helpLayoutAb give the MP and EXP bars the same height
     * of 4.
     */
    public static int helpLayoutV = 4;
    public static int helpLayoutW = 44;
    public static int helpLayoutX = 44;
    public static int helpLayoutY = 4;
    /**
     * Becomes expBarWidth, and helpLayoutAa becomes expBarFill, both 72, so the EXP fill also
     * starts equal to the width.
     */
    public static int helpLayoutZ = 72;
    public static int helpLayoutAa = 72;
    public static int helpLayoutAb = 4;
    /**
     * Becomes infoIconX, and helpLayoutAd becomes infoIconY, the icon on the attribute page.
     */
    public static int helpLayoutAc = 112;
    public static int helpLayoutAd = 54;
    /**
     * helpLayoutAe to Al become the HP and MP labels and values. All four share x 150 and sit at y
     * 31, 37, 62 and 69.
     */
    public static int helpLayoutAe = 150;
    public static int helpLayoutAf = 31;
    public static int helpLayoutAg = 150;
    public static int helpLayoutAh = 37;
    public static int helpLayoutAi = 150;
    public static int helpLayoutAj = 62;
    public static int helpLayoutAk = 150;
    public static int helpLayoutAl = 69;
    /**
     * Becomes levelLabelX; the next three fields give the level label and value at (108, 84) and
     * (126, 77).
     */
    public static int helpLayoutAm = 108;
    public static int helpLayoutAn = 84;
    public static int helpLayoutAo = 126;
    public static int helpLayoutAp = 77;
    /**
     * Becomes infoBoxX. helpLayoutAr, As and At give a box at y 92 sized 162 by 130, and
     * statsBoxWidth and statsBoxHeight copy that size.
     */
    public static int helpLayoutAq = 79;
    public static int helpLayoutAr = 92;
    public static int helpLayoutAs = 162;
    public static int helpLayoutAt = 130;

    /**
     * Copied into scrollDelay, scrollTimerStart and textScrollDelay. By the countdown comment
     * below, 2000 ms is two seconds before a text box scrolls on.
     */
    public static int colorLimitAu = 2000;

    /**
     * Becomes labelColor. colorValueAx holds the same number and becomes valueColor, so labels and
     * values share a text colour.
     */
    public static int colorValueAv = 10034180;
    public static int colorValueAw = 16769366;
    public static int colorValueAx = 10034180;
    /**
     * Becomes valueOutline. colorValueAC holds the same number and becomes textOutline and
     * textOutlineColor.
     */
    public static int colorValueAy = 16711657;
    /**
     * colorValueAz and AA become confirmColor and confirmOutlineColor, the text and outline pair
     * of the confirm box.
     */
    public static int colorValueAz = 11280389;
    public static int colorValueAA = 16244234;
    /**
     * Becomes textColor, paired with textOutline from colorValueAC.
     */
    public static int colorValueAB = 10176007;
    public static int colorValueAC = 16711657;

    /** 坐标表（x, y） */
    public static int[][] menuCursorPositions = {
            {102, 48}, {102, 72}, {126, 87}, {102, 101}, {102, 125}, {102, 148}, {126, 156}
    };
    /**
     * Holds seven (x, y) pairs like menuCursorPositions. skillSlotsPage2 and slotPosHigh refer to
     * this same array object, so an element changed through any of the three names changes all of
     * them.
     */
    public static int[][] menuCursorPositionsAlt = {
            {101, 48}, {101, 73}, {127, 88}, {101, 102}, {127, 117}, {101, 131}, {101, 156}
    };

    public static int optionLayoutAD = 142;
    public static int optionLayoutAE = 70;
    public static int optionLayoutAF = 92;
    public static int optionLayoutAG = 68;
    public static int optionLayoutAH = 96;
    public static int optionLayoutAI = 168;
    public static int optionLayoutAJ = 131;
    public static int optionLayoutAK = 32;

    /** 选项按钮文本 */
    public static String[][] optionButtonTexts = {
            {"学习", "设置", "取消"},
            {"1键", "3键", "7键", "9键"},
            {"学习", "取消"},
            {"设置", "丢弃", "取消"},
            {"*键", "#键", "取消"},
            {"丢弃", "取消"},
            {"武器", "头盔", "盔甲", "鞋子"},
            {"装备", "丢弃", "查看", "取消"}
    };

    /**
     * Becomes popupTextX. The four negative values become popupTextX, popupTextY, popupCursorX and
     * popupCursorY. popupTextY is copied again into lineTopOffset.
     */
    public static int offsetNegativeAL = -10;
    public static int offsetNegativeAM = -27;
    public static int offsetNegativeAN = -13;
    public static int offsetNegativeAO = -26;

    /**
     * spriteOffsetAP to AS become the bag description box at (99, 150) sized 124 by 66.
     * descriptionWidth and descriptionHeight copy that size.
     */
    public static int spriteOffsetAP = 99;
    public static int spriteOffsetAQ = 150;
    public static int spriteOffsetAR = 124;
    public static int spriteOffsetAS = 66;
    /**
     * AT to AW become the bag coin at (140, 139) and the gold amount at (154, 141).
     */
    public static int spriteOffsetAT = 140;
    public static int spriteOffsetAU = 139;
    public static int spriteOffsetAV = 154;
    public static int spriteOffsetAW = 141;
    /**
     * AX to Ba become the bag grid origin (115, 45) and its 22 by 23 cell. itemGridX, itemGridY
     * and the itemCell names copy these values through the bag names.
     */
    public static int spriteOffsetAX = 115;
    public static int spriteOffsetAY = 45;
    public static int spriteOffsetAZ = 22;
    public static int spriteOffsetBa = 23;
    /**
     * Bb to Be become the bag scroll bar at (219, 82) with thumbTop 43 and thumbRange 74.
     */
    public static int spriteOffsetBb = 219;
    public static int spriteOffsetBc = 82;
    public static int spriteOffsetBd = 43;
    public static int spriteOffsetBe = 74;
    /**
     * Bf and Bg become stripThumbLeft and stripThumbRange, the thumb shared by the shop and forge
     * strips.
     */
    public static int spriteOffsetBf = 122;
    public static int spriteOffsetBg = 64;
    /**
     * Bh to Bk place the equipment coin at (163, 30) and the gold amount at (172, 32).
     */
    public static int spriteOffsetBh = 163;
    public static int spriteOffsetBi = 30;
    /**
     * Becomes equipGoldX.
     */
    public static int spriteOffsetBj = 172;
    public static int spriteOffsetBk = 32;
    /**
     * Bl and Bn are both 118 and become equipTitleX and equipTabHeight, two unrelated names that
     * happen to share a value.
     */
    public static int spriteOffsetBl = 118;
    public static int spriteOffsetBm = 31;
    public static int spriteOffsetBn = 118;
    /**
     * Bo and Bp become equipHeroX and equipHeroY; equipSlotPos supplies the slot pairs around the
     * hero.
     */
    public static int spriteOffsetBo = 202;
    public static int spriteOffsetBp = 83;
    /**
     * Bq to Bt become the equipment grid origin (70, 76) with square 23-pixel cells.
     */
    public static int spriteOffsetBq = 70;
    public static int spriteOffsetBr = 76;
    public static int spriteOffsetBs = 23;
    public static int spriteOffsetBt = 23;
    /**
     * Bu to Bx become the item line at (78, 126) sized 162 by 20.
     */
    public static int spriteOffsetBu = 78;
    public static int spriteOffsetBv = 126;
    public static int spriteOffsetBw = 162;
    public static int spriteOffsetBx = 20;
    /**
     * By and Bz become equipStatsY and equipStatsHeight.
     */
    public static int spriteOffsetBy = 151;
    public static int spriteOffsetBz = 72;
    /**
     * BA, BB and BG become the left tab x, the tab width and the right tab x. BH becomes
     * equipTabY.
     */
    public static int spriteOffsetBA = 95;
    public static int spriteOffsetBB = 60;
    /**
     * BC to BF become the equipment scroll bar at (156, 87) with thumbRange 46 and thumbTop 58.
     */
    public static int spriteOffsetBC = 156;
    public static int spriteOffsetBD = 87;
    public static int spriteOffsetBE = 46;
    public static int spriteOffsetBF = 58;
    public static int spriteOffsetBG = 201;
    public static int spriteOffsetBH = 105;

    /**
     * Four (x, y) pairs. equipSlotPos refers to this same array object, so an element changed
     * through either name changes both.
     */
    public static int[][] portraitPositions = {
            {184, 75}, {216, 67}, {220, 96}, {191, 105}
    };

    /**
     * Element 0 is half of InputKeys.viewWidth, taken at class initialization. Element 1 is the
     * starting y that the dialogEndX fields below build on.
     */
    public static int[] dialogPosition = {InputKeys.viewWidth >> 1, 151};

    /**
     * Becomes statLeftX; dialogOffsetBJ becomes statRightX, and the three dialogEndX fields become
     * statRow1Y to statRow3Y.
     */
    public static int dialogOffsetBI = 80;
    /**
     * Two pixels to the right of dialogPosition[0] after halving. For example, a viewWidth of 240
     * gives 120 + 2 = 122.
     */
    public static int dialogOffsetBJ = (InputKeys.viewWidth >> 1) + 2;
    /** 从 dialogPosition[1] 起逐行下移 */
    public static int dialogEndXBK = dialogPosition[1] + InputKeys.lineHeight - 5;
    /**
     * Each row adds lineHeight - 5 to the one above. For example, a lineHeight of 16 gives rows at
     * 162, 173 and 184 from the starting y of 151.
     */
    public static int dialogEndXBL = dialogEndXBK + InputKeys.lineHeight - 5;
    public static int dialogEndXBM = dialogEndXBL + InputKeys.lineHeight - 5;
    /**
     * BN to BS become the equipment detail box at (78, 26) sized 162 by 88, with its stats part at
     * y 116 and height 105.
     */
    public static int dialogOffsetBN = 78;
    public static int dialogOffsetBO = 26;
    public static int dialogOffsetBP = 162;
    public static int dialogOffsetBQ = 88;
    public static int dialogOffsetBR = 116;
    public static int dialogOffsetBS = 105;
    /**
     * BT to Ca become the task text box at (80, 19) sized 148 by 196 and its scroll bar at (236,
     * 110) with thumbTop 52 and thumbRange 128.
     */
    public static int dialogOffsetBT = 80;
    public static int dialogOffsetBU = 19;
    public static int dialogOffsetBV = 148;
    public static int dialogOffsetBW = 196;
    public static int dialogOffsetBX = 236;
    public static int dialogOffsetBY = 110;
    public static int dialogOffsetBZ = 52;
    public static int dialogOffsetCa = 128;
    /**
     * Becomes menuTop, and dialogOffsetCc becomes menuGap, for the system menu.
     */
    public static int dialogOffsetCb = 65;
    public static int dialogOffsetCc = 28;

    /** x, y 坐标 */
    public static final int hotspotRects[][] = {{20, 172}, {302, 172}, {20, 198}, {45, 198}, {277, 198}, {302, 198}};

    /**
     * Becomes levelBarX and, through hotspotCh, heroNameX, so both start at 230.
     */
    public static int hotspotCd = 230;
    /**
     * Becomes levelBarY. hotspotCi is this value minus 6, so the hero name sits at y 42, six
     * pixels above the level bar.
     */
    public static int hotspotCe = 48;
    /**
     * Becomes levelBarWidth, and hotspotCg becomes levelBarHeight: a bar 50 wide and 4 high.
     */
    public static int hotspotCf = 50;
    public static int hotspotCg = 4;
    /**
     * Read after hotspotCd is set, so it holds 230; a later write to either field is not seen by
     * the other.
     */
    public static int hotspotCh = hotspotCd;
    public static int hotspotCi = hotspotCe - 6;
    /**
     * Not copied into any name below.
     */
    public static int hotspotCj = 25;

    /** 商店物品文本 */
    public static String[][] shopItemTexts = {
            {"卖出道具", "购买道具"},
            {"卖出装备", "购买装备"},
            {"红药", "蓝药", "符文"},
            {"剑", "头盔", "盔甲", "鞋子"},
            {"剑", "符文"}
    };

    /** 商店消息文本 */
    public static String[] shopMessageTexts = {
            "金钱不足",
            "装备背包已满，请整理背包后再购买",
            "道具背包已满，请整理背包后再购买",
            "购买成功，已存入背包，请注意查看",
            "购买成功，已存入装备仓库，请注意查看"
    };

    /**
     * Becomes shopButtonX. shopOffsetCl and Cm are the first button y of the item shop and the
     * equipment shop, and Cn is the spacing between buttons.
     */
    public static int shopOffsetCk = 73;
    public static int shopOffsetCl = 65;
    public static int shopOffsetCm = 52;
    public static int shopOffsetCn = 32;
    /**
     * Co to Cr become the six-slot shop strip at (124, 52) sized 120 by 30.
     */
    public static int shopOffsetCo = 124;
    public static int shopOffsetCp = 52;
    public static int shopOffsetCq = 120;
    public static int shopOffsetCr = 30;
    /**
     * Cs to Cv become the shop description box at (75, 177) sized 169 by 50.
     */
    public static int shopOffsetCs = 75;
    public static int shopOffsetCt = 177;
    public static int shopOffsetCu = 169;
    public static int shopOffsetCv = 50;
    /**
     * Cw to Cz become the shop info box at (124, 82) sized 120 by 90.
     */
    public static int shopOffsetCw = 124;
    public static int shopOffsetCx = 82;
    public static int shopOffsetCy = 120;
    public static int shopOffsetCz = 90;
    /**
     * CA and CB become shopTitleX and shopTitleY.
     */
    public static int shopOffsetCA = 78;
    public static int shopOffsetCB = 144;

    // ========== 地图资源参数 ==========
    public static String mapResourceName = "map_00";
    /**
     * Not combined with mapResourceName anywhere in this class.
     */
    public static String mapResourcePrefix = "Jmap_0";

    /**
     * CC to CF become the forge info box at (168, 150) sized 76 by 71.
     */
    public static int craftOffsetCC = 168;
    public static int craftOffsetCD = 150;
    public static int craftOffsetCE = 76;
    public static int craftOffsetCF = 71;
    /**
     * Becomes forgeDescX, and CH becomes forgeDescY.
     */
    public static int craftOffsetCG = 124;
    public static int craftOffsetCH = 56;
    /**
     * Copied into craftHintWidth and then into forgeDescWidth, craftBoxWidth and tradeDialogWidth,
     * so one edit here resizes four boxes. craftOffsetCJ does the same for their heights.
     */
    public static int craftOffsetCI = 120;
    public static int craftOffsetCJ = 90;
    /**
     * CK to CN become the forge strip at (124, 26) sized 120 by 30, matching the shop strip size.
     */
    public static int craftOffsetCK = 124;
    public static int craftOffsetCL = 26;
    public static int craftOffsetCM = 120;
    public static int craftOffsetCN = 30;
    /**
     * CO to CT place the weapon at (117, 182), the rune at (93, 159) and the animation at (93,
     * 209).
     */
    public static int craftOffsetCO = 117;
    public static int craftOffsetCP = 182;
    public static int craftOffsetCQ = 93;
    public static int craftOffsetCR = 159;
    public static int craftOffsetCS = 93;
    public static int craftOffsetCT = 209;
    /**
     * CU to CX become the result box at (77, 65) sized 166 by 158, and craftResultWidth and
     * craftResultHeight copy that size.
     */
    public static int craftOffsetCU = 77;
    public static int craftOffsetCV = 65;
    public static int craftOffsetCW = 166;
    public static int craftOffsetCX = 158;
    /**
     * CY and CZ become resultTextX and resultTextY at (78, 66), one pixel inside the result box
     * corner.
     */
    public static int craftOffsetCY = 78;
    public static int craftOffsetCZ = 66;

    /** 炼成消息文本 */
    public static String[] craftMessageTexts = {
            "请选择准备炼成的武器！",
            "你没有武器可以炼成！",
            "请选择炼成符文，好的炼成符文可以起到提高炼成成功率。",
            "你没有炼成符！",
            "准备炼成！",
            "炼制已成功，请去装备菜单查看。",
            "由于丹火不稳，炼制失败。恭喜你！这种事情是很少发生的。"
    };

    /**
     * Fifteen values. After the leading 0 they fall from 90 to -500, with index 6 at 0 again.
     * upgradeRates is the same array object, so an element changed through either name changes
     * both.
     */
    public static int[] levelThresholds = {
            0, 90, 60, 30, 10, 3, 0, -30, -47, -70, -100, -150, -200, -300, -500
    };

    /** 提示文本 */
    public static final String[] warningMessageTexts = {
            "经验+", "金钱+", "x1",
            "道具背包已满，请清理背包",
            "装备背包已满，请清理背包",
            "魔法不足",
            "冷却时间不够",
            "该物品已用完",
            "未设置快捷键",
            "生命已满",
            "法力已满"
    };

    // ========== 界面坐标名 ==========
    // The names the screens use for the layout values above. Each takes its value from the field
    // that holds it, so it must stay below it; a name two screens spell differently is given
    // twice. Runtime writes (the bar fills, textScrollY) go to the named field.

    // 软键、标题、主菜单、帮助菜单
    public static int leftSoftkeyX = mainMenuOffsetL;
    /**
     * The softkey names are set from the raw fields first so that okButtonX, backButtonX and
     * buttonY, which read them, find them already assigned; static initializers run top to bottom.
     */
    public static int rightSoftkeyX = battleLayoutM;
    public static int softkeyY = battleLayoutN;
    public static int okButtonX = leftSoftkeyX;
    public static int backButtonX = rightSoftkeyX;
    public static int buttonY = softkeyY;
    public static int titleX = mainMenuOffsetE;
    public static int titleY = mainMenuOffsetF;
    /**
     * Copies titleX, which is already set by the line above, so the footer starts at the same
     * half-width x as the title.
     */
    public static int footerX = titleX;
    public static int footerY = titleY;
    public static int menuX = mainMenuOffsetC;
    public static int menuSpacing = mainMenuOffsetD;
    public static int menuTopShort = mainMenuOffsetG;
    public static int menuTopLong = mainMenuOffsetH;
    public static int helpMenuTop = battleLayoutY;
    /**
     * helpButtonX, helpButtonTop and helpButtonGap reuse the menu column, the help menu top and
     * the menu spacing, so help buttons line up with the main menu.
     */
    public static int helpButtonX = menuX;
    public static int helpButtonTop = helpMenuTop;
    public static int helpButtonGap = menuSpacing;

    // 确认框、文本页、声音设置
    public static int confirmBoxX = battleLayoutUpperA;
    public static int confirmBoxY = battleLayoutO;
    public static int confirmBoxWidth = battleLayoutT;
    public static int confirmBoxHeight = battleLayoutV;
    public static int confirmTextX = battleLayoutQ;
    public static int confirmTextY = battleLayoutR;
    public static int confirmTextWidth = battleLayoutZ;
    public static int confirmTextHeight = mainMenuOffsetI;
    public static int textBoxX = mainMenuOffsetK;
    public static int textBoxY = mainMenuOffsetJ;
    public static int textBoxWidth = battleLayoutS;
    public static int textBoxHeight = battleLayoutX;
    public static int soundLabelX = battleLayoutP;
    public static int soundRowY = battleLayoutU;
    public static int soundSwitchX = battleLayoutW;
    public static int soundValueX = soundSwitchX;

    // 剧情页左右留白、标题画面提示行
    public static int storyMargin = 20;
    /**
     * Literal values rather than copies, so no raw field above controls them.
     */
    public static int promptY = 200;

    // 文本
    public static String[] storyTexts = storyPrologueTexts;
    /**
     * Strings cannot be changed in place, and this name is a separate reference, so assigning a
     * new text to overwriteWarningText later leaves this one unchanged.
     */
    public static String overwriteText = overwriteWarningText;
    public static String aboutText = versionInfoText;
    public static String gameCenterText = continueBattlePrompt;
    public static String extraText = exitConfirmText;
    public static String introText = gameIntroText;
    public static String controlsText = controlHelpText;
    public static String battleText = statusHelpText;
    /**
     * labelSets, menuLabels and mainMenus all refer to the mainMenuTexts array object, so
     * replacing one inner row through any name is seen through all four.
     */
    public static String[][] labelSets = mainMenuTexts;
    public static String[][] menuLabels = mainMenuTexts;
    public static String[][] mainMenus = mainMenuTexts;
    /**
     * optionLabels and popupOptions share the optionButtonTexts array in the same way.
     */
    public static String[][] optionLabels = optionButtonTexts;
    public static String[][] popupOptions = optionButtonTexts;
    public static String[][] shopMenus = shopItemTexts;
    public static String[] shopMessages = shopMessageTexts;
    public static String[] tradeMessages = craftMessageTexts;
    public static int[] upgradeRates = levelThresholds;

    // 颜色 (text, outline); the bottom-line notices are white on black
    public static int labelColor = colorValueAv;
    public static int labelOutline = colorValueAw;
    public static int valueColor = colorValueAx;
    public static int valueOutline = colorValueAy;
    public static int confirmColor = colorValueAz;
    public static int confirmOutlineColor = colorValueAA;
    public static int textColor = colorValueAB;
    public static int textOutline = colorValueAC;
    /**
     * Copies textOutline, which by then holds the colorValueAC value.
     */
    public static int textOutlineColor = textOutline;
    /**
     * Written as hex literals, not copied from a raw field, so the notice colours are set only
     * here.
     */
    public static int messageColor = 0xFFFFFF;
    public static int messageEdgeColor = 0x000000;
    // Countdown (ms) before a text box scrolls on.
    public static int scrollDelay = colorLimitAu;
    /**
     * Three separate ints start at the same 2000. A countdown that lowers scrollTimerStart or
     * textScrollDelay does not lower scrollDelay, which keeps the value to reset from.
     */
    public static int scrollTimerStart = scrollDelay;
    public static int textScrollDelay = scrollDelay;

    // 战斗界面: HP/MP/EXP bars (x, y; width, fill, height), level, enemy name and bar, quick slots
    public static int hpBarX = helpLayoutL;
    public static int hpBarY = helpLayoutM;
    public static int mpBarX = helpLayoutN;
    public static int mpBarY = helpLayoutO;
    public static int expBarX = helpLayoutP;
    public static int expBarY = helpLayoutQ;
    public static int levelTextX = helpLayoutR;
    public static int levelTextY = helpLayoutS;
    public static int hpBarWidth = helpLayoutT;
    /**
     * Starts equal to hpBarWidth, 44.
     */
    public static int hpBarFill = helpLayoutU;
    public static int hpBarHeight = helpLayoutV;
    public static int mpBarWidth = helpLayoutW;
    /**
     * Starts equal to mpBarWidth, 44, independent of the HP fill.
     */
    public static int mpBarFill = helpLayoutX;
    public static int mpBarHeight = helpLayoutY;
    public static int expBarWidth = helpLayoutZ;
    /**
     * Starts equal to expBarWidth, 72.
     */
    public static int expBarFill = helpLayoutAa;
    public static int expBarHeight = helpLayoutAb;
    public static int levelBarX = hotspotCd;
    public static int levelBarY = hotspotCe;
    public static int levelBarWidth = hotspotCf;
    public static int levelBarHeight = hotspotCg;
    public static int heroNameX = hotspotCh;
    public static int heroNameY = hotspotCi;
    /**
     * Refers to the hotspotRects array object, six (x, y) pairs. final on hotspotRects stops only
     * that field from being reassigned; quickSlotPos can be reassigned, and the pairs can be
     * changed through either name.
     */
    public static int[][] quickSlotPos = hotspotRects;

    // 系统菜单、人物状态 (two button columns, portrait, caption strip)
    public static int menuTop = dialogOffsetCb;
    public static int menuGap = dialogOffsetCc;
    public static int statusLeftX = storyLayoutB;
    public static int statusRightX = storyLayoutC;
    public static int statusTop = storyLayoutD;
    public static int statusRowGap = storyLayoutE;
    /**
     * Takes the half-width that storyLayoutF fixed at initialization.
     */
    public static int portraitX = storyLayoutF;
    public static int portraitY = storyLayoutG;
    public static int profileY = storyLayoutH;
    public static int profileX = storyLayoutI;
    public static int profileWidth = storyLayoutJ;
    public static int profileHeight = storyLayoutK;

    // 属性 (icon, HP/MP/level labels and values, stats text box)
    public static int infoIconX = helpLayoutAc;
    public static int infoIconY = helpLayoutAd;
    public static int hpLabelX = helpLayoutAe;
    public static int hpLabelY = helpLayoutAf;
    public static int hpValueX = helpLayoutAg;
    public static int hpValueY = helpLayoutAh;
    public static int mpLabelX = helpLayoutAi;
    public static int mpLabelY = helpLayoutAj;
    public static int mpValueX = helpLayoutAk;
    public static int mpValueY = helpLayoutAl;
    public static int levelLabelX = helpLayoutAm;
    public static int levelLabelY = helpLayoutAn;
    public static int levelValueX = helpLayoutAo;
    public static int levelValueY = helpLayoutAp;
    public static int infoBoxX = helpLayoutAq;
    public static int infoBoxY = helpLayoutAr;
    public static int infoBoxWidth = helpLayoutAs;
    public static int infoBoxHeight = helpLayoutAt;
    /**
     * Copies infoBoxWidth after it is set, so the stats box is 162 wide.
     */
    public static int statsBoxWidth = infoBoxWidth;
    public static int statsBoxHeight = infoBoxHeight;

    // 装备 (gold, title, two panels, grid of 3, hero and its slots, item line, stats, popups)
    public static int equipCoinX = spriteOffsetBh;
    public static int equipCoinY = spriteOffsetBi;
    public static int equipGoldX = spriteOffsetBj;
    public static int equipGoldY = spriteOffsetBk;
    public static int equipTitleX = spriteOffsetBl;
    public static int equipTitleY = spriteOffsetBm;
    public static int equipTabHeight = spriteOffsetBn;
    public static int equipHeroX = spriteOffsetBo;
    public static int equipHeroY = spriteOffsetBp;
    public static int equipGridX = spriteOffsetBq;
    public static int equipGridY = spriteOffsetBr;
    public static int equipCellWidth = spriteOffsetBs;
    public static int equipCellHeight = spriteOffsetBt;
    public static int equipInfoX = spriteOffsetBu;
    public static int equipInfoY = spriteOffsetBv;
    public static int equipInfoWidth = spriteOffsetBw;
    public static int equipInfoHeight = spriteOffsetBx;
    public static int equipStatsY = spriteOffsetBy;
    public static int equipStatsHeight = spriteOffsetBz;
    public static int equipTabLeftX = spriteOffsetBA;
    public static int equipTabWidth = spriteOffsetBB;
    public static int equipScrollX = spriteOffsetBC;
    public static int equipScrollY = spriteOffsetBD;
    public static int equipThumbRange = spriteOffsetBE;
    public static int equipThumbTop = spriteOffsetBF;
    public static int equipTabRightX = spriteOffsetBG;
    public static int equipTabY = spriteOffsetBH;
    public static int[][] equipSlotPos = portraitPositions;
    /**
     * The same object as dialogPosition, so attrTitlePos[0] is the fixed half-width and
     * attrTitlePos[1] is 151.
     */
    public static int[] attrTitlePos = dialogPosition;
    public static int statLeftX = dialogOffsetBI;
    /**
     * statRightX is the half-width plus 2, and statLeftX is 80, so the two stat columns are spaced
     * according to InputKeys.viewWidth.
     */
    public static int statRightX = dialogOffsetBJ;
    /**
     * Rows copy the three dialogEndX values, each lineHeight - 5 below the one above.
     */
    public static int statRow1Y = dialogEndXBK;
    public static int statRow2Y = dialogEndXBL;
    public static int statRow3Y = dialogEndXBM;
    public static int popupTextX = offsetNegativeAL;
    public static int popupTextY = offsetNegativeAM;
    public static int popupCursorX = offsetNegativeAN;
    public static int popupCursorY = offsetNegativeAO;
    // A popup placed next to a popup line is measured from the line's top.
    public static int lineTopOffset = popupTextY;

    // 背包 (description box, gold, grid of 5, scroll bar) and the shop/forge strip thumb
    public static int bagBoxX = spriteOffsetAP;
    public static int bagBoxY = spriteOffsetAQ;
    public static int bagBoxWidth = spriteOffsetAR;
    public static int bagBoxHeight = spriteOffsetAS;
    public static int bagCoinX = spriteOffsetAT;
    public static int bagCoinY = spriteOffsetAU;
    public static int bagGoldX = spriteOffsetAV;
    public static int bagGoldY = spriteOffsetAW;
    public static int bagGridX = spriteOffsetAX;
    public static int bagGridY = spriteOffsetAY;
    public static int bagCellWidth = spriteOffsetAZ;
    public static int bagCellHeight = spriteOffsetBa;
    public static int bagScrollX = spriteOffsetBb;
    public static int bagScrollY = spriteOffsetBc;
    public static int bagThumbTop = spriteOffsetBd;
    public static int bagThumbRange = spriteOffsetBe;
    public static int stripThumbLeft = spriteOffsetBf;
    public static int stripThumbRange = spriteOffsetBg;
    /**
     * These item names copy the bag names, which already hold the sprite offsets, so the item grid
     * and the bag grid match.
     */
    public static int itemGridX = bagGridX;
    public static int itemGridY = bagGridY;
    public static int itemCellWidth = bagCellWidth;
    public static int itemCellHeight = bagCellHeight;
    public static int descriptionWidth = bagBoxWidth;
    public static int descriptionHeight = bagBoxHeight;

    // 技能 (cursor positions of the two skill pages)
    public static int[][] skillSlotsPage1 = menuCursorPositions;
    public static int[][] skillSlotsPage2 = menuCursorPositionsAlt;
    /**
     * slotPosLow and slotPosHigh refer to the same two arrays as skillSlotsPage1 and
     * skillSlotsPage2: four names, two objects.
     */
    public static int[][] slotPosLow = skillSlotsPage1;
    public static int[][] slotPosHigh = skillSlotsPage2;

    // 装备详情 (text box and stats box)
    public static int detailX = dialogOffsetBN;
    public static int detailY = dialogOffsetBO;
    public static int detailWidth = dialogOffsetBP;
    public static int detailHeight = dialogOffsetBQ;
    public static int detailStatsY = dialogOffsetBR;
    public static int detailStatsHeight = dialogOffsetBS;
    /**
     * descBoxWidth and descBoxHeight copy the detail box size, 162 by 88.
     */
    public static int descBoxWidth = detailWidth;
    public static int descBoxHeight = detailHeight;

    // 任务 (text box and scroll bar)
    public static int helpTextX = dialogOffsetBT;
    public static int helpTextY = dialogOffsetBU;
    public static int helpTextWidth = dialogOffsetBV;
    public static int helpTextHeight = dialogOffsetBW;
    public static int helpScrollX = dialogOffsetBX;
    public static int helpScrollY = dialogOffsetBY;
    public static int helpThumbTop = dialogOffsetBZ;
    public static int helpThumbRange = dialogOffsetCa;
    /**
     * questTextWidth and questTextHeight copy the help text size, 148 by 196.
     */
    public static int questTextWidth = helpTextWidth;
    public static int questTextHeight = helpTextHeight;

    // 商店 (buttons, strip of 6, two text boxes, gold)
    public static int shopButtonX = shopOffsetCk;
    public static int itemShopButtonY = shopOffsetCl;
    public static int equipShopButtonY = shopOffsetCm;
    public static int shopButtonSpacing = shopOffsetCn;
    public static int shopStripX = shopOffsetCo;
    public static int shopStripY = shopOffsetCp;
    public static int shopStripWidth = shopOffsetCq;
    public static int shopStripHeight = shopOffsetCr;
    public static int shopDescX = shopOffsetCs;
    public static int shopDescY = shopOffsetCt;
    public static int shopDescWidth = shopOffsetCu;
    public static int shopDescHeight = shopOffsetCv;
    public static int shopInfoX = shopOffsetCw;
    public static int shopInfoY = shopOffsetCx;
    public static int shopInfoWidth = shopOffsetCy;
    public static int shopInfoHeight = shopOffsetCz;
    public static int shopTitleX = shopOffsetCA;
    public static int shopTitleY = shopOffsetCB;

    // 炼成 (info and hint boxes, strip of 6, weapon, rune, animation) and its result box
    public static int forgeInfoX = craftOffsetCC;
    public static int forgeInfoY = craftOffsetCD;
    public static int forgeInfoWidth = craftOffsetCE;
    public static int forgeInfoHeight = craftOffsetCF;
    public static int forgeDescX = craftOffsetCG;
    public static int forgeDescY = craftOffsetCH;
    public static int craftHintWidth = craftOffsetCI;
    public static int craftHintHeight = craftOffsetCJ;
    public static int forgeDescWidth = craftHintWidth;
    public static int forgeDescHeight = craftHintHeight;
    public static int craftBoxWidth = craftHintWidth;
    public static int craftBoxHeight = craftHintHeight;
    public static int tradeDialogWidth = craftHintWidth;
    public static int tradeDialogHeight = craftHintHeight;
    public static int forgeStripX = craftOffsetCK;
    public static int forgeStripY = craftOffsetCL;
    public static int forgeStripWidth = craftOffsetCM;
    public static int forgeStripHeight = craftOffsetCN;
    public static int forgeEquipX = craftOffsetCO;
    public static int forgeEquipY = craftOffsetCP;
    public static int forgeStoneX = craftOffsetCQ;
    public static int forgeStoneY = craftOffsetCR;
    public static int forgeAnimX = craftOffsetCS;
    public static int forgeAnimY = craftOffsetCT;
    public static int resultBoxX = craftOffsetCU;
    public static int resultBoxY = craftOffsetCV;
    public static int resultBoxWidth = craftOffsetCW;
    public static int resultBoxHeight = craftOffsetCX;
    public static int resultTextX = craftOffsetCY;
    public static int resultTextY = craftOffsetCZ;
    public static int craftResultWidth = resultBoxWidth;
    public static int craftResultHeight = resultBoxHeight;

    // 消息框 (box round the screen-centre panel; text area, whose size is also the wrap size)
    public static int noticeX = 70;
    public static int noticeY = 80;
    public static int noticeWidth = 180;
    public static int noticeHeight = 80;
    public static int messageBoxX = noticeX;
    public static int messageBoxY = noticeY;
    public static int messageBoxWidth = noticeWidth;
    public static int messageBoxHeight = noticeHeight;
    /**
     * The text area is inset 5 pixels on every side. It starts at (75, 85) and is 180 - 10 = 170
     * wide and 80 - 10 = 70 high, so it ends at 245, 5 pixels inside the box edge at 250.
     */
    public static int messageTextX = noticeX + 5;
    public static int messageTextY = noticeY + 5;
    public static int dialogWidth = noticeWidth - 10;
    public static int dialogHeight = noticeHeight - 10;
    public static int messageTextWidth = dialogWidth;
    public static int messageTextHeight = dialogHeight;
    /**
     * The same 170 as dialogWidth, used as the wrap width.
     */
    public static int messageWidth = dialogWidth;
    // Pixel scroll of the shop and notice texts, shared by them.
    public static int textScrollY = 0;
}
