/*
 * Sizes a Bloom filter once at construction and turns a string into its bit offsets by double
 * hashing a murmur3 128 digest.
 */
package cn.com.brasavio.component.filters.bloom.basic;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

/**
 * 布隆过滤器参数: the bit size and hash count for expectedInsertions at the false positive
 * probability fpp, and the bit offsets of a value (murmur3 128, double hashing).
 */
public class BloomFilterConfig {

    private final int growBuffer;
    private final int expectedInsertions;
    private final double fpp;
    private final int bitSize;
    private final int numHashFunctions;

    public BloomFilterConfig(int growBuffer, int expectedInsertions, double fpp) {
        this.growBuffer = growBuffer;
        this.expectedInsertions = expectedInsertions;
        this.fpp = fpp;
        // Optimal bit count m = -n·ln(p)/(ln 2)²; for n 1000 and fpp 0.01 this is 4605.17/0.48045,
        // truncated to 9585.
        this.bitSize = (int) (-expectedInsertions * Math.log(fpp) / (Math.log(2) * Math.log(2)));
        // Hash count k = m/n·ln 2, rounded and at least 1; 9585/1000·0.693 gives 6.64, so 7.
        this.numHashFunctions = Math.max(1, (int) Math.round((double) bitSize / expectedInsertions * Math.log(2)));
    }

    public int[] murmurHashOffset(String value) {
        long hash64 = Hashing.murmur3_128().hashString(value, StandardCharsets.UTF_8).asLong();
        int hash1 = (int) hash64;
        int hash2 = (int) (hash64 >>> 32);
        int[] offset = new int[numHashFunctions];
        for (int i = 1; i <= numHashFunctions; i++) {
            int combinedHash = hash1 + i * hash2;
            // int overflow can make the sum negative; its bitwise complement is non-negative, so
            // the modulo gives an offset from 0 to bitSize-1.
            if (combinedHash < 0) {
                combinedHash = ~combinedHash;
            }
            offset[i - 1] = combinedHash % bitSize;
        }
        return offset;
    }

    public int getGrowBuffer() {
        return growBuffer;
    }

    public int getExpectedInsertions() {
        return expectedInsertions;
    }

    public double getFpp() {
        return fpp;
    }

    public int getBitSize() {
        return bitSize;
    }

    public int getNumHashFunctions() {
        return numHashFunctions;
    }
}
