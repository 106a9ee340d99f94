/*
 * Collects a logical name, a registry populator, a device category and a device model from the
 * user, then builds a SimpleEntry whose properties are looked up in JCLProperties by category name
 * and by product name. The category combo drives selectDeviceType, which swaps the visible
 * controls and refills the device list. Each change in the device list drives selectModel, which
 * proposes a logical name and may enable the line-width choice. OK runs ok, which validates the
 * name, fills the entry through addPOSPrinterProperties or addCashDrawerProperties and hides the
 * dialog; Cancel and closing the window hide it with canceled set. Callers read getJposEntry and
 * isCanceled after the dialog is hidden, because setVisible(true) clears both.
 */
package jpos.config.simple.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jpos.config.CompositeRegPopulator;
import jpos.config.JposEntry;
import jpos.config.JposRegPopulator;
import jpos.config.simple.SimpleEntry;
import jpos.config.simple.editor.prodprop.JCLProperties;
import jpos.loader.JposServiceLoader;
import jpos.profile.JposDevCats;
import jpos.util.JposEntryUtility;

/**
 * State carried from one showing to the caller is only jposEntry and canceled; everything else is
 * rebuilt or recomputed from JCLProperties.
 */
public class AddJposEntryDialog extends JDialog {
	/**
	 * All combos are filled before any listener is attached, so filling them triggers neither
	 * selectDeviceType nor selectModel. The single selectModel call at the end is what first syncs
	 * the logical name with the first listed device.
	 */
	public AddJposEntryDialog(JFrame parent) {
		super();

		this.setTitle(JCLProperties.getValue(ADD_JPOSENTRY_DIALOG_TITLE_STRING));
		getContentPane().setLayout(new BorderLayout());

		// Three rows: logical name, registry populator, and one shared row for all device
		// controls.
		JPanel centerPanel = new JPanel(new GridLayout(3, 1));
		centerPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.gray), NEW_JPOSENTRY_PROPERTY_STRING));

		// init Device Category Combo box
		this.devCatComboBox = new JComboBox<>();
		// The split does no trimming, so each name must match exactly what getDevCatForName
		// accepts. The order of this list fixes which index ok and selectDeviceType treat as
		// printer (0) and cash drawer (1).
		String[] devCatList = JCLProperties.getValue("DEVCAT_LIST").split(",");
		for( int i=0; i < devCatList.length; i++){
			this.devCatComboBox.addItem(JposDevCats.getDevCatForName(devCatList[i]));
		}

		// init Jpos Device Combo box
		this.jposDeviceComboBox = new JComboBox<>(JCLProperties.getDeviceValue("POSPrinter", DEV_LIST).split(","));
		
		// init LineWidth Combo box
		this.lineWidthComboBox = new JComboBox<>(JCLProperties.getDeviceValue("POSPrinter", LINE_WIDTH_LIST).split(","));
		
		// init Linked Device Combo box
		this.jposLinkedDeviceComboBox = new JComboBox<>(JCLProperties.getDeviceValue("CashDrawer", LINKED_DEV_LIST).split(","));
		
		// panels for logical name and registry populator name
		JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanel.add(new JLabel(LOGICAL_NAME_STRING));
		jPanel.add(logicalNameTextField);
		centerPanel.add(jPanel);

		jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanel.add(new JLabel(REGISTRY_POPULATOR_STRING));
		jPanel.add(regPopulatorComboBox);
		centerPanel.add(jPanel);

		// panel for device category and device name list
		jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// All three label/combo pairs sit in this row. selectDeviceType later hides either the
		// line-width pair or the linked-device pair, but until the category changes every pair is
		// shown.
		jPanel.add(new JLabel(DEVICE_CATEGORY_STRING));
		jPanel.add(this.devCatComboBox);
		jPanel.add(this.posDeviceLabel);						//POS device
		jPanel.add(this.jposDeviceComboBox);
		jPanel.add(this.lineWidthLabel);						//Line Width input
		jPanel.add(this.lineWidthComboBox);
		jPanel.add(this.linkedPosDeviceLabel);				//Linked POS Device
		jPanel.add(this.jposLinkedDeviceComboBox);
		centerPanel.add(jPanel);
		
		//disable line width combo box
		lineWidthComboBox.setEnabled(false);

		getContentPane().add(centerPanel, BorderLayout.CENTER);

		// south button panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(this.okButton);
		buttonPanel.add(this.cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// add self listeners
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		// Fires on every change of selected device, including the one raised when a refill adds
		// the first item, so the logical name follows the list.
		this.jposDeviceComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectModel();
			}
		});
		// A category change refills the device list, which in turn fires the device listener
		// above.
		this.devCatComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectDeviceType();
			}
		});
		// Closing through the window frame counts as cancel, so canceled is true and the caller
		// gets no entry.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});

		// Also called on every setVisible(true), so the list reflects the manager's populator at
		// the time the dialog is shown.
		initRegPopulatorComboBox();

		// pack gives the size that centerFrame centres on; setSize then fixes the dialog at
		// 650x200, so the location is computed from the packed size, not the final one.
		pack();
		centerFrame();
		setSize(650, 200);
		// Called by hand because the device combo was filled before its listener existed.
		selectModel();
	}

	private void changeDeviceView(int devType) {
	}
	
	/**
	 * Lists each child of a composite populator in iterator order, or the single populator
	 * otherwise. Clearing first keeps repeated calls from duplicating items. Because every item is
	 * a JposRegPopulator, ok can cast the selection back.
	 */
	private void initRegPopulatorComboBox() {
		regPopulatorComboBox.removeAllItems();

		JposRegPopulator regPopulator = JposServiceLoader.getManager().getRegPopulator();
		if (regPopulator.isComposite()) {
			Iterator populators = ((CompositeRegPopulator) regPopulator).getPopulators();
			while (populators.hasNext()) {
				regPopulatorComboBox.addItem(populators.next());
			}
		} else {
			regPopulatorComboBox.addItem(regPopulator);
		}
	}

	private void centerFrame() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Example: a 1920x1080 screen and a 600x180 dialog give (960 - 300, 540 - 90) = (660,
		// 450).
		setLocation(screenSize.width / 2 - this.getSize().width / 2, screenSize.height / 2 - this.getSize().height / 2);
	}

	private void ok() {
		// Only an exactly empty string is rejected; a name made of blanks passes.
		if (logicalNameTextField.getText().equals("")) { //$NON-NLS-1$
			JOptionPane.showMessageDialog(this, LOGICAL_NAME_MUST_BE_NON_EMPTY_MSG);
			return;
		}
		
		// Each call to ok makes a new entry, replacing whatever setVisible(true) reset to null.
		jposEntry = new SimpleEntry(logicalNameTextField.getText(), (JposRegPopulator) regPopulatorComboBox.getSelectedItem());
		// add required properties
		jposEntry.addProperty("jposVersion", JCLProperties.getValue(VERSION));
		// Like jposVersion above, these come from global keys and are the same for every category
		// and device.
		jposEntry.addProperty("vendorName", JCLProperties.getValue(VENDOR));
		jposEntry.addProperty("vendorURL", JCLProperties.getValue(VENDOR_URL));
		jposEntry.addProperty("productName", JCLProperties.getValue(PRODUCT_NAME));
		jposEntry.addProperty("productURL", JCLProperties.getValue(PRODUCT_URL));
		jposEntry.addProperty("serviceInstanceFactoryClass", JCLProperties.getValue(FACTORY_CLASS));
		
		// The category's toString is the key for getDeviceValue below; the device name is the key
		// for every getProductValue call in the helpers.
		String devCatName = devCatComboBox.getSelectedItem().toString();
		String deviceName = jposDeviceComboBox.getSelectedItem().toString();

		// Branches by position, not by name. Any category beyond index 1 gets neither a
		// serviceClass nor device properties, only the common ones and deviceCategory.
		if( devCatComboBox.getSelectedIndex() == 0 ){			//POS Printer
			jposEntry.addProperty("serviceClass", JCLProperties.getDeviceValue(devCatName, PTR_SERVICE_CLASS));
			jposEntry.addProperty("productDescription", JCLProperties.getDeviceValue(devCatName, PTR_PRODUCT_DESC));
			addPOSPrinterProperties(deviceName);
		}else if( devCatComboBox.getSelectedIndex() == 1 ){					//Cashdrawer
			jposEntry.addProperty("serviceClass", JCLProperties.getDeviceValue(devCatName, CDW_SERVICE_CLASS));
			jposEntry.addProperty("productDescription", JCLProperties.getDeviceValue(devCatName, CDW_PRODUCT_DESC));
			//if cashdrawer, get linked printer model number from jcl.properties
			jposEntry.addProperty(LINKED_PRINTER, JCLProperties.getProductValue(jposLinkedDeviceComboBox.getSelectedItem().toString(), PRINTERMODEL));
			// linkedPrinter gets the linked product's CDW_LINKED_NUMBER value and linkedModel its
			// name. When the linked device name equals a printer's device name, this drawer and
			// that printer entry carry the same linkedPrinter value, since addPOSPrinterProperties
			// reads the same key.
			jposEntry.addProperty(LINKED_MODEL , jposLinkedDeviceComboBox.getSelectedItem().toString());
			addCashDrawerProperties(deviceName);
		}
		
		// Written for every category, after the device-specific properties.
		jposEntry.addProperty("deviceCategory", devCatComboBox.getSelectedItem().toString());

		// add default (required properties) if not present
		JposEntryUtility.addMissingRequiredProps(jposEntry);

		// Set before hiding because callers check the flag once the dialog is gone.
		canceled = false;
		setVisible(false);
		// Selecting index 0 fires selectModel only when the index actually changes; that rewrites
		// the logical name for the next showing. If the first device was already selected, no
		// event fires and the typed name stays.
		jposDeviceComboBox.setSelectedIndex(0);
	}

	/**
	 * Copies the chosen drawer's product values into the entry under the same name used as the
	 * lookup key; for example, CapStatus is read as the drawer's CapStatus and stored as
	 * CapStatus. No value is checked, so whatever the lookup returns is stored. Must run after ok
	 * has created jposEntry.
	 */
	private void addCashDrawerProperties(String cashdrawerName){
		
		jposEntry.addProperty(CAPCOMPAREFIRMWAREVERSION, JCLProperties.getProductValue(cashdrawerName, CAPCOMPAREFIRMWAREVERSION));
		jposEntry.addProperty(CAPPOWERREPORTING, JCLProperties.getProductValue(cashdrawerName, CAPPOWERREPORTING));
		jposEntry.addProperty(CAPSTATISTICSREPORTING, JCLProperties.getProductValue(cashdrawerName, CAPSTATISTICSREPORTING));
		jposEntry.addProperty(CAPUPDATEFIRMWARE, JCLProperties.getProductValue(cashdrawerName, CAPUPDATEFIRMWARE));
		jposEntry.addProperty(CAPUPDATESTATISTICS, JCLProperties.getProductValue(cashdrawerName, CAPUPDATESTATISTICS));
		jposEntry.addProperty(CHECKHEALTHTEXT, JCLProperties.getProductValue(cashdrawerName, CHECKHEALTHTEXT));
		jposEntry.addProperty(CLAIMED, JCLProperties.getProductValue(cashdrawerName, CLAIMED));
		jposEntry.addProperty(CONTROLDESCRIPTION, JCLProperties.getProductValue(cashdrawerName, CONTROLDESCRIPTION));
		jposEntry.addProperty(DEVICECONTROLVERSION, JCLProperties.getProductValue(cashdrawerName, DEVICECONTROLVERSION));
		jposEntry.addProperty(DEVICEENABLED, JCLProperties.getProductValue(cashdrawerName, DEVICEENABLED));
		jposEntry.addProperty(SERVICEDESCRIPTION, JCLProperties.getProductValue(cashdrawerName, SERVICEDESCRIPTION));
		jposEntry.addProperty(DEVICESERVICEVERSION, JCLProperties.getProductValue(cashdrawerName, DEVICESERVICEVERSION));
		jposEntry.addProperty(FREEZEEVENTS, JCLProperties.getProductValue(cashdrawerName, FREEZEEVENTS));
		jposEntry.addProperty(POWERNOTIFY, JCLProperties.getProductValue(cashdrawerName, POWERNOTIFY));
		jposEntry.addProperty(POWERSTATE, JCLProperties.getProductValue(cashdrawerName, POWERSTATE));
		jposEntry.addProperty(PHYSICALDEVICEDESCRIPTION, JCLProperties.getProductValue(cashdrawerName, PHYSICALDEVICEDESCRIPTION));
		jposEntry.addProperty(PHYSICALDEVICENAME, JCLProperties.getProductValue(cashdrawerName, PHYSICALDEVICENAME));
		jposEntry.addProperty(STATE, JCLProperties.getProductValue(cashdrawerName, STATE));
		
		// Drawer-only properties follow the ones it shares with the printer.
		jposEntry.addProperty(CAPSTATUS, JCLProperties.getProductValue(cashdrawerName, CAPSTATUS));
		jposEntry.addProperty(CAPSTATUSMULTIDRAWERDETECT, JCLProperties.getProductValue(cashdrawerName, CAPSTATUSMULTIDRAWERDETECT));
		jposEntry.addProperty(DRAWEROPENED, JCLProperties.getProductValue(cashdrawerName, DRAWEROPENED));
		jposEntry.addProperty(CLOSE_STATUS_PHASER, JCLProperties.getProductValue(cashdrawerName, CLOSE_STATUS_PHASER));
		jposEntry.addProperty(OFF_TIME, JCLProperties.getProductValue(cashdrawerName, OFF_TIME));
		jposEntry.addProperty(ON_TIME, JCLProperties.getProductValue(cashdrawerName, ON_TIME));
		jposEntry.addProperty(PIN_NUMBER, JCLProperties.getProductValue(cashdrawerName, PIN_NUMBER));
	}

	/**
	 * Same scheme as addCashDrawerProperties with the much longer printer set, keyed by the
	 * selected printer's product name. Must run after ok has created jposEntry, since it writes
	 * into that field.
	 */
	private void addPOSPrinterProperties(String printerName) {
		// add optional properties
		jposEntry.addProperty(PNP_NAME, JCLProperties.getProductValue(printerName, PNP_NAME));
		// Here the key read (CDW_LINKED_NUMBER) differs from the key written (linkedPrinter); this
		// is what matches a printer to drawers linked to it.
		jposEntry.addProperty(LINKED_PRINTER, JCLProperties.getProductValue(printerName, PRINTERMODEL));
		jposEntry.addProperty(PRINTERTYPE, JCLProperties.getProductValue(printerName, PRINTERTYPE));
		jposEntry.addProperty(AUTODISABLE, JCLProperties.getProductValue(printerName, AUTODISABLE));

		jposEntry.addProperty(CAPCOMPAREFIRMWAREVERSION, JCLProperties.getProductValue(printerName, CAPCOMPAREFIRMWAREVERSION));
		jposEntry.addProperty(CAPPOWERREPORTING, JCLProperties.getProductValue(printerName, CAPPOWERREPORTING));
		jposEntry.addProperty(CAPSTATISTICSREPORTING, JCLProperties.getProductValue(printerName, CAPSTATISTICSREPORTING));
		jposEntry.addProperty(CAPUPDATEFIRMWARE, JCLProperties.getProductValue(printerName, CAPUPDATEFIRMWARE));
		jposEntry.addProperty(CAPUPDATESTATISTICS, JCLProperties.getProductValue(printerName, CAPUPDATESTATISTICS));
		jposEntry.addProperty(CHECKHEALTHTEXT, JCLProperties.getProductValue(printerName, CHECKHEALTHTEXT));
		jposEntry.addProperty(CLAIMED, JCLProperties.getProductValue(printerName, CLAIMED));
		jposEntry.addProperty(DATACOUNT, JCLProperties.getProductValue(printerName, DATACOUNT));
		jposEntry.addProperty(DATAEVENTENABLED, JCLProperties.getProductValue(printerName, DATAEVENTENABLED));
		jposEntry.addProperty(CONTROLDESCRIPTION, JCLProperties.getProductValue(printerName, CONTROLDESCRIPTION));
		jposEntry.addProperty(DEVICECONTROLVERSION, JCLProperties.getProductValue(printerName, DEVICECONTROLVERSION));
		jposEntry.addProperty(DEVICEENABLED, JCLProperties.getProductValue(printerName, DEVICEENABLED));
		jposEntry.addProperty(SERVICEDESCRIPTION, JCLProperties.getProductValue(printerName, SERVICEDESCRIPTION));
		jposEntry.addProperty(DEVICESERVICEVERSION, JCLProperties.getProductValue(printerName, DEVICESERVICEVERSION));
		jposEntry.addProperty(FREEZEEVENTS, JCLProperties.getProductValue(printerName, FREEZEEVENTS));
		jposEntry.addProperty(OUTPUTID, JCLProperties.getProductValue(printerName, OUTPUTID));
		jposEntry.addProperty(POWERNOTIFY, JCLProperties.getProductValue(printerName, POWERNOTIFY));
		jposEntry.addProperty(POWERSTATE, JCLProperties.getProductValue(printerName, POWERSTATE));
		jposEntry.addProperty(PHYSICALDEVICEDESCRIPTION, JCLProperties.getProductValue(printerName, PHYSICALDEVICEDESCRIPTION));
		jposEntry.addProperty(PHYSICALDEVICENAME, JCLProperties.getProductValue(printerName, PHYSICALDEVICENAME));
		jposEntry.addProperty(STATE, JCLProperties.getProductValue(printerName, STATE));
		jposEntry.addProperty(ASYNCMODE, JCLProperties.getProductValue(printerName, ASYNCMODE));
		jposEntry.addProperty(CAPCHARACTERSET, JCLProperties.getProductValue(printerName, CAPCHARACTERSET));
		jposEntry.addProperty(CAPCONCURRENTJRNREC, JCLProperties.getProductValue(printerName, CAPCONCURRENTJRNREC));
		jposEntry.addProperty(CAPCONCURRENTJRNSLP, JCLProperties.getProductValue(printerName, CAPCONCURRENTJRNSLP));
		jposEntry.addProperty(CAPCONCURRENTRECSLP, JCLProperties.getProductValue(printerName, CAPCONCURRENTRECSLP));
		jposEntry.addProperty(CAPCOVERSENSOR, JCLProperties.getProductValue(printerName, CAPCOVERSENSOR));
		jposEntry.addProperty(CAPMAPCHARACTERSET, JCLProperties.getProductValue(printerName, CAPMAPCHARACTERSET));
		jposEntry.addProperty(CAPREC2COLOR, JCLProperties.getProductValue(printerName, CAPREC2COLOR));
		jposEntry.addProperty(CAPRECBARCODE, JCLProperties.getProductValue(printerName, CAPRECBARCODE));
		jposEntry.addProperty(CAPRECBITMAP, JCLProperties.getProductValue(printerName, CAPRECBITMAP));
		jposEntry.addProperty(CAPRECBOLD, JCLProperties.getProductValue(printerName, CAPRECBOLD));
		jposEntry.addProperty(CAPRECCARTRIDGESENSOR, JCLProperties.getProductValue(printerName, CAPRECCARTRIDGESENSOR));
		jposEntry.addProperty(CAPRECCOLOR, JCLProperties.getProductValue(printerName, CAPRECCOLOR));
		jposEntry.addProperty(CAPRECDHIGH, JCLProperties.getProductValue(printerName, CAPRECDHIGH));
		jposEntry.addProperty(CAPRECDWIDE, JCLProperties.getProductValue(printerName, CAPRECDWIDE));
		jposEntry.addProperty(CAPRECDWIDEDHIGH, JCLProperties.getProductValue(printerName, CAPRECDWIDEDHIGH));
		jposEntry.addProperty(CAPRECEMPTYSENSOR, JCLProperties.getProductValue(printerName, CAPRECEMPTYSENSOR));
		jposEntry.addProperty(CAPRECITALIC, JCLProperties.getProductValue(printerName, CAPRECITALIC));
		jposEntry.addProperty(CAPRECLEFT90, JCLProperties.getProductValue(printerName, CAPRECLEFT90));
		jposEntry.addProperty(CAPRECMARKFEED, JCLProperties.getProductValue(printerName, CAPRECMARKFEED));
		jposEntry.addProperty(CAPRECNEARENDSENSOR, JCLProperties.getProductValue(printerName, CAPRECNEARENDSENSOR));
		jposEntry.addProperty(CAPRECPAGEMODE, JCLProperties.getProductValue(printerName, CAPRECPAGEMODE));
		jposEntry.addProperty(CAPRECPAPERCUT, JCLProperties.getProductValue(printerName, CAPRECPAPERCUT));
		jposEntry.addProperty(CAPRECPRESENT, JCLProperties.getProductValue(printerName, CAPRECPRESENT));
		jposEntry.addProperty(CAPRECRIGHT90, JCLProperties.getProductValue(printerName, CAPRECRIGHT90));
		jposEntry.addProperty(CAPRECROTATE180, JCLProperties.getProductValue(printerName, CAPRECROTATE180));
		jposEntry.addProperty(CAPRECSTAMP, JCLProperties.getProductValue(printerName, CAPRECSTAMP));
		jposEntry.addProperty(CAPRECUNDERLINE, JCLProperties.getProductValue(printerName, CAPRECUNDERLINE));
		jposEntry.addProperty(CAPTRANSACTION, JCLProperties.getProductValue(printerName, CAPTRANSACTION));
		jposEntry.addProperty(CARTRIDGENOTIFY, JCLProperties.getProductValue(printerName, CARTRIDGENOTIFY));
		jposEntry.addProperty(CHARACTERSETLIST, JCLProperties.getProductValue(printerName, CHARACTERSETLIST));
		jposEntry.addProperty(CHARACTERSET, JCLProperties.getProductValue(printerName, CHARACTERSET));
		jposEntry.addProperty(COVEROPEN, JCLProperties.getProductValue(printerName, COVEROPEN));
		jposEntry.addProperty(ERRORLEVEL, JCLProperties.getProductValue(printerName, ERRORLEVEL));
		jposEntry.addProperty(ERRORSTATION, JCLProperties.getProductValue(printerName, ERRORSTATION));
		jposEntry.addProperty(ERRORSTRING, JCLProperties.getProductValue(printerName, ERRORSTRING));
		jposEntry.addProperty(FLAGWHENIDLE, JCLProperties.getProductValue(printerName, FLAGWHENIDLE));
		jposEntry.addProperty(FONTTYPEFACELIST, JCLProperties.getProductValue(printerName, FONTTYPEFACELIST));
		jposEntry.addProperty(FREEZEEVENTS, JCLProperties.getProductValue(printerName, FREEZEEVENTS));
		jposEntry.addProperty(MAPCHARACTERSET, JCLProperties.getProductValue(printerName, MAPCHARACTERSET));
		jposEntry.addProperty(MAPMODE, JCLProperties.getProductValue(printerName, MAPMODE));
		jposEntry.addProperty(PAGEMODEAREA, JCLProperties.getProductValue(printerName, PAGEMODEAREA));
		jposEntry.addProperty(PAGEMODEDESCRIPTION, JCLProperties.getProductValue(printerName, PAGEMODEDESCRIPTION));
		jposEntry.addProperty(PAGEMODEHORIZONTALPOSTION, JCLProperties.getProductValue(printerName, PAGEMODEHORIZONTALPOSTION));
		jposEntry.addProperty(PAGEMODEPRINTAREA, JCLProperties.getProductValue(printerName, PAGEMODEPRINTAREA));
		jposEntry.addProperty(PAGEMODEPRINTDIRECTION, JCLProperties.getProductValue(printerName, PAGEMODEPRINTDIRECTION));
		jposEntry.addProperty(PAGEMODESTATION, JCLProperties.getProductValue(printerName, PAGEMODESTATION));
		jposEntry.addProperty(PAGEMODEVERTICALPOSTION, JCLProperties.getProductValue(printerName, PAGEMODEVERTICALPOSTION));
		jposEntry.addProperty(RECBARCODEROTATIONLIST, JCLProperties.getProductValue(printerName, RECBARCODEROTATIONLIST));
		jposEntry.addProperty(RECBITMAPROTATIONLIST, JCLProperties.getProductValue(printerName, RECBITMAPROTATIONLIST));
		jposEntry.addProperty(RECCARTIDGESTATE, JCLProperties.getProductValue(printerName, RECCARTIDGESTATE));
		jposEntry.addProperty(RECCURRENTCARTRIDGE, JCLProperties.getProductValue(printerName, RECCURRENTCARTRIDGE));
		jposEntry.addProperty(RECEMPTY, JCLProperties.getProductValue(printerName, RECEMPTY));
		jposEntry.addProperty(RECLETTERQUALITY, JCLProperties.getProductValue(printerName, RECLETTERQUALITY));
		jposEntry.addProperty(RECLINECHARSLIST, JCLProperties.getProductValue(printerName, RECLINECHARSLIST));
		jposEntry.addProperty(RECLINECHARS, JCLProperties.getProductValue(printerName, RECLINECHARS));
		jposEntry.addProperty(RECLINEHEIGHT, JCLProperties.getProductValue(printerName, RECLINEHEIGHT));
		jposEntry.addProperty(RECLINESPACING, JCLProperties.getProductValue(printerName, RECLINESPACING));
		jposEntry.addProperty(RECLINESTOPAPERCUT, JCLProperties.getProductValue(printerName, RECLINESTOPAPERCUT));
		
		//check Line Width Drop Down active
		if( Boolean.parseBoolean(JCLProperties.getProductValue(printerName, LINE_WIDTH_ENABLED)) ){
			// Reached only when the product's LINE_WIDTH_ENABLED parses as true; parseBoolean
			// accepts "true" in any case and treats null or any other text as false. The combo was
			// filled from the POSPrinter category list, but its index picks from the product's own
			// list here. Both lists must therefore hold the same widths in the same order, and the
			// product list must be at least as long. Example: a product list "80 mm,58 mm" with
			// index 1 stores "58".
			String[] lineWidthList = JCLProperties.getProductValue(printerName, LINE_WIDTH_LIST).split(",");
			jposEntry.addProperty(RECLINEWIDTH, lineWidthList[lineWidthComboBox.getSelectedIndex()].split(" ")[0]);
		} else
			jposEntry.addProperty(RECLINEWIDTH, JCLProperties.getProductValue(printerName, RECLINEWIDTH));
		
		jposEntry.addProperty(RECNEAREND, JCLProperties.getProductValue(printerName, RECNEAREND));
		jposEntry.addProperty(RECSIDEWAYSMAXCHARS, JCLProperties.getProductValue(printerName, RECSIDEWAYSMAXCHARS));
		jposEntry.addProperty(RECSIDEWAYSMAXLINES, JCLProperties.getProductValue(printerName, RECSIDEWAYSMAXLINES));
		jposEntry.addProperty(ROTATESPECIAL, JCLProperties.getProductValue(printerName, ROTATESPECIAL));
		jposEntry.addProperty(TRANSACTIONCONTROL, JCLProperties.getProductValue(printerName, TRANSACTIONCONTROL));
		jposEntry.addProperty(PAGEMODECONTROL, JCLProperties.getProductValue(printerName, PAGEMODECONTROL));
		// These three are the only lookups here given a third argument, 12288, 20 and 11; every
		// other property uses the two-argument lookup.
		jposEntry.addProperty(DOWNLOADABLEBITMAPSIZE, JCLProperties.getProductValue(printerName, DOWNLOADABLEBITMAPSIZE, "12288"));
		jposEntry.addProperty(MAXBITMAPNUMBER, JCLProperties.getProductValue(printerName, MAXBITMAPNUMBER, "20"));
		jposEntry.addProperty(TRANSACTIONERRORRESPONSE, JCLProperties.getProductValue(printerName, TRANSACTIONERRORRESPONSE, "11"));
	}

	/**
	 * Showing the dialog nulls jposEntry and only ok sets it, so after a cancelled showing
	 * getJposEntry returns null.
	 */
	private void cancel() {
		canceled = true;
		setVisible(false);
	}

	/**
	 * Showing resets the state for that showing before the window appears: the populator list is
	 * rebuilt, the previous entry dropped and the flag cleared. Hiding changes neither, so the
	 * result of ok or cancel survives until the next show.
	 */
	@Override
	public void setVisible(boolean b) {
		if (b) {
			initRegPopulatorComboBox();
			jposEntry = null;
			canceled = false;
		}
		super.setVisible(b);
	}

	/**
	 * Null until ok succeeds in the current showing.
	 */
	public JposEntry getJposEntry() {
		return jposEntry;
	}

	/**
	 * False after ok and on a fresh show; true after cancel or window close.
	 */
	public boolean isCanceled() {
		return canceled;
	}

	private void selectDeviceType() {

		// Indexes follow the DEVCAT_LIST order. Any other index leaves the visible controls and
		// the device list as they were.
		switch(devCatComboBox.getSelectedIndex()){
		case 0 :	//POS PRINTER
			linkedPosDeviceLabel.setVisible(false);								//Linked Printer label hidden 
			this.jposLinkedDeviceComboBox.setVisible(false);				//Linked Printer combo box hidden 
			lineWidthLabel.setVisible(true);										//Line Width label visible
			this.lineWidthComboBox.setVisible(true);								//Line Width combo box visible
			// Category-level enable state. selectModel, fired by the refill below, overrides it
			// with the product's own LINE_WIDTH_ENABLED when that key is set.
			this.lineWidthComboBox.setEnabled(Boolean.parseBoolean(			//check enabled
					JCLProperties.getDeviceValue(devCatComboBox.getSelectedItem().toString(), LINE_WIDTH_ENABLED)));
			
			//Get Device List
			this.jposDeviceComboBox.removeAllItems();
			// removeAllItems above fires the device listener while the list is empty, which the
			// guard in selectModel skips. The first addItem then selects item 0 and fires it again
			// with a real device.
			String[] devList = JCLProperties.getDeviceValue(devCatComboBox.getSelectedItem().toString(), DEV_LIST).split(",");
			for( int i=0; i < devList.length; i++){
				this.jposDeviceComboBox.addItem(devList[i]);
			}
			break;
			
		case 1 :	//Cashdrawer
			
			// Disabled as well as hidden, so no earlier enable state lingers; switching back to
			// index 0 recomputes it.
			lineWidthComboBox.setEnabled(false);
			lineWidthComboBox.setVisible(false);							//Line Width combo box hidden
			lineWidthLabel.setVisible(false);									//Line Width label hidden
			linkedPosDeviceLabel.setVisible(true);								//Linked POS Device label visible
			this.jposLinkedDeviceComboBox.setVisible(true);					//Linked Printer combo box visible

			this.jposDeviceComboBox.removeAllItems();
			// A device is listed only if parseBoolean of its LINKED_CDW lookup, made with "true"
			// as third argument, is true. If every device is filtered out, the list stays empty,
			// selectModel returns early and the logical name is left unchanged.
			String[] dList = JCLProperties.getDeviceValue(devCatComboBox.getSelectedItem().toString(), DEV_LIST).split(",");
			for( int i=0; i < dList.length; i++){
				if (Boolean.parseBoolean(JCLProperties.getProductValue(dList[i], USECDW, "true"))){
					jposDeviceComboBox.addItem(dList[i]);							//add only devices whose USECDW is true
				}
			
			}

			break;
		}

	}
	
	/**
	 * Overwrites any typed logical name with the product's NAME value. The line-width enable state
	 * changes only when the product defines LINE_WIDTH_ENABLED; otherwise the category-level state
	 * set by selectDeviceType stays.
	 */
	private void selectModel() {
		
		// Guards the events fired while the list is empty, such as during a refill, so
		// getSelectedItem is not dereferenced with nothing in the list.
		if (jposDeviceComboBox.getItemCount() == 0)
			return;
		logicalNameTextField.setText(JCLProperties.getProductValue(jposDeviceComboBox.getSelectedItem().toString(), PHYSICALDEVICENAME ));
		if ( JCLProperties.getProductValue(jposDeviceComboBox.getSelectedItem().toString(), LINE_WIDTH_ENABLED) != null)
			lineWidthComboBox.setEnabled(Boolean.parseBoolean(JCLProperties.getProductValue(jposDeviceComboBox.getSelectedItem().toString(), LINE_WIDTH_ENABLED)));
	}
	
	/**
	 * Built by ok in the current showing; null before that and after each show.
	 */
	private JposEntry jposEntry = null;
	private JTextField logicalNameTextField = new JTextField(20);
	/**
	 * Holds JposRegPopulator objects, shown through their toString.
	 */
	private JComboBox regPopulatorComboBox = new JComboBox<>();
	/**
	 * JposDevCats objects, filled once in the constructor and never refilled.
	 */
	private JComboBox devCatComboBox;
	/**
	 * Product names; refilled on each category change and reset to index 0 after ok.
	 */
	private JComboBox jposDeviceComboBox;
	/**
	 * Display strings from the POSPrinter LINE_WIDTH_LIST; only the selected index is used, never
	 * the text.
	 */
	private JComboBox lineWidthComboBox;
	/**
	 * Filled once from the CashDrawer LINKED_DEV_LIST; selectDeviceType hides it while the printer
	 * category is selected.
	 */
	private JComboBox jposLinkedDeviceComboBox;
	private JButton okButton = new JButton(OKBUTTON_STRING);
	private JButton cancelButton = new JButton(CANCELBUTTON_STRING);
	private JLabel posDeviceLabel = new JLabel(DEVICE_NAME);
	private JLabel linkedPosDeviceLabel = new JLabel(LINKED_DEVICE_NAME);
	private boolean canceled = false;
	/**
	 * Button captions come from JposEntryEditorMsg.
	 */
	public static final String CANCELBUTTON_STRING =  JposEntryEditorMsg.CANCELBUTTON_STRING;
	public static final String OKBUTTON_STRING = JposEntryEditorMsg.OKBUTTON_STRING;
	public static final String LOGICAL_NAME_STRING = "Logical name:";
	public static final String REGISTRY_POPULATOR_STRING = "Registry populator:";
	public static final String NEW_JPOSENTRY_PROPERTY_STRING = "New JposEntry Properties";
	public static final String LOGICAL_NAME_MUST_BE_NON_EMPTY_MSG = "Logical name cannot be empty!";
	public static final String DEVICE_CATEGORY_STRING = "Device Category:";
	public static final String DEVICE_NAME = "POS Device:";
	public static final String LINKED_DEVICE_NAME = "Linked POS Device:";
	/**
	 * Keys for JCLProperties lookups (title, global values, category lists, classes and
	 * descriptions); the entry stores their values under other names.
	 */
	public static final String ADD_JPOSENTRY_DIALOG_TITLE_STRING = "ADD_JPOSENTRY_DIALOG_TITLE_STRING";
	public static final String VENDOR = "VENDOR";
	public static final String VENDOR_URL = "VENDOR_URL";
	public static final String PRODUCT_NAME = "PRODUCT_NAME";
	public static final String PRODUCT_URL = "PRODUCT_URL";
	public static final String FACTORY_CLASS = "FACTORY_CLASS";
	private static final String DEV_LIST = "DEV_LIST";
	private static final String LINKED_DEV_LIST = "LINKED_DEV_LIST";
	public static final String PTR_SERVICE_CLASS = "PTR_SERVICE_CLASS";
	public static final String PTR_PRODUCT_DESC = "PTR_PRODUCT_DESC";
	public static final String CDW_SERVICE_CLASS = "CDW_SERVICE_CLASS";
	public static final String CDW_PRODUCT_DESC = "CDW_PRODUCT_DESC";
	/**
	 * Names written into cash-drawer entries, also used as the product keys they are read from.
	 */
	public static final String CLOSE_STATUS_PHASER = "closeStatusPhaser";
	public static final String OFF_TIME = "offTime";
	public static final String ON_TIME = "onTime";
	public static final String PIN_NUMBER = "pinNumber";
	public static final String LINKED_PRINTER = "linkedPrinter";
	public static final String LINKED_MODEL = "linkedModel";
	public static final String CAPSTATUS = "CapStatus";	
	public static final String CAPSTATUSMULTIDRAWERDETECT = "CapStatusMultiDrawerDetect";
	public static final String DRAWEROPENED = "DrawerOpened";
	
	/**
	 * VERSION feeds jposVersion; PNP_NAME is both read and stored under its own value.
	 */
	public static final String VERSION = "VERSION";
	public static final String PNP_NAME = "PNP_NAME";
	/**
	 * Declared among the constants but, like every instance field, initialized before the
	 * constructor body runs, so the constructor can add it.
	 */
	private JLabel lineWidthLabel = new JLabel("Line Width: ");		//Line Width str Component
	private static final String LINE_WIDTH_ENABLED = "LINE_WIDTH_ENABLED";		//Line width combo box enabled?
	private static final String LINE_WIDTH_LIST = "LINE_WIDTH_LIST";
	/**
	 * These constant names differ from their keys: USECDW reads LINKED_CDW and PRINTERMODEL reads
	 * CDW_LINKED_NUMBER.
	 */
	public static final String USECDW = "LINKED_CDW";
	public static final String PRINTERMODEL = "CDW_LINKED_NUMBER";
	
	//POS Printer Property Description
	public static final String PRINTERTYPE = "PrinterType";
	/**
	 * Product key NAME is read both for the logical name proposed in selectModel and for the
	 * property of the same name stored in the entry.
	 */
	public static final String PHYSICALDEVICENAME = "NAME";
	public static final String CONTROLDESCRIPTION = "ControlDescription";
	public static final String SERVICEDESCRIPTION = "ServiceDescription";
	public static final String PHYSICALDEVICEDESCRIPTION = "PhysicalDeviceDescription";
	public static final String CAPCHARACTERSET = "CapCharacterSet";
	public static final String CAPCOMPAREFIRMWAREVERSION = "CapCompareFirmwareVersion";
	public static final String CAPCONCURRENTJRNREC = "CapConcurrentJrnRec";
	public static final String CAPCONCURRENTJRNSLP = "CapConcurrentJrnSlp";
	public static final String CAPCONCURRENTRECSLP = "CapConcurrentRecSlp";
	public static final String CAPCOVERSENSOR = "CapCoverSensor";
	public static final String CAPMAPCHARACTERSET = "CapMapCharacterSet";
	public static final String CAPPOWERREPORTING = "CapPowerReporting";
	public static final String CAPREC2COLOR = "CapRec2Color";
	public static final String CAPRECBARCODE = "CapRecBarCode";
	public static final String CAPRECBITMAP = "CapRecBitmap";
	public static final String CAPRECBOLD = "CapRecBold";
	public static final String CAPRECCARTRIDGESENSOR = "CapRecCartridgeSensor";
	public static final String CAPRECCOLOR = "CapRecColor";
	public static final String CAPRECDHIGH = "CapRecDhigh";
	public static final String CAPRECDWIDE = "CapRecDwide";
	public static final String CAPRECDWIDEDHIGH = "CapRecDwideDhigh";
	public static final String CAPRECEMPTYSENSOR = "CapRecEmptySensor";
	public static final String CAPRECITALIC = "CapRecItalic";
	public static final String CAPRECLEFT90 = "CapRecLeft90";
	public static final String CAPRECMARKFEED = "CapRecMarkFeed";
	public static final String CAPRECNEARENDSENSOR = "CapRecNearEndSensor";
	public static final String CAPRECPAGEMODE = "CapRecPageMode";
	public static final String CAPRECPAPERCUT = "CapRecPapercut";
	public static final String CAPRECPRESENT = "CapRecPresent";
	public static final String CAPRECRIGHT90 = "CapRecRight90";
	public static final String CAPRECROTATE180 = "CapRecRotate180";
	public static final String CAPRECSTAMP = "CapRecStamp";
	public static final String CAPRECUNDERLINE = "CapRecUnderline";
	public static final String CAPSTATISTICSREPORTING = "CapStatisticsReporting";
	public static final String CAPUPDATEFIRMWARE = "CapUpdateFirmware";
	public static final String CAPUPDATESTATISTICS = "CapUpdateStatistics";
	public static final String CAPTRANSACTION = "CapTransaction";
	public static final String ASYNCMODE = "AsyncMode";
	public static final String AUTODISABLE = "AutoDisable";
	public static final String CARTRIDGENOTIFY = "CartridgeNotify";
	public static final String CHARACTERSETLIST = "CharacterSetList";
	public static final String CHARACTERSET = "CharacterSet";
	public static final String CHECKHEALTHTEXT = "CheckHealthText";
	public static final String CLAIMED = "Claimed";
	public static final String COVEROPEN = "CoverOpen";
	public static final String DATACOUNT = "DataCount";
	public static final String DATAEVENTENABLED = "DataEventEnabled";
	public static final String DEVICEENABLED = "DeviceEnabled";
	public static final String DEVICECONTROLVERSION = "DeviceControlVersion";
	public static final String DEVICESERVICEVERSION = "DeviceServiceVersion";
	public static final String ERRORLEVEL = "ErrorLevel";
	public static final String ERRORSTATION = "ErrorStation";
	public static final String ERRORSTRING = "ErrorString";
	public static final String FLAGWHENIDLE = "FlagWhenIdle";
	public static final String FONTTYPEFACELIST = "FontTypefaceList";
	public static final String FREEZEEVENTS = "FreezeEvents";
	public static final String MAPCHARACTERSET = "MapCharacterSet";
	public static final String MAPMODE = "MapMode";
	public static final String OUTPUTID = "OutputID";
	public static final String PAGEMODEAREA = "PageModeArea";
	/**
	 * Read and stored as PageModeDescriptor, whatever the constant's name.
	 */
	public static final String PAGEMODEDESCRIPTION = "PageModeDescriptor";
	public static final String PAGEMODEHORIZONTALPOSTION = "PageModeHorizontalPosition";
	public static final String PAGEMODEPRINTAREA = "PageModePrintArea";
	public static final String PAGEMODEPRINTDIRECTION = "PageModePrintDirection";
	public static final String PAGEMODESTATION = "PageModeStation";
	public static final String PAGEMODEVERTICALPOSTION = "PageModeVerticalPosition";
	public static final String POWERNOTIFY = "PowerNotify";
	public static final String POWERSTATE = "PowerState";
	public static final String RECBARCODEROTATIONLIST = "RecBarCodeRotationList";
	public static final String RECBITMAPROTATIONLIST = "RecBitmapRotationList";
	public static final String RECCARTIDGESTATE = "RecCartridgeState";
	public static final String RECCURRENTCARTRIDGE = "RecCurrentCartridge";
	public static final String RECEMPTY = "RecEmpty";
	public static final String RECLETTERQUALITY = "RecLetterQuality";
	public static final String RECLINECHARSLIST = "RecLineCharsList";
	public static final String RECLINECHARS = "RecLineChars";
	public static final String RECLINEHEIGHT = "RecLineHeight";
	public static final String RECLINESPACING = "RecLineSpacing";
	public static final String RECLINESTOPAPERCUT = "RecLinesToPaperCut";
	public static final String RECLINEWIDTH = "RecLineWidth";
	public static final String RECNEAREND = "RecNearEnd";
	public static final String RECSIDEWAYSMAXCHARS = "RecSidewaysMaxChars";
	public static final String RECSIDEWAYSMAXLINES = "RecSidewaysMaxLines";
	public static final String ROTATESPECIAL = "RotateSpecial";
	public static final String STATE = "State";
	public static final String TRANSACTIONCONTROL = "TransactionControl";
	public static final String PAGEMODECONTROL = "PagemodeControl";
	/**
	 * The only printer keys that addPOSPrinterProperties looks up with a third argument.
	 */
	public static final String DOWNLOADABLEBITMAPSIZE = "DownloadableBitmapSize";
	public static final String MAXBITMAPNUMBER = "MaxBitmapNumber";
	public static final String TRANSACTIONERRORRESPONSE = "TransactionErrorResponse";
	
}
