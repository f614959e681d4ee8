/*
 * Holds a shell's working directory, which starts where the application was started.
 */
package com.sun.datastorage.shell;

import java.io.File;
import java.io.IOException;

/**
 * The working directory of one shell.
 */
public class PathManager {

    private File cwd = new File(System.getProperty("user.dir")); // NOI18N

    public File getCwd() {
        return cwd;
    }

    /**
     * Changes the working directory to path, absolute or relative to the current one.
     * @throws IOException when path is not a directory; the directory stays as it was
     */
    public void setCwd(String path) throws IOException {
        File dir = resolve(path);
        if (!dir.isDirectory())
            throw new IOException("Not a directory: " + path); // NOI18N
        cwd = dir.getCanonicalFile();
    }

    /**
     * Returns the file that path names, absolute or relative to the working directory.
     */
    public File resolve(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(cwd, path);
    }
}
