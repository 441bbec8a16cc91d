/*
 * Resolves page ids for the viewer's navigation against the page table, ordered by seq.
 * makeInstance fixes the scope once per request, and inScope turns it into a FROM/WHERE fragment
 * with one scope parameter. findRelative, findAbsolute and collectImageData build every query on
 * that fragment and run it through first, which binds flat or nested parameters and returns the
 * first integer. collectImageData calls findRelative with delta 0 at each of the four levels to
 * record which child starts the page's unit at each level.
 */
package server;

import common.ImageData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/** Finds pages for the viewer. Moves stay within the batch that the request names (the viewer
 *  sends its batch over the image connection), else the open QA samples of the volume that it
 *  names, else the session's batch when one is open, else within the page's volume. A page id of
 *  0 means not found.
 */
public class MarshallPage {

	/** The boundary flags of the document levels, from child up: boundary 1 is child, 4 box. */
	private static final String[] LEVELS = { "C", "D", "F", "B" };

	private final ServerTask task;
	/**
	 * The batch from the request, else the session's batch_id; 0 when neither names one.
	 */
	private final int batchId;
	/**
	 * Nonzero only when the request carries volume_id; it then selects the QA-sample scope, but
	 * only while batchId is 0.
	 */
	private final int sampleVolumeId;

	private MarshallPage(ServerTask task, int batchId, int sampleVolumeId) {
		this.task = task;
		this.batchId = batchId;
		this.sampleVolumeId = sampleVolumeId;
	}

	/**
	 * Attributes are parsed only when present, so an absent one falls back instead of failing; a
	 * present but empty or non-numeric one throws NumberFormatException.
	 */
	public static MarshallPage makeInstance(ServerTask task, Element action) {
		return new MarshallPage(task, action.hasAttribute("batch_id")
			? Integer.parseInt(action.getAttribute("batch_id")) : task.batch_id,
			action.hasAttribute("volume_id") ? Integer.parseInt(action.getAttribute("volume_id")) : 0);
	}

	/** The pages of the scope, whose id is the one parameter. */
	private String inScope() {
		// A batch wins over a sample volume. For example, batchId 0 and sampleVolumeId 7 give "
		// FROM page WHERE child_id IN (…status = 'QA') AND volume_id = ?", which the caller binds
		// to 7.
		return batchId != 0 ? " FROM page WHERE batch_id = ?" : " FROM page WHERE " + (sampleVolumeId == 0 ? ""
			: "child_id IN (SELECT child_id FROM qasample WHERE status = 'QA') AND ") + "volume_id = ?";
	}

	/** Moves delta units of the boundary level (0 pages) from the unit that holds the page (0 the
	 *  first page, or the last when findLast); returns the unit's first page, or its last page
	 *  when findLast.
	 */
	public int findRelative(int pageId, int delta, int boundary, boolean findLast) throws SQLException {
		// This is the scope id that matches inScope's parameter: the batch, the sample volume, or
		// the page's own volume. A page id with no row gives null and the result 0.
		Integer scopeId = batchId != 0 ? Integer.valueOf(batchId) : sampleVolumeId != 0 ? Integer.valueOf(sampleVolumeId)
			: first("SELECT volume_id FROM page WHERE page_id = ?", pageId);
		if (scopeId == null) {
			return 0;
		}
		String inScope = inScope();
		String starts = inScope;
		// The flags at or above the level fill the four places; repeats change nothing.
		Object[] flags = new Object[4];
		// Boundary 0 leaves starts equal to inScope and the flags all null. Because first skips
		// null elements, every page then begins its own unit.
		if (boundary > 0) {
			starts += " AND boundary_flag IN (?, ?, ?, ?)";
			for (int i = 0; i < 4; i++) {
				// For example, boundary 2 gives D, F, B, B, so a page flagged document, folder or
				// box starts a document-level unit; boundary 4 gives B four times.
				flags[i] = LEVELS[Math.min(boundary - 1 + i, 3)];
			}
		}

		// This is the page's own seq; page id 0 takes the scope's first or last seq instead. A
		// page outside the scope gives null and 0.
		Integer seq = pageId == 0 ? first("SELECT " + (findLast ? "MAX" : "MIN") + "(seq)" + inScope, scopeId)
			: first("SELECT seq" + inScope + " AND page_id = ?", scopeId, pageId);
		if (seq == null) {
			return 0;
		}
		// The unit's start is the last flagged seq at or before seq. The bind order is scope, then
		// the four flags (skipped when null), then seq, which matches the placeholders' order in
		// the text.
		Integer start = first("SELECT MAX(seq)" + starts + " AND seq <= ?", scopeId, flags, seq);
		// No flagged page comes before seq, so the pages before the first boundary count as one
		// unit starting at the scope's first seq.
		if (start == null) {
			start = first("SELECT MIN(seq)" + inScope, scopeId);
		}
		// OFFSET delta-1 picks the delta-th unit start past the current one. For example, delta 2
		// with starts at seq 1, 5 and 9 and the current start at 1 gives OFFSET 1 over 5, 9, which
		// is 9. Moving past the last or the first unit gives null and 0.
		if (delta > 0) {
			start = first("SELECT seq" + starts + " AND seq > ? ORDER BY seq LIMIT 1 OFFSET ?",
				scopeId, flags, start, delta - 1);
		} else if (delta < 0) {
			start = first("SELECT seq" + starts + " AND seq < ? ORDER BY seq DESC LIMIT 1 OFFSET ?",
				scopeId, flags, start, -delta - 1);
		}
		if (start == null) {
			return 0;
		}
		// The unit ends just before the next unit start, or at the scope's last seq when there is
		// none; start 5 with a next start of 9 gives MAX(seq) below 9.
		if (findLast) {
			Integer next = first("SELECT MIN(seq)" + starts + " AND seq > ?", scopeId, flags, start);
			start = next == null ? first("SELECT MAX(seq)" + inScope, scopeId)
				: first("SELECT MAX(seq)" + inScope + " AND seq < ?", scopeId, next);
		}
		// The seq chosen above is mapped back to its page within the same scope.
		return first("SELECT page_id" + inScope + " AND seq = ?", scopeId, start);
	}

	/** Finds the page of a bates number, within the batch or QA samples when there are. */
	public int findAbsolute(String batesNumber) throws SQLException {
		// With a scope, MIN(page_id) picks the lowest id when several pages share the number. The
		// parameter is the batch id when set, else the sample volume id, as inScope expects.
		// Without a scope the whole page table is searched.
		Integer pageId = batchId != 0 || sampleVolumeId != 0
			? first("SELECT MIN(page_id)" + inScope() + " AND bates_number = ?", batchId != 0 ? batchId : sampleVolumeId, batesNumber)
			: first("SELECT MIN(page_id) FROM page WHERE bates_number = ?", batesNumber);
		return pageId == null ? 0 : pageId;
	}

	/**
	 * Returns null for an unknown page id; otherwise it fills ImageData from the row plus two
	 * derived values.
	 */
	public ImageData collectImageData(int pageId) throws SQLException {
		PreparedStatement ps = task.getConnection().prepareStatement(
			"SELECT page_id, child_id, batch_id, bates_number, boundary_flag, path, seq FROM page WHERE page_id = ?");
		ps.setInt(1, pageId);
		ResultSet rs = ps.executeQuery();
		if (!rs.next()) {
			return null;
		}
		ImageData data = new ImageData();
		data.page_id = rs.getInt(1);
		data.child_id = rs.getInt(2);
		data.batch_id = rs.getInt(3);
		data.bates_number = rs.getString(4);
		data.boundary_flag = rs.getString(5);
		data.path = rs.getString(6);
		// Counts the pages of the page's batch, up to and including its seq, that are flagged D, F
		// or B; with such flags at seq 1, 4 and 8, a page at seq 6 gives 2.
		data.document_number = first("SELECT COUNT(*) FROM page WHERE batch_id = ? AND seq <= ?"
			+ " AND boundary_flag IN ('D', 'F', 'B')", data.batch_id, rs.getInt(7));
		// ranges becomes four comma-separated child ids, child level first, such as "12,10,10,3".
		// Each is the child_id of the first page of the unit that holds this page at that level,
		// or 0 when none is found.
		data.ranges = "";
		for (int level = 1; level <= 4; level++) {
			Integer child = first("SELECT child_id FROM page WHERE page_id = ?", findRelative(pageId, 0, level, false));
			data.ranges += (level > 1 ? "," : "") + (child == null ? 0 : child);
		}
		return data;
	}

	/** The first column of the first row, or null; an Object[] argument binds each of its
	 *  non-null elements.
	 */
	private Integer first(String sql, Object... params) throws SQLException {
		// Parameters are numbered in order over the flattened list, skipping nulls, so the count
		// of non-null values must match the placeholders; (7, {D,F,B,B}, 30) binds 1 to 6. A first
		// column that is SQL NULL, as MIN over no rows gives, returns null just as no row does.
		PreparedStatement ps = task.getConnection().prepareStatement(sql);
		int n = 0;
		for (Object param : params) {
			for (Object value : param instanceof Object[] ? (Object[]) param : new Object[] { param }) {
				if (value != null) {
					ps.setObject(++n, value);
				}
			}
		}
		ResultSet rs = ps.executeQuery();
		return rs.next() && rs.getObject(1) != null ? rs.getInt(1) : null;
	}

}
