/*
 * Implements the shell's cd command by setting the working directory held by the document's path
 * manager. With no argument array it goes to the user's home directory; with exactly one argument
 * it goes there. A directory that cannot be set is reported on the error writer. Completion offers
 * file paths for the first argument.
 */
package com.sun.datastorage.shell.command;

import com.sun.datastorage.shell.Command;
import com.sun.datastorage.shell.Commander;
import com.sun.datastorage.shell.ShellEditorDocument;

import java.io.IOException;

import org.netbeans.spi.editor.completion.CompletionResultSet;

class CdCmd extends Command {
    public CdCmd(Commander cmdr) {
        super(cmdr,"cd",
              "com.sun.datastorage.shell.command.cd",
        "nbdocs://com.sun.datastorage.shell/com/sun/datastorage/shell/docs/shell-command-cd.html"); // NOI18N
    }

    @Override
    public void printUsage(String[] args) {
        cmdr.getDoc().getOutWriter().println("Usage: cd <dir>"); // NOI18N
    }

    @Override
    public void execute(String[] args) throws Exception {
        // The base handling runs first; otherArgs, read below, is an inherited field.
        super.execute(args);
        
        // A null array, not an empty one, selects the home directory from the user.home system
        // property.
        if (args == null) {
            try {
                cmdr.getDoc().getPathManager().setCwd(System.getProperty("user.home")); // NOI18N
            } catch (IOException e) {
                cmdr.getDoc().getErrorWriter().println("Directory does not exist."); // NOI18N
            }
            return;
        }

        // With zero or several remaining arguments nothing changes and nothing is printed.
        if (otherArgs.length == 1) {
            try {
                cmdr.getDoc().getPathManager().setCwd(otherArgs[0]);
            } catch (IOException e) {
                cmdr.getDoc().getErrorWriter().println("Directory does not exist."); // NOI18N
            }
        }
    }

    @Override
    public void addArgCompletionItems(CompletionResultSet completionResultSet, ShellEditorDocument document, String commandName, int startPos, int endPos, String[] argv, int argn) {
        // Completion is offered only while the cursor is on the first argument, as argn is 0 or 1.
        if (argn <= 1) {
            addFileCompletionItems(completionResultSet, document, commandName, startPos, endPos, DIRECTORIES);
        }
    }
}
