/*
 * Builds two big-expression emoji groups for EaseUI from parallel static arrays of cover
 * drawables, large drawables and names. Each group walks its arrays by one shared index and gives
 * every entry an identity code of "em" plus base plus index plus one. The first group uses base
 * 1000 and the second base 2000, so their codes never overlap. getGroupEntityList builds both
 * groups again on each call and keeps the result in a static list.
 */
package com.ixvonor.nightcolorhouse.ease;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.ixvonor.nightcolorhouse.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiconGroups {
    /**
     * Replaced with a new list on every call to getGroupEntityList.
     */
    private static List<EaseEmojiconGroupEntity> list;
    /**
     * Covers for the first group, read at the same index as big_ico_liu_mang_tu and
     * ico_name_liu_mang_tu; all three arrays hold 16 entries.
     */
    private static int[] icon_liu_mang_tu = {
            R.drawable.icon_002_cover,
            R.drawable.icon_007_cover,
            R.drawable.icon_010_cover,
            R.drawable.icon_012_cover,
            R.drawable.icon_013_cover,
            R.drawable.icon_018_cover,
            R.drawable.icon_019_cover,
            R.drawable.icon_020_cover,
            R.drawable.icon_021_cover,
            R.drawable.icon_022_cover,
            R.drawable.icon_024_cover,
            R.drawable.icon_027_cover,
            R.drawable.icon_029_cover,
            R.drawable.icon_030_cover,
            R.drawable.icon_035_cover,
            R.drawable.icon_040_cover,

    };
    private static int[] big_ico_liu_mang_tu = {
            R.drawable.icon_002,
            R.drawable.icon_007,
            R.drawable.icon_010,
            R.drawable.icon_012,
            R.drawable.icon_013,
            R.drawable.icon_018,
            R.drawable.icon_019,
            R.drawable.icon_020,
            R.drawable.icon_021,
            R.drawable.icon_022,
            R.drawable.icon_024,
            R.drawable.icon_027,
            R.drawable.icon_029,
            R.drawable.icon_030,
            R.drawable.icon_035,
            R.drawable.icon_040,
    };
    private static String[] ico_name_liu_mang_tu = {
            "泪流满面",
            "太极",
            "求打",
            "好怕怕",
            "拜拜",
            "星光无限",
            "稀罕你",
            "晚安",
            "爱你",
            "不削",
            "快醒醒",
            "生日快乐",
            "傲慢",
            "抓狂",
            "扭屁股",
            "装逼"
    };
    /**
     * Drawables repeat across entries, but every entry still gets its own identity code;
     * icon_gift_name must keep the same length of 10.
     */
    private static int[] icon_gift = {
            R.drawable.ic_gift_1,
            R.drawable.ic_gift_2,
            R.drawable.ic_gift_3,
            R.drawable.ic_gift_4,
            R.drawable.ic_gift_1,
            R.drawable.ic_gift_2,
            R.drawable.ic_gift_3,
            R.drawable.ic_gift_4,
            R.drawable.ic_gift_3,
            R.drawable.ic_gift_4,
    };
    private static String[] icon_gift_name = {
            "鼓掌",
            "抱抱",
            "吻你",
            "我爱你",
            "鼓掌",
            "抱抱",
            "吻你",
            "我爱你",
            "吻你",
            "我爱你",
    };


    /**
     * Loops over the cover array's length, so a shorter large-drawable or name array would throw
     * ArrayIndexOutOfBoundsException. Codes run from "em1001" at i=0 to "em1016" at i=15.
     */
    public static EaseEmojiconGroupEntity createLiuMangTuGroupEntity() {
        EaseEmojiconGroupEntity emojiconGroupEntity = new EaseEmojiconGroupEntity();
        EaseEmojicon[] datas = new EaseEmojicon[icon_liu_mang_tu.length];
        for (int i = 0; i < icon_liu_mang_tu.length; i++) {
            // No emoji text is set; the entry is identified by its drawable and identity code.
            datas[i] = new EaseEmojicon(icon_liu_mang_tu[i], null, EaseEmojicon.Type.BIG_EXPRESSION);
            datas[i].setBigIcon(big_ico_liu_mang_tu[i]);
            datas[i].setName(ico_name_liu_mang_tu[i]);
            datas[i].setIdentityCode("em" + (1000 + i + 1));
        }
        emojiconGroupEntity.setEmojiconList(Arrays.asList(datas));
        emojiconGroupEntity.setIcon(R.drawable.icon_021_cover);
        emojiconGroupEntity.setType(EaseEmojicon.Type.BIG_EXPRESSION);
        return emojiconGroupEntity;
    }

    /**
     * Uses one drawable as both the cover and the large icon, and gives codes "em2001" to
     * "em2010".
     */
    public static EaseEmojiconGroupEntity createGiftGroupEntity() {
        EaseEmojiconGroupEntity emojiconGroupEntity = new EaseEmojiconGroupEntity();
        EaseEmojicon[] datas = new EaseEmojicon[icon_gift.length];
        for (int i = 0; i < icon_gift.length; i++) {
            datas[i] = new EaseEmojicon(icon_gift[i], null, EaseEmojicon.Type.BIG_EXPRESSION);
            datas[i].setBigIcon(icon_gift[i]);
            datas[i].setName(icon_gift_name[i]);
            datas[i].setIdentityCode("em" + (2000 + i + 1));
        }
        emojiconGroupEntity.setEmojiconList(Arrays.asList(datas));
        emojiconGroupEntity.setIcon(R.drawable.ic_gift_3);
        emojiconGroupEntity.setType(EaseEmojicon.Type.BIG_EXPRESSION);
        return emojiconGroupEntity;
    }

    /**
     * Adds the first group before the gift group; callers receive the same list object that the
     * static field now holds.
     */
    public static List<EaseEmojiconGroupEntity> getGroupEntityList() {
        list = new ArrayList<>();
        list.add(createLiuMangTuGroupEntity());
        list.add(createGiftGroupEntity());
        return list;
    }
}
