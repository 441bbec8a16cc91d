/*
 * Shows one month as a grid of day buttons in a modal dialog and returns the day the user clicks.
 * A single Calendar in the given zone holds the shown month. showMonth rebuilds the whole grid
 * from it, and both the month buttons and select move it before calling showMonth. A day button
 * sets the calendar to that day's midnight and hides the dialog, which lets the blocked select
 * call return selectedDate.
 */
package beans;

import common.Log;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A modal calendar of one month in the given time zone: select returns the day the user clicks,
 * as its midnight in that zone, or null when the dialog is closed or cancelled.
 */
public class DateChooser extends JDialog {

	/**
	 * Shared by the grid, the month buttons and the day buttons. After showMonth it sits on day 1
	 * of the shown month, so adding a month to it never clamps at the end of a short month.
	 */
	private final Calendar calendar;
	private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
	private JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
	private JPanel dayPanel = new JPanel(new GridLayout(0, 7));
	private Date selectedDate = null;

	public DateChooser(JDialog owner, String title, TimeZone zone) {
		super(owner, title, true);
		calendar = Calendar.getInstance(zone);
		initComponents();
	}

	public DateChooser(JFrame owner, String title, TimeZone zone) {
		super(owner, title, true);
		calendar = Calendar.getInstance(zone);
		initComponents();
	}

	private void initComponents() {
		// The label has to format in the calendar's zone; in another zone the first of the month
		// could fall on another date and name the wrong month.
		monthFormat.setTimeZone(calendar.getTimeZone());
		JButton previous = new JButton("<");
		JButton next = new JButton(">");
		previous.addActionListener(new MonthListener(-1));
		next.addActionListener(new MonthListener(1));
		JPanel monthPanel = new JPanel(new BorderLayout());
		monthPanel.add(previous, BorderLayout.WEST);
		monthPanel.add(monthLabel, BorderLayout.CENTER);
		monthPanel.add(next, BorderLayout.EAST);
		getContentPane().add(monthPanel, BorderLayout.NORTH);
		getContentPane().add(dayPanel, BorderLayout.CENTER);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
			}
		});
		JPanel cancelPanel = new JPanel();
		cancelPanel.add(cancel);
		getContentPane().add(cancelPanel, BorderLayout.SOUTH);
		showMonth();
	}

	/** Shows the month of the initial date and waits for a choice. */
	public Date select(Date initial) {
		calendar.setTime(initial);
		// Cleared first, so a dialog ended by Cancel or the close box returns null rather than an
		// earlier choice.
		selectedDate = null;
		showMonth();
		// Because the dialog is modal, this blocks until a day button or Cancel hides it.
		setVisible(true);
		return selectedDate;
	}

	private void showMonth() {
		// Day 1 gives the weekday on which the grid starts.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		monthLabel.setText(monthFormat.format(calendar.getTime()));
		dayPanel.removeAll();
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			// getShortWeekdays is indexed 1 to 7 from Sunday, so the formula rotates it to start
			// at the first day of the week. For example, with Monday (2) first, i=0 gives
			// (1+0)%7+1 = 2, which is Monday, and i=6 gives (1+6)%7+1 = 1, which is Sunday.
			dayPanel.add(new JLabel(weekdays[(calendar.getFirstDayOfWeek() - 1 + i) % 7 + 1], SwingConstants.CENTER));
		}
		// Counts the empty cells before day 1. A month starting on Wednesday (4) with weeks from
		// Monday (2) gives (4-2+7)%7 = 2 blanks. The +7 keeps the result non-negative when the
		// month's weekday comes before the first weekday.
		int blanks = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
		for (int i = 0; i < blanks; i++) {
			dayPanel.add(new JLabel());
		}
		for (int day = 1; day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			JButton button = new JButton(Integer.toString(day));
			// Each button keeps its own day number. When it is clicked, the calendar still holds
			// the shown month, because every month change rebuilds the grid.
			final int chosen = day;
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					try {
						// Zeroing the time fields gives the chosen day's midnight in the
						// calendar's zone.
						calendar.set(Calendar.DAY_OF_MONTH, chosen);
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						selectedDate = calendar.getTime();
						setVisible(false);
					} catch (Throwable th) {
						Log.quit(th);
					}
				}
			});
			dayPanel.add(button);
		}
		// Refits the dialog to the new grid, whose row count varies with the month's length and
		// starting weekday.
		pack();
	}

	private class MonthListener implements ActionListener {
		private final int months;

		MonthListener(int months) {
			this.months = months;
		}

		public void actionPerformed(ActionEvent evt) {
			// Moves from day 1, which showMonth set, so the result is always the first day of the
			// adjacent month.
			calendar.add(Calendar.MONTH, months);
			showMonth();
		}
	}

}
