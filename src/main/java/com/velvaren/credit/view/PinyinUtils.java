package com.velvaren.credit.view;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pinyin of Chinese place names, through pinyin4j: lower case, without tones, "v" for ü, the
 * syllables run together (重庆市 gives "chongqingshi"). Characters that are not Chinese are kept as
 * they are. Where pinyin4j's first reading of a character is not the one place names use, the
 * place-name reading is taken instead.
 */
public class PinyinUtils {

    /**
     * Place names read differently from pinyin4j's first reading of their characters; matched
     * before the single characters below.
     */
    private static final Map<String, String> WORDS = new LinkedHashMap<String, String>();
    /**
     * Characters that place names read one way (长沙, 成都, 厦门, 重庆, 蚌埠, 喀什).
     */
    private static final Map<Character, String> CHARS = new HashMap<Character, String>();

    static {
        WORDS.put("长子", "zhangzi");
        WORDS.put("六安", "luan");
        WORDS.put("单县", "shanxian");
        WORDS.put("番禺", "panyu");
        WORDS.put("铅山", "yanshan");
        WORDS.put("乐亭", "laoting");
        WORDS.put("乐清", "yueqing");
        WORDS.put("莘县", "shenxian");
        WORDS.put("尉犁", "yuli");
        WORDS.put("浚县", "xunxian");
        WORDS.put("东阿", "donge");
        WORDS.put("那曲", "naqu");
        WORDS.put("荥阳", "xingyang");
        WORDS.put("黄陂", "huangpi");

        CHARS.put('长', "chang");
        CHARS.put('都', "du");
        CHARS.put('厦', "xia");
        CHARS.put('重', "chong");
        CHARS.put('蚌', "beng");
        CHARS.put('什', "shi");
    }

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * The pinyin of the text; never empty ("#" for null or empty text), so its first character
     * can always be taken.
     */
    public static String getPingYin(String chinese) {
        if (chinese == null || chinese.length() == 0) {
            return "#";
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < chinese.length()) {
            String word = wordAt(chinese, i);
            if (word != null) {
                sb.append(WORDS.get(word));
                i += word.length();
                continue;
            }
            sb.append(pinyinOf(chinese.charAt(i)));
            i++;
        }
        return sb.length() > 0 ? sb.toString() : "#";
    }

    private static String wordAt(String text, int index) {
        for (String word : WORDS.keySet()) {
            if (text.startsWith(word, index)) {
                return word;
            }
        }
        return null;
    }

    private static String pinyinOf(char c) {
        String special = CHARS.get(c);
        if (special != null) {
            return special;
        }
        if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
            try {
                String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                if (readings != null && readings.length > 0) {
                    return readings[0];
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The format above is a valid combination; fall through and keep the character.
            }
        }
        return Character.toString(c);
    }
}
