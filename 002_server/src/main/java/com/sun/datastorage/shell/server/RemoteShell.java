/*
 * What a remote client of the shell server can do: connect, run command lines in an open shell
 * and disconnect. The server is bound in the RMI registry under NAME.
 */
package com.sun.datastorage.shell.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteShell extends Remote {

    /** the name the server is bound under in the registry */
    public static final String NAME = "RemoteShell"; // NOI18N

    /**
     * Opens a connection; returns its id.
     */
    public int connect() throws RemoteException;

    /**
     * Runs commandLine in the open shell with id shellId, -1 for any open shell, and returns what
     * the command printed.
     * @throws RemoteException when no such shell is open
     */
    public String execute(int connection, int shellId, String commandLine) throws RemoteException;

    /**
     * Closes the connection.
     */
    public void disconnect(int connection) throws RemoteException;
}
