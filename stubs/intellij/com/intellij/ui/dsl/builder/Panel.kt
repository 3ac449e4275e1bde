// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.ui.dsl.builder

import java.awt.event.ActionEvent
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.TitledBorder

/** Builds the settings form as plain Swing: groups, rows and cells stacked top to bottom. */
fun panel(init: Panel.() -> Unit): JPanel = Panel(column()).apply(init).component

private fun column() = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }

enum class Align { FILL }

class Panel(val component: JPanel) {
    fun group(title: String, init: Panel.() -> Unit) {
        component.add(panel(init).apply { border = TitledBorder(title) })
    }

    fun row(label: String? = null, init: Row.() -> Unit) {
        val row = JPanel()
        label?.let { row.add(JLabel(it)) }
        Row(row).init()
        component.add(row)
    }
}

class Row(private val component: JPanel) {
    fun <T : JComponent> cell(component: T): Cell<T> = Cell(component, this.component.apply { add(component) })

    fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton> =
        cell(JButton(text).apply { addActionListener(actionListener) })

    fun text(text: String): Cell<JLabel> = cell(JLabel("<html>$text</html>"))
}

class Cell<T : JComponent>(val component: T, private val row: JPanel) {
    /**
     * Ignores the alignment; the IntelliJ UI DSL stretches the cell.
     */
    fun align(align: Align): Cell<T> = this

    fun comment(comment: String): Cell<T> = apply { row.add(JLabel(comment)) }
}
