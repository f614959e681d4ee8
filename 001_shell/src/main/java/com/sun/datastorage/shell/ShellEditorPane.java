/*
 * The editor pane of one shell: Enter runs the line typed after the prompt, and the "title"
 * property follows the shell's working directory.
 */
package com.sun.datastorage.shell;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;

import org.openide.util.Exceptions;
import org.openide.util.WeakListeners;

public class ShellEditorPane extends JEditorPane {

    public ShellEditorPane() {
        setEditorKitForContentType("text/x-shell", new ShellEditorKit()); // NOI18N
    }

    /**
     * Binds Enter to run the typed line and passes the document's title on; call it once the
     * content type is set.
     */
    public void init() {
        final ShellEditorDocument doc = (ShellEditorDocument) getDocument();
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "shell-execute"); // NOI18N
        getActionMap().put("shell-execute", new AbstractAction() { // NOI18N
            public void actionPerformed(ActionEvent e) {
                try {
                    doc.execute(doc.getInput());
                } catch (BadLocationException ex) {
                    Exceptions.printStackTrace(ex);
                }
                setCaretPosition(doc.getLength());
            }
        });
        doc.addTitleListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                firePropertyChange("title", evt.getOldValue(), evt.getNewValue()); // NOI18N
            }
        });
        setCaretPosition(doc.getLength());
    }

    /**
     * Adds a listener of "title" that this pane holds weakly.
     */
    public void addWeakShellPropertyChangeListener(PropertyChangeListener listener) {
        addPropertyChangeListener("title", WeakListeners.propertyChange(listener, this)); // NOI18N
    }
}
