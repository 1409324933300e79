/*
 * Builds a Swing form that gathers an MDS+ data source and NUBEAM run settings, checks each entry
 * as it is typed, and hands the values to the shared FFManager. Key-release listeners call
 * validateInput on their own field. The Browse Run, Check Values and Submit Job buttons each start
 * a fresh SwingWorker, whose doInBackground calls browseRun, checkTOI or submitJob. Those methods
 * read and validate the form through onEDT before calling FFManager.openRplot or sendJob. The
 * panels share errorColor and the requiredInputs list, which the constructor fills only after
 * initComponents has created the components it holds.
 */
package sv.service;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;

import org.jdesktop.swingworker.SwingWorker;

import sv.graph.MDSPanel;

import static sv.service.FFManager.onEDT;

/**
 * Form for launching NUBEAM jobs. The data panel chooses the MDS+ source, and the options panel
 * collects plasma state and simulation parameters. The buttons open rplot or submit through
 * FFManager, each inside a SwingWorker, which reads, colours and answers the form on the event
 * thread.
 */
@SuppressWarnings("serial")
public class FFSubmitPanel extends JPanel {

    // <editor-fold defaultstate="collapsed" desc="GUI Objects">
    // IDE generated variable declarations
    private ButtonGroup targetButtonGroup;
    /**
     * Holds the pshare and tshare radio buttons so that at most one of them is selected; tshare
     * starts selected.
     */
    private ButtonGroup versionbuttonGroup;
    /**
     * Starts selected. Its state is read by isFixed, which decides whether a ":-f" flag is added
     * on submit and whether the steps field is checked when targetButtonGroup is validated.
     */
    private JRadioButton fixedRadioButton;
    /**
     * Choosing this disables the steps field and writes "0" into it, so a series submission always
     * carries "-e0".
     */
    private JRadioButton seriesRadioButton;
    private JRadioButton pshareRadioButton;
    private JRadioButton tshareRadioButton;
    private JButton browseRunButton;
    private JButton checkTOIButton;
    private JButton submitButton;
    /**
     * Offers the strings "1" to "32" in powers of two; the selected String is appended after "-c",
     * so picking the third entry sends "-c4".
     */
    private JComboBox cpusComboBox;
    private JLabel cpusLabel;
    private JLabel depositionLabel;
    private JLabel stateTitleLabel;
    private JLabel simulationTitleLabel;
    private JLabel durationLabel;
    private JLabel particlesLabel;
    private JLabel targetLabel;
    private JLabel stepsLabel;
    private JLabel toiLabel;
    private JLabel toiTipLabel;
    private JLabel browseHelpLabel;
    private JLabel versionLabel;
    /**
     * Its ticked state becomes the trailing "-utrue" or "-ufalse" flag in the submit string.
     */
    private JCheckBox cleanupCheckBox;
    private JPanel optionsPanel;
    private JSeparator jSeparator1;
    private JTextField depositionTextField;
    private JTextField durationTextField;
    private JTextField particlesTextField;
    private JTextField stepsTextField;
    /**
     * Parsed as a float during validation. checkTOI trims its text before use, but submitJob
     * inserts it untrimmed after "-i".
     */
    private JTextField toiTextField;
    /**
     * Supplies the rplot command used by browseRun and checkTOI, plus the server, tokamak, year
     * and run ID fields of the submit string.
     */
    private MDSPanel mdsPanel;
    // </editor-fold>
    public Color errorColor;
    /**
     * Mixed list of one MDSPanel, five JTextFields and one ButtonGroup, walked by validateAll. The
     * steps field is left out on purpose: it is checked through targetButtonGroup, and only when
     * Fixed is selected.
     */
    private ArrayList requiredInputs;
    /**
     * Shared FFManager instance taken from getInstance; every rplot launch, job submission and
     * dialog parent goes through it.
     */
    private FFManager ffManager;

    /**
     * initComponents must run first. If requiredInputs were filled before it, the list would hold
     * nulls, and validateInput(null) matches no branch and returns true, so those inputs would
     * pass unchecked.
     */
    public FFSubmitPanel() {
        initComponents();
        this.ffManager = FFManager.getInstance();
        errorColor = new Color(225, 102, 116);
        requiredInputs = new ArrayList();
        requiredInputs.add(mdsPanel);
        requiredInputs.add(toiTextField);
        requiredInputs.add(durationTextField);
        // A ButtonGroup is not a component. validateInput recognises it by identity with
        // targetButtonGroup rather than by type.
        requiredInputs.add(targetButtonGroup);
        requiredInputs.add(particlesTextField);
        requiredInputs.add(depositionTextField);
    }

    /**
     * Creates every component, attaches listeners that forward to the private handlers below, and
     * lays the form out with GroupLayout. The result has the data panel on top, the Browse Run row
     * beneath it, the options panel, and the clean-up and submit row at the bottom.
     */
    private void initComponents() {
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        targetButtonGroup = new ButtonGroup();
        versionbuttonGroup = new ButtonGroup();
        // The data panel is built here, before the layouts below reference it.
        mdsPanel = new MDSPanel(true);
        optionsPanel = new JPanel();
        stateTitleLabel = new JLabel();
        toiLabel = new JLabel();
        toiTextField = new JTextField();
        checkTOIButton = new JButton();
        toiTipLabel = new JLabel();
        durationLabel = new JLabel();
        durationTextField = new JTextField();
        targetLabel = new JLabel();
        fixedRadioButton = new JRadioButton();
        seriesRadioButton = new JRadioButton();
        stepsLabel = new JLabel();
        stepsTextField = new JTextField();
        jSeparator1 = new JSeparator();
        simulationTitleLabel = new JLabel();
        particlesLabel = new JLabel();
        particlesTextField = new JTextField();
        depositionLabel = new JLabel();
        depositionTextField = new JTextField();
        cpusLabel = new JLabel();
        cpusComboBox = new JComboBox();
        versionLabel = new JLabel();
        pshareRadioButton = new JRadioButton();
        tshareRadioButton = new JRadioButton();
        cleanupCheckBox = new JCheckBox();
        submitButton = new JButton();
        browseRunButton = new JButton();
        browseHelpLabel = new JLabel();

        mdsPanel.setBorder(BorderFactory.createTitledBorder("Data"));

        optionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));

        stateTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        stateTitleLabel.setText("Plasma State Parameters");

        toiLabel.setText("Time of Interest");

        toiTextField.setColumns(8);
        // Listens on key release, so the field text already includes the typed character when
        // validateInput runs. Colouring therefore follows every keystroke.
        toiTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                toiTextFieldKeyReleased(evt);
            }
        });

        checkTOIButton.setText("Check Values");
        checkTOIButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkTOIButtonActionPerformed(evt);
            }
        });

        toiTipLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
        toiTipLabel.setForeground(new Color(102, 102, 102));
        toiTipLabel.setText("<html>After choosing a time of interest, click check values to open a new window<br />containing slowing-down time profiles and other useful quantities.");

        durationLabel.setText("Duration");

        durationTextField.setColumns(8);
        durationTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                durationTextFieldKeyReleased(evt);
            }
        });

        targetLabel.setText("Target Plasma");

        // Adding both target buttons to one group makes Fixed and Time Series mutually exclusive.
        targetButtonGroup.add(fixedRadioButton);
        fixedRadioButton.setMnemonic('f');
        // Fixed is the default, so the steps field starts enabled and is validated by default.
        fixedRadioButton.setSelected(true);
        fixedRadioButton.setText("Fixed");
        fixedRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fixedRadioButtonActionPerformed(evt);
            }
        });

        targetButtonGroup.add(seriesRadioButton);
        seriesRadioButton.setMnemonic('t');
        seriesRadioButton.setText("Time Series");
        seriesRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                seriesRadioButtonActionPerformed(evt);
            }
        });

        stepsLabel.setText("Number of Steps");

        stepsTextField.setColumns(4);
        stepsTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                stepsTextFieldKeyReleased(evt);
            }
        });

        simulationTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        simulationTitleLabel.setText("Simulation Parameters");

        particlesLabel.setText("Number of Monte Carlo Particles");

        particlesTextField.setColumns(10);
        particlesTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                particlesTextFieldKeyReleased(evt);
            }
        });

        depositionLabel.setText("Number of Deposition Particles");

        depositionTextField.setColumns(10);
        depositionTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                depositionTextFieldKeyReleased(evt);
            }
        });

        cpusLabel.setText("Number of CPUs");

        // The model holds Strings, so getSelectedItem yields text that can be concatenated
        // straight into the parameter string.
        cpusComboBox.setModel(new DefaultComboBoxModel(new String[]{"1", "2", "4", "8", "16", "32"}));

        versionLabel.setText("TRANSP Version");

        versionbuttonGroup.add(pshareRadioButton);
        pshareRadioButton.setText("pshare");

        versionbuttonGroup.add(tshareRadioButton);
        tshareRadioButton.setText("tshare");
        tshareRadioButton.setSelected(true);

        // The options panel uses its own GroupLayout, separate from the outer layout built for
        // this panel further down.
        GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        // Horizontally, the plasma state rows and the simulation rows are indented 10 pixels under
        // their bold titles, and the tip label and radio buttons a further 10. The separator
        // prefers 442 pixels but may stretch.
        optionsPanelLayout.setHorizontalGroup(
            optionsPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(optionsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(optionsPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)
                    .addComponent(stateTitleLabel)
                    .addGroup(optionsPanelLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(optionsPanelLayout.createParallelGroup(Alignment.LEADING)
                            .addGroup(optionsPanelLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(toiTipLabel))
                            .addGroup(optionsPanelLayout.createSequentialGroup()
                                .addComponent(toiLabel)
                                .addGap(18, 18, 18)
                                .addComponent(toiTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(checkTOIButton))
                            .addGroup(optionsPanelLayout.createSequentialGroup()
                                .addComponent(durationLabel)
                                .addGap(18, 18, 18)
                                .addComponent(durationTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(targetLabel)
                            .addGroup(optionsPanelLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(fixedRadioButton)
                                .addGap(18, 18, 18)
                                .addComponent(seriesRadioButton))
                            .addGroup(optionsPanelLayout.createSequentialGroup()
                                .addComponent(stepsLabel)
                                .addGap(18, 18, 18)
                                .addComponent(stepsTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(ComponentPlacement.RELATED, 86, Short.MAX_VALUE))
                    .addComponent(simulationTitleLabel)
                    .addGroup(optionsPanelLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(optionsPanelLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(particlesLabel)
                            .addComponent(depositionLabel)
                            .addComponent(cpusLabel)
                            .addComponent(versionLabel))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(optionsPanelLayout.createParallelGroup(Alignment.LEADING)
                            .addGroup(optionsPanelLayout.createSequentialGroup()
                                .addComponent(pshareRadioButton)
                                .addGap(18, 18, 18)
                                .addComponent(tshareRadioButton))
                            .addComponent(cpusComboBox, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE)
                            .addComponent(depositionTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(particlesTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        // Vertically, the rows run: state title, time of interest with its button, tip text,
        // duration, target label, radio buttons, steps, separator, simulation title, particles,
        // deposition, CPUs and version. Each labelled row is aligned on its text baseline.
        optionsPanelLayout.setVerticalGroup(
            optionsPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(optionsPanelLayout.createSequentialGroup()
                .addComponent(stateTitleLabel)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(optionsPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(toiLabel)
                    .addComponent(toiTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(checkTOIButton))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(toiTipLabel)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(optionsPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(durationLabel)
                    .addComponent(durationTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(targetLabel)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(optionsPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(fixedRadioButton)
                    .addComponent(seriesRadioButton))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(optionsPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(stepsLabel)
                    .addComponent(stepsTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(simulationTitleLabel)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(optionsPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(particlesLabel)
                    .addComponent(particlesTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(optionsPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(depositionLabel)
                    .addComponent(depositionTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(optionsPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(cpusLabel)
                    .addComponent(cpusComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(optionsPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(versionLabel)
                    .addComponent(pshareRadioButton)
                    .addComponent(tshareRadioButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The clean-up check box sits on the bottom row beside Submit Job; its tooltip describes
        // what ticking it requests.
        cleanupCheckBox.setFont(new Font("SansSerif", Font.PLAIN, 12)); // NOI18N
        cleanupCheckBox.setForeground(Color.black);
        cleanupCheckBox.setText("Post-process clean-up");
        cleanupCheckBox.setToolTipText("Delete debug files at end of run");
        cleanupCheckBox.setName("cleanupCB"); // NOI18N

        submitButton.setText("Submit Job");
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                submitButtonActionPerformed(evt);
            }
        });

        browseRunButton.setText("Browse Run");
        browseRunButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseRunButtonActionPerformed(evt);
            }
        });

        browseHelpLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
        browseHelpLabel.setForeground(new Color(102, 102, 102));
        browseHelpLabel.setText("<html>Click Browse Run to open an interactive rplot session connected to the MDS+<br />data input above. This is useful for finding your desired time of interest.</html>");

        // The outer layout fixes the data panel at 159 pixels tall. Any spare height goes into the
        // gap above the submit row, which keeps that row at the bottom edge.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(mdsPanel, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(browseRunButton)
                    .addComponent(browseHelpLabel))
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                .addComponent(submitButton)
                .addComponent(cleanupCheckBox))
            .addContainerGap()
        );
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(mdsPanel, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE)
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                            .addGap(10, 10, GroupLayout.PREFERRED_SIZE)
                            .addComponent(browseHelpLabel, 0, 386, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.RELATED, 15, GroupLayout.PREFERRED_SIZE)
                            .addComponent(browseRunButton))
                        .addComponent(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addGap(20, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cleanupCheckBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED, 137, GroupLayout.PREFERRED_SIZE)
                    .addComponent(submitButton)))
            .addContainerGap()
        );
        // </editor-fold>
    }

    /**
     * Keyboard and Mouse Listeners
     */
    // <editor-fold defaultstate="collapsed" desc="GUI Listeners">
    private void seriesRadioButtonActionPerformed(ActionEvent evt) {
        // Disabling the field stops the user from typing into it. In series mode isFixed is false,
        // so validation of targetButtonGroup no longer examines this field.
        stepsTextField.setEnabled(false);
        // The "0" is what submitJob later reads for the "-e" flag in series mode.
        stepsTextField.setText("0");
    }

    /**
     * Runs on the event thread and returns at once; the worker's doInBackground calls browseRun on
     * a background thread so the rplot launch does not freeze the form.
     */
    private void browseRunButtonActionPerformed(ActionEvent evt) {
        // build the swing worker -- can pass messages on construction to
        // know which action to take
        RplotWorker worker = new RplotWorker("browse");
        // Each click builds a new worker, because a SwingWorker can only be executed once.
        worker.execute();
    }

    /**
     * Creates a new worker per click, so every click attempts its own submission.
     */
    private void submitButtonActionPerformed(ActionEvent evt) {
        SubmitWorker worker = new SubmitWorker();
        worker.execute();
    }

    /**
     * The "check" command makes the worker call checkTOI instead of browseRun.
     */
    private void checkTOIButtonActionPerformed(ActionEvent evt) {
        RplotWorker worker = new RplotWorker("check");
        worker.execute();
    }

    private void fixedRadioButtonActionPerformed(ActionEvent evt) {
        // Only re-enables the field; any "0" left by Time Series stays until the user edits it.
        stepsTextField.setEnabled(true);
    }

    private void toiTextFieldKeyReleased(KeyEvent evt) {
        // Validates just this field, so only its own background colour changes.
        this.validateInput(toiTextField);
    }

    /**
     * The duration uses the same float rule as the time of interest.
     */
    private void durationTextFieldKeyReleased(KeyEvent evt) {
        this.validateInput(durationTextField);

    }

    /**
     * Steps, particles and deposition counts share the integer rule.
     */
    private void stepsTextFieldKeyReleased(KeyEvent evt) {
        this.validateInput(stepsTextField);
    }

    private void particlesTextFieldKeyReleased(KeyEvent evt) {
        this.validateInput(particlesTextField);
    }

    private void depositionTextFieldKeyReleased(KeyEvent evt) {
        this.validateInput(depositionTextField);
    }
    // </editor-fold>

    /**
     * Uses the FFManager to open rplot with the rplot command
     * built from the data panel. Associated with
     * the button [Browse Run].
     * @return whether rplot command generation was successful
     */
    public boolean browseRun() {
        // Validates only the data panel; the options fields do not matter for browsing. openRplot
        // receives an empty second argument, so no plotting script is requested.
        if (onEDT(() -> this.validateInput(mdsPanel))) {
            System.out.println("Browse Run");
            // The command is read from the panel through onEDT at call time, so it reflects
            // whatever the panel holds when the worker runs.
            if (ffManager.openRplot(onEDT(() -> mdsPanel.getRplotCommand()), ""))
                return true;
        }
        // Reached when the data panel fails validation or openRplot reports failure.
        return false;
    }

    /**
     * Queries the time of interest specified in the text field and
     * opens an rplot window using the script @plot_ntqt to load data.
     * @return whether rplot command generation was successful
     */
    public boolean checkTOI(){
        // The && short-circuits. If the data panel fails, the time field is neither validated nor
        // recoloured in this call.
        if (onEDT(() -> this.validateInput(mdsPanel) && this.validateInput(toiTextField))) {
            // Trimmed so that stray spaces do not split the script argument; for example " 1.25 "
            // becomes "@plot_ntqt /time=1.25".
            String toi = onEDT(() -> toiTextField.getText().trim());
            System.out.println("Check Values");
            // Unlike browseRun, a script string is passed, so rplot opens on the plot for the
            // chosen time.
            if (ffManager.openRplot(onEDT(() -> mdsPanel.getRplotCommand()),
                                    "@plot_ntqt /time=" + toi))
                return true;
        }
        // Reached when either validation fails or openRplot returns false.
        return false;
    }

    /**
     * This function uses the FFManager given submission parameters to
     * send a submission request
     * @return whether or not the job was successfully sent
     */
    public boolean submitJob() {
        // validateAll checks every required input, so all failing fields are coloured even though
        // only one boolean comes back.
        if (onEDT(() -> this.validateAll())) {
            // The job is only assembled once every required input has passed.
            System.out.println("FFSubmitPanel is submitting the job");
            // Defaults to "false" and is replaced only when the box is ticked; the value is
            // appended after "-u".
            String clean = new String("false");
            // The box state is read through onEDT like the other form values. The parameter string
            // is then assembled in one onEDT call up to the CPU count, and the clean-up and fixed
            // flags are appended outside it.
            if (onEDT(() -> cleanupCheckBox.isSelected()))
                clean = new String("true");

            // collect flags needed to launch new job
            String parameters = onEDT(() -> "-s" + mdsPanel.getServer() +
                                ":-t" + mdsPanel.getTokamak() +
                                ":-y" + mdsPanel.getYear() +
                                ":-r" + mdsPanel.getRunID() +
                                ":-i" + toiTextField.getText() +
                                ":-d" + durationTextField.getText() +
                                ":-e" + stepsTextField.getText() +
                                ":-n" + particlesTextField.getText() +
                                ":-m" + depositionTextField.getText() +
                                ":-c" + cpusComboBox.getSelectedItem()) +
                                ":-u" + clean;

            // Parameters form one colon-separated string of flag and value pairs, with text field
            // values inserted as typed, not trimmed. For server S, tokamak T, year 02, run R, time 0.5,
            // duration 0.1, 10 steps, 1000 and 500 particles, 4 CPUs, clean-up ticked and Fixed,
            // it reads "-sS:-tT:-y02:-rR:-i0.5:-d0.1:-e10:-n1000:-m500:-c4:-utrue:-f". The "-f"
            // flag is present only in Fixed mode.
            if (onEDT(() -> this.isFixed()))
                parameters += ":-f";
            // Logs the exact string handed to sendJob, including the "-f" flag when it was added.
            System.out.println("Submit Parameters: " + parameters);

            // The dialog follows sendJob, so it tells whether the job was sent.
            final boolean sent = ffManager.sendJob(parameters);
            // The dialog is posted with invokeLater, so submitJob returns to the worker without
            // waiting for the user to close it. sent is final so the lambda can capture it.
            SwingUtilities.invokeLater(() -> JOptionPane.showInternalMessageDialog(this.ffManager.getFrame(),
                              sent ? "NUBEAM job submitted" : "NUBEAM job could not be submitted",
                              sent ? "Job Submitted" : "Job Not Submitted",
                              sent ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE));

            // The dialog is shown in both outcomes; only the return value differs.
            if (sent)
                return true;
        }
        // Also reached when validation fails; in that case no dialog appears, and the coloured
        // fields are the only feedback.
        return false;
    }

    /**
     * Queries the targetButtonGroup to learn whether a fixed time
     * simulation should be performed
     * @return true if the button for fixed is selected
     */
    public boolean isFixed() {
        // Reads the radio button directly, so callers running off the event thread wrap this call
        // in onEDT.
        return fixedRadioButton.isSelected();
    }

    /**
     * Error checking algorithm ensures that input is true
     * and validated. An MDS panel runs its own validation; a time
     * or duration must parse as a number, counts must parse as integers.
     * Drawing errors are handled here as well,
     * changing the background color when errors are present.
     * Extend method for checking additional inputs as they are
     * added to panel. calls validate on subcomponents
     *
     * @param check component which will be compared to test input
     * @return whether input passes or fails
     */
     public boolean validateInput(Object check){
        // if it's an mdspanel -> run its validation function
        if (check instanceof MDSPanel){
            // The panel runs its own check. If it fails, this method returns before the white
            // reset below, leaving the panel's colour as the panel set it.
            MDSPanel mc = (MDSPanel) check;
            if (!mc.validateInput())
                return false;
        }

        // if it's a textfield it needs to be parseable
        if (check instanceof JTextField){
            JTextField t = (JTextField) check;
            // The raw text is parsed. Float.parseFloat ignores leading and trailing whitespace but
            // Integer.parseInt does not, so " 5" passes as a time yet fails as a count.
            String tString = t.getText();
            // An empty field fails whatever its type.
            if (tString.length() > 0) {
                // if it is toi or duration, needs to be convertable to a float
                if ((t == toiTextField || t == durationTextField)){
                        try {
                            // Only whether parsing throws matters; the parsed value is not kept.
                            float toi = Float.parseFloat(tString);
                        }
                        catch (NumberFormatException e){
                                // exception if it is just a dot -> ok?
                                if (!tString.equals(".")){
                                        // The error colour is set before returning, so the field
                                        // stays red until a later keystroke passes.
                                        t.setBackground(errorColor);
                                    // Returns before the white reset at the end, which keeps the
                                    // error colour in place.
                                    return false;
                                }
                        }
                }
                // if it is steps, particles or depo needs to be convertable to an int
                if ((t == stepsTextField || t == particlesTextField ||
                        t == depositionTextField)){
                        // Counts must be whole numbers: "1000" passes, while "1000.0", "1e3" and
                        // anything above 2147483647 throw NumberFormatException and fail.
                        try {
                            int steps = Integer.parseInt(tString);
                        }
                        catch (NumberFormatException e){
                                // exception > error highlight
                                t.setBackground(errorColor);
                            // As with the float case, the early return keeps the error colour.
                            return false;
                        }
                }

            } else {
                // Covers the empty case for every text field, including the disabled steps field
                // if it has been cleared.
                t.setBackground(errorColor);
                // Returns before the white reset at the end, so the empty field keeps the error
                // colour.
                return false;
            }
        }

        /* if it's the target button group
         *      query which element is selected
         *      if fixed, verify componenet's [stepsTextField] input */
        if (check == targetButtonGroup)
            if (this.isFixed())
                if (!this.validateInput(stepsTextField))
                        return false;

        // if it's a MDSPanel or subElement without error -> correct color
        // (we know if it has errors by code higher up)
        if (check instanceof JComponent)
            ((JComponent) check).setBackground(Color.white);

        // Reached only if no check failed. A JComponent has just been painted white. The
        // ButtonGroup itself gets no colour, but the recursive call has already recoloured the
        // steps field when Fixed is selected.
        return true;
    }

     /**
      * Iterate through arraylist of required inputs and make sure none
      * receive errors when validated.
      * @return true if every required input validates
      */
     public boolean validateAll(){
        // cumulative trips up when any validation fails
        boolean result = true;
        // Iterates the whole list instead of stopping at the first failure, so every invalid input
        // is highlighted in a single pass.
        Iterator itr = requiredInputs.iterator();
        while (itr.hasNext()){
            // Each element goes through validateInput, which chooses its rule from the element's
            // type or identity.
            if(!this.validateInput(itr.next())){
                result = false;
            }
        }
        // True only when no element failed; with an empty list it would be true.
        return result;
    }

    // <editor-fold defaultstate="collapsed" desc="Swing Workers">
    /**
     * SwingWorker used to command rplot in a background process.
     * Possible commands include: browse, check
     */
    class RplotWorker extends SwingWorker<String, Integer> {

        /**
         * Expected to be "browse" or "check"; both callers pass these literals.
         */
        private String action;

        /**
         * Stores the command only; no work starts until execute is called.
         */
        public RplotWorker(String command) {
            this.action = command;
            System.out.println("RplotWorker Constructed");
        }

        /**
         * Runs on a SwingWorker background thread. The boolean from browseRun or checkTOI is
         * dropped, and the returned string only records which branch ran.
         */
        @Override
        public String doInBackground() {
                try {
                    // Tests "browse" first; the two commands are exclusive, so at most one rplot
                    // action runs per worker.
                    if (action.equals("browse")) {
                        browseRun();
                        return "RplotWorker: rplot action called";
                    }
                    // Starts the rplot window for the chosen time of interest.
                    if (action.equals("check")) {
                        checkTOI();
                        return "RplotWorker: rplot action called";
                    }
                    // Any other command leaves the worker with nothing to do, and it returns an
                    // empty string.
                    return "";
                }
                catch (Exception e) {
                    // A thrown exception is turned into an empty result instead of propagating out
                    // of doInBackground.
                    return "";
                }
        }

        /**
         * Runs after doInBackground finishes and only logs; it does not call get, so the returned
         * string is not examined here.
         */
        @Override
        public void done() {
                // This log line appears whether the rplot call succeeded or failed.
                System.out.println("NUBEAM RplotWorker done.");
        }
    }

    /**
     * Moves submitJob, with its form reads and sendJob call, onto a background thread.
     */
    class SubmitWorker extends SwingWorker<String, Integer> {

        /**
         * Logs construction only; the submission starts when execute is called.
         */
        public SubmitWorker() {
                System.out.println("SubmitWorker Constructed");
        }

        /**
         * Runs on a SwingWorker background thread off the event thread.
         */
        @Override
        public String doInBackground() {
                try {
                    // The success flag is dropped here; the user learns the outcome from the
                    // dialog submitJob posts.
                    submitJob();
                    return "submitJob called";
                }
                catch (Exception e) {
                    // If submitJob throws, no dialog is posted, because the exception escapes
                    // before invokeLater runs.
                    return "";
                }
        }

        /**
         * Only logs, and does so whether the job was sent or not.
         */
        @Override
        public void done() {
                System.out.println("NUBEAM Submission SwingWorker done.");
        }
    }
    // </editor-fold>
}
