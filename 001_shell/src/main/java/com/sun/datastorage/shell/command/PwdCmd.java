/*
 * Implements the pwd command by printing the path manager's current working directory, as an
 * absolute path, on the document's output writer.
 */
package com.sun.datastorage.shell.command;

import com.sun.datastorage.shell.Command;
import com.sun.datastorage.shell.Commander;

class PwdCmd extends Command {
    public PwdCmd(Commander cmdr) {
        super(cmdr,"pwd","com.sun.datastorage.shell.command.pwd","nbdocs://com.sun.datastorage.shell/com/sun/datastorage/shell/docs/shell-command-pwd.html"); // NOI18N
    }

    @Override
    public void printUsage(String[] args) {
        cmdr.getDoc().getOutWriter().println("Usage: pwd"); // NOI18N
    }

    @Override
    public void execute(String[] args) {
        // prints out the current working directory
        String cwdStr = cmdr.getDoc().getPathManager()
                .getCwd().getAbsolutePath().replace('\\','/');
        // Backslashes were turned into forward slashes, so C:\work\data prints as C:/work/data;
        // any arguments are ignored.
        cmdr.getDoc().getOutWriter().println(cwdStr);
    }
}
