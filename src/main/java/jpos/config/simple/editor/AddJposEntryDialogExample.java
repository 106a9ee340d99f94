package jpos.config.simple.editor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jpos.config.JposEntry;

/**
 * Example start that does the part of the editor program showing AddJposEntryDialog: each entry
 * made with OK is printed and the dialog comes back; Cancel ends the example.
 */
public class AddJposEntryDialogExample {
	/**
	 * Cancel and closing the window both set the canceled flag, so either one ends the program.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final AddJposEntryDialog dialog = new AddJposEntryDialog(new JFrame());
				// The dialog is not modal, so its result is read when it hides.
				dialog.addComponentListener(new ComponentAdapter() {
					@Override
					public void componentHidden(ComponentEvent e) {
						if (dialog.isCanceled()) {
							System.exit(0);
						}
						print(dialog.getJposEntry());
						// Showing the dialog again clears the previous entry, so each round reads
						// a fresh one.
						dialog.setVisible(true);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

	private static void print(JposEntry entry) {
		List<String> names = new ArrayList<>();
		for (Enumeration<?> e = entry.getPropertyNames(); e.hasMoreElements();) {
			names.add(e.nextElement().toString());
		}
		// Sorted so the printout does not depend on the order the entry hands out its names.
		Collections.sort(names);
		for (String name : names) {
			System.out.println(name + "=" + entry.getPropertyValue(name));
		}
		System.out.println(AddJposEntryDialog.REGISTRY_POPULATOR_STRING + " " + entry.getRegPopulator().getName());
		System.out.println();
	}
}
