/*
 * Tests a Swing frame by running SimpleXSLT.main and then polling until a showing SimpleXSLT frame
 * appears. Widgets are found the way a user would find them: text fields through the label that
 * captions them, and buttons by name or text, using a recursive search of the component tree. The
 * transform tests swap System.out around a click made on the event thread and return whatever was
 * printed. The file-chooser tests click on the event thread without waiting, find the modal
 * chooser from the test thread, and approve or cancel it there.
 */
package com.dorlator.proxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the frame that SimpleXSLT.main opens, reaching its widgets as a user does.
 */
public class SimpleXSLTTest {

    /**
     * Each test gets a fresh directory that is deleted afterwards, so tests can reuse names such
     * as in.xml.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by start and used by every lookup helper as the root of its search.
     */
    private SimpleXSLT frame;

    @Before
    public void start() throws Exception {
        SimpleXSLT.main(new String[0]);
        // Allows about 10 seconds (200 tries, 50 ms apart) for the frame to appear. If several
        // showing SimpleXSLT frames exist, the last one listed wins.
        for (int i = 0; frame == null; i++) {
            assertTrue("no frame was shown", i < 200);
            Thread.sleep(50);
            for (Frame f : Frame.getFrames()) {
                if (f instanceof SimpleXSLT && f.isShowing()) {
                    frame = (SimpleXSLT) f;
                }
            }
        }
    }

    @After
    public void close() throws Exception {
        // dispose() rather than closing the window: closing it would end the JVM.
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    public void mainShowsTheFrame() {
        assertTrue(frame.isShowing());
        assertTrue(field("Source XML:").isShowing());
        assertTrue(field("Stylesheet:").isShowing());
    }

    @Test
    public void sourceButtonPutsTheChosenPathInTheSourceField() throws Exception {
        File xml = folder.newFile("in.xml");
        choose(button("sourceXMLButton"), xml, true);
        assertEquals(xml.getPath(), field("Source XML:").getText());

        // Cancelling the second choice must leave the first path in place.
        choose(button("sourceXMLButton"), folder.newFile("other.xml"), false);
        assertEquals(xml.getPath(), field("Source XML:").getText());
    }

    @Test
    public void stylesheetButtonPutsTheChosenPathInTheStylesheetField() throws Exception {
        File xsl = folder.newFile("style.xsl");
        choose(stylesheetButton(), xsl, true);
        assertEquals(xsl.getPath(), field("Stylesheet:").getText());
        // Choosing a stylesheet must not touch the source field.
        assertEquals("", field("Source XML:").getText());
    }

    @Test
    public void transformPrintsTheResult() throws Exception {
        String out = transform(write("in.xml", "<greeting>hello</greeting>"), write("style.xsl",
                "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:output method='text'/>"
                + "<xsl:template match='/greeting'>said <xsl:value-of select='.'/></xsl:template>"
                + "</xsl:stylesheet>"));
        assertEquals("said hello", out);
    }

    @Test
    public void transformErrorPaths() throws Exception {
        String xml = write("in.xml", "<a/>");
        String xsl = write("style.xsl",
                "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'/>");
        // A blank source or stylesheet field prints nothing.
        assertEquals("", transform("", xsl));
        assertEquals("", transform(xml, ""));

        String broken = write("broken.xsl", "<xsl:stylesheet version='1.0'");
        // The expected output for a malformed stylesheet is a blank line, a heading, and an
        // indented message that is not "null".
        String[] lines = transform(xml, broken).split("\n");
        assertEquals("", lines[0]);
        assertEquals("** Transformer error", lines[1]);
        assertTrue(lines[2], lines[2].startsWith("   ") && !lines[2].equals("   null"));
    }

    /** Fills both fields, clicks Transform and returns what it printed to System.out. */
    private String transform(String source, String stylesheet) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The stream flushes on each write and is encoded as UTF-8, matching the decoding used on
        // return.
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            // invokeAndWait returns only after doClick has finished, so output printed
            // synchronously by the click's handler is captured before System.out is restored.
            SwingUtilities.invokeAndWait(() -> {
                field("Source XML:").setText(source);
                field("Stylesheet:").setText(stylesheet);
                button("Transform").doClick();
            });
        } finally {
            // The original stream is restored even when invokeAndWait throws.
            System.out.flush();
            System.setOut(stdout);
        }
        return bytes.toString("UTF-8");
    }

    /** Clicks a "..." button, then approves or cancels the file in the modal chooser it opens. */
    private static void choose(JButton button, File file, boolean approve) throws Exception {
        CountDownLatch clicked = new CountDownLatch(1);
        // invokeLater is needed because doClick does not return while the modal chooser is open,
        // so waiting on it would deadlock the test thread. The latch counts down only after the
        // chooser has closed.
        SwingUtilities.invokeLater(() -> {
            button.doClick();
            clicked.countDown();
        });
        JFileChooser chooser = null;
        // Polls like start, taking the first JFileChooser found inside any showing JDialog.
        for (int i = 0; chooser == null; i++) {
            assertTrue("no file chooser was shown", i < 200);
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    List<JFileChooser> held = find(w, JFileChooser.class);
                    if (!held.isEmpty()) {
                        chooser = held.get(0);
                    }
                }
            }
        }
        // An effectively final copy, so the lambda can capture the chooser.
        JFileChooser shown = chooser;
        SwingUtilities.invokeAndWait(() -> {
            shown.setSelectedFile(file);
            if (approve) {
                shown.approveSelection();
            } else {
                shown.cancelSelection();
            }
        });
        // Returns false if doClick has not returned within 10 seconds, which means the dialog
        // stayed open.
        assertTrue("the chooser did not close", clicked.await(10, TimeUnit.SECONDS));
    }

    private JTextField field(String caption) {
        for (JLabel label : find(frame, JLabel.class)) {
            if (caption.equals(label.getText())) {
                // Returns null if the label has no labelFor, and throws ClassCastException if that
                // component is not a JTextField.
                return (JTextField) label.getLabelFor();
            }
        }
        throw new AssertionError("no caption " + caption);
    }

    /** The first button whose name or text is the one given. */
    private JButton button(String nameOrText) {
        for (JButton b : find(frame, JButton.class)) {
            // Checks the name and the text, so both named and captioned buttons are found. The
            // first match in depth-first order is returned.
            if (nameOrText.equals(b.getName()) || nameOrText.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + nameOrText);
    }

    /** The "..." button that is not the source's. */
    private JButton stylesheetButton() {
        JButton source = button("sourceXMLButton");
        for (JButton b : find(frame, JButton.class)) {
            // The identity check separates the two "..." buttons. Any further "..." button would
            // be returned only if it came first.
            if ("...".equals(b.getText()) && b != source) {
                return b;
            }
        }
        throw new AssertionError("no stylesheet button");
    }

    private String write(String name, String content) throws Exception {
        // Writes UTF-8 text, replacing any existing file, and returns the absolute path as text.
        return Files.writeString(folder.getRoot().toPath().resolve(name), content).toString();
    }

    private static <T> List<T> find(Container parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A pre-order walk adds each component before its children. Matching containers are both
        // added and searched.
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
