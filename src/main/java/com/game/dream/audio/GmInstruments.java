/*
 * Maps instrument program numbers 0 to COUNT-1 to Chinese display names, and shows a fixed "未知"
 * label for any number outside that range.
 */
package com.game.dream.audio;

public final class GmInstruments {

    public static final int COUNT = 128;
    public static final int DEFAULT_PROGRAM = 0;

    /**
     * Indexed directly by General MIDI program number, so the order of the entries is the mapping
     * itself.
     */
    private static final String[] NAMES = {
            "大钢琴", "明亮钢琴", "电钢琴", "酒馆钢琴", "电钢琴1", "电钢琴2", "大键琴", "科拉维琴",
            "钢片琴", "钟琴", "八音盒", "颤音琴", "马林巴", "木琴", "管钟", "扬琴",
            "风箱风琴", "打击风琴", "摇滚风琴", "教堂风琴", "簧风琴", "手风琴", "口琴", "探戈手风琴",
            "尼龙弦吉他", "钢弦吉他", "爵士吉他", "清音吉他", "闷音吉他", "过载吉他", "失真吉他",
            "吉他泛音", "原声贝司", "电贝司(指)", "电贝司(拨)", "无品贝司", "掌击贝司1", "掌击贝司2",
            "合成贝司1", "合成贝司2", "小提琴", "中提琴", "大提琴", "低音提琴", "颤音弦乐", "拨弦合奏",
            "竖琴", "定音鼓", "弦乐合奏1", "弦乐合奏2", "合成弦乐1", "合成弦乐2", "人声合唱",
            "人声哼唱", "合成人声", "管弦重击", "小号", "长号", "大号", "弱音小号", "圆号", "铜管组",
            "合成铜管1", "合成铜管2", "高音萨克斯", "中音萨克斯", "次中音萨克斯", "上低音萨克斯",
            "双簧管", "英国管", "巴松管", "单簧管", "短笛", "长笛", "竖笛", "排箫", "吹瓶", "尺八",
            "口哨", "陶笛", "合成主音1", "合成主音2", "合成主音3", "合成主音4", "合成主音5", "合成主音6",
            "合成主音7", "合成主音8", "合成垫1", "合成垫2", "合成垫3", "合成垫4", "合成垫5", "合成垫6",
            "合成垫7", "合成垫8", "雨声", "电影声", "水晶", "大气", "明亮", "妖精", "回声", "科幻",
            "西塔琴", "班卓琴", "三味线", "十三弦筝", "卡林巴", "风笛", "费拉琴", "舍赫尔",
            "叮当铃", "阿哥哥鼓", "钢鼓", "木鱼", "太鼓", "旋律通鼓", "合成鼓", "反转镲",
            "吉他品噪", "呼吸噪声", "海岸", "鸟鸣", "电话铃", "直升机", "掌声", "枪击"
    };

    private GmInstruments() {}

    /**
     * Checks the range before indexing, so -1 or 128 returns "未知" instead of throwing an array
     * index exception, while 0 (DEFAULT_PROGRAM) returns the first name.
     */
    public static String getName(int program) {
        if (program < 0 || program >= COUNT) {
            return "未知";
        }
        return NAMES[program];
    }
}
