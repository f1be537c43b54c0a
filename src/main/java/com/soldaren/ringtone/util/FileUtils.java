/*
 * Static helpers for file I/O and file-name handling: renaming, writing text or bytes to a path or
 * to the app's private storage, reading a whole file into memory, copying, and splitting names
 * into base name, extension and last path segment. The write helpers share one pattern. They
 * return true only after the write and close finish, and on an IOException they hand the open
 * stream to closeQuietly and return false instead of throwing. writePrivateFile depends on
 * setContext having been called first, while the name helpers are pure string functions, with
 * getBaseName building on stripExtension.
 */
package com.soldaren.ringtone.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileUtils {
    /**
     * Shared by every caller; writePrivateFile returns false until setContext stores a non-null
     * value here.
     */
    private static Context context = null;

    public static void setContext(Context appcontext) {
        context = appcontext;
    }
    /**
     * 把某个文件重铭名到新的文件名
     *
     * @param oldFileName 旧文件名
     * @param newFileName 新文件名
     */
    public static boolean rename(String oldFileName, String newFileName) {
        if (oldFileName == null || oldFileName.length() == 0) return false;
        if (newFileName == null || newFileName.length() == 0) return false;

        boolean ret = false;
        try {
            File oldFile = new File(oldFileName);
            File newFile = new File(newFileName);
            // File.renameTo reports failure by returning false rather than throwing, and the catch
            // turns any thrown error, such as a SecurityException, into false as well.
            ret = oldFile.renameTo(newFile);
        } catch (Exception e) {
            return false;
        }
        return ret;
    }

    /**
     * 写私有配置文件
     *
     * @param fileName 文件名称
     * @param content  文件内容
     */
    public static boolean writePrivateFile(String fileName, String content) {
        if (context == null) {
            return false;
        }

        boolean success = false;
        OutputStream fout = null;
        try {
            // openFileOutput with MODE_PRIVATE creates or truncates the file in the app's own
            // files directory, so fileName must be a bare name without a path separator.
            fout = context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fout);
            osw.write(content);
            // Closing the writer flushes its buffered characters into fout and closes fout too, so
            // the extra fout.close() that follows has no further effect.
            osw.close();
            fout.close();
            success = true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            // Only the IOException path needs to close fout, because a FileNotFoundException comes
            // from openFileOutput while fout is still null; that case just returns false.
            closeQuietly(fout);
        }

        return success;
    }


    /**
     * 写文本文件
     *
     * @param fullFileName 文件全路径
     * @param content      内容
     */
    public static boolean writeTextFile(String fullFileName, String content) {
        boolean success = false;
        FileWriter fWriter = null;
        try {
            // FileWriter creates the file or truncates an existing one; a missing parent directory
            // makes the constructor throw, so fWriter stays null and closeQuietly skips it.
            fWriter = new FileWriter(fullFileName);
            fWriter.write(content);
            fWriter.close();
            success = true;
        } catch (IOException e) {
            closeQuietly(fWriter);
        }
        return success;
    }

    /**
     * 读字节
     */
    public byte[] readBytes(String filePath) throws IOException {

        // Opened before the try, so a missing file throws FileNotFoundException straight to the
        // caller; once open, the finally closes it whether reading ends normally or throws.
        FileInputStream fin = new FileInputStream(filePath);

        ByteArrayOutputStream bout = new ByteArrayOutputStream(BUFFER_SIZE);

        System.out.println("bytes available:" + fin.available());

        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead = -1;
        try {
            while (true) {
                // Each read returns up to 1024 bytes or -1 at end of file, and only the first
                // bytesRead bytes of the buffer are valid: a 2500-byte file arrives as 1024, 1024
                // and 452 bytes and the result has length 2500.
                bytesRead = fin.read(buffer);

                if (bytesRead == -1) {
                    break;
                }
                bout.write(buffer, 0, bytesRead);
            }
        } finally {
            fin.close();
        }

        byte[] result = bout.toByteArray();
        System.out.println("bytes size got is:" + result.length);
        return result;
    }

    /**
     * 写字节
     */
    public static boolean writeBytes(String filePath, byte[] bs) {
        boolean success = false;
        FileOutputStream fout = null;
        try {
            // Overwrites any existing file at filePath; any IOException, such as an unwritable
            // path, gives false.
            fout = new FileOutputStream(filePath);
            fout.write(bs);
            fout.close();
            success = true;
        } catch (IOException e) {
            closeQuietly(fout);
        }

        return success;
    }

    /**
     * 拷贝文件
     *
     * @param sourceFile 源文件
     * @param targetFile 目标文件
     */
    public static boolean copyFile(File sourceFile, File targetFile) {
        boolean success = false;

        long modtime = System.currentTimeMillis();

        // A missing source returns false without touching targetFile; otherwise FileOutputStream
        // creates or truncates the target before copying.
        if (sourceFile.exists()) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(sourceFile);
                fos = new FileOutputStream(targetFile);
                byte[] b = new byte[IO_BUFFER_SIZE];
                int len;

                // Copies 2048-byte chunks until read returns -1; success is set after the last
                // write but before the finally closes the streams, so an error while closing does
                // not change the result.
                while ((len = fis.read(b)) != -1) {
                    fos.write(b, 0, len);
                }
                success = true;
            } catch (IOException e) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return success;
    }

    /**
     * 去掉文件的扩展名，返回不带扩展名的部分，如果没有扩展名，则返回空字符串
     *
     * @param s 文件名或者文件路径
     * @return 前半部分
     */
    public static String stripExtension(String s) {
        String front = null;
        // lastIndexOf finds the final dot anywhere in the string, so "a.b.mp3" gives "a.b", while
        // for a path the dot may sit in a directory name: "music.old/song" gives "music".
        int end = s.lastIndexOf(".");
        if (end != -1)      //判断是否有后缀
        {
            front = s.substring(0, end);
        } else {
            front = "";
        }

        return front;
    }

    /**
     * 取得文件的扩展名（不带点号）
     *
     * @param fileName 文件名
     * @return 扩展名, 如果没有扩展名，返回null
     */
    public static String getExtension(String fileName) {
        String extension = null;
        if (!TextUtils.isEmpty(fileName)) {
            // Only the text after the last dot counts, so "a.b.mp3" gives "mp3"; a name ending in
            // a dot such as "song." yields an empty substring that becomes null, the same result
            // as for a null or empty input.
            int index = fileName.lastIndexOf(".");
            if (index != -1) {
                extension = fileName.substring(index + 1, fileName.length());
                if (TextUtils.isEmpty(extension))
                    extension = null;
            }
        }
        return extension;
    }

    /**
     * 取得文件名，不带扩展名，不带路径
     *
     * @return 文件基本名称
     */
    public static String getBaseName(String fullFileName) {
        if (TextUtils.isEmpty(fullFileName)) {
            return fullFileName;
        }

        String fileName = fullFileName;
        // The part after the last separator is taken and its extension stripped only when the
        // separator sits after position 0 and is not the last character: "/sdcard/ring/song.mp3"
        // gives "song", while "song.mp3", "/song.mp3" and "/sdcard/ring/" come back unchanged,
        // extension included.
        int index = fileName.lastIndexOf(File.separator);
        if (index > 0 && index != fileName.length() - 1) {
            fileName = fileName.substring(index + 1, fileName.length());
            fileName = stripExtension(fileName);
        }
        return fileName;
    }

    /**
     * 返回路径的最后一段
     *
     * @param path 路径
     * @return 返回最后一段
     */
    public static String getLastPathSegment(String path) {
        String name = null;
        if (path != null) {
            // split drops trailing empty strings, so "a/b/" yields "b", "" yields "" and "/"
            // yields an empty array, which leaves name null; a null path also returns null.
            String paths[] = path.split("/");
            if (paths != null && paths.length >= 1) {
                name = paths[paths.length - 1];
            }
        }

        return name;
    }

    /**
     * BUFFER_SIZE is both the chunk size and the initial output capacity in readBytes, and
     * IO_BUFFER_SIZE is the chunk size in copyFile.
     */
    private static final int BUFFER_SIZE = 1024;
    private static final int IO_BUFFER_SIZE = 1024 * 2;

    /**
     * Closes a stream left open by a failed write, ignoring null and any error from the close.
     */
    static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
        }
    }
}
