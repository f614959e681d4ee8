/*
 * Swing action that brings up the script functions window, labelled from the resource bundle and
 * using the shell component's icon. Each invocation opens and activates the window returned by
 * ScriptFunctionsTopComponent.findInstance instead of constructing one.
 */
package com.sun.datastorage.shell.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

public class ScriptFunctionsTopComponentAction extends AbstractAction {
    
    public ScriptFunctionsTopComponentAction() {
        super(NbBundle.getMessage(ScriptFunctionsTopComponentAction.class, "CTL_ScriptFunctionsTopComponentAction"));
        putValue(SMALL_ICON, new ImageIcon(ImageUtilities.loadImage(ShellTopComponent.ICON_PATH, true)));
    }
    
    public void actionPerformed(ActionEvent evt) {
        TopComponent win = ScriptFunctionsTopComponent.findInstance();
        win.open();
        win.requestActive();
    }
    
}
