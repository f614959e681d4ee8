/*
 * Creates the shell's commands, whose classes are private to this package.
 */
package com.sun.datastorage.shell.command;

import com.sun.datastorage.shell.CommandMap;
import com.sun.datastorage.shell.Commander;

public final class Commands {

    private Commands() {
    }

    /**
     * Returns a map of all the commands, run by cmdr.
     */
    public static CommandMap createCommands(Commander cmdr) {
        CommandMap commandMap = new CommandMap();
        commandMap.put(new CdCmd(cmdr));
        commandMap.put(new PwdCmd(cmdr));
        return commandMap;
    }
}
