/*
 * Builds CitySortModel entries the way the city list does. Each name gets its pinyin, and the
 * upper-cased first letter becomes the sort letter only when it is A to Z; each letter is
 * collected once into an index list. Sorting with PinyinComparator puts the entry with no letter
 * after all the lettered cities, where it shows as #.
 */
package com.velvaren.credit.view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The city list's order and index letters, built as CitySeleActivity.filledData builds them. */
@RunWith(RobolectricTestRunner.class)
public class PinyinCitySortTest {

    @Test
    public void citiesAreFiledUnderTheirPlaceNameReadingWithNoLetterLast() {
        List<String> letters = new ArrayList<String>();
        List<CitySortModel> cities = new ArrayList<CitySortModel>();
        for (String name : new String[] {"*其他地区", "厦门市", "重庆市", "长沙市", "北京市", "成都市", "蚌埠市"}) {
            CitySortModel m = new CitySortModel();
            m.setName(name);
            m.setPinyin(PinyinUtils.getPingYin(name));
            String first = m.getPinyin().substring(0, 1).toUpperCase();
            // *其他地区 starts with '*', so it gets no sort letter, adds nothing to the index and
            // shows as #.
            if (first.matches("[A-Z]")) {
                m.setSortLetters(first);
                if (!letters.contains(first)) {
                    letters.add(first);
                }
            }
            cities.add(m);
        }
        Collections.sort(cities, new PinyinComparator());
        // The index letters are added in loop order, so they are sorted on their own; B and C
        // appear once each even though two and three cities share them.
        Collections.sort(letters);

        List<String> shown = new ArrayList<String>();
        for (CitySortModel m : cities) {
            shown.add((m.getSortLetters() == null ? "#" : m.getSortLetters()) + " " + m.getName());
        }
        // 重庆 chong, 长沙 chang, 厦门 xia, 蚌埠 beng: the place-name readings, not zhong/zhang/sha/bang
        assertEquals(Arrays.asList("B 北京市", "B 蚌埠市", "C 长沙市", "C 成都市", "C 重庆市", "X 厦门市", "# *其他地区"), shown);
        assertEquals(Arrays.asList("B", "C", "X"), letters);
    }
}
