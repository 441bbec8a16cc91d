/*
 * Handles one unitprice_data request for a row of eight optional prices. It first decides whether
 * every price attribute is empty, and when so for a volume row (volume_id not "0") deletes that
 * row by id. Otherwise it inserts a row for the project, volume and field level, or updates the
 * prices of the row by id, binding empty prices as SQL NULL. One executeUpdate serves all three
 * statements and is followed by ok.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.w3c.dom.Element;

/** Inserts (id 0) or updates unit prices; a volume's row with no price left is removed, so that
 *  the volume has the project's prices again.
 */
public final class Handler_unitprice_data extends Handler {

	/**
	 * Column names in bind order. Their positions 1 to 8 are shared by the INSERT and the UPDATE,
	 * so project, volume and level, or the id, always start at 9.
	 */
	static final String[] PRICES = { "unitize_page_price", "unitize_doc_price", "uqc_page_price", "uqc_doc_price",
		"coding_page_price", "coding_doc_price", "codingqc_page_price", "codingqc_doc_price" };

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		int id = Integer.parseInt(action.getAttribute("unitprice_id"));
		boolean empty = true;
		for (String price : PRICES) {
			// A missing attribute reads as "" and so counts as no price.
			empty &= action.getAttribute(price).length() == 0;
		}
		PreparedStatement ps;
		// volume_id is compared as text, so a project-wide row (volume_id "0") is never deleted
		// this way; its empty prices are stored as nulls instead.
		if (empty && !"0".equals(action.getAttribute("volume_id"))) {
			ps = task.getConnection().prepareStatement("DELETE FROM unitprice WHERE unitprice_id = ?");
			ps.setInt(1, id);
		} else {
			// String.join gives "a, b, …" for the INSERT and "a = ?, b = ?, … h = ?" for the
			// UPDATE. The INSERT's 11 placeholders are the 8 prices plus project, volume and field
			// level.
			ps = task.getConnection().prepareStatement(id == 0
				? "INSERT INTO unitprice (" + String.join(", ", PRICES) + ", project_id, volume_id, field_level)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
				: "UPDATE unitprice SET " + String.join(" = ?, ", PRICES) + " = ? WHERE unitprice_id = ?");
			for (int i = 0; i < PRICES.length; i++) {
				String price = action.getAttribute(PRICES[i]);
				// A non-empty price must be a valid decimal: "0.05" binds 0.05, while "abc" throws
				// NumberFormatException before anything is written.
				ps.setBigDecimal(i + 1, price.length() == 0 ? null : new BigDecimal(price));
			}
			if (id == 0) {
				ps.setInt(9, Integer.parseInt(action.getAttribute("project_id")));
				ps.setInt(10, Integer.parseInt(action.getAttribute("volume_id")));
				ps.setInt(11, Integer.parseInt(action.getAttribute("field_level")));
			} else {
				ps.setInt(9, id);
			}
		}
		ps.executeUpdate();
		MessageWriter writer = task.getMessageWriter();
		writer.startElement("ok");
		writer.endElement();
	}

}
