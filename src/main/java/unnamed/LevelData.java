package unnamed;

/**
 * What each purchase id (GameCore.startLevel) offers: options[id - 1] is the item, contents[id - 1]
 * what the player gets.
 */
public final class LevelData {
    /**
     * The two arrays run in parallel: index id - 1 of one matches the other, for ids 1 to 4.
     */
    public static String[] options = {"正版激活", "购买金钱", "双倍经验", "原地复活"};
    public static String[] contents = {"激活正版游戏，继续后面的冒险。", "立即获得99999金钱。", "开启双倍经验模式，打怪获得的经验翻倍。", "立即原地复活，恢复全部生命和法力。"};
}
