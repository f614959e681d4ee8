package com.sun.datastorage.shell.server;

import com.sun.datastorage.shell.ShellEditorDocument;
import com.sun.datastorage.shell.ui.ShellTopComponent;

import java.awt.Component;
import java.awt.EventQueue;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.prefs.Preferences;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.openide.windows.WindowManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class ServerTopComponentTest {

    private static final Preferences pref = Preferences.userNodeForPackage(Server.class);

    /** Before the window listens to the preference (the pom keeps these preferences in target). */
    @BeforeClass
    public static void choosePort() throws Exception {
        pref.putInt("RMI_SERVER_PORT_PROP", freePort());
    }

    @After
    public void close() throws Exception {
        onEventThread(() -> ServerTopComponent.getDefault().close());
    }

    private static <T> T onEventThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        EventQueue.invokeAndWait(task);
        return task.get();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Looks the server up on port as a client would, waiting for it up to 10 s; null if none. */
    private static RemoteShell lookup(int port, boolean expected) throws Exception {
        for (int i = 0; i < 100; i++) {
            try {
                RemoteShell shell = (RemoteShell) LocateRegistry.getRegistry("localhost", port).lookup(RemoteShell.NAME);
                if (expected)
                    return shell;
            } catch (Exception notBound) {
                if (!expected)
                    return null;
            }
            Thread.sleep(100);
        }
        fail((expected ? "no server on port " : "still a server on port ") + port);
        return null;
    }

    private static TableModel table() throws Exception {
        return onEventThread(() -> {
            for (Component c : ServerTopComponent.getDefault().getComponents())
                if (c instanceof JScrollPane)
                    return ((JTable) ((JScrollPane) c).getViewport().getView()).getModel();
            return null;
        });
    }

    @Test
    public void aClientRunsCommandsInAnOpenShell() throws Exception {
        int port = pref.getInt("RMI_SERVER_PORT_PROP", 0);
        ShellTopComponent shellWindow = onEventThread(() -> {
            ShellTopComponent shell = new ShellTopComponent();
            // where the application's window system opens it
            WindowManager.getDefault().findMode("editor").dockInto(shell);
            shell.open();
            ServerTopComponent.getDefault().open();
            return shell;
        });
        int shellId = shellWindow.getShellId();
        RemoteShell client = lookup(port, true);
        int connection = client.connect();
        assertEquals(Boolean.TRUE, table().getValueAt(connection, 1));

        String cwd = System.getProperty("user.dir") + "\n";
        assertEquals(cwd, client.execute(connection, shellId, "pwd"));
        assertEquals("", client.execute(connection, -1, "cd /"));
        assertEquals("/\n", client.execute(connection, shellId, "pwd"));
        ShellEditorDocument doc = (ShellEditorDocument) shellWindow.getShellDocument();
        assertTrue(doc.getText(0, doc.getLength()).contains("> cd /\n> pwd\n/\n> "));
        try {
            client.execute(connection, shellId + 1000, "pwd");
            fail("no shell with that id is open");
        } catch (RemoteException expected) {
            assertTrue(expected.getMessage().contains("No shell open with id " + (shellId + 1000)));
        }

        client.disconnect(connection);
        assertEquals(Boolean.FALSE, table().getValueAt(connection, 1));
        try {
            client.execute(connection, shellId, "pwd");
            fail("the connection is closed");
        } catch (RemoteException expected) {
        }
    }

    @Test
    public void thePortFollowsThePreferenceAndClosingStopsTheRegistry() throws Exception {
        int port = pref.getInt("RMI_SERVER_PORT_PROP", 0);
        onEventThread(() -> {
            ServerTopComponent.getDefault().open();
            return null;
        });
        lookup(port, true);
        int newPort = freePort();
        pref.putInt("RMI_SERVER_PORT_PROP", newPort);
        lookup(newPort, true);
        lookup(port, false);
        onEventThread(() -> ServerTopComponent.getDefault().close());
        lookup(newPort, false);

        // closed while its registration is still under way
        onEventThread(() -> {
            ServerTopComponent.getDefault().open();
            return ServerTopComponent.getDefault().close();
        });
        lookup(newPort, false);
        int closedPort = freePort();
        pref.putInt("RMI_SERVER_PORT_PROP", closedPort);
        Thread.sleep(1000);
        lookup(closedPort, false);
    }
}
