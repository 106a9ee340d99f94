/*
 * Tests open a fresh AddJposEntryDialog before each test and dispose it after, then read and
 * change its private controls by reflection. Expected values are not written out but derived from
 * the shipped jcl.properties, which is loaded once into the shared jcl table. Comma lists are
 * split into model lists, and each model's logical name comes from its MODEL.NAME key. Every Swing
 * step goes through edt, which waits for the event thread, so the asserts that follow see the
 * dialog after its listeners have run.
 */
package jpos.config.simple.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import jpos.config.JposEntry;
import jpos.config.simple.SimpleRegPopulator;
import jpos.config.simple.editor.prodprop.JCLProperties;
import jpos.config.simple.xml.SimpleXmlRegPopulator;
import jpos.util.JposEntryUtility;

/**
 * Drives the real dialog as the editor program shows it, against the shipped jcl.properties and
 * the two populators of src/test/resources/jpos/res/jpos.properties.
 */
public class AddJposEntryDialogTest {
	/**
	 * Filled once by readShippedProductData, straight from the resource JCLProperties reads, so
	 * tests check the dialog against the raw file and not against its own lookups.
	 */
	private static final Properties jcl = new Properties();
	private AddJposEntryDialog dialog;

	@BeforeClass
	public static void readShippedProductData() throws Exception {
		try (InputStream in = JCLProperties.class.getResourceAsStream("jcl.properties")) {
			jcl.load(in);
		}
	}

	@Before
	public void showDialog() throws Exception {
		// Because invokeAndWait blocks, dialog is assigned and showing before any test body runs.
		edt(() -> {
			dialog = new AddJposEntryDialog(new JFrame());
			dialog.setVisible(true);
		});
	}

	@After
	public void disposeDialog() {
		edt(() -> dialog.dispose());
	}

	@Test
	public void openingListsCategoriesModelsPopulatorsAndFirstName() {
		// At opening the model list is the POSPrinter list and the logical name is that of its
		// first model.
		assertEquals(list("DEVCAT_LIST"), items("devCatComboBox"));
		assertEquals(list("POSPrinter.DEV_LIST"), items("jposDeviceComboBox"));
		JComboBox<?> populators = field("regPopulatorComboBox");
		assertEquals(2, populators.getItemCount());
		// The populators are compared as a set of classes, so their order in the combo box does
		// not matter.
		assertEquals(new HashSet<>(Arrays.asList(SimpleRegPopulator.class, SimpleXmlRegPopulator.class)),
				new HashSet<>(Arrays.asList(populators.getItemAt(0).getClass(), populators.getItemAt(1).getClass())));
		assertEquals(name(list("POSPrinter.DEV_LIST").get(0)), this.<JTextField>field("logicalNameTextField").getText());
	}

	@Test
	public void choosingCategorySwapsLineWidthAndLinkedDeviceAndFiltersDrawers() {
		edt(() -> this.<JComboBox<?>>field("devCatComboBox").setSelectedIndex(1));
		assertVisible(false, "lineWidthLabel", "lineWidthComboBox");
		assertVisible(true, "linkedPosDeviceLabel", "jposLinkedDeviceComboBox");
		List<String> linkedDrawers = new ArrayList<>();
		for (String drawer : list("CashDrawer.DEV_LIST")) {
			// A drawer is kept unless its LINKED_CDW is exactly "false", so a drawer with no such
			// key still counts as linkable.
			if (!"false".equals(jcl.getProperty(drawer + ".LINKED_CDW"))) {
				linkedDrawers.add(drawer);
			}
		}
		// Proves the filter drops at least one drawer, so the next assert cannot pass with the
		// plain list.
		assertTrue(linkedDrawers.size() < list("CashDrawer.DEV_LIST").size());
		assertEquals(linkedDrawers, items("jposDeviceComboBox"));

		edt(() -> this.<JComboBox<?>>field("devCatComboBox").setSelectedIndex(0));
		assertVisible(true, "lineWidthLabel", "lineWidthComboBox");
		assertVisible(false, "linkedPosDeviceLabel", "jposLinkedDeviceComboBox");
		assertEquals(list("POSPrinter.DEV_LIST"), items("jposDeviceComboBox"));
	}

	@Test
	public void choosingModelProposesItsNameAndLineWidthState() {
		// From the last model back to the first, so the enabled state changes on the way.
		List<String> printers = list("POSPrinter.DEV_LIST");
		for (int i = printers.size() - 1; i >= 0; i--) {
			String printer = printers.get(i);
			edt(() -> this.<JComboBox<?>>field("jposDeviceComboBox").setSelectedItem(printer));
			assertEquals(name(printer), this.<JTextField>field("logicalNameTextField").getText());
			// parseBoolean gives false for a missing key, so a model without LINE_WIDTH_ENABLED
			// must leave the combo box disabled.
			assertEquals(Boolean.parseBoolean(jcl.getProperty(printer + ".LINE_WIDTH_ENABLED")),
					this.<JComboBox<?>>field("lineWidthComboBox").isEnabled());
		}
	}

	@Test
	public void okOnPrinterBuildsEntryFromCategoryModelAndForm() {
		List<String> printers = list("POSPrinter.DEV_LIST");
		JComboBox<?> populators = field("regPopulatorComboBox");
		edt(() -> {
			this.<JComboBox<?>>field("lineWidthComboBox").setSelectedIndex(1);
			populators.setSelectedIndex(1);
		});
		// Uses the first printer model and the second line width and populator chosen just above.
		JposEntry entry = ok();
		assertFalse(dialog.isCanceled());
		assertFalse(dialog.isVisible());
		assertSame(populators.getItemAt(1), entry.getRegPopulator());
		assertEquals(name(printers.get(0)), entry.getLogicalName());
		assertEquals(jcl.getProperty("POSPrinter.PTR_SERVICE_CLASS"), entry.getPropertyValue("serviceClass"));
		assertEquals(jcl.getProperty("POSPrinter.PTR_PRODUCT_DESC"), entry.getPropertyValue("productDescription"));
		assertEquals(jcl.getProperty(printers.get(0) + ".CDW_LINKED_NUMBER"), entry.getPropertyValue("linkedPrinter"));
		// The second LINE_WIDTH_LIST item up to its first space is the stored width; for a list
		// "48 a,64 b" that is "64".
		assertEquals(jcl.getProperty(printers.get(0) + ".LINE_WIDTH_LIST").split(",")[1].split(" ")[0],
				entry.getPropertyValue("RecLineWidth"));
		assertModelProperties(entry, printers.get(0));

		// The second model keeps its own line width and lacks the bitmap and transaction keys.
		edt(() -> {
			// The dialog is hidden after OK, so it is shown again before the second model is
			// picked.
			dialog.setVisible(true);
			this.<JComboBox<?>>field("jposDeviceComboBox").setSelectedIndex(1);
		});
		entry = ok();
		assertModelProperties(entry, printers.get(1));
		assertEquals("12288", entry.getPropertyValue("DownloadableBitmapSize"));
		assertEquals("20", entry.getPropertyValue("MaxBitmapNumber"));
		assertEquals("11", entry.getPropertyValue("TransactionErrorResponse"));
		edt(() -> dialog.setVisible(true));
		// Showing the dialog again resets the form to the first model and its name.
		assertEquals(name(printers.get(0)), this.<JTextField>field("logicalNameTextField").getText());
	}

	@Test
	public void okOnCashDrawerLinksTheChosenPrinter() {
		JComboBox<?> linkedDevices = field("jposLinkedDeviceComboBox");
		edt(() -> {
			this.<JComboBox<?>>field("devCatComboBox").setSelectedIndex(1);
			linkedDevices.setSelectedIndex(1);
		});
		// Read after edt returns, so the combo boxes already hold the state its listeners settled
		// on.
		String printer = linkedDevices.getSelectedItem().toString();
		String drawer = this.<JComboBox<?>>field("jposDeviceComboBox").getSelectedItem().toString();
		JposEntry entry = ok();
		assertEquals(jcl.getProperty(printer + ".CDW_LINKED_NUMBER"), entry.getPropertyValue("linkedPrinter"));
		assertEquals(printer, entry.getPropertyValue("linkedModel"));
		assertEquals(jcl.getProperty("CashDrawer.CDW_SERVICE_CLASS"), entry.getPropertyValue("serviceClass"));
		assertEquals("CashDrawer", entry.getPropertyValue("deviceCategory"));
		assertModelProperties(entry, drawer);
	}

	@Test
	public void okOnOtherCategoryAddsOnlyCommonAndRequiredProperties() {
		// Index 2 is a category that, by the asserts below, gets none of the printer or drawer
		// specific keys.
		edt(() -> this.<JComboBox<?>>field("devCatComboBox").setSelectedIndex(2));
		JposEntry entry = ok();
		assertEquals(list("DEVCAT_LIST").get(2), entry.getPropertyValue("deviceCategory"));
		assertEquals(jcl.getProperty("VERSION"), entry.getPropertyValue("jposVersion"));
		assertEquals(jcl.getProperty("VENDOR_URL"), entry.getPropertyValue("vendorURL"));
		assertEquals(jcl.getProperty("FACTORY_CLASS"), entry.getPropertyValue("serviceInstanceFactoryClass"));
		assertTrue(JposEntryUtility.isValidJposEntry(entry));
		List<String> common = Arrays.asList("vendorURL", "productURL", "deviceCategory");
		for (Enumeration<?> names = entry.getPropertyNames(); names.hasMoreElements();) {
			String property = names.nextElement().toString();
			// The property name is the failure message, so a stray key is named in the report.
			assertTrue(property, common.contains(property) || JposEntryUtility.isRequiredPropName(property));
		}
	}

	/**
	 * The timeout bounds the loop below, which polls until the message box appears.
	 */
	@Test(timeout = 20000)
	public void emptyLogicalNameShowsMessageAndKeepsDialogOpen() throws Exception {
		edt(() -> this.<JTextField>field("logicalNameTextField").setText(""));
		// invokeLater, not edt, because the message box is modal: invokeAndWait would not return
		// until the box closed, and this thread is the one that closes it.
		SwingUtilities.invokeLater(() -> this.<AbstractButton>field("okButton").doClick());
		JOptionPane message = null;
		while (message == null) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				// Only showing dialogs are checked, so a box disposed in an earlier pass is not
				// picked up again.
				Component content = window instanceof JDialog && window.isShowing() ? ((JDialog) window).getContentPane().getComponent(0) : null;
				if (content instanceof JOptionPane) {
					message = (JOptionPane) content;
					// Disposing the message box on the event thread ends its modal wait and lets
					// the pending click finish.
					edt(() -> window.dispose());
				}
			}
		}
		assertEquals(AddJposEntryDialog.LOGICAL_NAME_MUST_BE_NON_EMPTY_MSG, message.getMessage());
		edt(() -> { }); // lets ok() return
		assertNull(dialog.getJposEntry());
		assertTrue(dialog.isVisible());
	}

	@Test
	public void cancelAndClosingLeaveNoEntryAndShowingClearsAnOldOne() {
		// Cancel must hide the dialog, set the canceled flag and leave no entry.
		edt(() -> this.<AbstractButton>field("cancelButton").doClick());
		assertTrue(dialog.isCanceled());
		assertNull(dialog.getJposEntry());
		assertFalse(dialog.isVisible());

		edt(() -> dialog.setVisible(true));
		// Showing the dialog again clears the canceled flag from the click above.
		assertFalse(dialog.isCanceled());
		ok();
		edt(() -> dialog.setVisible(true));
		// A new showing also drops the entry built by the previous OK.
		assertNull(dialog.getJposEntry());

		// Closing the window counts as cancel.
		edt(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		assertTrue(dialog.isCanceled());
		assertNull(dialog.getJposEntry());
		assertFalse(dialog.isVisible());
	}

	/**
	 * Fails at once when OK built no entry, so callers only use it where OK must succeed.
	 */
	private JposEntry ok() {
		edt(() -> this.<AbstractButton>field("okButton").doClick());
		assertNotNull(dialog.getJposEntry());
		return dialog.getJposEntry();
	}

	/** Each key the model defines is stored under its own name, but for the dialog's control keys. */
	private static void assertModelProperties(JposEntry entry, String model) {
		List<String> controlKeys = Arrays.asList("LINE_WIDTH_ENABLED", "LINE_WIDTH_LIST", "CDW_LINKED_NUMBER", "LINKED_CDW");
		int checked = 0;
		for (String key : jcl.stringPropertyNames()) {
			// The text after the first dot is the property name, as "M.NAME" gives "NAME"; a key
			// with no dot is kept whole, since indexOf gives -1.
			String property = key.substring(key.indexOf('.') + 1);
			if (key.startsWith(model + ".") && !controlKeys.contains(property)) {
				assertEquals(property, jcl.getProperty(key), entry.getPropertyValue(property));
				checked++;
			}
		}
		// Requires more than twenty matches, so an unknown model prefix cannot pass by checking
		// nothing.
		assertTrue(checked > 20);
	}

	private void assertVisible(boolean visible, String... fieldNames) {
		for (String fieldName : fieldNames) {
			assertEquals(fieldName, visible, this.<Component>field(fieldName).isVisible());
		}
	}

	private List<String> items(String comboBoxName) {
		JComboBox<?> comboBox = field(comboBoxName);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			items.add(comboBox.getItemAt(i).toString());
		}
		return items;
	}

	private static List<String> list(String key) {
		return Arrays.asList(jcl.getProperty(key).split(","));
	}

	private static String name(String model) {
		return jcl.getProperty(model + ".NAME");
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) {
		try {
			Field field = AddJposEntryDialog.class.getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(dialog);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Must be called off the event thread, since invokeAndWait throws an Error there; failures
	 * inside the action are wrapped and rethrown as AssertionError so the test fails.
	 */
	private static void edt(Runnable action) {
		try {
			SwingUtilities.invokeAndWait(action);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
