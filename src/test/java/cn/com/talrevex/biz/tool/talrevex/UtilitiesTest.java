/*
 * Pins the results of small static helpers on chosen inputs. The helpers cover date arithmetic and
 * parsing, money conversion between decimal strings and cents, device id building, the mapping of
 * prize limit days, and enum lookups by type, code or tag.
 */
package cn.com.talrevex.biz.tool.talrevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.com.talrevex.biz.tool.talrevex.client.DateUtils;
import cn.com.talrevex.biz.tool.talrevex.enums.ActivityTypeEnum;
import cn.com.talrevex.biz.tool.talrevex.enums.NotifyTypeEnum;
import cn.com.talrevex.biz.tool.talrevex.mq.RocketMqTagEnum;
import cn.com.talrevex.biz.tool.talrevex.util.MoneyUtil;
import cn.com.talrevex.biz.tool.talrevex.util.TalrevexHdtoolUtil;
import cn.com.talrevex.biz.tool.talrevex.util.TuiaDeviceIdGenerator;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class UtilitiesTest {

    @Test
    void dateUtils() {
        // 2024 is a leap year, so February ends on the 29th. 2026-12-16 is a Wednesday, and the
        // week's last day is the following Sunday, the 20th.
        assertEquals(LocalDate.of(2024, 2, 29), DateUtils.getLastDayOfMonth(LocalDate.of(2024, 2, 10)));
        assertEquals(LocalDate.of(2026, 12, 20), DateUtils.getLastDayOfWeek(LocalDate.of(2026, 12, 16)));
        // Months are counted by calendar month alone: 12 for the year plus 1 from November to
        // December gives 13, with the days 30 and 01 ignored.
        assertEquals(13, DateUtils.timeDifferenceMonth(DateUtils.getDayDate("2025-11-30"), DateUtils.getDayDate("2026-12-01")));
        assertEquals("2026-02", DateUtils.getYYYYMM(DateUtils.getDayDate("2026-03-31")));
        assertNull(DateUtils.getDayDate("not a date"));
        assertNull(DateUtils.getDayDate(""));
        // An unparseable time gives 0 rather than an exception.
        assertEquals(0, DateUtils.timeDifferenceSeconds("bad", "yyyy-MM-dd"));
    }

    @Test
    void moneyAndDeviceId() {
        // 1.005 becomes 100 cents, not 101, so the third decimal is not rounded up. A blank string
        // gives 0, but a non-numeric one throws.
        assertEquals(100L, MoneyUtil.convertToCent("1.005"));
        assertEquals(0L, MoneyUtil.convertToCent(" "));
        assertThrows(NumberFormatException.class, () -> MoneyUtil.convertToCent("abc"));
        assertEquals("12.34", MoneyUtil.formatMoneyToKeep2Point(1234L));
        // A negative amount keeps its sign and the leading zero, so -5 cents is -0.05; null gives
        // an empty string.
        assertEquals("-0.05", MoneyUtil.formatMoneyToKeep2Point(-5L));
        assertEquals("", MoneyUtil.formatMoneyToKeep2Point(null));
        assertEquals("db_device_42", TuiaDeviceIdGenerator.generateDeviceId(42L));
    }

    @Test
    void changeLimitDays2New() {
        // prizesGrantLimitNewDays wins when it is present. Otherwise the old days value is mapped:
        // 7 to -1, 30 to -2, and 3 unchanged; with neither key the result is null.
        assertEquals(5, TalrevexHdtoolUtil.changeLimitDays2New(
            JSONObject.parseObject("{\"prizesGrantLimitNewDays\":5,\"prizesGrantLimitDays\":7}")));
        assertEquals(-1, TalrevexHdtoolUtil.changeLimitDays2New(JSONObject.parseObject("{\"prizesGrantLimitDays\":7}")));
        assertEquals(-2, TalrevexHdtoolUtil.changeLimitDays2New(JSONObject.parseObject("{\"prizesGrantLimitDays\":30}")));
        assertEquals(3, TalrevexHdtoolUtil.changeLimitDays2New(JSONObject.parseObject("{\"prizesGrantLimitDays\":3}")));
        assertNull(TalrevexHdtoolUtil.changeLimitDays2New(new JSONObject()));
    }

    @Test
    void enumLookups() {
        assertEquals(ActivityTypeEnum.COIN_PUSHER, ActivityTypeEnum.getByType("coinPusher"));
        assertNull(ActivityTypeEnum.getByType("unknown"));
        assertEquals(ActivityTypeEnum.values().length, ActivityTypeEnum.getAll().size());
        // A null code maps to NOTIFY_RESULT, while an unknown code such as 9 maps to null.
        assertEquals(NotifyTypeEnum.NOTIFY_RESULT, NotifyTypeEnum.getByCode(null));
        assertEquals(NotifyTypeEnum.NOTIFY_OBJECT_SEND, NotifyTypeEnum.getByCode(2));
        assertNull(NotifyTypeEnum.getByCode(9));
        // The key is the tag text vist, spelled as the map holds it.
        assertEquals(RocketMqTagEnum.VISIT_TIME, RocketMqTagEnum.ALL_TAG_MAP.get("vist"));
    }
}
