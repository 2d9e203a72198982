/*
 * Moves a file into a new destination file that starts with a header holding the source length,
 * then deletes the source and returns the destination's absolute path. An IOException while
 * copying is printed and yields null. An IOException from creating the file or from closing in
 * finally is rethrown unchecked through sneakyThrow.
 */
package app.util;

import android.content.Context;

import app.ui.util.ByteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileCopier {
  public Context context;

  public FileCopier(Context context) {
    // Only the application context is stored, so the helper holds no reference to a shorter-lived
    // Context.
    this.context = context.getApplicationContext();
  }

  public final String copyFile(String dstPath, String srcPath) {
    try {
      String dstFilePath;
      File srcFile = new File(srcPath);
      File dstFile = new File(dstPath);
      // RandomAccessFile in "rw" mode does not truncate, so an existing destination is deleted and
      // recreated so the write starts from an empty file.
      if (dstFile.exists()) {
        dstFile.delete();
      }

      dstFile.createNewFile();

      RandomAccessFile out = null;
      FileInputStream in = null;
      try {
        out = new RandomAccessFile(dstFile, "rw");
        long fileLength = srcFile.length();
        // header: length of the source file
        out.write(ByteUtil.INSTANCE.longToBytes(fileLength));
        byte[] content = new byte[1024];
        in = new FileInputStream(srcFile);
        while (in.read(content, 0, content.length) != -1) {
          out.write(content);
        }
        in.close();
        // The source is deleted only after the read loop ends, which makes the whole operation a
        // move rather than a copy.
        srcFile.delete();
        out.close();
        dstFilePath = dstFile.getAbsolutePath();

      } catch (IOException ex) {
        ex.printStackTrace();
        // Null tells the caller that the copy failed.
        return null;
      } finally {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      }
      return dstFilePath;
    } catch (IOException ex) {
      // rethrown unchecked, the method declares no checked exceptions
      throw sneakyThrow(ex);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
