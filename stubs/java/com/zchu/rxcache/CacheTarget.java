// Stand-in for z-chu RxCache's CacheTarget (see RxCache.java).
package com.zchu.rxcache;

public enum CacheTarget { Memory, Disk, MemoryAndDisk }
