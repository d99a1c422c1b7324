/*
 * Exposes a readable regular file as a MediaSource. A null file is accepted and acts as an empty
 * source, with length 0, the name "noname" and an empty stream. Each openStream call on a real
 * file opens a new FileInputStream.
 */
package cn.sytarex.multipart;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileSource implements MediaSource {

        private File file = null;

    private String fileName = null;

    public FileSource(File file) throws FileNotFoundException {
        this.file = file;
        if (this.file != null) {
            // Directories, missing files and unreadable files are rejected here with
            // FileNotFoundException, before any stream is opened.
            if (!file.isFile()) {
                throw new FileNotFoundException("File is not a normal file.");
            }
            if (!file.canRead()) {
                throw new FileNotFoundException("File is not readable.");
            }

            this.fileName = file.getName();
        }
    }

    public FileSource(String fileName, File file) throws FileNotFoundException {
        this(file);
        // A null name keeps the file's own name, which the delegated constructor has already set.
        if (fileName != null) {
            this.fileName = fileName;
        }
    }

    @Override
    public long getLength() {
        // The size is read from the file on every call, so it follows changes to the file on disk.
        return this.file != null ? this.file.length() : 0;
    }

    @Override
    public String getName() {
        return this.fileName == null ? "noname" : this.fileName;
    }

    @Override
    public InputStream openStream() throws IOException {
        return this.file != null ? new FileInputStream(this.file) : new ByteArrayInputStream(new byte[0]);
    }

    @Override
    public boolean isStreamable() {
        return true;
    }

}
