// Stand-in for z-chu RxCache 2.x (com.zchu.rxcache, not served by the registry): a memory map plus one file per key
// on disk, with only the members the app calls.
package com.zchu.rxcache;

import com.zchu.rxcache.data.CacheResult;
import com.zchu.rxcache.data.ResultFrom;
import com.zchu.rxcache.diskconverter.IDiskConverter;
import com.zchu.rxcache.stategy.IFlowableStrategy;

import java.io.*;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.FlowableTransformer;

public final class RxCache {
    private final int appVersion;
    private final File diskDir;
    private final IDiskConverter converter;
    private final long diskMax;
    private final int memoryMax;
    private final Map<String, CacheResult<Object>> memory = new LinkedHashMap<>(16, 0.75f, true);

    private RxCache(Builder b) {
        appVersion = b.appVersion; diskDir = b.diskDir; converter = b.converter; diskMax = b.diskMax; memoryMax = b.memoryMax;
        if (diskDir != null) diskDir.mkdirs();
    }

    public <T> FlowableTransformer<T, CacheResult<T>> transformFlowable(String key, Type type, IFlowableStrategy strategy) {
        return upstream -> strategy.flow(this, key, upstream, type);
    }

    /** Cached entry of the key, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T> CacheResult<T> load(String key, Type type) {
        CacheResult<Object> hit = memory.get(key);
        if (hit != null) return new CacheResult<>(ResultFrom.Memory, key, (T) hit.getData(), hit.getTimestamp());
        File f = file(key);
        if (diskDir == null || !f.isFile()) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)))) {
            if (in.readInt() != appVersion) return null;
            long time = in.readLong();
            T data = (T) converter.load(in, type);
            return data == null ? null : new CacheResult<>(ResultFrom.Disk, key, data, time);
        } catch (Exception e) {
            f.delete();
            return null;
        }
    }

    public synchronized boolean save(String key, Object value, CacheTarget target) {
        if (value == null) return false;
        long now = System.currentTimeMillis();
        if (target != CacheTarget.Disk && memoryMax > 0) {
            memory.put(key, new CacheResult<>(ResultFrom.Memory, key, value, now));
            while (memory.size() > memoryMax) memory.remove(memory.keySet().iterator().next());
        }
        if (target == CacheTarget.Memory || diskDir == null) return true;
        File f = file(key);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)))) {
            out.writeInt(appVersion);
            out.writeLong(now);
            if (!converter.writer(out, value)) throw new IOException("not writable: " + value.getClass());
        } catch (Exception e) {
            f.delete();
            return false;
        }
        trimDisk();
        return true;
    }

    public synchronized boolean remove(String key) {
        boolean inMemory = memory.remove(key) != null;
        return file(key).delete() || inMemory;
    }

    private void trimDisk() {
        File[] files = diskDir.listFiles();
        if (files == null) return;
        java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File f : files) total += f.length();
        for (int i = 0; i < files.length && total > diskMax; i++) { total -= files[i].length(); files[i].delete(); }
    }

    private File file(String key) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return new File(diskDir, String.format("%032x", new BigInteger(1, d)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private int appVersion = 1;
        private File diskDir;
        private IDiskConverter converter;
        private long diskMax = 50L * 1024 * 1024;
        private int memoryMax = 0;

        public Builder appVersion(int v) { appVersion = v; return this; }
        public Builder diskDir(File dir) { diskDir = dir; return this; }
        public Builder diskConverter(IDiskConverter c) { converter = c; return this; }
        public Builder diskMax(long max) { diskMax = max; return this; }
        public Builder memoryMax(int max) { memoryMax = max; return this; }
        public RxCache build() {
            if (converter == null) converter = new com.zchu.rxcache.diskconverter.SerializableDiskConverter();
            return new RxCache(this);
        }
    }
}
