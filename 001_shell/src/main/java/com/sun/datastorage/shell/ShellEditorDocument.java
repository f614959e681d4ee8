/*
 * The document of one shell: what the commands print is appended to it, followed by a prompt,
 * and the text typed after the last prompt is the next command line.
 */
package com.sun.datastorage.shell;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.PrintWriter;
import java.io.Writer;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.netbeans.modules.editor.NbEditorDocument;

/**
 * Document of a shell, with its own id, working directory and commands.
 */
public class ShellEditorDocument extends NbEditorDocument implements ShellDocument {

    public static final String PROMPT = "> "; // NOI18N

    private static int lastShellId;

    private int shellId;
    private final PathManager pathManager = new PathManager();
    private final Commander commander;
    private final PrintWriter outWriter = new PrintWriter(new DocumentWriter(), true);
    private final PrintWriter errorWriter = new PrintWriter(new DocumentWriter(), true);
    private final PropertyChangeSupport titleSupport = new PropertyChangeSupport(this);
    /** the last character of the last prompt */
    private Position promptEnd;

    public ShellEditorDocument() {
        super("text/x-shell"); // NOI18N
        synchronized (ShellEditorDocument.class) {
            shellId = ++lastShellId;
        }
        commander = new Commander(this);
        printPrompt();
    }

    public int getShellId() {
        return shellId;
    }

    public void setShellId(int id) {
        shellId = id;
        // a restored id is not handed out again
        synchronized (ShellEditorDocument.class) {
            lastShellId = Math.max(lastShellId, id);
        }
    }

    public PathManager getPathManager() {
        return pathManager;
    }

    public Commander getCommander() {
        return commander;
    }

    public PrintWriter getOutWriter() {
        return outWriter;
    }

    public PrintWriter getErrorWriter() {
        return errorWriter;
    }

    /**
     * Listens for "title": the name of the new working directory after a command changed it.
     */
    public void addTitleListener(PropertyChangeListener listener) {
        titleSupport.addPropertyChangeListener("title", listener); // NOI18N
    }

    /**
     * Returns where the command line, the text after the last prompt, begins.
     */
    public int getInputStart() {
        return promptEnd.getOffset() + 1;
    }

    /**
     * Returns the text typed after the last prompt.
     */
    public String getInput() throws BadLocationException {
        return getText(getInputStart(), getLength() - getInputStart());
    }

    /**
     * Runs line as if it had been typed after the last prompt, and returns what it printed.
     */
    public String execute(String line) throws BadLocationException {
        remove(getInputStart(), getLength() - getInputStart());
        insertString(getLength(), line + "\n", null); // NOI18N
        int outputStart = getLength();
        File cwd = pathManager.getCwd();
        commander.execute(line);
        String output = getText(outputStart, getLength() - outputStart);
        if (!cwd.equals(pathManager.getCwd()))
            titleSupport.firePropertyChange("title", cwd.getName(), pathManager.getCwd().getName()); // NOI18N
        printPrompt();
        return output;
    }

    /**
     * Closes the shell's writers.
     */
    public void close() {
        outWriter.close();
        errorWriter.close();
    }

    private void printPrompt() {
        try {
            insertString(getLength(), PROMPT, null);
            promptEnd = createPosition(getLength() - 1);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Appends what is written to the end of the document.
     */
    private class DocumentWriter extends Writer {

        @Override
        public void write(char[] cbuf, int off, int len) {
            try {
                insertString(getLength(), new String(cbuf, off, len), null);
            } catch (BadLocationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }
}
