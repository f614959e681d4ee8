package com.sun.datastorage.shell;

import java.io.File;

/**
 * A match of a file given a prefix path
 */
public class FileMatch {
    
    /**
     * The path prefix to be matched
     */
    public String prefixPath;

    /**
     * The matched text
     */
    public String match;

    /**
     * The file corresponding to the full path
     */
    public File file;
}
