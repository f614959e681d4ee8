/*
 * The editor kit of the shell's content type, text/x-shell.
 */
package com.sun.datastorage.shell;

import javax.swing.text.Document;

import org.netbeans.modules.editor.NbEditorKit;

public class ShellEditorKit extends NbEditorKit {

    @Override
    public String getContentType() {
        return "text/x-shell"; // NOI18N
    }

    @Override
    public Document createDefaultDocument() {
        return new ShellEditorDocument();
    }
}
