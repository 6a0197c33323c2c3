/*
 * Keeps a size-bounded store of files on disk, where each key owns valueCount files and the least
 * recently accessed entries are deleted once the byte total passes maxSize. open() replays the
 * journal into lruEntries and size, or wipes the directory and starts a fresh journal if the old
 * one cannot be read. Writes go through edit(), whose Editor writes temporary dirty files.
 * commit() or abort() then runs completeEdit, which swaps those files in or deletes them, logs the
 * outcome, trims and may compact the journal.
 */
package com.alvevo.international.data.account;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache of files on disk, each entry holding valueCount files, kept under maxSize bytes by
 * evicting the least recently used entries. A journal file records the entries so the cache
 * survives restarts: "DIRTY key" while an edit is open, "CLEAN key len..." after a commit,
 * "REMOVE key" after a removal or an aborted first edit, "READ key" on access.
 */
public final class DiskLruCache implements Closeable {

    /**
     * The journal begins with five header lines: MAGIC, the format version "1", appVersion,
     * valueCount and an empty line. readJournal rejects any file whose header differs.
     */
    static final String JOURNAL_FILE = "journal";
    static final String JOURNAL_FILE_TMP = "journal.tmp";
    static final String MAGIC = "libcore.io.DiskLruCache";

    private final File directory;
    private final File journalFile;
    private final File journalFileTmp;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    /**
     * Sum of the recorded lengths of every committed value file, in bytes; trimToSize compares it
     * with maxSize.
     */
    private long size;
    private Writer journalWriter;
    /**
     * Counts journal lines beyond one per live entry. completeEdit rewrites the journal once this
     * count reaches 2000 and is at least the number of entries.
     */
    private int redundantOpCount;
    /**
     * Access-ordered map (third argument true): each get or put moves the key to the end.
     * Iteration therefore starts at the least recently used entry, which is the order trimToSize
     * evicts in.
     */
    private final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<>(0, 0.75f, true);

    /** Thrown when the cache was closed before a call. */
    public static class CacheClosedException extends IllegalStateException {
        public CacheClosedException(String message) {
            super(message);
        }
    }

    /** Thrown when a committed edit would not fit even in an empty cache. */
    public static class CacheFullException extends IllegalStateException {
        public CacheFullException(String message) {
            super(message);
        }
    }

    /** Thrown when an entry's first edit is committed without a value for every index. */
    public static class NotReadableException extends IllegalStateException {
        public NotReadableException(String message) {
            super(message);
        }
    }

    public static final class Util {
        public static final Charset UTF_8 = Charset.forName("UTF-8");

        /**
         * Copies the reader in 1024-char chunks into a string and closes the reader even when a
         * read throws.
         */
        public static String readFully(Reader reader) throws IOException {
            try {
                StringWriter writer = new StringWriter();
                char[] buffer = new char[1024];
                int count;
                while ((count = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, count);
                }
                return writer.toString();
            } finally {
                reader.close();
            }
        }
    }

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.journalFile = new File(directory, JOURNAL_FILE);
        this.journalFileTmp = new File(directory, JOURNAL_FILE_TMP);
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        // Both limits must be positive; zero or negative values throw before anything on disk is
        // touched.
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be > 0");
        }
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        if (cache.journalFile.exists()) {
            try {
                cache.readJournal();
                cache.journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cache.journalFile, true), Util.UTF_8));
                return cache;
            } catch (IOException | RuntimeException journalIsCorrupt) {
                cache.delete();
            }
        }
        directory.mkdirs();
        // A new instance is needed because a failed readJournal may have left partial entries and
        // a partial size in the old one.
        cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        cache.rebuildJournal();
        return cache;
    }

    private void readJournal() throws IOException {
        List<String> lines = Files.readAllLines(journalFile.toPath(), Util.UTF_8);
        if (lines.size() < 5 || !MAGIC.equals(lines.get(0)) || !"1".equals(lines.get(1))
                || !Integer.toString(appVersion).equals(lines.get(2))
                || !Integer.toString(valueCount).equals(lines.get(3)) || !"".equals(lines.get(4))) {
            throw new IOException("unexpected journal header");
        }
        // Lines are replayed in order, so the last line for a key decides its state. REMOVE drops
        // the key, CLEAN sets its lengths, DIRTY marks an open edit, and READ only moves the key
        // in the access order.
        for (String line : lines.subList(5, lines.size())) {
            String[] parts = line.split(" ");
            String key = parts[1];
            if (parts[0].equals("REMOVE")) {
                lruEntries.remove(key);
                continue;
            }
            Entry entry = lruEntries.get(key);
            if (entry == null) {
                entry = new Entry(key);
                lruEntries.put(key, entry);
            }
            // A CLEAN line whose count of lengths differs from valueCount falls through to the
            // last branch and is rejected.
            if (parts[0].equals("CLEAN") && parts.length == 2 + valueCount) {
                entry.readable = true;
                entry.currentEditor = null;
                for (int i = 0; i < valueCount; i++) {
                    entry.lengths[i] = Long.parseLong(parts[i + 2]);
                }
            } else if (parts[0].equals("DIRTY")) {
                entry.currentEditor = new Editor(entry);
            } else if (!parts[0].equals("READ")) {
                throw new IOException("unexpected journal line: " + line);
            }
        }
        // Every line after the header that did not leave a live entry counts as redundant: 12
        // lines for 4 surviving keys give 8. This is counted before the dirty entries below are
        // removed.
        redundantOpCount = lines.size() - 5 - lruEntries.size();
        // Entries left dirty by a crash are dropped with their files.
        for (Iterator<Entry> i = lruEntries.values().iterator(); i.hasNext(); ) {
            Entry entry = i.next();
            if (entry.currentEditor == null) {
                for (int t = 0; t < valueCount; t++) {
                    size += entry.lengths[t];
                }
            } else {
                entry.currentEditor = null;
                for (int t = 0; t < valueCount; t++) {
                    entry.getCleanFile(t).delete();
                    entry.getDirtyFile(t).delete();
                }
                i.remove();
            }
        }
    }

    private synchronized void rebuildJournal() throws IOException {
        if (journalWriter != null) {
            journalWriter.close();
        }
        // The whole journal is written to the temporary file first, one line per entry, so the old
        // journal stays intact until the rename.
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFileTmp), Util.UTF_8))) {
            writer.write(MAGIC + "\n1\n" + appVersion + "\n" + valueCount + "\n\n");
            for (Entry entry : lruEntries.values()) {
                writer.write(entry.currentEditor != null ? "DIRTY " + entry.key + '\n' : "CLEAN " + entry.key + entry.getLengths() + '\n');
            }
        }
        // File.renameTo can fail when the target exists on some platforms, so the old journal is
        // deleted and the rename is tried again.
        if (!journalFileTmp.renameTo(journalFile)) {
            journalFile.delete();
            journalFileTmp.renameTo(journalFile);
        }
        redundantOpCount = 0;
        journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), Util.UTF_8));
    }

    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        Entry entry = lruEntries.get(key);
        // Returns null for unknown keys, for entries whose first edit was never committed, and
        // when any clean file is missing from disk.
        if (entry == null || !entry.readable) {
            return null;
        }
        for (int i = 0; i < valueCount; i++) {
            if (!entry.getCleanFile(i).exists()) {
                return null;
            }
        }
        // The lookup above already moved the entry to the most recently used end; the READ line
        // lets a reopened cache rebuild the same order.
        redundantOpCount++;
        journalWriter.append("READ ").append(key).append('\n');
        journalWriter.flush();
        return new Snapshot(entry);
    }

    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        Entry entry = lruEntries.get(key);
        // Allows one editor per entry: a second edit() while one is open returns null rather than
        // waiting.
        if (entry == null) {
            entry = new Entry(key);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        // DIRTY is flushed before the editor is returned, so if the process ends mid-edit, the
        // next open() finds the key dirty and drops it.
        journalWriter.write("DIRTY " + key + '\n');
        journalWriter.flush();
        return editor;
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        // An editor that has already committed or aborted is no longer the current one, so a
        // second commit or abort throws here.
        if (entry.currentEditor != editor) {
            throw new IllegalStateException();
        }
        // The first commit must supply every index; a missing dirty file aborts the edit and
        // throws. Later commits may rewrite only some indexes.
        if (success && !entry.readable) {
            for (int i = 0; i < valueCount; i++) {
                if (!entry.getDirtyFile(i).exists()) {
                    editor.abort();
                    throw new NotReadableException("Newly created entry didn't create value for index " + i);
                }
            }
        }
        long added = 0;
        // Each written index replaces its clean file and adds its size change to added, while
        // unwritten indexes keep their old file and length. Example: lengths [100, 50] with only
        // index 0 rewritten to 300 bytes give added 200 and lengths [300, 50]. An abort deletes
        // the dirty files.
        for (int i = 0; i < valueCount; i++) {
            File dirty = entry.getDirtyFile(i);
            if (success) {
                if (dirty.exists()) {
                    File clean = entry.getCleanFile(i);
                    clean.delete();
                    dirty.renameTo(clean);
                    long oldLength = entry.lengths[i];
                    entry.lengths[i] = clean.length();
                    added += entry.lengths[i] - oldLength;
                }
            } else {
                dirty.delete();
            }
        }
        // Compares this commit's growth with maxSize: with maxSize 1000 and added 1200 the entry
        // is removed and CacheFullException is thrown. currentEditor is cleared first because
        // remove() refuses entries under edit. size is raised first because remove() subtracts
        // every current length.
        if (success && added > maxSize) {
            // The entry alone exceeds the cache: it is dropped rather than kept over the cap.
            entry.currentEditor = null;
            entry.readable = true;
            size += added;
            remove(entry.key);
            throw new CacheFullException("entry of " + added + " bytes exceeds max size " + maxSize);
        }
        size += added;
        redundantOpCount++;
        entry.currentEditor = null;
        // The entry keeps a CLEAN line if it was committed before or this edit succeeded; only an
        // aborted first edit drops the key from both the map and the journal.
        if (entry.readable | success) {
            entry.readable = true;
            journalWriter.write("CLEAN " + entry.key + entry.getLengths() + '\n');
        } else {
            lruEntries.remove(entry.key);
            journalWriter.write("REMOVE " + entry.key + '\n');
        }
        journalWriter.flush();
        trimToSize();
        if (redundantOpCount >= 2000 && redundantOpCount >= lruEntries.size()) {
            rebuildJournal();
        }
    }

    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        Entry entry = lruEntries.get(key);
        // Returns false for unknown keys and for entries with an open editor, leaving their files
        // on disk.
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            File file = entry.getCleanFile(i);
            if (file.exists() && !file.delete()) {
                throw new IOException("failed to delete " + file);
            }
            // Subtracts the recorded length even when the file was already gone, so size stays the
            // sum over live entries.
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        redundantOpCount++;
        // Written through the buffered writer without a flush here; a later flush, completeEdit or
        // close pushes it out.
        journalWriter.append("REMOVE ").append(key).append('\n');
        lruEntries.remove(key);
        return true;
    }

    private void trimToSize() throws IOException {
        // Iterates over a copy of the keys because remove() changes the map. Keys come least
        // recently used first, and entries under edit are passed over because remove() returns
        // false for them.
        for (String key : new ArrayList<>(lruEntries.keySet())) {
            if (size <= maxSize) {
                return;
            }
            remove(key);
        }
    }

    public synchronized long size() {
        return size;
    }

    public File getDirectory() {
        return directory;
    }

    public synchronized boolean isClosed() {
        return journalWriter == null;
    }

    private void checkNotClosed() {
        if (journalWriter == null) {
            throw new CacheClosedException("cache is closed");
        }
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
        journalWriter.flush();
    }

    @Override
    public synchronized void close() throws IOException {
        if (journalWriter == null) {
            return;
        }
        // Aborts over a copy of the entries because aborting a first edit removes its key from the
        // map.
        for (Entry entry : new ArrayList<>(lruEntries.values())) {
            if (entry.currentEditor != null) {
                entry.currentEditor.abort();
            }
        }
        trimToSize();
        journalWriter.close();
        journalWriter = null;
    }

    /** Closes the cache and deletes everything in its directory. */
    public void delete() throws IOException {
        close();
        deleteContents(directory);
    }

    private static void deleteContents(File dir) {
        // listFiles returns null for a missing path or a non-directory, which ends the recursion;
        // subdirectories are emptied before they are deleted.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    /** The values of an entry as they were when it was read. */
    public final class Snapshot {
        /**
         * Holds the live entry, so getFile and getLength read it at each call and see any commit
         * made after get().
         */
        private final Entry entry;

        private Snapshot(Entry entry) {
            this.entry = entry;
        }

        public File getFile(int index) {
            return entry.getCleanFile(index);
        }

        public InputStream getInputStream(int index) throws IOException {
            return new FileInputStream(entry.getCleanFile(index));
        }

        public long getLength(int index) {
            return entry.lengths[index];
        }
    }

    /** Writes the values of an entry; they become visible on commit. */
    public final class Editor {
        private final Entry entry;

        private Editor(Entry entry) {
            this.entry = entry;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                if (entry.currentEditor != this) {
                    throw new IllegalStateException();
                }
                File dirty = entry.getDirtyFile(index);
                try {
                    return new FileOutputStream(dirty);
                } catch (FileNotFoundException e) {
                    // Opening fails when the directory was deleted under the cache, so the
                    // directory is recreated and the open is tried once more; a second failure
                    // passes to the caller.
                    directory.mkdirs();
                    return new FileOutputStream(dirty);
                }
            }
        }

        public void commit() throws IOException {
            completeEdit(this, true);
        }

        public void abort() throws IOException {
            completeEdit(this, false);
        }
    }

    /**
     * Per-key record. lengths has one slot per value index, readable becomes true after the first
     * successful commit, and currentEditor is non-null only while an edit is open.
     */
    private final class Entry {
        private final String key;
        private final long[] lengths;
        private boolean readable;
        private Editor currentEditor;

        private Entry(String key) {
            this.key = key;
            this.lengths = new long[valueCount];
        }

        String getLengths() {
            // Each length is preceded by a space so it can follow the key directly: lengths [300,
            // 50] give " 300 50", which readJournal splits back into parts 2 and up.
            StringBuilder result = new StringBuilder();
            for (long size : lengths) {
                result.append(' ').append(size);
            }
            return result.toString();
        }

        File getCleanFile(int i) {
            // Value files are named key.index and pending ones key.index.tmp, so key "a" at index
            // 1 gives a.1 and a.1.tmp. Journal lines are split on spaces, so keys must contain no
            // space or line break.
            return new File(directory, key + "." + i);
        }

        File getDirtyFile(int i) {
            return new File(directory, key + "." + i + ".tmp");
        }
    }
}
