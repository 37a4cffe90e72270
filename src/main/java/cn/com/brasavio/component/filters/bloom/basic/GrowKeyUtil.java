/*
 * Builds and parses segment keys of the form bizKey@index, with the index counting successive
 * segments from 0. genFirstKey starts a chain at 0, genNextKey parses a key and adds one to its
 * index, and findLatest picks the key with the highest index. The bizKey part must not contain
 * "@", because splitKey reads only the first two pieces of the split.
 */
package cn.com.brasavio.component.filters.bloom.basic;

import cn.com.talrevex.wolf.entity.Pair;

import java.util.Comparator;
import java.util.Set;

public class GrowKeyUtil {

    public static final String SPLIT = "@";

    public static String genFirstKey(String key) {
        return combineKey(key, 0);
    }

    public static String genNextKey(String curKey) {
        Pair<String, Integer> pair = splitKey(curKey);
        return combineKey(pair.getKey(), pair.getValue() + 1);

    }

    public static String findLatest(Set<String> allKeys) {
        // Compares the parsed integer indexes rather than the strings, so "k@10" wins over "k@9".
        // An empty set makes get() throw NoSuchElementException.
        return allKeys.stream().max(Comparator.comparing(s -> splitKey(s).getValue())).get();

    }

    private static Pair<String, Integer> splitKey(String filterKey) {
        String[] split = filterKey.split(SPLIT);
        String bizKey = split[0];
        int curIndex = Integer.parseInt(split[1]);
        return Pair.from(bizKey, curIndex);
    }

    private static String combineKey(String bizKey, int index) {
        return String.format("%s%s%s", bizKey, SPLIT, index);
    }


}
