/*
 * Declares data access for property entries stored per application, each found by an appId and a
 * property name and holding a string value. Every read, delete and update takes an appId, but
 * insertEntries takes only entities, so each KeyValueEntity must carry its own app.
 */
package cn.com.talrevex.biz.tool.talrevex.dao;

import cn.com.talrevex.biz.tool.talrevex.dto.KeyValueDto;
import cn.com.talrevex.biz.tool.talrevex.entity.KeyValueEntity;

import java.util.List;

public interface KeyValueDao {

    List<String> findAllPropNames(Long appId);

    KeyValueEntity findOneEntry(Long appId, String propName);

    List<KeyValueEntity> findEntries(Long appId, List<String> propNames);

    List<KeyValueEntity> findAllEntries(Long appId);

    int deleteOneEntry(Long appId, String propName);

    int deleteEntries(Long appId, List<String> propNames);

    int deleteAllEntries(Long appId);

    int updateOneEntry(Long appId, String propName, String propValue);

    int insertEntries(List<KeyValueEntity> entries);

    int updateEntries(Long appId, List<KeyValueDto> entries);
}
