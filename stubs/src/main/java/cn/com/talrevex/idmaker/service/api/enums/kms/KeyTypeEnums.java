/*
 * Stand-in for the key service's key types: the algorithm and the key length in bytes.
 */
package cn.com.talrevex.idmaker.service.api.enums.kms;

public enum KeyTypeEnums {
    AES_128("AES", 16);

    private final String algorithm;
    private final int keyBytes;

    KeyTypeEnums(String algorithm, int keyBytes) {
        this.algorithm = algorithm;
        this.keyBytes = keyBytes;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public int getKeyBytes() {
        return keyBytes;
    }
}
