/*
 * Completion in a shell: command names in the first word of the line, and what each command
 * offers for its arguments in the others.
 */
package com.sun.datastorage.shell;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.spi.editor.completion.CompletionProvider;
import org.netbeans.spi.editor.completion.CompletionResultSet;
import org.netbeans.spi.editor.completion.CompletionTask;
import org.netbeans.spi.editor.completion.support.AsyncCompletionQuery;
import org.netbeans.spi.editor.completion.support.AsyncCompletionTask;
import org.netbeans.spi.editor.completion.support.CompletionUtilities;

/**
 * Completion provider of text/x-shell, registered in the module's layer.
 */
public class ShellCompletionProvider implements CompletionProvider {

    /**
     * Only the plain completion query gets a task; for any other query type this returns null, so
     * the provider offers no documentation or tooltip.
     */
    public CompletionTask createTask(int queryType, JTextComponent component) {
        if (queryType != COMPLETION_QUERY_TYPE)
            return null;
        return new AsyncCompletionTask(new AsyncCompletionQuery() {
            @Override
            protected void query(CompletionResultSet resultSet, Document doc, int caretOffset) {
                if (doc instanceof ShellEditorDocument)
                    addItems(resultSet, (ShellEditorDocument) doc, caretOffset);
                // finish is called on every path, even for a document that is not a shell's, so
                // the result set is always marked finished and nothing waits on it.
                resultSet.finish();
            }
        }, component);
    }

    public int getAutoQueryTypes(JTextComponent component, String typedText) {
        // Returning 0 means typing never opens completion by itself; it appears only when the user
        // asks for it.
        return 0;
    }

    /**
     * Adds the completions of the word that ends at caretOffset in the line after the prompt.
     */
    static void addItems(CompletionResultSet resultSet, ShellEditorDocument doc, int caretOffset) {
        int inputStart = doc.getInputStart();
        // A caret inside the printed output or the prompt has no command line to complete.
        if (caretOffset < inputStart)
            return;
        String line;
        try {
            line = doc.getText(inputStart, caretOffset - inputStart);
        } catch (BadLocationException e) {
            return;
        }
        List<String> words = new ArrayList<String>();
        int wordStart = caretOffset;
        // Splits the text from the prompt to the caret into words; after the loop wordStart is the
        // document offset of the last word. For "cd s" after a prompt ending at offset 1,
        // inputStart is 2 and wordStart becomes 5.
        Matcher matcher = Pattern.compile("\\S+").matcher(line); // NOI18N
        while (matcher.find()) {
            words.add(matcher.group());
            wordStart = inputStart + matcher.start();
        }
        // An empty line, or one ending in whitespace, starts a new empty word at the caret, so "cd
        // " gives the words cd and "" with argn 1.
        if (line.length() == 0 || Character.isWhitespace(line.charAt(line.length() - 1))) {
            words.add(""); // NOI18N
            wordStart = caretOffset;
        }
        int argn = words.size() - 1;
        // The first word completes to the command names that start with it, each replacing the
        // text from wordStart to the caret.
        if (argn == 0) {
            for (Command command : doc.getCommander().getCommandMap().getStartsWith(words.get(0)))
                resultSet.addItem(CompletionUtilities.newCompletionItemBuilder(command.name)
                        .startOffset(wordStart).endOffset(caretOffset).build());
            return;
        }
        // findCommand also takes an unambiguous prefix, so "pw x" asks pwd for its arguments; the
        // first word is passed on as typed.
        Command command = doc.getCommander().findCommand(words.get(0));
        if (command != null)
            command.addArgCompletionItems(resultSet, doc, words.get(0), wordStart, caretOffset,
                    words.toArray(new String[words.size()]), argn);
    }
}
