// Stand-in for z-chu RxCache's diskconverter.SerializableDiskConverter (see RxCache.java): Java serialisation.
package com.zchu.rxcache.diskconverter;

import java.io.*;
import java.lang.reflect.Type;

public class SerializableDiskConverter implements IDiskConverter {
    @Override
    public Object load(InputStream source, Type type) {
        try {
            return new ObjectInputStream(source).readObject();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean writer(OutputStream sink, Object data) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(sink);
            out.writeObject(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
