/*
 * Writes a file or a directory tree into a single zip archive. compressFile opens the destination
 * and starts compress with an empty entry prefix. compress dispatches on directory versus file,
 * and each directory recurses with its own name appended to the prefix. Each regular file becomes
 * one entry named by that prefix plus its file name. A CRC32 checksum stream sits between the file
 * output and the zip writer.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtils {
    public static final Logger logger = LoggerFactory.getLogger("FeedBackUtils");

    /**
     * 将 srcPath 压缩为 zip 写入 dstPath，任一路径为 null 时不做处理
     */
    public static void compressFile(String srcPath, String dstPath) throws IOException {
        logger.debug(new StringBuffer().append("compressFile srcPath: ").append(srcPath).append(" dstPath: ")
                .append(dstPath).toString());
        // If either path is null, the method logs and returns without creating anything.
        if (srcPath != null && dstPath != null) {
            File src = new File(srcPath);
            File dst = new File(dstPath);
            logger.debug(new StringBuffer().append("compressFile srcPath exists: ").append(src.exists())
                    .append(" srcPath:").toString() + srcPath);
            if (!src.exists()) {
                // A missing source throws before the destination file is opened, so no empty zip
                // is left behind.
                throw new FileNotFoundException(srcPath + "不存在！");
            } else {
                FileOutputStream out = null;
                ZipOutputStream zipOut = null;

                try {
                    out = new FileOutputStream(dst);
                    CheckedOutputStream cos = new CheckedOutputStream(out, new CRC32());
                    zipOut = new ZipOutputStream(cos);
                    String baseDir = "";
                    // With an empty base, zipping directory logs that holds a.txt gives the entry
                    // "logs/a.txt", while zipping a single file gives an entry named only by its
                    // file name.
                    compress(src, zipOut, baseDir);
                } finally {
                    // Closing zipOut finishes the archive and closes the checked and file streams
                    // beneath it; out is closed directly only when the ZipOutputStream was never
                    // built.
                    if (zipOut != null) {
                        zipOut.close();
                    } else if (out != null) {
                        out.close();
                    }

                }

            }
        }
    }

    public static void compress(File file, ZipOutputStream zipOut, String baseDir) throws IOException {
        if (file.isDirectory()) {
            compressDirectory(file, zipOut, baseDir);
        } else {
            compressRegularFile(file, zipOut, baseDir);
        }
    }

    /**
     * 压缩目录
     * @param dir 待压缩目录
     * @param zipOut ZipOutputStream对象
     * @param baseDir 压缩的基目录
     * @throws IOException 异常
     */
    public static void compressDirectory(File dir, ZipOutputStream zipOut, String baseDir) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error or for a path that is not a directory; that
        // subtree is then skipped with a warning instead of failing the archive.
        if (files == null) {
            logger.warn("compressDirectory dir.listFiles is null ");
            return;
        }
        // A directory with no children adds no entry of its own, so empty directories are absent
        // from the archive.
        for(int i = 0; i < files.length; ++i) {
            // The prefix grows one level per directory, for example "" then "logs/" then
            // "logs/old/".
            compress(files[i], zipOut, baseDir + dir.getName() + "/");
        }

    }

    /**
     * 压缩普通文件
     * @param file 待压缩的文件
     * @param zipOut ZipOutputStream对象
     * @param baseDir 压缩的基目录
     * @throws IOException 异常
     */
    public static void compressRegularFile(File file, ZipOutputStream zipOut, String baseDir) throws IOException {
        logger.debug(new StringBuffer().append("compressFile srcPath exists: ").append(file.exists()).append(" Path:").append(file.getAbsolutePath()).toString());
        if (!file.exists()) {
            // A missing file throws an unchecked exception, which aborts the whole archive;
            // compressFile still closes the streams in its finally block.
            throw new RuntimeException(file.getAbsolutePath() + " 文件不存在");
        } else {
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
                ZipEntry entry = new ZipEntry(baseDir + file.getName());
                // The entry is not closed here: the next putNextEntry closes it, and closing the
                // stream closes the last one.
                zipOut.putNextEntry(entry);
                byte[] buffer = new byte[8192];

                while(true) {
                    int count = bis.read(buffer, 0, buffer.length);
                    if (count == -1) {
                        // Returning at end of input leaves the try block, which closes the file
                        // input.
                        return;
                    }

                    zipOut.write(buffer, 0, count);
                }
            }
        }
    }
}
