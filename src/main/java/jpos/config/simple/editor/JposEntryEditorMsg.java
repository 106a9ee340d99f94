package jpos.config.simple.editor;

/**
 * Message strings of the entry editor that its dialogs share.
 */
public class JposEntryEditorMsg {
	/**
	 * Shared labels: a change here shows in every dialog that uses them.
	 */
	public static final String OKBUTTON_STRING = "OK";
	public static final String CANCELBUTTON_STRING = "Cancel";
}
