/*
 * Writes a "directory" element listing the plain files under the download folder, recursing
 * through its subdirectories with names sorted within each directory. Each file gets an element
 * with its slash-joined path relative to that folder, its modification time and its length. The
 * recursion always passes the root folder along with a growing relative path.
 */
package server;

import common.msg.MessageWriter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.w3c.dom.Element;

public final class Handler_request_directory extends Handler {

  /**
   * A relative path, so it resolves against the server process's working directory.
   */
  static final String DOWNLOAD_ROOT = "download";

  public boolean isReadOnly () { return true; }

  public void run (
    ServerTask task,
    Element action

  ) throws IOException {

    MessageWriter writer = task.getMessageWriter();
    writer.startElement("directory");

    File dirFile = new File(DOWNLOAD_ROOT);
    // A null sub-path marks the root, so top-level file names are written without a prefix.
    walkDirectoryTree(null,dirFile,writer);

    writer.endElement();
  }

  // Lists the plain files of a directory first, then descends into its subdirectories.
  private void walkDirectoryTree (
    String subPath,
    File dirFile,
    MessageWriter writer

  ) throws IOException {

    File subDirFile = (subPath == null) ? dirFile : new File(dirFile,subPath);
    assert subDirFile.isDirectory();

    String[] fileNames = subDirFile.list();
    // Sorting fixes the listing order, since File.list guarantees none.
    Arrays.sort(fileNames);

    for (int i = 0; i < fileNames.length; i++) {

      File memberFile = new File(subDirFile,fileNames[i]);
      if (!memberFile.isDirectory()) {

        assert memberFile.length() <= Integer.MAX_VALUE;
        writer.startElement("filename");
        writer.writeAttribute("name",
          (subPath == null) ? fileNames[i] : (subPath + "/" + fileNames[i]));
        // The time is written in milliseconds since the epoch, as File.lastModified returns it.
        writer.writeAttribute("time",Long.toString(memberFile.lastModified()));
        writer.writeAttribute("length",Long.toString(memberFile.length()));
        writer.endElement();
      }
    }

    for (int i = 0; i < fileNames.length; i++) {

      File memberFile = new File(subDirFile,fileNames[i]);
      if (memberFile.isDirectory()) {

        // For example, directory "b" inside "a" is passed as "a/b", so its file "x" is named
        // "a/b/x".
        walkDirectoryTree(
          (subPath == null) ? fileNames[i] : (subPath + "/" + fileNames[i]),
          dirFile,
          writer);
      }
    }
  }

}
