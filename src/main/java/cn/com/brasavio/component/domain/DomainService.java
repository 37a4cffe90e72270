/*
 * Supplies an app's domain configuration, looked up by app id.
 */
package cn.com.brasavio.component.domain;

import cn.com.talrevex.developer.center.api.domain.dto.DomainConfigDto;

public interface DomainService {

    DomainConfigDto getSystemDomain(Long appId);
}
