package beans;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BeansTest {

	@Test
	void integerFieldTakesDigitsOnlyAndFiresTextChanges() throws Exception {
		LIntegerField field = new LIntegerField(5);
		final List<Object> changes = new ArrayList<Object>();
		field.addPropertyChangeListener("text", e -> changes.add(e.getNewValue()));
		assertEquals(0, field.getValue());
		field.getDocument().insertString(0, "12", null);
		field.getDocument().insertString(2, "a", null);
		field.getDocument().insertString(2, "3x", null);
		assertEquals("12", field.getText());
		assertEquals(12, field.getValue());
		field.getDocument().remove(0, 1);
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

}
