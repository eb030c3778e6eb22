package com.velvaren.credit.view;

import java.util.Comparator;

/**
 * Orders cities by their sort letter A to Z, with cities filed under no letter ("#") last; within
 * a letter by pinyin, then by name.
 */
public class PinyinComparator implements Comparator<CitySortModel> {

    @Override
    public int compare(CitySortModel o1, CitySortModel o2) {
        String l1 = letterOf(o1);
        String l2 = letterOf(o2);
        if (!l1.equals(l2)) {
            if (l1.equals("#")) {
                return 1;
            }
            if (l2.equals("#")) {
                return -1;
            }
            return l1.compareTo(l2);
        }
        int byPinyin = text(o1.getPinyin()).compareTo(text(o2.getPinyin()));
        if (byPinyin != 0) {
            return byPinyin;
        }
        return text(o1.getName()).compareTo(text(o2.getName()));
    }

    private static String letterOf(CitySortModel model) {
        String letters = model.getSortLetters();
        if (letters == null || !letters.matches("[A-Z]")) {
            return "#";
        }
        return letters;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
