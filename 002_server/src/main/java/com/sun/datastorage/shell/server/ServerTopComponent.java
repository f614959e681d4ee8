/*
 * A NetBeans window that, while open, runs an RMI registry on a port read from user preferences
 * and shows the local IP, the port, an on/off status icon and a connection table. Opening the
 * window reads the port and calls unregisterRmi then registerRmi, and closing it calls
 * unregisterRmi. A preference listener repeats that pair on the event thread whenever the port key
 * changes to a different value while the window is open. registerRmi installs a fresh
 * ConnectionModel in the table, then on a
 * SwingWorker thread creates the registry and a Server given that model. The registry, server and
 * model fields are shared across these paths, and the window is a singleton restored through
 * ResolvableHelper.
 */
package com.sun.datastorage.shell.server;

import java.awt.Font;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Top component which shows the RMI server address, port, status and connections.
 */
final class ServerTopComponent extends TopComponent  {

    /**
     * Lazily created by getDefault, whose class-level synchronization guards it.
     */
    private static ServerTopComponent instance;
    /** path to the icon used by the component and its open action */
    static final String ICON_PATH = "com/sun/datastorage/shell/server/resources/server.png";
    /**
     * ID under which the window system knows this component; findInstance looks it up and
     * preferredID returns it.
     */
    private static final String PREFERRED_ID = "ServerTopComponent";

    /**
     * Replaced by a new model on each registerRmi call and passed to the Server created in that
     * call.
     */
    private ConnectionModel connectionsModel;
    private Server server;
    /**
     * Set by the background task; null when no registry is held, which lets unregisterRmi skip
     * teardown.
     */
    private java.rmi.registry.Registry registry;
    /** The background task of the latest registerRmi call; unregisterRmi waits for it. */
    private SwingWorker worker;
    private Preferences pref;
    
    /**
     * Port in use, -1 until first read; the listener compares against it so writing the same value
     * again does not restart the registry.
     */
    int port = -1;



    private ServerTopComponent() {
        initComponents();
        // Starts with the OFF icon and tooltip until a registry and enabled server exist.
        setServerStatus(false);
        
        // The port lives in the preferences node for Server's package under RMI_SERVER_PORT_PROP,
        // defaulting to 1099.
        pref = Preferences.userNodeForPackage(Server.class);
        // restart the RMI registry whenever the configured port changes
        pref.addPreferenceChangeListener(new PreferenceChangeListener() {

            public void preferenceChange(PreferenceChangeEvent evt) {
                if (evt.getKey().equals("RMI_SERVER_PORT_PROP")) {
                    // Handled on the event thread, which opens and closes the window and owns the
                    // table; a closed window starts nothing, and componentOpened reads the port.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Falls back to 1099 if the key was removed.
                            int newPort = pref.getInt("RMI_SERVER_PORT_PROP", 1099);
                            if (newPort != port && isOpened()) {
                                port = newPort;
                                // The old registry is unexported before the new one is created,
                                // e.g. moving from 1099 to 2000 tears down the 1099 registry and
                                // then creates one on 2000.
                                unregisterRmi();
                                registerRmi(port);
                            }
                        }
                    });
                }
            }

        });


        setName(NbBundle.getMessage(ServerTopComponent.class, "CTL_ServerTopComponent"));
        setToolTipText(NbBundle.getMessage(ServerTopComponent.class, "HINT_ServerTopComponent"));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jButton1 = new JButton();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jLabel1 = new JLabel();
        ipLabel = new JLabel();
        serverPortLabel = new JLabel();
        portLabel = new JLabel();
        serverStatus = new JLabel();

        Mnemonics.setLocalizedText(jButton1, "jButton1");

        // Placeholder model of three empty rows; registerRmi replaces it with a ConnectionModel.
        jTable1.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null},
                {null, null},
                {null, null}
            },
            new String [] {
                "Connection", "Active"
            }
        ));
        jScrollPane1.setViewportView(jTable1);

        jLabel1.setFont(new Font("Tahoma", Font.BOLD, 11));
        Mnemonics.setLocalizedText(jLabel1, "Server IP:");

        Mnemonics.setLocalizedText(ipLabel, "jLabel2");

        serverPortLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        Mnemonics.setLocalizedText(serverPortLabel, "Server Port:");
        serverPortLabel.setToolTipText("");

        Mnemonics.setLocalizedText(portLabel, "jLabel2");

        serverStatus.setIcon(new ImageIcon(getClass().getResource("/com/sun/datastorage/shell/server/resources/error.png"))); // NOI18N
        serverStatus.setToolTipText("Server Status:");

        // Places the labels in one baseline-aligned row above the table, whose scroll pane has a
        // fixed preferred height of 85.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(GroupLayout.LEADING, jScrollPane1, 0, 0, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(ipLabel)
                        .add(18, 18, 18)
                        .add(serverPortLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(portLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(serverStatus)))
                .addContainerGap(111, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(ipLabel)
                    .add(serverPortLabel)
                    .add(portLabel)
                    .add(serverStatus))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(18, Short.MAX_VALUE))
        );
    }

    private JLabel ipLabel;
    private JButton jButton1;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JTable jTable1;
    private JLabel portLabel;
    private JLabel serverPortLabel;
    private JLabel serverStatus;

    /**
     * Gets default instance. Do not use directly: reserved for deserialization routines;
     * otherwise you could get a non-deserialized instance.
     * To obtain the singleton instance, use {@link #findInstance}.
     */
    public static synchronized ServerTopComponent getDefault() {
        // Deserialization via ResolvableHelper also ends here, so both paths share one instance.
        if (instance == null) {
            instance = new ServerTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the ServerTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized ServerTopComponent findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(ServerTopComponent.class.getName()).warning(
                    "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
            // When the window system has no such component, falls back to the lazily created
            // singleton.
            return getDefault();
        }
        if (win instanceof ServerTopComponent) {
            return (ServerTopComponent) win;
        }
        Logger.getLogger(ServerTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // Always persisted; on save writeReplace stores a helper that resolves back to the
        // singleton.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    @Override
    public void componentOpened() {
        // Reads the port afresh on each open, 1099 if unset.
        port = pref.getInt("RMI_SERVER_PORT_PROP", 1099);

        // Unregistering first drops any registry still held from an earlier registration.
        unregisterRmi();
        registerRmi(port);
    }

    @Override
    public void componentClosed() {
        // Stops the registry; the preference listener stays attached but starts nothing while
        // closed.
        unregisterRmi();
    }

    void registerRmi(final int port) {
        // Started on the worker thread and finished in done, so progress shows while the registry
        // is being created.
        final ProgressHandle handle = ProgressHandleFactory.createHandle(NbBundle.getMessage(ServerTopComponent.class, "PROGRESS_ServerTopComponent"));

        // A fresh model per registration means the table and the new Server share the same model,
        // and rows from an earlier server are not shown.
        connectionsModel = new ConnectionModel();
        jTable1.setModel(connectionsModel);
        
        worker = new SwingWorker<Void, Void>() {

            @Override
            public void done() {
                handle.finish();
                // Status turns ON, on the event thread, only while the registry is held and the
                // server reports itself enabled; otherwise it stays OFF as set earlier.
                setServerStatus(registry != null && server != null && server.isEnabled());
            }

            @Override
            protected Void doInBackground() {

                handle.start();

                System.out.println("java.rmi.server.codebase =" + System.getProperty("java.rmi.server.codebase"));
                System.out.flush();

                try {

                    // Creates and exports a registry in this JVM; failures such as the port
                    // already being in use land in the catch below.
                    registry = LocateRegistry.createRegistry(port);
                    System.out.println("RMI registry started on port " + port + " . ");
                    System.out.flush();


                    server = new Server(connectionsModel);

                } catch (Exception ex) {
                    String errorMsg = "RMI registry could not be started on port " + port + " . ";
                    // Cleared so unregisterRmi does not try to unexport a registry that was never
                    // created.
                    registry = null;
                    Logger.getLogger(ServerTopComponent.class.getName()).log(Level.SEVERE, errorMsg, ex);
                }

                return null;
            }
        };
        // execute returns at once; the label updates below run on the calling thread without
        // waiting for the registry.
        worker.execute();


        try {
            // If the local host name cannot be resolved, the IP label keeps its previous text and
            // the error is logged.
            InetAddress thisIp = InetAddress.getLocalHost();
            ipLabel.setText(thisIp.getHostAddress());
        } catch (UnknownHostException ex) {
            String errorMsg = "Unknown host";
            Logger.getLogger(ServerTopComponent.class.getName()).log(Level.SEVERE, errorMsg, ex);
        }

        // Shows the requested port even when registry creation fails.
        portLabel.setText(String.valueOf(port));

    }


    void unregisterRmi() {
        // Status goes OFF first, even when no registry is held.
        setServerStatus(false);
        // Waits for a registration still under way, so that the registry it creates is removed
        // here and not left running.
        if (worker != null) {
            try {
                worker.get();
            } catch (Exception ex) {
                Logger.getLogger(ServerTopComponent.class.getName()).log(Level.WARNING, "RMI registration did not finish.", ex);
            }
        }
        if (registry != null) {
            try {
                // With force true the registry is unexported even if calls are in progress; false
                // means it was not removed.
                boolean successful = UnicastRemoteObject.unexportObject(registry, true);
                if (successful)
                    System.out.println("RMI registry removed sucessfully.");
                else
                    System.out.println("RMI registry removal unsucessful!!!!");
            } catch (Exception ex) {
                    String errorMsg = "Problem removing RMI registry from JVM.";
                Logger.getLogger(ServerTopComponent.class.getName()).log(Level.WARNING, errorMsg, ex);
            } finally {
                // Cleared whatever the outcome, so a later call does not retry on the same object.
                registry = null;
            }
        }
    }


    /**
     * Swaps the icon and tooltip between the active and error images from the module's resources.
     */
    void setServerStatus(boolean on) {
        if (on) {
            serverStatus.setIcon(new ImageIcon(getClass().getResource("/com/sun/datastorage/shell/server/resources/active.png")));
            serverStatus.setToolTipText("Server Status: ON");            
        } else {
            serverStatus.setIcon(new ImageIcon(getClass().getResource("/com/sun/datastorage/shell/server/resources/error.png")));
            serverStatus.setToolTipText("Server Status: OFF");            
        }        
    }
    
    /** replaces this in object stream */
    @Override
    public Object writeReplace() {
        // Only a helper is serialized, not the component's fields.
        return new ResolvableHelper();
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Stands in for the component in the object stream; readResolve maps it back to the singleton.
     */
    final static class ResolvableHelper implements Serializable {

        private static final long serialVersionUID = 1L;

        public Object readResolve() {
            return ServerTopComponent.getDefault();
        }
    }
}
