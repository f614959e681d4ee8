/*
 * The id that tells one shell from another, carried by the shell's document.
 */
package com.sun.datastorage.shell;

/**
 * Document of a shell, known by the shell's id.
 */
public interface ShellDocument {
    public int getShellId();

    public void setShellId(int id);
}
