/*
 * Stand-in for the consumer center's remote service, in memory: insert gives a new id, find gives
 * a copy of what was stored (null when unknown).
 */
package cn.com.talrevex.consumer.center.api.remoteservice;

import cn.com.talrevex.consumer.center.api.dto.ConsumerDto;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.BeanUtils;

public class RemoteConsumerService {

    private final Map<Long, ConsumerDto> consumers = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    public ConsumerDto insert(ConsumerDto consumer) {
        ConsumerDto stored = copy(consumer);
        stored.setId(ids.incrementAndGet());
        consumers.put(stored.getId(), stored);
        return copy(stored);
    }

    public ConsumerDto find(Long id) {
        ConsumerDto stored = id == null ? null : consumers.get(id);
        return stored == null ? null : copy(stored);
    }

    private static ConsumerDto copy(ConsumerDto source) {
        ConsumerDto target = new ConsumerDto();
        BeanUtils.copyProperties(source, target);
        return target;
    }
}
