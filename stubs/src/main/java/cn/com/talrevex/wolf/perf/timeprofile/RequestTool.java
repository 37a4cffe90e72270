/*
 * Stand-in for the utility library's request helpers: cookie lookup, client IP, user agent, iOS.
 */
package cn.com.talrevex.wolf.perf.timeprofile;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public final class RequestTool {

    private RequestTool() {
    }

    public static String getCookie(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies == null) {
            return null;
        }
        for (Cookie cookie : cookies) {
            if (cookie.getName().equals(name)) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /** The first address of X-Forwarded-For, else X-Real-IP, else the peer's address. */
    public static String getIpAddr(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (forwarded != null && !forwarded.trim().isEmpty() && !"unknown".equalsIgnoreCase(forwarded.trim())) {
            return forwarded.split(",")[0].trim();
        }
        String realIp = request.getHeader("X-Real-IP");
        if (realIp != null && !realIp.trim().isEmpty()) {
            return realIp.trim();
        }
        return request.getRemoteAddr();
    }

    public static String getUserAgent(HttpServletRequest request) {
        return request.getHeader("User-Agent");
    }

    public static boolean isIos(HttpServletRequest request) {
        String userAgent = getUserAgent(request);
        return userAgent != null && (userAgent.contains("iPhone") || userAgent.contains("iPad") || userAgent.contains("iPod"));
    }
}
