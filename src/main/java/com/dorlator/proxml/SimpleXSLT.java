/*
 * A Swing window lets the user pick a source XML file and an XSLT stylesheet, then runs a JAXP
 * transformation on them. main builds and shows the frame on the event dispatch thread, and the
 * constructor lays out the widgets. The two "..." buttons share one file chooser and copy the
 * chosen path into their text field. The Transform button reads both fields and writes the result,
 * or an error report, to standard output rather than into the window's text area.
 */
package com.dorlator.proxml;

import java.awt.EventQueue;
import java.io.File;

import javax.swing.JFileChooser;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class SimpleXSLT extends javax.swing.JFrame {
    
    /**
     * All widgets are built and wired here, so every component field is null until this call
     * returns.
     */
    public SimpleXSLT() {
        initComponents();
    }
    
    private void initComponents() {
        controlsPanel = new javax.swing.JPanel();
        sourceCaption = new javax.swing.JLabel();
        sourceField = new javax.swing.JTextField();
        sourceButton = new javax.swing.JButton();
        stylesheetCaption = new javax.swing.JLabel();
        stylesheetField = new javax.swing.JTextField();
        stylesheetButton = new javax.swing.JButton();
        transformButton = new javax.swing.JButton();
        resultPanel = new javax.swing.JPanel();
        resultPane = new javax.swing.JScrollPane();
        resultField = new javax.swing.JTextArea();

        // Closing the window ends the whole JVM, not just this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        // Because of setLabelFor, triggering this mnemonic moves focus to the source text field,
        // not to the label.
        sourceCaption.setDisplayedMnemonic('X');
        sourceCaption.setLabelFor(sourceField);
        sourceCaption.setText("Source XML:");
        // Component names are never displayed; they only identify components for lookup by name.
        sourceCaption.setName("sourceXmlCaption");

        sourceField.setName("sourceXMLField");

        // The button opens the shared file chooser; typing a path into the field by hand works
        // just as well.
        sourceButton.setText("...");
        sourceButton.setName("sourceXMLButton");
        sourceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sourceButtonActionPerformed(evt);
            }
        });

        stylesheetCaption.setDisplayedMnemonic('S');
        stylesheetCaption.setLabelFor(stylesheetField);
        stylesheetCaption.setText("Stylesheet:");

        stylesheetButton.setText("...");
        stylesheetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stylesheetButtonActionPerformed(evt);
            }
        });

        transformButton.setMnemonic('T');
        transformButton.setText("Transform");
        transformButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                transformButtonActionPerformed(evt);
            }
        });

        // Three columns (captions, fields, browse buttons) sit above the Transform button. The
        // fields start at 296 pixels and take all extra width. The non-resizable trailing group
        // sizes both buttons to the widest preferred width in the group, about 25 pixels here, so
        // the zero-sized source button stretches to match the stylesheet button.
        GroupLayout controlsPanelLayout = new GroupLayout(controlsPanel);
        controlsPanel.setLayout(controlsPanelLayout);
        controlsPanelLayout.setHorizontalGroup(
            controlsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(controlsPanelLayout.createSequentialGroup()
                .add(controlsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(controlsPanelLayout.createSequentialGroup()
                        .add(controlsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(sourceCaption)
                            .add(stylesheetCaption))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(controlsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(stylesheetField, GroupLayout.DEFAULT_SIZE, 296, Short.MAX_VALUE)
                            .add(sourceField, GroupLayout.DEFAULT_SIZE, 296, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(controlsPanelLayout.createParallelGroup(GroupLayout.TRAILING, false)
                            .add(sourceButton, 0, 0, Short.MAX_VALUE)
                            .add(stylesheetButton, GroupLayout.PREFERRED_SIZE, 25, Short.MAX_VALUE)))
                    .add(transformButton))
                .addContainerGap())
        );
        // Each row aligns its caption, field and button on the text baseline, and the fields are
        // held at their preferred height. The flexible gap above Transform absorbs any extra
        // height, which keeps the button at the bottom.
        controlsPanelLayout.setVerticalGroup(
            controlsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(controlsPanelLayout.createSequentialGroup()
                .add(controlsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(sourceCaption)
                    .add(sourceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(sourceButton))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(controlsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(stylesheetCaption)
                    .add(stylesheetButton)
                    .add(stylesheetField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(transformButton))
        );

        resultPanel.setName("ResultsPanel");

        resultPane.setName("ResultField");

        // 20 columns by 5 rows is only the area's own preferred size; the enclosing layout asks
        // for at least 400 by 271.
        resultField.setColumns(20);
        resultField.setRows(5);
        resultField.setName("resultField");
        resultPane.setViewportView(resultField);

        GroupLayout resultPanelLayout = new GroupLayout(resultPanel);
        resultPanel.setLayout(resultPanelLayout);
        resultPanelLayout.setHorizontalGroup(
            resultPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(resultPane, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        resultPanelLayout.setVerticalGroup(
            resultPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(resultPane, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Both panels stretch to the full window width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(resultPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(controlsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The controls panel keeps its preferred height, and the result panel takes all remaining
        // vertical space when the window is resized.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(controlsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(resultPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Sizes the frame to the preferred sizes worked out by the layouts above, so the frame
        // needs no explicit size.
        pack();
    }
    
    
    /**
     * The click does nothing unless both fields hold text; a single space counts as text. Paths
     * are used as typed, so a relative path resolves against the process working directory. A new
     * factory and transformer are built on every click, which means edits to the stylesheet
     * between clicks take effect. The transformation runs on the event dispatch thread, so the
     * window does not respond until it finishes.
     */
    private void transformButtonActionPerformed(java.awt.event.ActionEvent evt) {
        
        // make sure the user has selected both files...
        if(sourceField.getText().length() > 0 && 
                stylesheetField.getText().length() > 0) {
            
            // wrap in a try block, which will catch most exceptions!
            
            try {
                // get the source as a File object
                File source = new File(sourceField.getText());
                
                // similarly, the stylesheet is a File
                File stylesheet = new File(stylesheetField.getText());
                
                // source data as a Stream source
                StreamSource datasource = new StreamSource(source);
                
                // the XSLT as a StreamSource as well
                StreamSource stylesource = new StreamSource(stylesheet);
                
                // use the static newInstance method to retrieve a transformer factory
                TransformerFactory tFactory = TransformerFactory.newInstance();
                
                // the factory should produce an XSLT transformer
                Transformer transformer = tFactory.newTransformer(stylesource);
                
                // set the output result to the stdout
                StreamResult result = new StreamResult(System.out);
                
                // transform the source into the output result
                transformer.transform(datasource, result);
            } catch(TransformerException te) {
                // handles all things "XSL Transformation"
                System.out.println("\n** Transformer error");
                // Stylesheet compile failures and transformation failures land here. This catch
                // must stay before the general one, because TransformerException is itself an
                // Exception.
                System.out.println("   " + te.getMessage());
            } catch(Exception e) { 
                // catches anything else that comes along
                System.out.println("\n** General error");
                // getMessage may return null, in which case the printed line is the indent
                // followed by "null".
                System.out.println("   " + e.getMessage());
            }
        }
    }
    
    /**
     * The chooser is shared with the source button, so this dialog opens wherever the last
     * selection of either button left it.
     */
    private void stylesheetButtonActionPerformed(java.awt.event.ActionEvent evt) {
        int ret = fc.showOpenDialog(this);
        // Cancelling or a dialog error leaves the field as it was.
        if(JFileChooser.APPROVE_OPTION == ret) {
            stylesheetField.setText(fc.getSelectedFile().getPath());
        }
    }
    
    /**
     * Same flow as the stylesheet button: only an approved selection replaces the field text, and
     * a cancel keeps the old path.
     */
    private void sourceButtonActionPerformed(java.awt.event.ActionEvent evt) {
        int ret = fc.showOpenDialog(this);
        if(JFileChooser.APPROVE_OPTION == ret) {
            sourceField.setText(fc.getSelectedFile().getPath());
        }
    }
    
    /**
     * Command-line arguments are ignored; files are chosen only through the window.
     */
    public static void main(String args[]) {
        // Queuing the construction keeps all Swing component creation on the event dispatch thread
        // rather than the main thread.
        EventQueue.invokeLater(new Runnable() {
            
            public void run() {
                new SimpleXSLT().setVisible(true);
            }
        });
    }
    
    /**
     * Created by its initializer before the constructor body runs, so both browse handlers can use
     * it as soon as the window appears.
     */
    private JFileChooser fc = new JFileChooser();
    
    /**
     * Each component field is assigned only in initComponents, and the handlers rely on that
     * having happened first.
     */
    private javax.swing.JPanel controlsPanel;
    private javax.swing.JTextArea resultField;
    private javax.swing.JScrollPane resultPane;
    private javax.swing.JPanel resultPanel;
    private javax.swing.JButton sourceButton;
    private javax.swing.JLabel sourceCaption;
    private javax.swing.JTextField sourceField;
    private javax.swing.JButton stylesheetButton;
    private javax.swing.JLabel stylesheetCaption;
    private javax.swing.JTextField stylesheetField;
    private javax.swing.JButton transformButton;
}
