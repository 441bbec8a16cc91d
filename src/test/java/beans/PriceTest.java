/*
 * Checks the price table of one project: each volume and the project itself appear per field
 * level, a price is stored per project, volume and level, and clearing a volume's price removes
 * its stored row.
 */
package beans;

import static beans.UsersTest.run;
import static org.junit.jupiter.api.Assertions.*;
import static server.TestServer.insert;

import client.Sql;
import client.TaskSendUnitprice;

import common.UnitpriceData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.TestServer;

class PriceTest {

	@BeforeAll
	static void login() throws Exception {
		UsersTest.login();
	}

	/** The price table's rows: name, level, unitize page price, volume id, sort key; and the ids. */
	static List<String> rows(int project, List<Integer> ids) throws Exception {
		// Columns 1 to 4 are the id, name, level and unitize page price; 12 and 13 are the volume
		// id and sort key.
		ResultSet rs = Sql.executeQuery(UsersTest.admin, "PricePage.unitpriceTable", new String[] { "" + project }, false);
		List<String> rows = new ArrayList<String>();
		// ids is an output parameter that is refilled in query order, while the rows are sorted,
		// so ids and rows do not line up by index.
		ids.clear();
		while (rs.next()) {
			ids.add(Integer.parseInt(rs.getString(1)));
			rows.add(rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(12) + " " + rs.getString(13));
		}
		rows.sort(null);
		return rows;
	}

	static UnitpriceData price(int id, int project, int volume, String unitizePage) {
		UnitpriceData data = new UnitpriceData();
		data.unitprice_id = id;
		data.project_id = project;
		data.volume_id = volume;
		// Level 2 is the level of field F inserted by the test, so the price lands on an existing
		// level-2 row.
		data.field_level = 2;
		data.unitize_page_price = unitizePage;
		data.unitize_doc_price = data.uqc_page_price = data.uqc_doc_price = data.coding_page_price = "";
		data.coding_doc_price = data.codingqc_page_price = data.codingqc_doc_price = "";
		return data;
	}

	@Test
	void pricesAreSetPerProjectVolumeAndLevelAndAVolumeFallsBackWhenCleared() throws Exception {
		int project, v1, v2;
		try (Connection con = TestServer.database()) {
			project = insert(con, "INSERT INTO project (project_name) VALUES ('Priced')");
			v1 = insert(con, "INSERT INTO volume (project_id, volume_name) VALUES (?, 'PV1')", project);
			v2 = insert(con, "INSERT INTO volume (project_id, volume_name) VALUES (?, 'PV2')", project);
			insert(con, "INSERT INTO projectfields (project_id, field_name, field_type, sequence, field_level) VALUES (?, 'F', 'text', 1, 2)", project);
		}
		List<Integer> ids = new ArrayList<Integer>();
		// Before any price is set every id is 0 and every price is empty, which leaves two spaces;
		// the project row has volume 0 and sort key 0.
		assertEquals(List.of("PV1 0  " + v1 + " " + v1, "PV1 2  " + v1 + " " + v1, "PV2 0  " + v2 + " " + v2,
			"PV2 2  " + v2 + " " + v2, "Priced 0  0 0", "Priced 2  0 0"), rows(project, ids));
		assertEquals("ok", run(() -> new TaskSendUnitprice(price(0, project, 0, "1.5"))));
		// "1.5" comes back as "1.50".
		assertTrue(rows(project, ids).contains("Priced 2 1.50 0 0"));
		// The only nonzero id is the project's new price row; sending it again updates that row
		// instead of adding one.
		int id = ids.stream().filter(i -> i != 0).findFirst().get();
		run(() -> new TaskSendUnitprice(price(id, project, 0, "2")));
		run(() -> new TaskSendUnitprice(price(0, project, v1, "3.25")));
		assertTrue(rows(project, ids).containsAll(List.of("Priced 2 2.00 0 0", "PV1 2 3.25 " + v1 + " " + v1)));
		// The nonzero id that is not the project's row is the PV1 price added just before.
		int volumeRow = ids.stream().filter(i -> i != 0 && i != id).findFirst().get();
		run(() -> new TaskSendUnitprice(price(volumeRow, project, v1, "")));
		assertTrue(rows(project, ids).contains("PV1 2  " + v1 + " " + v1));
		// After the volume price is cleared, only the project's price row still has an id.
		assertEquals(1, ids.stream().filter(i -> i != 0).count());
	}

}
