/*
 * Converts money between yuan as text and whole cents as a long, using BigDecimal.
 */
package cn.com.talrevex.biz.tool.talrevex.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang.StringUtils;

public class MoneyUtil {

    private static final String HUNDREDS = "100";

    /**
     * 元转为分
     */
    public static Long convertToCent(String money) {

        // Blank or null input yields 0 instead of an error. Text that is not a number makes the
        // BigDecimal constructor throw NumberFormatException.
        if (StringUtils.isBlank(money)) {
            return 0l;
        }

        // longValue drops any fraction of a cent: "12.345" becomes 1234.5 and then 1234.
        return new BigDecimal(MoneyUtil.HUNDREDS).multiply(new BigDecimal(money)).longValue();
    }

    /**
     * 分转为元，保留两位小数
     */
    public static String formatMoneyToKeep2Point(Long money) {
        if (money == null) {
            return "";
        }
        // Rounds toward zero to two places. Since the input is whole cents the result is exact:
        // 1234 gives "12.34" and -5 gives "-0.05".
        return new BigDecimal(money).divide(new BigDecimal(MoneyUtil.HUNDREDS), 2, RoundingMode.DOWN).toString();
    }

}
