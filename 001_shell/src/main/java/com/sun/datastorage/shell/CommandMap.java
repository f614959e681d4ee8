/*
 * Keeps shell commands keyed by their name and resolves partly typed names by prefix. put(Command)
 * stores each command under its own name, getStartsWith scans for prefix matches, and
 * getSingleMatch builds on that to accept only an unambiguous prefix.
 */
package com.sun.datastorage.shell;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A map of commands
 */
public class CommandMap extends HashMap<String, Command> {

    /**
     * Adds a new command to this map, using the command name as the map key
     */
    public void put(Command command) {
        // A second command with the same name replaces the first, since the name is the key.
        put(command.name, command);
    }
    
    /**
     * Returns the set of commands that start with the string.
     */
    public Vector<Command> getStartsWith(String string) {
        Vector<Command> commands = new Vector<Command>();
        // Every entry is checked, so an empty string matches all commands; result order follows
        // the HashMap iteration, not the alphabet.
        for (Iterator<Entry<String, Command>> iterator = entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, Command> mapEntry = iterator.next();
            Command command = mapEntry.getValue();
            if (command.name.startsWith(string))
                commands.add(command);
        }
        return commands;
    }
    
    public Command getSingleMatch(String string) {
        Vector<Command> commands = getStartsWith(string);
        // With commands cd and cat, "c" gives null because it matches two, while "cd" gives cd.
        if (commands == null || commands.size() != 1)
            return null;
        else
            return commands.get(0);
    }
}
