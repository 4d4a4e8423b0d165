/*
 * Names the stores RxCache.save writes to; MemoryAndDisk answers true to both support checks.
 */
package com.talriren.rxcache;

/**
 * Where RxCache.save keeps a value.
 */
public enum CacheTarget {
    Memory,
    Disk,
    MemoryAndDisk;

    public boolean supportMemory() {
        return this == Memory || this == MemoryAndDisk;
    }

    public boolean supportDisk() {
        return this == Disk || this == MemoryAndDisk;
    }
}
