// Stand-in for z-chu RxCache's data.ResultFrom (see RxCache.java).
package com.zchu.rxcache.data;

public enum ResultFrom { Remote, Memory, Disk }
