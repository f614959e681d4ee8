/*
 * Lets a module give the shell the document it works with.
 */
package com.sun.datastorage.shell;

/**
 * Interface implemented by modules that want to participate in shell services.
 */
public interface ShellProvider {
    public ShellDocument getShellDocument();
}
