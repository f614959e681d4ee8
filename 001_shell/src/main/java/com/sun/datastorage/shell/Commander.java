/*
 * Runs the lines typed in one shell: the first word names the command, exactly or by an
 * unambiguous prefix, and the other words are its arguments.
 */
package com.sun.datastorage.shell;

import com.sun.datastorage.shell.command.Commands;

import java.util.Arrays;

/**
 * Finds and runs the commands of one shell.
 */
public class Commander {

    private final ShellEditorDocument doc;
    private final CommandMap commandMap;

    public Commander(ShellEditorDocument doc) {
        this.doc = doc;
        commandMap = Commands.createCommands(this);
    }

    public ShellEditorDocument getDoc() {
        return doc;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    /**
     * Returns the command named name, or the only one whose name starts with it; else null.
     */
    public Command findCommand(String name) {
        Command command = commandMap.get(name);
        return command != null ? command : commandMap.getSingleMatch(name);
    }

    /**
     * Runs one line. The command gets null as its arguments when the line has none; an unknown
     * command and a command that fails are reported on the error writer.
     */
    public void execute(String line) {
        String[] words = line.trim().split("\\s+"); // NOI18N
        if (words[0].length() == 0)
            return;
        Command command = findCommand(words[0]);
        if (command == null) {
            doc.getErrorWriter().println(words[0] + ": unknown or ambiguous command"); // NOI18N
            return;
        }
        try {
            command.execute(words.length == 1 ? null : Arrays.copyOfRange(words, 1, words.length));
        } catch (Exception e) {
            doc.getErrorWriter().println(command.name + ": " + e); // NOI18N
        }
    }
}
