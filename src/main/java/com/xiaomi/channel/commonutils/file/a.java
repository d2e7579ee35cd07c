/*
 * Provides static IO helpers: quiet, null-tolerant closing of descriptors, readers, streams and
 * writers, a recursive zip writer, and a routine that reads a whole stream into memory. The zip
 * and read methods call these close overloads in their finally blocks, so callers never see a
 * close failure. Java picks the OutputStream overload for a ZipOutputStream or a
 * ByteArrayOutputStream, which flushes before it closes.
 */
package com.xiaomi.channel.commonutils.file;

import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class a {

	public static final String[] a = { "jpg", "png", "bmp", "gif", "webp" };

	/**
	 * Closes the descriptor if non-null; an IOException on close is ignored.
	 */
	public static void a(ParcelFileDescriptor descriptor) {
		if (descriptor != null) {
			try {
				descriptor.close();
			} catch (IOException ioe) {
				// ignore
			}
		}
	}
	
	public static void a(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }
	
	public static void a(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    public static void a(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }
    
    /**
     * Flush and close are attempted separately, so a failed flush still lets close run.
     */
    public static void a(OutputStream output) {
        if (output != null) {
            try {
                output.flush();
            } catch (IOException ioe) {
                // ignore
            }
            
            try {
                output.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }
	
	/**
	 * Truncates destinationFile and writes sourceFile into it as a zip; the stream is always
	 * closed in finally.
	 */
	public static void a(File destinationFile, File sourceFile) {
	    ZipOutputStream zos = null;
	    try { 
	        // Passing false truncates any existing destination before anything is written.
	        FileOutputStream os = new FileOutputStream(destinationFile, false);
	        zos = new ZipOutputStream(os);
	        // A null name puts the source at the archive root: a plain file is stored under a
	        // timestamp name, and a directory's own entry is the bare separator.
	        a(zos, sourceFile, null, null);
	    } catch (FileNotFoundException e) {
	        // destination cannot be opened: nothing is written
	    } catch (IOException e) { 
	    	com.xiaomi.channel.commonutils.logger.b.a("zip file failure + " + e.getMessage());
	    } finally {
	        // The OutputStream overload flushes and then closes the zip stream, which finishes the
	        // archive. zos is null only when the FileOutputStream could not be opened, and the
	        // overload skips null.
	        a(zos); 
	    } 
	}

    /**
     * Recursively adds a file or directory tree to zos; IO errors are logged and the rest of this
     * call is skipped, not thrown.
     */
    public static void a(ZipOutputStream zos, File file, String fileAddedName, FileFilter fileFilter) {
        InputStream is = null;
        // A null name is treated as empty, which selects the root-level naming below.
        if (fileAddedName == null) {
            fileAddedName = "";
        }
        try {
            // The filter applies only to this level; children listed by it recurse with no filter.
            if (file.isDirectory()) {
                File files[];
                if (fileFilter != null) {
                    files = file.listFiles(fileFilter);
                } else {
                    files = file.listFiles();
                }
                // With an empty name the directory entry is just the separator.
                ZipEntry zipEntry = new ZipEntry(fileAddedName + File.separator);
                zos.putNextEntry(zipEntry);
                String prefix;
                if (TextUtils.isEmpty(fileAddedName)) {
                    prefix = "";
                } else {
                    prefix = fileAddedName + File.separator;
                }
                // listFiles returns null when the path cannot be listed; the loop is then skipped.
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        // Each child is named by its path inside the archive. A directory named
                        // "logs" with child "a.txt" gives "logs/a.txt", and at the root the prefix
                        // is empty, so the child is just "a.txt".
                        a(zos, files[i], prefix + files[i].getName(), null);
                    }
                }
                // A second pass adds files matched by b, with the given filter passed on; these
                // names get an extra separator after the prefix.
                File[] hiddenImageFiles = file.listFiles(new b());
                if (hiddenImageFiles != null) {
                    int hiddenImageLength = hiddenImageFiles.length;
                    for (int i = 0; i < hiddenImageLength; i++) {
                        File hiddenImageFile = hiddenImageFiles[i];
                        a(zos, hiddenImageFile, prefix + File.separator + hiddenImageFile.getName(), fileFilter);
                    }
                }
            } else {
                // Files are copied in 1 KB chunks. Each read's count bounds the write, so a short
                // final read copies only the bytes it got.
                int bufferSize = 1024;
                byte b[] = new byte[bufferSize];
                // 将文件放入zip
                if (!TextUtils.isEmpty(fileAddedName)) {
                    ZipEntry imgEntry = new ZipEntry(fileAddedName);
                    // No closeEntry is called here; the next putNextEntry or the final close of
                    // the stream ends this entry.
                    zos.putNextEntry(imgEntry);
                } else {
                    // A file given with no name is stored under the current time in milliseconds
                    // plus .txt.
                    Date now = new Date();
                    ZipEntry imgEntry = new ZipEntry(String.valueOf(now.getTime()) + ".txt");
                    zos.putNextEntry(imgEntry);
                }
                is = new FileInputStream(file);
                int readSize;
                while ((readSize = is.read(b)) != -1) {
                    zos.write(b, 0, readSize);
                }
            }
        } catch (IOException e) {
			com.xiaomi.channel.commonutils.logger.b.d("zipFiction failed with exception:" + e.toString());
        } finally {
            // is stays null for directories and the InputStream overload skips null, so only a
            // file's own stream is closed here.
            a(is);
        }
    }
    
    /**
     * Reads the whole stream into memory and closes it; returns null on any exception.
     */
    public static byte[] b(InputStream inputStream) {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        // Reads in 8 KB chunks, and the whole stream builds up in memory, so its length is limited
        // only by the heap.
        int bufferSize = 1024 * 8;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        try {
            // The loop stops on a read of 0 as well as on end of stream (-1).
            while ((len = inputStream.read(buffer, 0, bufferSize)) > 0) {
                byteBuffer.write(buffer, 0, len);
            }
            byte[] resultBytes = byteBuffer.toByteArray();
            return resultBytes;
        } catch (Exception e) {
            e.printStackTrace();
            // An empty stream yields an empty array, never null. null means some read threw, and
            // any exception, runtime ones included, ends up here.
            return null;
        } finally {
            // The caller's stream is always closed, even though the caller passed it in, so
            // callers must not use it afterwards. The result is taken before this block runs, and
            // closing a ByteArrayOutputStream does not affect it.
            a(inputStream);
            a(byteBuffer);
        }
    }
}
