/*
 * Checks that user action events are published to a RocketMQ topic only for configured apps. The
 * test starts an in-JVM broker and boots a host whose properties make app 11 the only notify app
 * and set the topic and event logging. It then sends invite and prize events plus several calls
 * that must be refused. A lite pull consumer reads the topic from the start of each queue and keys
 * messages by activity id, so the three accepted sends must arrive as three distinct entries.
 * Their business ids, inviter data, prize fields and missing params are then checked.
 */
package cn.com.brasavio.component.actionevent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brasavio.test.LocalRocketMq;
import cn.com.brasavio.test.TestHost;
import cn.com.talrevex.consumer.center.api.dto.ConsumerDto;
import cn.com.talrevex.consumer.center.api.remoteservice.RemoteConsumerService;

import com.alibaba.fastjson.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.rocketmq.client.consumer.DefaultLitePullConsumer;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.common.message.MessageQueue;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

class UserActionEventTest {

    /**
     * The host uses this as its notify topic and the pull consumer reads it back, so both sides
     * must share this one value.
     */
    private static final String TOPIC = "user_action_event_test";

    /**
     * Stores a new consumer through the remote service and returns the object that insert gives
     * back, which carries the id the later sends rely on.
     */
    private static ConsumerDto consumer(RemoteConsumerService service, long appId, String partnerUserId) {
        ConsumerDto c = new ConsumerDto();
        c.setAppId(appId);
        c.setPartnerUserId(partnerUserId);
        return service.insert(c);
    }

    @Test
    void eventsOfEnabledAppsReachTheTopic() throws Exception {
        String nameServer = LocalRocketMq.start();
        Map<String, UserActionEventNotifyDto> received = new HashMap<>();
        try (ConfigurableApplicationContext context = TestHost.start("test", "test.rocketmq.name-server=" + nameServer,
            "talrevex.action-event.event-notify-app-ids=11", "talrevex.action-event.event-notify-topic=" + TOPIC,
            "talrevex.action-event.log-event=true")) {
            UserActionEventService service = context.getBean("userActionEventService", UserActionEventService.class);
            RemoteConsumerService consumers = context.getBean(RemoteConsumerService.class);
            // The inviter's id is passed to the first send, and the test expects its partner user
            // id, inviter-1, inside that event's biz params.
            ConsumerDto inviter = consumers.insert(consumer(consumers, 11, "inviter-1"));
            ConsumerDto user = consumer(consumers, 11, "user-1");

            assertTrue(service.sendMsg(user, 1, "act-invite", "hdtool", inviter.getId()));
            assertTrue(service.sendPrizeMsg(user.getId(), 11L, UserEventTypeEnum.WINPRIZE.getCode(), "act-prize",
                "hdtool", "phone", Collections.singletonMap(UserActionEventNotifyDto.PRIZE_QTY, 2)));
            // An inviter id with no stored consumer is still accepted, but the event must then
            // carry no biz params, as asserted at the end.
            assertTrue(service.sendMsg(user, 1, "act-no-inviter", "hdtool", 987654321L));

            // Each of these sends must return false: app 12 is not in the notify list, and the
            // rest pass a null consumer, a consumer without an id, a null user id, an id with no
            // stored consumer, or a mismatched app id.
            assertFalse(service.sendMsg(consumer(consumers, 12, "other-app"), 1, "act-x", "hdtool"));
            assertFalse(service.sendMsg(null, 1, "act-x", "hdtool"));
            ConsumerDto withoutId = new ConsumerDto();
            withoutId.setAppId(11L);
            assertFalse(service.sendMsg(withoutId, 1, "act-x", "hdtool"));
            assertFalse(service.sendPrizeMsg(null, 11L, 1, "act-x", "hdtool", null, null));
            assertFalse(service.sendPrizeMsg(987654321L, 11L, 1, "act-x", "hdtool", null, null));
            assertFalse(service.sendPrizeMsg(user.getId(), 12L, 1, "act-x", "hdtool", null, null));

            // The reader is assigned the queues and seeks to their beginning, so it sees messages
            // sent before it started; a consumer starting at the latest offset would miss them.
            DefaultLitePullConsumer reader = new DefaultLitePullConsumer("user-action-reader");
            reader.setNamesrvAddr(nameServer);
            reader.start();
            try {
                Collection<MessageQueue> queues = reader.fetchMessageQueues(TOPIC);
                reader.assign(queues);
                for (MessageQueue queue : queues) {
                    reader.seekToBegin(queue);
                }
                // Polls in one-second rounds for up to 30 seconds until three distinct activity
                // ids have arrived; a repeated delivery overwrites its map entry and does not
                // raise the count.
                long deadline = System.currentTimeMillis() + 30_000;
                while (received.size() < 3 && System.currentTimeMillis() < deadline) {
                    for (MessageExt message : reader.poll(1000)) {
                        UserActionEventNotifyDto dto = JSONObject.parseObject(message.getBody(), UserActionEventNotifyDto.class);
                        received.put(dto.getActId(), dto);
                    }
                }
            } finally {
                reader.shutdown();
            }
            // The key set is the failure message, so a missing or extra event shows which activity
            // ids did arrive.
            assertEquals(3, received.size(), received.keySet().toString());

            UserActionEventNotifyDto invite = received.get("act-invite");
            // Only the prefix of the business id is checked: app id, user id, activity id and
            // event type joined by underscores, e.g. 11_<userId>_act-invite_1_.
            assertTrue(invite.getBizId().startsWith("11_" + user.getId() + "_act-invite_1_"));
            assertEquals("inviter-1", JSONObject.parseObject(invite.getBizParams()).getString(UserActionEventNotifyDto.INVITER));
            UserActionEventNotifyDto prize = received.get("act-prize");
            assertEquals(UserEventTypeEnum.WINPRIZE.getCode(), prize.getEventType());
            assertEquals("phone", prize.getPrizeName());
            assertEquals("user-1", prize.getPartnerUserId());
            assertEquals(2, JSONObject.parseObject(prize.getBizParams()).getIntValue(UserActionEventNotifyDto.PRIZE_QTY));
            assertNull(received.get("act-no-inviter").getBizParams());
        }
    }
}
