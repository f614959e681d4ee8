/*
 * The base of the shell's commands: a name, the help that tells of it, the handling of options
 * and the completion of arguments.
 */
package com.sun.datastorage.shell;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.netbeans.spi.editor.completion.CompletionResultSet;
import org.netbeans.spi.editor.completion.support.CompletionUtilities;

/**
 * A command of the shell.
 */
public abstract class Command {

    /** completion kinds for addFileCompletionItems, to be or-ed */
    public static final int FILES = 1, DIRECTORIES = 2;

    protected final Commander cmdr;
    public final String name;
    public final String helpId;
    public final String helpUrl;
    /** the arguments that are not options, set by execute */
    protected String[] otherArgs = new String[0];

    public Command(Commander cmdr, String name, String helpId, String helpUrl) {
        this.cmdr = cmdr;
        this.name = name;
        this.helpId = helpId;
        this.helpUrl = helpUrl;
    }

    public abstract void printUsage(String[] args);

    /**
     * Takes the options (the arguments that begin with '-'; -h prints the usage) and leaves the
     * other arguments in otherArgs.
     */
    public void execute(String[] args) throws Exception {
        List<String> others = new ArrayList<String>();
        if (args != null) {
            for (String arg : args) {
                if (!arg.startsWith("-")) // NOI18N
                    others.add(arg);
                else if (arg.equals("-h")) // NOI18N
                    printUsage(args);
            }
        }
        otherArgs = others.toArray(new String[others.size()]);
    }

    /**
     * Adds the completions of argument argn, typed from startPos to endPos; none by default.
     */
    public void addArgCompletionItems(CompletionResultSet completionResultSet, ShellEditorDocument document, String commandName, int startPos, int endPos, String[] argv, int argn) {
    }

    /**
     * Adds the entries that match the path typed from startPos to endPos, resolved against the
     * shell's working directory; kind says which: FILES, DIRECTORIES or both.
     */
    public void addFileCompletionItems(CompletionResultSet completionResultSet, ShellEditorDocument document, String commandName, int startPos, int endPos, int kind) {
        String typed;
        try {
            typed = document.getText(startPos, endPos - startPos);
        } catch (BadLocationException e) {
            return;
        }
        int slash = typed.lastIndexOf('/');
        String prefixPath = typed.substring(0, slash + 1);
        String prefix = typed.substring(slash + 1);
        File dir = prefixPath.length() == 0 ? document.getPathManager().getCwd() : document.getPathManager().resolve(prefixPath);
        String[] names = dir.list();
        if (names == null)
            return;
        Arrays.sort(names);
        for (String fileName : names) {
            File file = new File(dir, fileName);
            if (!fileName.startsWith(prefix) || (kind & (file.isDirectory() ? DIRECTORIES : FILES)) == 0)
                continue;
            FileMatch fileMatch = new FileMatch();
            fileMatch.prefixPath = prefixPath;
            fileMatch.match = file.isDirectory() ? fileName + "/" : fileName; // NOI18N
            fileMatch.file = file;
            completionResultSet.addItem(CompletionUtilities.newCompletionItemBuilder(fileMatch.prefixPath + fileMatch.match)
                    .startOffset(startPos).endOffset(endPos).build());
        }
    }
}
