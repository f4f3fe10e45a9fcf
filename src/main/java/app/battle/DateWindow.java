package app.battle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Comma-separated entry: name, start date, end date and an optional note.
public final class DateWindow {

	String note;
	private String untilDate;
	private String fromDate;
	String name;

	public DateWindow(String spec) {
		this.name= "";
		this.fromDate= "";
		this.untilDate= "";
		this.note= "";
		// split drops trailing empty fields, so range[2] exists only if something follows the
		// second comma; otherwise the end date stays empty.
		final String[] range= spec.split(",");
		if(range[0].length() > 0) {
			this.name= range[0];
		}
		if(range[1].length() > 0) {
			this.fromDate= range[1];
		}
		if(range.length > 2 && range[2].length() > 0) {
			this.untilDate= range[2];
		}
		if(range.length > 3 && range[3].length() > 0) {
			this.note= range[3];
		}
	}

	public final boolean isWithinRange(int parseMode) {
		boolean within;
		String format= "";
		String from= "";
		String until= "";
		// An empty start, or one beginning with "0", means no window, so the result is always
		// true.
		if(this.fromDate.length() != 0 && !this.fromDate.startsWith("0")) {
			Date dt= new Date();
			SimpleDateFormat fmt= null;
			if(parseMode == 0) {
				fmt= new SimpleDateFormat("yyyy/MM/dd",Locale.JAPANESE);
			} else {
				fmt= new SimpleDateFormat("yyyy/MM/dd",Locale.JAPANESE);
			}

			try {
				format= fmt.format(dt);
				// Dates are read in the default locale's date style. If parsing fails, from stays
				// empty and every date passes the lower bound.
				from= fmt.format(SimpleDateFormat.getDateInstance().parse(this.fromDate));
				// An end of one character or less leaves the window open-ended.
				if(this.untilDate.length() > 1) {
					until= fmt.format(SimpleDateFormat.getDateInstance().parse(this.untilDate));
				}
			} catch(Exception e) {
			}
			// formatted dates compare correctly as strings
			within= format.compareTo(from) >= 0 && (until.length() <= 1 || format.compareTo(until) <= 0);
		} else {
			within= true;
		}
		return within;
	}
}
