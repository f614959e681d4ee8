/*
 * Drives shells the way a user would, on the event dispatch thread: typing a line and pressing
 * Enter through the pane's shell-execute action, asking ShellCompletionProvider for offers and
 * choosing one, and writing shells to an object stream and reading them back. The helpers type,
 * complete and choose all append to or read the text after the last prompt, so within one shell
 * what one helper leaves behind is the input the next one sees. The tests cover cd and pwd, errors
 * and prefixes, separate working directories per shell, ids kept across serialization, completion
 * of command names and directories, and the list of script functions.
 */
package com.sun.datastorage.shell.ui;

import com.sun.datastorage.shell.ShellCompletionProvider;
import com.sun.datastorage.shell.ShellEditorDocument;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.ListModel;

import org.netbeans.modules.editor.completion.CompletionImpl;
import org.netbeans.modules.editor.completion.CompletionResultSetImpl;
import org.netbeans.spi.editor.completion.CompletionItem;
import org.netbeans.spi.editor.completion.CompletionProvider;
import org.netbeans.spi.editor.completion.CompletionTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class ShellTopComponentTest {

    /**
     * Each test gets a fresh temporary folder to cd into and to complete against.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Types line after the prompt of the shell and presses Enter; returns what it printed. */
    private static String type(ShellTopComponent shell, String line) throws Exception {
        return onEventThread(() -> {
            JEditorPane pane = find(shell, JEditorPane.class);
            ShellEditorDocument doc = (ShellEditorDocument) pane.getDocument();
            doc.insertString(doc.getLength(), line, null);
            // Offset where the command's output begins, since execute replaces the input with the
            // same line plus a newline; with prompt "> " and "pwd" typed the length is 5, so
            // output starts at 6.
            int start = doc.getLength() + 1;
            pane.getActionMap().get("shell-execute").actionPerformed(null);
            // Leaves out the new prompt printed after the output, keeping only what the command
            // printed.
            return doc.getText(start, doc.getLength() - start - ShellEditorDocument.PROMPT.length());
        });
    }

    /** Types text after the prompt and asks the shell's completion provider; returns the offers. */
    private static List<CompletionItem> complete(ShellTopComponent shell, String text) throws Exception {
        JEditorPane pane = find(shell, JEditorPane.class);
        onEventThread(() -> {
            ShellEditorDocument doc = (ShellEditorDocument) pane.getDocument();
            doc.insertString(doc.getLength(), text, null);
            pane.setCaretPosition(doc.getLength());
            return null;
        });
        CompletionTask task = new ShellCompletionProvider().createTask(CompletionProvider.COMPLETION_QUERY_TYPE, pane);
        // The result set's constructor is not public, so it is reached by reflection to collect
        // the items the query adds.
        Constructor<CompletionResultSetImpl> constructor = CompletionResultSetImpl.class.getDeclaredConstructor(
                CompletionImpl.class, Object.class, CompletionTask.class, int.class);
        constructor.setAccessible(true);
        CompletionResultSetImpl result = constructor.newInstance(CompletionImpl.get(), new Object(), task, CompletionProvider.COMPLETION_QUERY_TYPE);
        onEventThread(() -> {
            task.query(result.getResultSet());
            return null;
        });
        // The query signals its end by calling finish, so this polls up to 500 times 10 ms, 5
        // seconds in all, before the assertion fails.
        for (int i = 0; i < 500 && !result.isFinished(); i++)
            Thread.sleep(10);
        assertTrue(result.isFinished());
        return new ArrayList<CompletionItem>(result.getItems());
    }

    /** Chooses item in the shell as a user would; returns the line after the prompt. */
    private static String choose(ShellTopComponent shell, CompletionItem item) throws Exception {
        JEditorPane pane = find(shell, JEditorPane.class);
        return onEventThread(() -> {
            // The item replaces the text between its start and end offsets, as choosing it in the
            // popup would.
            item.defaultAction(pane);
            return ((ShellEditorDocument) pane.getDocument()).getInput();
        });
    }

    private static List<String> texts(List<CompletionItem> items) {
        List<String> texts = new ArrayList<String>();
        for (CompletionItem item : items)
            texts.add(item.getInsertPrefix().toString());
        return texts;
    }

    /** The editor wants its panes made and used on the event dispatch thread. */
    static <T> T onEventThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        EventQueue.invokeAndWait(task);
        return task.get();
    }

    private static <T> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c))
                return type.cast(c);
            // Searches depth first, so the first match in component order wins.
            T found = c instanceof Container ? find((Container) c, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void cdAndPwdChangeAndPrintTheDirectoryAndRenameTheTab() throws Exception {
        File dir = folder.newFolder("sub").getCanonicalFile();
        ShellTopComponent shell = onEventThread(ShellTopComponent::new);
        // A new shell starts in the directory the JVM was started in.
        assertEquals(new File(System.getProperty("user.dir")).getPath() + "\n", type(shell, "pwd"));
        // A successful cd prints nothing; the cd on the next line is relative to the folder set
        // here.
        assertEquals("", type(shell, "cd " + folder.getRoot().getPath()));
        assertEquals("", type(shell, "cd sub"));
        assertEquals(dir.getPath() + "\n", type(shell, "pwd"));
        // Lets the events already queued on the event thread run before the display name, expected
        // to be the directory name and the shell id, is read.
        EventQueue.invokeAndWait(() -> { });
        assertEquals("sub:" + shell.getShellId(), shell.getDisplayName());
        // cd with no argument goes to the user's home directory, as the next assertion checks.
        type(shell, "cd");
        assertEquals(System.getProperty("user.home") + "\n", type(shell, "pwd"));
    }

    @Test
    public void errorsPrefixesAndOptions() throws Exception {
        ShellTopComponent shell = onEventThread(ShellTopComponent::new);
        ShellTopComponent other = onEventThread(ShellTopComponent::new);
        // Two shells get different ids, and the cd run in other below must not move shell's
        // directory.
        assertNotEquals(shell.getShellId(), other.getShellId());
        type(other, "cd " + folder.getRoot().getPath());
        String cwd = type(shell, "pwd");
        assertEquals("Directory does not exist.\n", type(shell, "cd /no/such/dir"));
        // pw is a prefix of only pwd, and the failed cd above left the directory as it was.
        assertEquals(cwd, type(shell, "pw"));
        assertEquals(folder.getRoot().getCanonicalPath() + "\n", type(other, "pwd"));
        assertEquals("Usage: cd <dir>\n", type(shell, "cd -h"));
        assertEquals("xyz: unknown or ambiguous command\n", type(shell, "xyz"));
        assertEquals(cwd, type(shell, "pwd"));
    }

    @Test
    public void shellsAreRestoredWithTheirIds() throws Exception {
        ShellTopComponent[] shells = { onEventThread(ShellTopComponent::new), onEventThread(ShellTopComponent::new) };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Both shells go through one stream in order and are read back in the same order, on the
        // event thread like their creation.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(shells[0]);
            out.writeObject(shells[1]);
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        ShellTopComponent first = onEventThread(() -> (ShellTopComponent) in.readObject());
        ShellTopComponent second = onEventThread(() -> (ShellTopComponent) in.readObject());
        assertEquals(shells[0].getShellId(), first.getShellId());
        assertEquals(shells[1].getShellId(), second.getShellId());
    }

    @Test
    public void completionOffersCommandNamesOnTheFirstWord() throws Exception {
        ShellTopComponent shell = onEventThread(ShellTopComponent::new);
        // With nothing typed, every command name is offered, in the order the test expects.
        assertEquals(Arrays.asList("cd", "pwd"), texts(complete(shell, "")));
        List<CompletionItem> items = complete(shell, "p");
        assertEquals(Arrays.asList("pwd"), texts(items));
        assertEquals("pwd", choose(shell, items.get(0)));
        // The input still holds "pwd" from choose, so it becomes "pwd x": x is pwd's first
        // argument, and no offers are expected.
        assertEquals(Arrays.asList(), texts(complete(shell, " x")));
    }

    @Test
    public void completionOffersCdTheDirectoriesThatMatch() throws Exception {
        folder.newFolder("sub1");
        folder.newFolder("sub2");
        folder.newFile("sub3");
        String root = folder.getRoot().getPath();
        ShellTopComponent shell = onEventThread(ShellTopComponent::new);
        // sub3 is a file, and only the two directories are expected, each with the typed path
        // before its name.
        List<CompletionItem> items = complete(shell, "cd " + root + "/su");
        assertEquals(Arrays.asList(root + "/sub1/", root + "/sub2/"), texts(items));
        assertEquals("cd " + root + "/sub2/", choose(shell, items.get(1)));
        // Typing nothing and pressing Enter runs the line left by choose, cd into sub2, and clears
        // the input for the next line.
        type(shell, "");
        type(shell, "cd " + root);
        // Relative to the working directory, the offers carry no path before the name.
        assertEquals(Arrays.asList("sub1/", "sub2/"), texts(complete(shell, "cd s")));
        // Runs the leftover "cd s", which clears the input before the last check.
        type(shell, "");
        assertEquals(Arrays.asList(), texts(complete(shell, "cd nothing")));
    }

    @Test
    public void scriptFunctionsListTheShellsCommands() {
        // The list shows the command names sorted, from a map made without a Commander.
        ListModel<?> names = find(ScriptFunctionsTopComponent.getDefault(), JList.class).getModel();
        assertEquals(2, names.getSize());
        assertEquals("cd", names.getElementAt(0));
        assertEquals("pwd", names.getElementAt(1));
    }
}
