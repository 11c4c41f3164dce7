/*
 * Converts Chinese characters to full pinyin with pinyin4j and keeps all other characters; the
 * single lazily created instance shares one output format that the private constructor sets up.
 */
package com.torleren.eksp.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）
 */
public class PinyinUtil {
    private static PinyinUtil instance;
    /**
     * Set to lowercase, no tone marks, and ü written as v.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinUtil() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinUtil getInstance() {
        if (instance == null) {
            instance = new PinyinUtil();
        }
        return instance;
    }

    /**
     * 每个汉字换成不带声调的全拼（小写），其它字符照原样，如 "阿司匹林" 为 "asipilin"
     */
    public String getFullPinyin(String text) {
        StringBuilder pinyin = new StringBuilder();
        for (char c : text.toCharArray()) {
            try {
                // Only the first reading of a character with several is used; characters with no
                // pinyin come back null and are kept as they are.
                String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                pinyin.append(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(c));
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                pinyin.append(c);
            }
        }
        return pinyin.toString();
    }
}
