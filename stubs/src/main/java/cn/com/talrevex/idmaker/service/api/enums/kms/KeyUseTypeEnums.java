/*
 * Stand-in for the key service's key uses.
 */
package cn.com.talrevex.idmaker.service.api.enums.kms;

public enum KeyUseTypeEnums {
    COOKIE
}
