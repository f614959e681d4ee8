/*
 * The single window that lists the shell's commands by name.
 */
package com.sun.datastorage.shell.ui;

import com.sun.datastorage.shell.command.Commands;

import java.awt.BorderLayout;
import java.io.Serializable;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.swing.JList;
import javax.swing.JScrollPane;

import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Top component which lists the script functions, the commands of the shell.
 */
public final class ScriptFunctionsTopComponent extends TopComponent {

    private static ScriptFunctionsTopComponent instance;

    private static final String PREFERRED_ID = "ScriptFunctionsTopComponent";

    private ScriptFunctionsTopComponent() {
        setLayout(new BorderLayout());
        add(new JScrollPane(new JList(new TreeSet<String>(Commands.createCommands(null).keySet()).toArray())), BorderLayout.CENTER);
        setName(NbBundle.getMessage(ScriptFunctionsTopComponent.class, "CTL_ScriptFunctionsTopComponent"));
    }

    /**
     * Gets default instance. Do not use directly: reserved for *.settings files only.
     * To obtain the singleton instance, use {@link #findInstance}.
     */
    public static synchronized ScriptFunctionsTopComponent getDefault() {
        if (instance == null) {
            instance = new ScriptFunctionsTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the ScriptFunctionsTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized ScriptFunctionsTopComponent findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win instanceof ScriptFunctionsTopComponent) {
            return (ScriptFunctionsTopComponent) win;
        }
        Logger.getLogger(ScriptFunctionsTopComponent.class.getName()).warning(
                "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    /** replaces this in object stream */
    @Override
    public Object writeReplace() {
        return new ResolvableHelper();
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    final static class ResolvableHelper implements Serializable {
        private static final long serialVersionUID = 1L;

        public Object readResolve() {
            return ScriptFunctionsTopComponent.getDefault();
        }
    }
}
