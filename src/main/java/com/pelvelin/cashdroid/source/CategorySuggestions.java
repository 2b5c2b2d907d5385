/*
 * Offers category suggestions for a transaction in a two-level picker. When the user has typed
 * nothing but a payee or memo exists, suggestCategories builds a LIKE filter from them. It then
 * counts how often each category was used on matching transactions and split lines, and passes the
 * categories seen more than twice to showTopLevel. In every other case it falls back to
 * parseSelection on the typed text. The picker base class takes its titles, labels and category
 * list from the overridden getters.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Activity;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CategorySuggestions extends HierarchyPickerDialog {
	public CategorySuggestions(final Activity a_activity, final PickerCallback a_callback) {
		super(a_activity, a_callback);
	}
	@Override protected int getHintTitleRes() { return R.string.category_picker_title; }
	@Override protected int getItemTitleRes() { return R.string.category_picker_title; }
	@Override protected int getSubItemTitleRes() { return R.string.subcategory_picker_title; }
	@Override protected int getFirstLabelRes() { return R.string.category_picker_first_label; }
	@Override protected int getSubItemFirstLabelRes() { return R.string.subcategory_picker_first_label; }
	@Override protected int getHintLastLabelRes() { return R.string.category_picker_hint_last_label; }
	@Override protected int getLastLabelRes() { return R.string.category_picker_last_label; }
	/**
	 * Lists each top-level category (one with no parent) with every child name. The LEFT JOIN
	 * keeps a childless top-level category as one row with a null second column, and rows sort by
	 * parent name, then child name.
	 */
	@Override protected String getQuery() {
		return
			"SELECT C1.Name, C2.Name "
			+ "FROM Categories C1 LEFT JOIN Categories C2 ON C1.ID = C2.IDCategory "
			+ "WHERE C1.IDCategory IS NULL "
			+ "ORDER BY 1, 2";
	}
	/**
	 * All three strings must be non-null. Typed text always wins: with any text, or with both
	 * payee and memo empty, the picker only parses the text.
	 */
	public void suggestCategories(String a_text, String a_payee, String a_memo) {
		if (a_text.length() > 0 || (a_payee.length() == 0 && a_memo.length() == 0))
			super.parseSelection(a_text);
		else {
			// replaceCase records that replaceNonAscii changed something, so the LIKE patterns may
			// no longer match the original text and each row must be checked again in Java.
			boolean replaceCase = false;
			String payee = null;
			String query = "";
			ArrayList filter = new ArrayList();
			if (a_payee.length() > 0) {
				payee = MoneyUtils.replaceNonAscii(a_payee);
				query += "Payee LIKE ?";
				filter.add("%" + payee + "%");
				// The replaced payee is kept for the recheck only when it differs from the
				// original ignoring case; otherwise payee goes back to null.
				if (payee.compareToIgnoreCase(a_payee) != 0) {
					replaceCase = true;
					payee = a_payee;
				} else
					payee = null;
			}
			String[] words = null;
			if (a_memo.length() > 0) {
				words = a_memo.split("[,. \"']+");
				if (payee != null)
					replaceCase = true;
				for (String word : words) {
					// Only words of three or more characters reach the SQL, each as one more OR
					// clause. Payee Shop with memo weekly food gives Payee LIKE ? OR Memo LIKE ?
					// OR Memo LIKE ? with %Shop%, %weekly%, %food%, while a memo such as to go
					// adds nothing.
					if (word.length() > 2) {
						if (query.length() > 0)
							query += " OR ";
						String cleanWord = MoneyUtils.replaceNonAscii(word);
						query += "Memo LIKE ?";
						filter.add("%" + cleanWord + "%");
						if (cleanWord.compareToIgnoreCase(word) != 0)
							replaceCase = true;
					}
				}
				// The LIKE patterns use replaced text, so matching rows are checked again against the original text.
				if (replaceCase) {
					// The recheck uses the original payee and the upper-cased words; words still
					// holds every token, including the short ones left out of the SQL.
					payee = a_payee;
					for (int i = 0; i < words.length; i ++)
						words[i] = words[i].toUpperCase();
				} else
					words = null;
			}
			List<String> topLevel = new ArrayList<String>();
			if (query.length() > 0) {
				Map<String, Integer> results = new HashMap<String, Integer>();
				// The inner union yields one row per whole transaction and one per split line.
				// Each row shows its category as Parent:Child, or as the bare name for a top-level
				// category.
				Cursor reader = DatabaseManager.getDatabase().rawQuery(
					"SELECT Payee, Memo, Name "
					+ "FROM ("
					+ "SELECT TS.Payee AS Payee, TS.Memo AS Memo, CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ':' || CA.Name END AS Name "
					+ "FROM Transactions TS, Categories CA LEFT JOIN Categories CP ON CA.IDCategory = CP.ID "
					+ "WHERE TS.IDCategory = CA.ID "
					+ "UNION ALL "
					+ "SELECT TS.Payee AS Payee, SP.Memo AS Memo, CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ':' || CA.Name END AS Name "
					+ "FROM Transactions TS, Splits SP, Categories CA LEFT JOIN Categories CP ON CA.IDCategory = CP.ID "
					+ "WHERE TS.ID = SP.IDTransaction AND SP.IDCategory = CA.ID"
					+ ") WHERE " + query,
					(String[]) filter.toArray(new String[filter.size()]));
				try {
					while (reader.moveToNext()) {
						if (payee != null || words != null) {
							boolean skip = true;
							// A row survives the recheck if its whole payee equals the original
							// payee ignoring case, or if its upper-cased memo contains any word.
							if (payee != null && payee.length() > 0 && payee.compareToIgnoreCase(reader.getString(0)) == 0)
								skip = false;
							if (skip && words != null) {
								String memo = reader.getString(1).toUpperCase();
								for (String word : words)
									if (memo.contains(word)) {
										skip = false;
										break;
									}
							}
							if (skip)
								continue;
						}
						Integer previous = results.get(reader.getString(2));
						Integer count = previous == null ? 1 : previous + 1;
						results.put(reader.getString(2), count);
					}
				} finally {
					reader.close();
				}
				// A category needs at least three matching rows: Food:Groceries seen three times
				// is offered, seen twice it is not.
				for (String category : results.keySet())
					if (results.get(category) > 2)
						topLevel.add(category);
				Collections.sort(topLevel);
			}
			// With no category used often enough, or no usable filter at all, the typed text is
			// parsed as usual.
			if (topLevel.size() > 0)
				super.showTopLevel(topLevel);
			else
				super.parseSelection(a_text);
		}
	}
}
