/*
 * Holds a saved report definition: name, chart type, Period, sign filter, currency and five
 * element lists that narrow it to accounts, categories, projects, text elements and currency
 * codes. load fills the object from the Reports table and its ReportIDElements and
 * ReportTextElements rows in one query, and save writes it back, inserting when id is 0 and
 * otherwise updating the row and rewriting every child row. save and delete expect an open
 * transaction, checked only when assertions are enabled. The getters return the live lists and
 * Period, so callers edit the report through them.
 */
package com.pelvelin.cashdroid.source;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Report implements Serializable {
	/**
	 * Read from DefaultChangeListener's class, not Report's; the transaction and value checks
	 * below run only when this is false.
	 */
	private static final boolean assertionsOff = !DefaultChangeListener.class.desiredAssertionStatus();

	/**
	 * 0 marks a report not yet stored; save replaces it with the inserted row ID.
	 */
	private long id;

	private String name;
	private ReportType type;
	private Period period;
	private SignFilter sign;
	private String currency;
	private TextElementList textElements;
	private AccountElementList accountElements;
	private CategoryList categoryElements;
	private ProjectList projectElements;
	private CurrencyElementList currencyElements;

	public Report() {
		this.period = new Period();
		this.textElements = new TextElementList();
		this.accountElements = new AccountElementList();
		this.categoryElements = new CategoryList();
		this.projectElements = new ProjectList();
		this.currencyElements = new CurrencyElementList();

		this.id = 0;
		this.name = null;
		this.type = ReportType.PIE_BY_CATEGORIES;

		this.period.setType(PeriodType.ACTUAL_MONTH);
		this.sign = SignFilter.ALL;
		this.currency = FilterSettings.getCurrencyOrDefault();

		this.textElements.clear();
		this.accountElements.clear();
		this.categoryElements.clear();
		this.projectElements.clear();
		this.currencyElements.clear();
	}
	
	/**
	 * Period is copied into a new object and each list is cloned instead of shared with the
	 * original.
	 */
	public Report(Report original) {
		this.id = original.id;

		this.name = original.name;
		this.type = original.type;
		this.period = new Period(original.period);
		this.sign = original.sign;
		this.currency = original.currency;
		
		this.textElements = (TextElementList)original.textElements.clone();
		this.accountElements = (AccountElementList)original.accountElements.clone();
		this.categoryElements = (CategoryList)original.categoryElements.clone();
		this.projectElements = (ProjectList)original.projectElements.clone();
		this.currencyElements = (CurrencyElementList)original.currencyElements.clone();
	}

	/**
	 * Removes the Reports row with this ID; with assertions enabled it fails outside a
	 * transaction.
	 */
	public static void delete(SQLiteDatabase database, long reportId) {
		if (!assertionsOff && !database.inTransaction())
			throw new AssertionError("Not in transaction");
		database.delete("Reports", "ID = ?", new String[] { String.valueOf(reportId) });
	}

	public final long getId() {
		return this.id;
	}

	public final Report load(SQLiteDatabase database, long id) {
		// Loading the ID already held returns without querying, so it never refreshes from the
		// database; a new report holds 0.
		if (this.id != id) {
			// Five selects joined by UNION each repeat header columns 0 to 5 and add one element
			// kind. The account select puts its kind test in the LEFT JOIN condition, so a report
			// without accounts still yields one row with a null element that carries the header;
			// the other selects filter in WHERE and return rows only when such elements exist. ?2
			// is the sub-item separator placed between parent and child names. ORDER BY uses
			// 1-based positions, sorting by display name (index 9) then SubElements (index 8);
			// UNION also drops identical rows.
			Cursor cursor = database.rawQuery(
					  "SELECT RE.ID, RE.Name, RE.Type, RE.Period" //0,1,2,3
					+ ", RE.Sign, RE.Currency" //4,5
					+ ", RI.IDElement, RI.Element" //6,7
					+ ", RI.SubElements, AC.Name" //8,9
					+ ", 1 FROM Reports RE LEFT JOIN ReportIDElements RI"
						+ " ON RE.ID = RI.IDReport AND RI.Element = 'A'"
				    + " LEFT JOIN Accounts AC ON RI.IDElement = AC.ID"
					+ " WHERE RE.ID = ?1 UNION"

					+ " SELECT RE.ID, RE.Name, RE.Type, RE.Period"
					+ ", RE.Sign, RE.Currency"
					+ ", RI.IDElement, RI.Element"
					+ ", RI.SubElements, CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ?2 || CA.Name END"
					+ ",  CASE WHEN RI.IDElement > 0 THEN 1 ELSE 2 END FROM Reports RE LEFT JOIN ReportIDElements RI"
						+ " ON RE.ID = RI.IDReport"
					+ " LEFT JOIN Categories CA ON RI.IDElement = CA.ID"
					+ " LEFT JOIN Categories CP ON CA.IDCategory = CP.ID WHERE RE.ID = ?1"
						+ " AND RI.Element = 'C' UNION"

					+ " SELECT RE.ID, RE.Name, RE.Type, RE.Period"
					+ ", RE.Sign, RE.Currency"
					+ ", RI.IDElement, RI.Element"
					+ ", RI.SubElements, CASE WHEN PP.Name IS NULL THEN PR.Name ELSE PP.Name || ?2 || PR.Name END"
					+ ", CASE WHEN RI.IDElement > 0 THEN 1 ELSE 2 END FROM Reports RE LEFT JOIN ReportIDElements RI"
						+ " ON RE.ID = RI.IDReport"
				    + " LEFT JOIN Projects PR ON RI.IDElement = PR.ID"
					+ " LEFT JOIN Projects PP ON PR.IDProject = PP.ID WHERE RE.ID = ?1 AND RI.Element = 'P' UNION"

					+ " SELECT RE.ID, RE.Name, RE.Type, RE.Period"
					+ ", RE.Sign, RE.Currency"
					+ ", NULL, RT.Element"
					+ ", NULL, RT.TextElement"
					+ ", 1 FROM Reports RE LEFT JOIN ReportTextElements RT"
						+ " ON RE.ID = RT.IDReport WHERE RE.ID = ?1 AND RT.Element = 'E' UNION"

					+ " SELECT RE.ID, RE.Name, RE.Type, RE.Period"
					+ ", RE.Sign, RE.Currency"
					+ ", NULL, RT.Element"
					+ ", NULL, RT.TextElement"
					+ ", 1 FROM Reports RE LEFT JOIN ReportTextElements RT"
						+ " ON RE.ID = RT.IDReport WHERE RE.ID = ?1 AND RT.Element = 'R'"

					+ " ORDER BY 10, 9", new String[] { String.valueOf(id), String.valueOf(FilterSettings.getSubitemsSeparator()) });
			try {
				if (cursor.moveToFirst()) {
					this.id = cursor.getLong(0);
					this.name = cursor.getString(1);
					this.type = ReportType.parseType(cursor.getString(2));
					this.period.parse(cursor.getString(3));
					this.sign = SignFilter.parse(cursor.getString(4));
					this.currency = cursor.getString(5);
					// Lists are cleared before refilling so loading into a used object does not
					// keep old elements.
					this.textElements.clear();
					this.accountElements.clear();
					this.categoryElements.clear();
					this.projectElements.clear();
					this.currencyElements.clear();
					do {
						String element = cursor.getString(7);
						// A null element is the header-only row from the account join and adds
						// nothing.
						if (element != null) {
							if (element.equalsIgnoreCase("A")) {
								this.accountElements.add(new AccountElement(cursor.getLong(6), cursor.getString(9)));
							} else if (element.equalsIgnoreCase("C")) {
								// A missing name becomes empty text; SubElements Y in any case
								// sets the item's selected flag.
								this.categoryElements.add(new LabeledItem(cursor.getLong(6), !cursor.isNull(9) ? cursor.getString(9) : "", !cursor.isNull(8) && cursor.getString(8).equalsIgnoreCase("Y")));
							} else if (element.equalsIgnoreCase("P")) {
								this.projectElements.add(new CheckedItem(cursor.getLong(6), !cursor.isNull(9) ? cursor.getString(9) : "", !cursor.isNull(8) && cursor.getString(8).equalsIgnoreCase("Y")));
							} else if (element.equalsIgnoreCase("E")) {
								this.textElements.add(new NullableText(cursor.getString(9)));
							} else if (element.equalsIgnoreCase("R")) {
								this.currencyElements.add(new CurrencyElement(cursor.getString(9)));
							}
						}
					} while (cursor.moveToNext());
				} else if (!assertionsOff) {
					throw new AssertionError("Record not found");
				}
			} finally {
				cursor.close();
			}
		}
		return this;
	}

	public final void setId(long value) {
		this.id = value;
	}

	public final void save(SQLiteDatabase database) {
		if (!assertionsOff && !database.inTransaction())
			throw new AssertionError("Not in transaction");
		// Name and currency must both be non-empty; checked only with assertions enabled.
		if (!assertionsOff && (this.name == null || this.name.length() <= 0))
			throw new AssertionError();
		if (!assertionsOff && this.currency.length() <= 0)
			throw new AssertionError();
		ContentValues values = new ContentValues();
		values.put("Name", this.name);
		values.put("Type", ReportType.toName(this.type));
		values.put("Period", this.period.format());
		values.put("Sign", SignFilter.format(this.sign));
		values.put("Currency", this.currency);
		// An existing report deletes all its child rows so the loops below rewrite the lists
		// exactly.
		if (this.id != 0) {
			String[] clause = { String.valueOf(this.id) };
			database.update("Reports", values, "ID = ?", clause);
			database.delete("ReportIDElements", "IDReport = ?", clause);
			database.delete("ReportTextElements", "IDReport = ?", clause);
		} else {
			this.id = database.insertOrThrow("Reports", "", values);
		}
		// values is reused for every child row: IDReport is set once and each loop overwrites
		// Element and its own columns. Accounts are written first, before SubElements is ever put,
		// so their rows carry no SubElements.
		values.clear();
		values.put("IDReport", Long.valueOf(this.id));
		if (this.accountElements.size() > 0) {
			values.put("Element", "A");
			for (AccountElement element : this.accountElements) {
				values.put("IDElement", Long.valueOf(element.id));
				database.insertOrThrow("ReportIDElements", "", values);
			}
		}
		if (this.categoryElements.size() > 0) {
			values.put("Element", "C");
			for (LabeledItem element : this.categoryElements) {
				values.put("IDElement", Long.valueOf(element.id));
				// Y only for a positive, selected ID, otherwise null, matching what load reads
				// back.
				values.put("SubElements", element.id > 0 && element.selected ? "Y" : null);
				database.insertOrThrow("ReportIDElements", "", values);
			}
		}
		if (this.projectElements.size() > 0) {
			values.put("Element", "P");
			for (CheckedItem element : this.projectElements) {
				values.put("IDElement", Long.valueOf(element.id));
				values.put("SubElements", element.id > 0 && element.selected ? "Y" : null);
				database.insertOrThrow("ReportIDElements", "", values);
			}
		}
		// Text rows go to ReportTextElements, which gets just IDReport, Element and TextElement.
		values.remove("IDElement");
		values.remove("SubElements");
		if (this.textElements.size() > 0) {
			values.put("Element", "E");
			for (NullableText element : this.textElements) {
				values.put("TextElement", element.text);
				database.insertOrThrow("ReportTextElements", "", values);
			}
		}
		if (this.currencyElements.size() > 0) {
			values.put("Element", "R");
			for (CurrencyElement exchangeRate : this.currencyElements) {
				values.put("TextElement", exchangeRate.code);
				database.insertOrThrow("ReportTextElements", "", values);
			}
		}
	}

	public final void setPeriod(Period period) {
		// Copies into the existing Period so references obtained from getPeriod stay valid.
		this.period.copyFrom(period);
	}

	public final void setSign(SignFilter sign) {
		this.sign = sign;
	}

	public final void setType(ReportType type) {
		this.type = type;
	}

	public final void setName(String value) {
		this.name = value;
	}

	public final String getName() {
		return this.name;
	}

	public final void setCurrency(String value) {
		this.currency = value;
	}

	public final ReportType getType() {
		return this.type;
	}

	public final Period getPeriod() {
		return this.period;
	}

	public final void applyTypePeriod() {
		switch (this.type) {
		// A window from 35 days before today to 35 days after. setType runs first so
		// setCustomRange sees LAST_NEXT and keeps it, and the range is then saved as day offsets;
		// setType alone leaves LAST_NEXT dates unchanged.
		case CASH_FLOW: {
			Calendar calendar = CashUtils.getToday();
			calendar.add(Calendar.DAY_OF_MONTH, -35);
			Date start = calendar.getTime();
			calendar.add(Calendar.DAY_OF_MONTH, 70);
			this.period.setType(PeriodType.LAST_NEXT);
			this.period.setCustomRange(start, calendar.getTime());
			break;
		}
		case MONTHLY_ANALYSIS: {
			this.period.setType(PeriodType.ACTUAL_YEAR);
			break;
		}
		default:
			break;
		}
	}

	public final SignFilter getSign() {
		return this.sign;
	}

	public final String getCurrency() {
		// Falls back to the default currency when none was set or the loaded value was null.
		return this.currency != null ? this.currency : FilterSettings.getCurrencyOrDefault();
	}

	public final TextElementList getTextElements() {
		return this.textElements;
	}

	public final AccountElementList getAccountElements() {
		return this.accountElements;
	}

	public final CategoryList getCategoryElements() {
		return this.categoryElements;
	}

	public final ProjectList getProjectElements() {
		return this.projectElements;
	}
	
	public final CurrencyElementList getCurrencyElements() {
		return this.currencyElements;
	}
}
