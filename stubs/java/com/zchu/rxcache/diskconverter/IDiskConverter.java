// Stand-in for z-chu RxCache's diskconverter.IDiskConverter (see RxCache.java).
package com.zchu.rxcache.diskconverter;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

public interface IDiskConverter {
    Object load(InputStream source, Type type);
    boolean writer(OutputStream sink, Object data);
}
