/*
 * Window-system component hosting one interactive shell: an editor pane whose document carries the
 * shell id and is published in the component's lookup. The display name joins a bundle label, or
 * the latest "title" property from the pane, with the document's shell id, and is refreshed on
 * open and on title events. Closing the window closes the document. Static lookups either fetch
 * the registered component by preferred id, falling back to a lazily created default, or scan the
 * editor mode for an open shell by id. Serialization swaps the component for a helper that
 * resolves to a shell with the same id.
 */
package com.sun.datastorage.shell.ui;

import com.sun.datastorage.shell.ShellDocument;
import com.sun.datastorage.shell.ShellEditorDocument;
import com.sun.datastorage.shell.ShellEditorPane;
import com.sun.datastorage.shell.ShellProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.openide.ErrorManager;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public final class ShellTopComponent extends TopComponent implements PropertyChangeListener, ShellProvider {
    
    /**
     * Lazily created default returned by getDefault.
     */
    private static ShellTopComponent instance;
    /** path to the icon used by the component and its open action */
    static final String ICON_PATH = "com/sun/datastorage/shell/resources/shell_16x16.png";
    
    private static final String PREFERRED_ID = "ShellTopComponent";
    
    ShellDocument shellDoc;
    
    Lookup.Result result = null;

    
    private JScrollPane jScrollPane1;
    private JEditorPane shellEditorPane;
    
    /**
     * initComponents must run first, because the lookup, tooltip-free naming and shell id below
     * all read the editor pane and document built there.
     */
    public ShellTopComponent() {
    	
        initComponents();
        setToolTipText(NbBundle.getMessage(ShellTopComponent.class, "HINT_ShellTopComponent"));
        // Exposes the pane's document through this component's lookup, so code querying the lookup
        // can reach the shell document.
        associateLookup(Lookups.singleton(shellEditorPane.getDocument()));
        String name = NbBundle.getMessage(ShellTopComponent.class, "CTL_ShellTopComponent");
        setName(name);
        setDisplayName(name+":" + getShellId());
        
    }
    
    /**
     * Runs the normal construction, then assigns the id; the display name is set again because the
     * no-argument constructor rendered it with the id from before the change.
     */
    public ShellTopComponent(int id) {
    	this();
    	getShellDocument().setShellId(id);
    	
    	String name = NbBundle.getMessage(ShellTopComponent.class, "CTL_ShellTopComponent");
        setName(name);
        setDisplayName(name+":" + getShellId());
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        // The pane must be a ShellEditorPane, since the casts below and every document cast in
        // this class depend on it.
        shellEditorPane = new ShellEditorPane();

        jScrollPane1.setDoubleBuffered(true);

        shellEditorPane.setContentType("text/x-shell");
        shellEditorPane.setToolTipText("shell");
        shellEditorPane.setDoubleBuffered(true);
        ((ShellEditorPane)shellEditorPane).init();
        ((ShellEditorPane)shellEditorPane).addWeakShellPropertyChangeListener(this);
        jScrollPane1.setViewportView(shellEditorPane);

        // The scroll pane fills the component in both directions, with a preferred size of 362 by
        // 288 and no upper bound.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 288, Short.MAX_VALUE)
        );
    }
        
    
    /**
     * Gets default instance. Do not use directly: reserved for *.settings files only,
     * i.e. deserialization routines; otherwise you could get a non-deserialized instance.
     * To obtain the singleton instance, use {@link #findInstance}.
     */
    public static synchronized ShellTopComponent getDefault() {
        // Synchronized check-then-create, so concurrent callers still share a single default
        // instance.
        if (instance == null) {
            instance = new ShellTopComponent();
        }
        return instance;
    }
    
    /**
     * Obtain the ShellTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized ShellTopComponent findInstance() {
        // Returns null when no window with this id is registered, which triggers the default
        // fallback below.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            ErrorManager.getDefault().log(ErrorManager.WARNING, "Cannot find Shell component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof ShellTopComponent) {
            return (ShellTopComponent)win;
        }
        // Some other component type holds the id, so the default instance is returned instead.
        ErrorManager.getDefault().log(ErrorManager.WARNING, "There seem to be multiple components with the '" + PREFERRED_ID + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    /**
     * Finds an open shell in the editor mode with the given id;
     * an id of -1 matches any shell.
     */
    public static synchronized ShellTopComponent findInstance(int shellId) {
        Mode myMode = WindowManager.getDefault().findMode("editor");
        if (myMode != null) {
            // The first match in the mode's order wins; with shells 2 and 5 open, findInstance(-1)
            // returns whichever comes first, while findInstance(5) returns only shell 5.
            for (TopComponent t : myMode.getTopComponents()) {
                if (t instanceof ShellTopComponent) {
                	ShellTopComponent st = (ShellTopComponent) t;
                	if (shellId == st.getShellId() || shellId == -1)
                		return st;
                }
            }
        }
    	return null;  // no matching shell open in this mode
    }
    
    public int getShellId() {
    	// Throws ClassCastException if the pane's document is not a ShellDocument.
    	ShellDocument doc = (ShellDocument) shellEditorPane.getDocument();
    	return doc.getShellId();
    }
    
    public int getPersistenceType() {
        // Only windows still open at shutdown are persisted; closed shells are not restored.
        return TopComponent.PERSISTENCE_ONLY_OPENED;
    }
    
    public void componentOpened() {
    	// Uses getName, so a title set through propertyChange is replaced here by the bundle name
    	// plus id.
    	setDisplayName(getName()+":" + getShellId());

    }
    
    public void componentClosed() {
    	// Closes the shell document together with the window; the cast fails if the document is
    	// not a ShellEditorDocument.
    	ShellEditorDocument doc = (ShellEditorDocument) shellEditorPane.getDocument();
    	doc.close();
    }
    
    /** replaces this in object stream */
    public Object writeReplace() {
        // Writes a helper holding only the shell id instead of this component, so no pane or
        // other shell state is serialized.
        return new ResolvableHelper(getShellId());
    }
    
    protected void finalize() throws Throwable {
    	// Prints a trace line when the garbage collector finalizes the component, then delegates.
    	System.out.println("close shell top component");
    	super.finalize();
    }
    
    public void componentActivated() {

    	super.componentActivated();
    	// Moves keyboard focus into the editor so typing reaches the shell as soon as the tab is
    	// activated.
    	shellEditorPane.requestFocusInWindow();
    }
    
    protected String preferredID() {
        return PREFERRED_ID;
    }

	public ShellDocument getShellDocument() {
		return (ShellDocument) shellEditorPane.getDocument();
	}
	
	
	// listen for title change.
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName( );
	    // Only "title" events rename the tab; for example a new value "build" on shell 3 yields
	    // the display name "build:3".
	    if ( "title".equals(propertyName) ) {
	        final String newTitle = (String)evt.getNewValue( );
	        // update the display name later on the event dispatch thread
	        SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	                setDisplayName( newTitle+":" + getShellId());
	        	}
	        } );
	    }
	}
	
	final static class ResolvableHelper implements Serializable {
        private static final long serialVersionUID = 1L;
        private final int shellId;
        ResolvableHelper(int shellId) {
            this.shellId = shellId;
        }
        public Object readResolve() {
            // Each restored shell gets back its own id.
            return new ShellTopComponent(shellId);
        }
    }
}
