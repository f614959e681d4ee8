/*
 * Swing action that opens a brand-new shell window each time it fires, labelled from the resource
 * bundle and showing the shell icon.
 */
package com.sun.datastorage.shell.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

public class ShellAction extends AbstractAction {
    
    public ShellAction() {
        super(NbBundle.getMessage(ShellAction.class, "CTL_ShellAction"));
        putValue(SMALL_ICON, new ImageIcon(ImageUtilities.loadImage(ShellTopComponent.ICON_PATH, true)));
    }
    
    public void actionPerformed(ActionEvent evt) {
    	
    	// create a new top component
    	TopComponent win = new ShellTopComponent();
    	// No lookup is done, so repeated invocations open several independent shell windows.
    	win.open();
    	win.requestActive();
    }
    
}
