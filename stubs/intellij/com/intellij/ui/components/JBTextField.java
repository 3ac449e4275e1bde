// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.ui.components;

import javax.swing.JLabel;
import javax.swing.JTextField;

/** A text field with a hint shown while it is empty. */
public class JBTextField extends JTextField {
    private final JLabel emptyText = new JLabel();

    public JLabel getEmptyText() {
        return emptyText;
    }
}
