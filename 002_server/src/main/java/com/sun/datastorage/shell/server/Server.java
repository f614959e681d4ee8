/*
 * The remote object of the shell server: exported when created and bound under RemoteShell.NAME in
 * the registry on the port kept in the preferences. Its calls run on the event dispatch thread,
 * where the shell windows and the connection table live.
 */
package com.sun.datastorage.shell.server;

import com.sun.datastorage.shell.ShellEditorDocument;
import com.sun.datastorage.shell.ui.ShellTopComponent;

import java.awt.EventQueue;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * Each call arrives on an RMI thread and is handed to the event dispatch thread, the one thread
 * that changes the connection table and the shells.
 */
public class Server extends UnicastRemoteObject implements RemoteShell {

    private final ConnectionModel connectionModel;
    private boolean enabled;

    public Server(ConnectionModel connectionModel) throws RemoteException {
        this.connectionModel = connectionModel;
        // The port comes from this package's user preferences, and is 1099 when it was never set.
        int port = Preferences.userNodeForPackage(Server.class).getInt("RMI_SERVER_PORT_PROP", 1099);
        try {
            // rebind replaces any object already bound under NAME; if it fails, the error is
            // logged and enabled stays false.
            LocateRegistry.getRegistry(port).rebind(NAME, this);
            enabled = true;
        } catch (RemoteException ex) {
            Logger.getLogger(Server.class.getName()).log(Level.SEVERE, "Server could not be bound on port " + port, ex);
        }
    }

    /**
     * Tells whether the server is bound in the registry.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public int connect() throws RemoteException {
        String host;
        try {
            // getClientHost throws when the call did not come through RMI, such as a direct local
            // call, and the host is then shown as local.
            host = getClientHost();
        } catch (ServerNotActiveException ex) {
            host = "local"; // NOI18N
        }
        final String client = host;
        return onEventThread(new Callable<Integer>() {
            public Integer call() {
                // The new row's index is the connection id, so ids count up from 0 and none is
                // reused.
                return connectionModel.addConnection(client);
            }
        });
    }

    public String execute(final int connection, final int shellId, final String commandLine) throws RemoteException {
        return onEventThread(new Callable<String>() {
            public String call() throws Exception {
                // A connection that was never opened or is already closed is refused before any
                // shell is looked up.
                if (!connectionModel.isActive(connection))
                    throw new RemoteException("Not connected: " + connection);
                ShellTopComponent shell = ShellTopComponent.findInstance(shellId);
                if (shell == null)
                    throw new RemoteException("No shell open with id " + shellId);
                // The line runs as if typed in that shell's window, so its output and a new prompt
                // also appear there.
                return ((ShellEditorDocument) shell.getShellDocument()).execute(commandLine);
            }
        });
    }

    public void disconnect(final int connection) throws RemoteException {
        onEventThread(new Callable<Void>() {
            public Void call() {
                // Closing an unknown or closed connection does nothing; the row stays, marked
                // inactive.
                if (connectionModel.isActive(connection))
                    connectionModel.setActive(connection, false);
                return null;
            }
        });
    }

    private static <T> T onEventThread(Callable<T> call) throws RemoteException {
        FutureTask<T> task = new FutureTask<T>(call);
        // The calling thread waits in get until the event thread has run the task.
        EventQueue.invokeLater(task);
        try {
            return task.get();
        } catch (Exception ex) {
            // An exception thrown by call arrives wrapped, so its cause is taken; a
            // RemoteException passes through as it was thrown, and anything else, an interrupt
            // included, is wrapped in one.
            Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
            if (cause instanceof RemoteException)
                throw (RemoteException) cause;
            throw new RemoteException(cause.toString(), cause);
        }
    }
}
