import java.io.DataInputStream;
import java.io.IOException;

/**
 * The packed resource file and the game's string table.
 */
public final class Resources {
    /** Indexed by string id; ids the game does not use are null. */
    private static final String[] strings = {
        "新游戏", "继续游戏", "排行榜", "游戏设置", "游戏帮助", "退出游戏",
        "操作说明", "道具说明", "资费说明",
        "方向键移动，女孩自动发射子弹。9键放炸弹，清除敌人子弹并伤害敌人。右软键暂停。",
        "补血：恢复生命。炸弹：多一颗炸弹。子弹、火焰：换更强的子弹。奖分：增加分数。",
        "开始游戏前系统将发送四条短信，发送成功后即可进入游戏。",
        null, null, null, null,
        "返回", "声音", null, "确定", null, "输入姓名", "按任意键继续", null, null, "开", "关"
    };

    public static final byte[] menuItems = { 0, 1, 2, 3, 4, 5 };
    public static final byte[] helpTitles = { 6, 7, 8 };
    public static final byte[] helpTexts = { 9, 10, 11 };

    public static String getString(byte id) {
        return strings[id];
    }

    public static String[] getStrings(byte[] ids) {
        String[] result = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            result[i] = strings[ids[i]];
        }
        return result;
    }

    /**
     * The pack is a run of entries, each a UTF name, an int length and that many bytes; a name that
     * is not there ends in an EOFException.
     */
    public static byte[] loadEntry(String pack, String name) throws IOException {
        DataInputStream in = new DataInputStream(Resources.class.getResourceAsStream(pack));
        try {
            while (true) {
                String entry = in.readUTF();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (entry.equals(name)) {
                    return data;
                }
            }
        } finally {
            in.close();
        }
    }
}
