/*
 * Keeps values in an LruCache as live objects weighed by their converted byte length, and on disk
 * as one converter-written file named by the key's MD5. save and load return cold Observables
 * whose work runs only on subscription. The file helpers synchronize on the cache, so reads,
 * writes, deletes and the trim after each write do not interleave. The version check runs once, in
 * the constructor, before any save or load can happen.
 */
package com.talriren.rxcache;

import android.util.LruCache;

import com.talriren.rxcache.data.CacheResult;
import com.talriren.rxcache.diskconverter.IDiskConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * A key-value cache in memory and on disk. In memory it keeps values up to memoryMax bytes (each
 * value counted by the size of its converted form), dropping the least recently used. On disk each
 * key has one file in diskDir, written by the disk converter; when the files pass diskMax bytes
 * the oldest are deleted. Files written under another appVersion are deleted when the cache is
 * built.
 */
public class RxCache {
    /**
     * Holds appVersion as UTF-8 text; trimDisk never counts or deletes it, but on a mismatch
     * prepareDiskDir deletes it with the rest and then writes it again.
     */
    private static final String VERSION_FILE_NAME = ".version";

    private final int appVersion;
    private final File diskDir;
    private final IDiskConverter diskConverter;
    private final long diskMax;
    /**
     * Maps keys to the stored objects themselves; sizeOf below makes the LruCache limit a byte
     * budget.
     */
    private final LruCache<String, MemoryEntry> memory;

    private RxCache(Builder builder) {
        this.appVersion = builder.appVersion;
        this.diskDir = builder.diskDir;
        this.diskConverter = builder.diskConverter;
        this.diskMax = builder.diskMax;
        // android.util.LruCache rejects a max size of 0 or less, so a Builder that never set
        // memoryMax fails here.
        this.memory = new LruCache<String, MemoryEntry>(builder.memoryMax) {
            @Override
            protected int sizeOf(String key, MemoryEntry entry) {
                return entry.size;
            }
        };
        // Runs last, after diskDir and appVersion are set, and does its disk I/O on the thread
        // that builds the cache.
        prepareDiskDir();
    }

    /**
     * Stores value under key where target says. Emits true when every store succeeded; a value
     * larger than diskMax is not kept on disk and gives false.
     */
    public <T> Observable<Boolean> save(final String key, final T value, final CacheTarget target) {
        // fromCallable defers the work until subscription and repeats it for each subscriber; an
        // exception from the converter or from writeFile arrives as onError.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Converting first means a value the converter cannot write changes neither store.
                byte[] bytes = convert(value);
                boolean saved = true;
                // A copy the target leaves out is removed, so a load never finds an older value.
                if (target.supportMemory()) {
                    memory.put(key, new MemoryEntry(value, bytes.length));
                } else {
                    memory.remove(key);
                }
                if (target.supportDisk()) {
                    // Example: with diskMax 1000, a 1200-byte value still goes into memory, but
                    // writeFile deletes the old file and the save emits false.
                    saved = writeFile(key, bytes);
                } else {
                    // So a Memory-only save emits false only when an old file could not be
                    // deleted.
                    saved = deleteFile(key);
                }
                return saved;
            }
        });
    }

    /**
     * Emits the value stored under key, from memory or else from disk (a value read from disk is
     * kept in memory too), then completes. Emits nothing when the key is not cached.
     */
    public <T> Observable<CacheResult<T>> load(final String key, final Class<T> type) {
        // create runs subscribe again for each subscriber, so each one sees the stores as they are
        // at that moment.
        return Observable.create(new ObservableOnSubscribe<CacheResult<T>>() {
            @Override
            public void subscribe(ObservableEmitter<CacheResult<T>> emitter) throws Exception {
                MemoryEntry entry = memory.get(key);
                // cast throws ClassCastException when the key holds an object of another class,
                // and the subscriber gets it as onError.
                T value = entry == null ? null : type.cast(entry.value);
                if (value == null) {
                    // A memory miss, including an entry the LruCache evicted, falls back to the
                    // file.
                    value = readFile(key, type);
                    if (value != null) {
                        // The value read from disk is converted again only to size its memory
                        // entry.
                        memory.put(key, new MemoryEntry(value, convert(value).length));
                    }
                }
                if (value != null) {
                    emitter.onNext(new CacheResult<>(key, value));
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Removes key from memory and disk. Returns false only when its file could not be deleted.
     */
    public boolean remove(String key) {
        // Memory is cleared first, so even a false result leaves the key gone from memory.
        memory.remove(key);
        return deleteFile(key);
    }

    private synchronized boolean deleteFile(String key) {
        File file = fileOf(key);
        // A missing file counts as removed, so removing an absent key returns true.
        return !file.exists() || file.delete();
    }

    /**
     * The same bytes size the memory entry and fill the file, so both budgets count the same
     * amount for a value.
     */
    private byte[] convert(Object value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        diskConverter.write(out, value);
        return out.toByteArray();
    }

    private synchronized <T> T readFile(String key, Type type) throws IOException {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return diskConverter.read(in, type);
        }
    }

    private synchronized boolean writeFile(String key, byte[] bytes) throws IOException {
        File file = fileOf(key);
        // Checked before writing because trimDisk never deletes the file just written, so an
        // oversized file would otherwise stay on disk.
        if (bytes.length > diskMax) {
            // The old file goes too, so load cannot return an older value for this key.
            file.delete();
            return false;
        }
        // Created again when absent, since the directory can be removed after build.
        if (!diskDir.exists() && !diskDir.mkdirs()) {
            throw new IOException("Cannot create " + diskDir);
        }
        // Written beside and renamed, so a reader never sees half a file.
        File temp = new File(diskDir, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(bytes);
        }
        // On a failed rename the temp file is removed and the save ends in onError rather than
        // false.
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Cannot write " + file);
        }
        // Trimming after the rename counts the new file's size and spares it.
        trimDisk(file);
        return true;
    }

    /** Deletes the oldest cache files, never keep, until all fit in diskMax. */
    private void trimDisk(File keep) {
        // listFiles gives null when diskDir is gone or unreadable; then nothing is trimmed.
        File[] files = diskDir.listFiles();
        if (files == null) {
            return;
        }
        List<File> cacheFiles = new ArrayList<>();
        long total = 0;
        for (File file : files) {
            // Leftover .tmp files are counted and can be deleted like cache files.
            if (file.isFile() && !file.getName().equals(VERSION_FILE_NAME)) {
                cacheFiles.add(file);
                total += file.length();
            }
        }
        cacheFiles.sort(new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Oldest modification time first; rewriting a key's file makes it newest, so the
                // order follows writes, not reads.
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Example: files of 400, 300 and 500 bytes, oldest first, with diskMax 1000: the total is
        // 1200, the 400-byte file goes, 800 fits and the loop stops. If keep is the 400-byte file,
        // the 300-byte file goes instead and 900 remains.
        for (File file : cacheFiles) {
            if (total <= diskMax) {
                break;
            }
            if (!file.equals(keep)) {
                long length = file.length();
                // A failed delete leaves total unchanged, so the loop moves on to the next older
                // file.
                if (file.delete()) {
                    total -= length;
                }
            }
        }
    }

    /** Clears diskDir when its files were written under another appVersion. */
    private synchronized void prepareDiskDir() {
        // With no directory there is nothing to clear; writeFile tries mkdirs again later.
        if (!diskDir.exists() && !diskDir.mkdirs()) {
            return;
        }
        File versionFile = new File(diskDir, VERSION_FILE_NAME);
        String version = String.valueOf(appVersion);
        byte[] stored = null;
        if (versionFile.exists()) {
            try (InputStream in = new FileInputStream(versionFile)) {
                stored = readAll(in);
            } catch (IOException e) {
                stored = null;
            }
        }
        // Compares the stored bytes with appVersion's decimal text, e.g. appVersion 3 against the
        // bytes of "3"; a missing or unreadable version file counts as a mismatch.
        if (stored != null && Arrays.equals(stored, version.getBytes(StandardCharsets.UTF_8))) {
            return;
        }
        File[] files = diskDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Deletes every plain file, including temp files and the old version file;
                // subdirectories stay.
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        // Written only after clearing, so a crash partway through the clear leaves no matching
        // version and the next build clears again.
        try (OutputStream out = new FileOutputStream(versionFile)) {
            out.write(version.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Without the version file the next build clears the directory again.
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        // read may return fewer bytes than the buffer holds, so only read bytes are copied, until
        // it returns -1 at end of stream.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** The cache file of key: its MD5 in hex, so any key makes a valid file name. */
    private File fileOf(String key) {
        try {
            // MD5 gives 16 bytes, so every name is 32 lowercase hex digits and equal keys always
            // map to the same file.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a negative byte into 0-255, e.g. -1 becomes 255 and prints as ff.
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(diskDir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this branch is reached only on a
            // broken runtime.
            throw new IllegalStateException(e);
        }
    }

    private static final class MemoryEntry {
        final Object value;
        final int size;

        MemoryEntry(Object value, int size) {
            this.value = value;
            // At least 1, so even an empty conversion takes room in the memory budget.
            this.size = Math.max(1, size);
        }
    }

    /**
     * Unset fields keep Java defaults: appVersion 0, diskMax 0, and null diskDir and
     * diskConverter. A null diskDir fails in build, and a null converter fails on the first
     * conversion.
     */
    public static final class Builder {
        private int appVersion;
        private File diskDir;
        private IDiskConverter diskConverter;
        private int memoryMax;
        private long diskMax;

        public Builder appVersion(int appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder diskDir(File diskDir) {
            this.diskDir = diskDir;
            return this;
        }

        public Builder diskConverter(IDiskConverter diskConverter) {
            this.diskConverter = diskConverter;
            return this;
        }

        /** Bytes of values kept in memory. */
        public Builder memoryMax(int memoryMax) {
            this.memoryMax = memoryMax;
            return this;
        }

        /** Bytes of cache files kept on disk. */
        public Builder diskMax(long diskMax) {
            // With 0, every value of one byte or more is refused on disk and its save emits false.
            this.diskMax = diskMax;
            return this;
        }

        public RxCache build() {
            return new RxCache(this);
        }
    }
}
