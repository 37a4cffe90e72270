package cn.com.brasavio.component.filters.bloom.advanced;

import cn.com.talrevex.wolf.entity.Pair;

/**
 * 当前请求的有序访问标记: (false, the path that was not visited), set while the request runs.
 */
public class UrlSerialAccessLocal {

    private static final ThreadLocal<Pair<Boolean, String>> LOCAL = new ThreadLocal<>();

    private UrlSerialAccessLocal() {
    }

    public static void set(Pair<Boolean, String> mark) {
        LOCAL.set(mark);
    }

    public static Pair<Boolean, String> get() {
        return LOCAL.get();
    }

    public static void clear() {
        LOCAL.remove();
    }
}
