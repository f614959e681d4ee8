/*
 * Swing action that opens the single Server window.
 */
package com.sun.datastorage.shell.server;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

public class ServerAction extends AbstractAction {

    public ServerAction() {
        super(NbBundle.getMessage(ServerAction.class, "CTL_ServerAction"));
        putValue(SMALL_ICON, new ImageIcon(ImageUtilities.loadImage(ServerTopComponent.ICON_PATH, true)));
    }

    public void actionPerformed(ActionEvent evt) {
        TopComponent win = ServerTopComponent.findInstance();
        win.open();
        win.requestActive();
    }
}
