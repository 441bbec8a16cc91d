/*
 * Tests the Swing beans against their documents and dialogs: the integer field keeps digits only
 * and fires a "text" change per accepted edit, the upper-case field converts what is inserted, the
 * browse table filters and moves rows loaded from the test server, and the count and list dialogs
 * give -1 when closed or cancelled.
 */
package beans;

import static org.junit.jupiter.api.Assertions.*;
import static server.TestServer.field;

import client.Global;

import java.awt.event.WindowEvent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import server.TestServer;

class BeansTest {

	@Test
	void integerFieldTakesDigitsOnlyAndFiresTextChanges() throws Exception {
		LIntegerField field = new LIntegerField(5);
		final List<Object> changes = new ArrayList<Object>();
		field.addPropertyChangeListener("text", e -> changes.add(e.getNewValue()));
		// An empty field reads as 0.
		assertEquals(0, field.getValue());
		field.getDocument().insertString(0, "12", null);
		// An insert holding any non-digit is refused whole: neither "a" nor "3x" changes the text,
		// which stays "12".
		field.getDocument().insertString(2, "a", null);
		field.getDocument().insertString(2, "3x", null);
		assertEquals("12", field.getText());
		assertEquals(12, field.getValue());
		field.getDocument().remove(0, 1);
		// The refused inserts fire nothing, so only the insert of "12" and the removal leaving "2"
		// are recorded.
		assertEquals(List.of("12", "2"), changes);
		field.setText("");
		assertEquals(0, field.getValue());
	}

	@Test
	void upperCaseFieldConvertsWhatIsTyped() throws Exception {
		LUpperCaseTextField field = new LUpperCaseTextField();
		field.getDocument().insertString(0, "doe, jane", null);
		assertEquals("DOE, JANE", field.getText());
	}

	@Test
	void browseTableKeepsOneEditRowFirstWhenFilteredOrMoved() throws Exception {
		Global.theServerConnection = TestServer.login("ADMIN", "ADMIN");
		AlphaBrowseTable browse = new AlphaBrowseTable(new String[] { "User Name", "First Name", "Last Name" });
		browse.load("BeansExample.users", "NOBODY");
		// load works through queued tasks, so they are drained before the rows are checked.
		TestServer.drainTasks();
		browse.document.insertString(0, "A", null);
		assertEquals(1, browse.getModel().getRowCount());
		browse.load("BeansExample.users", "ADMIN");
		TestServer.drainTasks();
		browse.moveUp(1);
		assertEquals("ADMIN", browse.getModel().getValueAt(1, 0));
	}

	@Test
	void dialogsGiveNoChoiceWhenCancelledOrClosed() throws Exception {
		DocsPerBatchDialog count = new DocsPerBatchDialog(null);
		count.dispatchEvent(new WindowEvent(count, WindowEvent.WINDOW_CLOSING));
		assertEquals(-1, count.getValue());
		ListSelectDialog list = new ListSelectDialog(null);
		list.getTable().setModel(new DefaultTableModel(new Object[][] { { "Box" }, { "Folder" } }, new String[] { "Level" }));
		list.getTable().setRowSelectionInterval(1, 1);
		((AbstractButton) field(list, "cancelButton")).doClick();
		assertEquals(-1, list.getSelection());
	}

}
