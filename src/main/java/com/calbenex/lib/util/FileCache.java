/*
 * Caches strings in files under a directory, one file per key hash, with an optional expiry
 * header. getInstance keeps one FileCache per directory and process id. Each FileCache wraps a
 * DiskLruCache that tracks the file count, total bytes and last access times. When a new write
 * would pass the count or byte limit, it deletes the least recently accessed files. readString
 * refreshes the access time, removes entries whose header shows they have expired, and strips any
 * header.
 */
package com.calbenex.lib.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class FileCache {
	/**
	 * Keyed by the directory's absolute path plus "_" and the process id.
	 */
	private static Map<String, FileCache> instances = new HashMap<String, FileCache>();

	private FileCache(File cacheDir, long maxMemory, int maxCount) {
		// Throws when the directory neither exists nor can be created.
		if ((cacheDir.exists()) || (cacheDir.mkdirs())) {
			this.diskCache = new DiskLruCache(cacheDir, maxMemory, maxCount);
		} else
			throw new RuntimeException("can't make dirs in "
					+ cacheDir.getAbsolutePath());
	}

	public static FileCache getInstance(Context context) {
		// Uses the "CacheUtils" subdirectory of the app cache dir.
		return getInstance(context, "CacheUtils");
	}

	public static FileCache getInstance(Context context, String name) {
		// Default limits are 50,000,000 bytes and Integer.MAX_VALUE files.
		return getInstance(new File(context.getCacheDir(), name), 50000000L,
				2147483647);
	}

	public static FileCache getInstance(File cacheDir, long maxMemory,
			int maxCount) {
		// The string form of the absolute File equals getAbsolutePath, so this lookup key matches
		// the key used by put below.
		FileCache fileCache = (FileCache) instances.get(cacheDir
				.getAbsoluteFile() + getProcessSuffix());

		if (fileCache == null) {
			fileCache = new FileCache(cacheDir, maxMemory, maxCount);
			instances.put(cacheDir.getAbsolutePath() + getProcessSuffix(),
					fileCache);
		}

		return fileCache;
	}

	private static String getProcessSuffix() {
		return "_" + android.os.Process.myPid();
	}

	private DiskLruCache diskCache;

	public String readString(String key) {
		// Refreshes the access time before reading, so a read entry becomes the last one to be
		// evicted.
		File file = diskCache.touch(key);
		if (!file.exists())
			return null;

		BufferedReader br = null;
		// Reads the whole file into s, header included, 1024 chars at a time.
		String s = "";
		try {
			br = new BufferedReader(new FileReader(file));
			char[] buffer = new char[1024];
			int n;
			while ((n = br.read(buffer)) != -1) {
				s += new String(buffer, 0, n);
			}
			// The expiry check runs on the raw text. Entries with no header never count as
			// expired.
			if (CacheEntryCodec.isStringExpired(s)) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Deletes the file and lowers the tracked count and size, so an expired entry
				// reads as absent.
				remove(key);
				return null;
			}
			// Drops the header when it is present. Text written by plain writeString comes back
			// unchanged.
			s = CacheEntryCodec.decode(s);
		} catch (IOException ex) {
			ex.printStackTrace();
			// Any I/O error while reading gives null.
			s = null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return s;
	}

	public void clear() {
		this.diskCache.clear();
	}

	public void writeString(String key, String str) {
		// Files are named by key.hashCode(), so keys with equal hashes share one file.
		// An earlier file for the key is dropped first, so its bytes are not counted twice.
		remove(key);
		File file = this.diskCache.fileFor(key);
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(file), 1024);
			bw.write(str);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.flush();
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs even when writing failed. The cache records whatever length the file has on
			// disk.
			diskCache.addFile(file);
		}
	}

	public void writeStringWithExpiry(String key, String str,
			int expirySeconds) {
		// For example, expiry 60 at a clock reading of 42 ms stores "0000000000042-60 " followed
		// by str.
		str = CacheEntryCodec.encode(expirySeconds, str);
		writeString(key, str);
	}

	public boolean remove(String key) {
		return this.diskCache.remove(key);
	}

	/**
	 * Prefixes cached strings with a 13-digit creation time and an expiry in
	 * seconds ("time-seconds "), and reads them back.
	 */
	private static class CacheEntryCodec {
		/**
		 * Compares each byte with the char and returns the first matching index, or -1.
		 */
		private static int indexOfByte(byte[] arr, char c) {
			for (int i = 0; i < arr.length; ++i) {
				if (arr[i] == c) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Left-pads the time to 13 digits, so the '-' always sits at index 13.
		 */
		private static String createHeaderPrefix(int expirySeconds) {
			String s = "" + System.currentTimeMillis();
			while (s.length() < 13) {
				s = "0" + s;
			}
			return s + "-" + expirySeconds + " ";
		}

		/**
		 * Headerless data reports false, so only entries written with an expiry can expire.
		 */
		private static boolean isExpired(byte[] rawData) {
			String[] hh = splitHeader(rawData);
			if ((hh == null) || (hh.length != 2)) {
				return false;
			}
			String expiryA = hh[0];
			while (expiryA.startsWith("0")) {
				expiryA = expiryA.substring(1, expiryA.length());
			}
			long createdTime = Long.valueOf(expiryA).longValue();
			long expirySec = Long.valueOf(hh[1]).longValue();
			// For example, with a creation time of 42 and 60 seconds, the entry expires once the
			// clock passes 60042 ms.
			return System.currentTimeMillis() > createdTime + expirySec * 1000L;
		}

		/**
		 * Copies at most up to the end of data. Any positions past that stay zero in the result.
		 */
		private static byte[] copyRange(byte[] data, int from, int to) {
			int len = to - from;
			if (len < 0) {
				throw new IllegalArgumentException(from + " > " + to);
			}
			byte[] res = new byte[len];
			System.arraycopy(data, from, res, 0, Math.min(data.length - from,
					len));
			return res;
		}

		private static String encode(int expirySeconds, String s) {
			return createHeaderPrefix(expirySeconds) + s;
		}

		/**
		 * A header needs more than 15 bytes, a '-' (45) at index 13, and a first space after index
		 * 14, so the expiry has at least one digit.
		 */
		private static boolean hasHeader(byte[] rawData) {
			return (rawData != null)
					&& (rawData.length > 15)
					&& (rawData[13] == 45)
					&& ((indexOfByte(rawData, ' ')) > 14);
		}

		private static boolean isStringExpired(String data) {
			return isExpired(data.getBytes());
		}

		private static String[] splitHeader(byte[] rawData) {
			if (!hasHeader(rawData)) {
				return null;
			}
			// Splits the header into the 13-digit creation time and the expiry digits between the
			// '-' and the first space.
			return new String[] {
					new String(copyRange(rawData, 0, 13)),
					new String(copyRange(rawData, 14,
							indexOfByte(rawData, ' '))) };
		}

		private static String decode(String s) {
			// Null passes through. Otherwise, only text that carries a header is cut after its
			// first space.
			return (s == null) || (!hasHeader(s.getBytes())) ? s : s
					.substring(s.indexOf(' ') + 1, s.length());
		}
	}

	/**
	 * Tracks cache files for eviction. lastAccess maps each tracked file to its last access time
	 * in ms, and totalSize and fileCount hold the running totals.
	 */
	public class DiskLruCache {
		protected File directory;
		private final long maxSize;
		private final int maxCount;
		private final AtomicLong totalSize;
		private final AtomicInteger fileCount;
		private final Map<File, Long> lastAccess = Collections
				.synchronizedMap(new HashMap<File, Long>());

		private DiskLruCache(File directory, long maxSize, int maxCount) {
			this.directory = directory;
			this.maxSize = maxSize;
			this.maxCount = maxCount;
			this.totalSize = new AtomicLong();
			this.fileCount = new AtomicInteger();

			// The existing files are scanned on a background thread, so the totals start at zero
			// until that scan finishes.
			loadExisting();
		}

		private File touch(String key) {
			File file = fileFor(key);
			Long time = Long.valueOf(System.currentTimeMillis());
			// Only a file that exists is tracked, so eviction never picks one it cannot delete.
			if (file.setLastModified(time.longValue())) {
				this.lastAccess.put(file, time);
			}
			return file;
		}

		/**
		 * When the scan ends, it sets the totals outright, replacing whatever values they held at
		 * that moment.
		 */
		private void loadExisting() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					File[] files = directory.listFiles();
					int totalSize = 0;
					int fileCount = 0;
					if (files != null) {
						File[] arrayOfFile;
						int j = (arrayOfFile = files).length;

						for (int i = 0; i < j; ++i) {
							File file = arrayOfFile[i];
							long fileDateTime = file.lastModified();
							totalSize += fileSize(file);
							++fileCount;
							FileCache.DiskLruCache.this.lastAccess.put(file,
									Long.valueOf(fileDateTime));
						}
						FileCache.DiskLruCache.this.totalSize.set(totalSize);
						FileCache.DiskLruCache.this.fileCount.set(fileCount);
					}
				}
			}).start();
		}

		/**
		 * First evicts until one more file fits the count limit. For example, with a maxCount of 3
		 * and 3 files, one file is evicted and the count drops to 2 before this file raises it to
		 * 3. It then evicts until the new file's bytes fit under maxSize.
		 */
		private void addFile(File file) {
			int i = fileCount.get();
			while (i + 1 > this.maxCount) {
				long size = evictOldest();
				this.totalSize.addAndGet(-size);
				i = this.fileCount.addAndGet(-1);
			}
			this.fileCount.addAndGet(1);

			long usedMemory = fileSize(file);
			long totalMemory = this.totalSize.get();
			while (totalMemory + usedMemory > this.maxSize) {
				long size = evictOldest();
				totalMemory = this.totalSize.addAndGet(-size);
			}
			this.totalSize.addAndGet(usedMemory);

			// Stamps the new file as just accessed, so it is the last candidate for eviction.
			Long now = Long.valueOf(System.currentTimeMillis());
			file.setLastModified(now.longValue());
			this.lastAccess.put(file, now);
		}

		private long fileSize(File file) {
			return file.length();
		}

		/**
		 * The file name is the decimal key.hashCode(), which may be negative.
		 */
		private File fileFor(String key) {
			return new File(this.directory, "" + key.hashCode());
		}

		/**
		 * Deletes every file in the directory and forgets all access times.
		 */
		private void clear() {
			this.lastAccess.clear();
			this.totalSize.set(0L);
			File[] files = this.directory.listFiles();
			if (files != null) {
				File[] arrayOfFile;
				int j = (arrayOfFile = files).length;
				for (int i = 0; i < j; ++i) {
					File f = arrayOfFile[i];
					f.delete();
				}
			}
		}

		/**
		 * Scans for the smallest access time. It returns that file's length read before deletion,
		 * or 0 when nothing is tracked.
		 */
		private long evictOldest() {
			if (this.lastAccess.isEmpty()) {
				return 0L;
			}
			File oldestFile = null;
			long oldestTime = 0L;

			Set entrys = this.lastAccess.entrySet();
			// A synchronizedMap must be locked by hand while it is iterated.
			synchronized (this.lastAccess) {
				Iterator iterator = entrys.iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					if (oldestFile == null) {
						oldestFile = (File) entry.getKey();
						oldestTime = ((Long) entry.getValue()).longValue();
					} else {
						Long t = (Long) entry.getValue();
						if (t.longValue() < oldestTime) {
							oldestFile = (File) entry.getKey();
							oldestTime = t.longValue();
						}
					}
				}
			}
			long fileSize = fileSize(oldestFile);
			if (oldestFile.delete()) {
				this.lastAccess.remove(oldestFile);
			}
			return fileSize;
		}

		private boolean remove(String key) {
			File file = fileFor(key);
			// The length is read before delete, because a deleted file reports a length of 0.
			long size = fileSize(file);
			boolean deleted = file.delete();
			if (deleted) {
				this.lastAccess.remove(file);
				this.fileCount.addAndGet(-1);
				this.totalSize.addAndGet(-size);
			}
			return deleted;
		}
	}
}
