package cn.com.brasavio.component.actionevent;

import com.alibaba.fastjson.JSONObject;

import javax.annotation.Resource;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户行为事件MQ发送: the event as fastjson in a message to the topic, through the host's started
 * DefaultMQProducer.
 */
public class UserActionEventMQProducer {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserActionEventMQProducer.class);

    @Resource
    private DefaultMQProducer defaultMQProducer;

    /**
     * @return the send result, or null when the message could not be sent
     */
    public SendResult sendMsg(UserActionEventNotifyDto dto, String topic) {
        Message message = new Message(topic, JSONObject.toJSONBytes(dto));
        message.setKeys(dto.getBizId());
        try {
            return defaultMQProducer.send(message);
        } catch (Exception e) {
            LOGGER.warn("发送用户行为事件失败, bizId={}", dto.getBizId(), e);
            return null;
        }
    }
}
