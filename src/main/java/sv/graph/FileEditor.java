/*
 * Shows a server text file in an internal frame for editing and writes it back on Save. The
 * constructor fills the text area from the DataExchange's string value, or leaves it empty when
 * none is given. Save splits the text into lines, sends them through the CPPGRequest to fullPathS
 * under pshrS, then calls the calling TRANSP parameter panel's saveFile. Both buttons close the
 * frame.
 */
package sv.graph;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import sv.cppgservlet.CPPGRequest;

/**
 * Editor for a text file on the server, one line per DataExchange element. Save sends the edited
 * lines back with saveFile and then tells the TRANSP panel that the file changed.
 */
public class FileEditor extends JInternalFrame implements ActionListener {

    private static final long serialVersionUID = -6008231974105221395L;

    private JTextArea textArea = new JTextArea(30, 80);
    private String fullPathS, pshrS;
    private CPPGRequest request;
    private TranspParameterPanel caller;

    public FileEditor(DataExchange text, String file, String fullPath, CPPGRequest request,
            String pshr, TranspParameterPanel caller) {
        super(file, true, true, true, true);
        this.fullPathS = fullPath;
        this.request = request;
        this.pshrS = pshr;
        this.caller = caller;
        if (text != null) textArea.setText(text.stringValue());
        textArea.setCaretPosition(0);

        JButton saveB = new JButton("Save");
        saveB.addActionListener(this);
        JButton closeB = new JButton("Close");
        closeB.addActionListener(this);
        JPanel buttonP = new JPanel();
        buttonP.add(saveB);
        buttonP.add(closeB);
        getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
        getContentPane().add(buttonP, BorderLayout.SOUTH);
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("Save")) {
            DataExchange edited = new DataExchange();
            // String.split drops trailing empty strings, so blank lines at the end of the text are
            // not sent.
            for (String line : textArea.getText().split("\n")) edited.addLine(line);
            request.saveFile(fullPathS, pshrS, edited);
            caller.saveFile();
        }
        // Runs for Close and after Save alike.
        dispose();
    }
}
