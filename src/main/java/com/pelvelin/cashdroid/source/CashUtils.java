/*
 * Static helpers for distinct colours by index, day counts, currency lists and formats, file
 * copying, start-of-day dates, resource strings and the app's storage folder. The currency helpers
 * read the Accounts table and the currencies string array, whose entries begin with a three-letter
 * code. findExternalStorageDirs reads two mount tables through collectMountPaths and a
 * FieldExtractor. It records the default storage as an empty path, the same form getFolderPath
 * reads from the default-storage setting.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

public final class CashUtils {
	public static int colorForIndex(int index) {
		float hue;
		if (index > 0) {
			// maxlevel is the largest power of two not above index, so each doubling of index
			// halves the hue step and fills the gaps between earlier hues. Index 1 gives 0.5 (180
			// degrees), 2 gives 0.25, 3 gives 0.75, 4 gives 0.125 and 5 gives 0.375.
			int maxlevel = (int) Math.floor(Math.pow(2, Math.floor(Math.log(index) / Math.log(2))));
			hue = maxlevel * 2;
			hue = 1/hue + (float) (index % maxlevel) / maxlevel;
		} else {
			// Zero and negative indexes all map to hue 0, which is red.
			hue = 0;
		}
		float[] hsv = new float [] {hue * 360f, 1f, 1f};
		return Color.HSVToColor(hsv);
	}

	public static long daysBetween(long start, long end) {
		// One hour is added in the direction of travel before the truncating division, so a
		// 23-hour span, for example across a daylight-saving change, counts as one day: (1h + 23h)
		// / 24h = 1, and backwards (-1h - 23h) / 24h = -1. Equal times give -1h / 24h = 0.
		long gap = end > start ? 60 * 60 * 1000L : -60 * 60 * 1000L;
		return (gap + end - start) / (24 * 60 * 60 * 1000L);
	}

	public static SpinnerAdapter createCurrencyAdapter(Context context, SQLiteDatabase database, List currencyIds) {
		List currencyNames = loadCurrencyCodes(database, currencyIds);
		ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, currencyNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	public static String formatResource(int resourceId, Object... args) {
		Resources res = CashDroidApplication.getAppContext().getResources();
		return String.format(res.getString(resourceId), args);
	}

	public static String currencySymbol(String code) {
		return code.equalsIgnoreCase("INR") ? rupeeSymbol() : Currency.getInstance(code).getSymbol();
	}

	public static Date startOfDay(Date time) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		clearTime(cal);
		return cal.getTime();
	}

	public static List loadCurrencyCodes(SQLiteDatabase database, List currencies) {
		// Codes are appended to the caller's list, which also comes back filled. The query already
		// sorts them, and the list is sorted again only when the default currency has to be added.
		Cursor cursor = database.rawQuery("SELECT DISTINCT Currency FROM Accounts ORDER BY Currency", null);
		try {
			while (cursor.moveToNext()) {
				currencies.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		String defaultCurrency = FilterSettings.getCurrencyOrDefault();
		if (!currencies.contains(defaultCurrency)) {
			currencies.add(defaultCurrency);
			Collections.sort(currencies);
		}
		List items = new ArrayList();
		List codes = new ArrayList();
		CashUtils.loadCurrencyNames(items, codes);
		List names = new ArrayList();
		// Each code is looked up by position in the parallel codes list, so every code must be
		// among the currencies array's three-letter prefixes. For a code absent there, indexOf
		// returns -1 and get throws.
		for (Iterator it = currencies.iterator(); it.hasNext(); names.add(items.get(codes.indexOf(it.next())))) {
		}
		return names;
	}

	public static void copyFile(File source, File destination) throws IOException {
		try (InputStream istream = new FileInputStream(source);
				OutputStream ostream = new FileOutputStream(destination)) {
			// Copies in 1024-byte chunks until read reports end of stream. try-with-resources
			// closes both streams even when a read or write throws, and the destination file is
			// overwritten.
			byte[] buffer = new byte [1024];
			int bytes = 0;
			do {
				bytes = istream.read(buffer);
				if (bytes <= 0) {
					break;
				}
				ostream.write(buffer, 0, bytes);
			} while (true);
		}
	}

	public static void applyCurrencyFormat(NumberFormat format, Currency currency) {
		format.setCurrency(currency);
		int nfd = currency.getDefaultFractionDigits();
		// Fraction digits are capped at two: a currency with three default digits shows two, and
		// one with zero shows none.
		nfd = Math.min(2, nfd);
		format.setMinimumFractionDigits(nfd);
		format.setMaximumFractionDigits(nfd);
		// Only a DecimalFormat exposes its symbols, so other NumberFormat types keep their own
		// rupee symbol.
		if ((format instanceof DecimalFormat) && currency.getCurrencyCode().equalsIgnoreCase("INR")) {
			DecimalFormat decimalFormat = (DecimalFormat) format;
			DecimalFormatSymbols dfs = decimalFormat.getDecimalFormatSymbols();
			dfs.setCurrencySymbol(rupeeSymbol());
			decimalFormat.setDecimalFormatSymbols(dfs);
		}
	}

	private static void clearTime(Calendar cal) {
		// This leaves midnight in the calendar's time zone.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	private static void collectMountPaths(List target, String filename, String prefix, String origPath, FieldExtractor extractor) {
		// The original path is always added first, so the result is never empty, even when the
		// file is missing or unreadable.
		target.add(origPath);
		try {
			Scanner scanner = new Scanner(new File(filename));
			while (scanner.hasNext()) {
				String line = scanner.nextLine();
				if (line.startsWith(prefix)) {
					// Lines are split on single spaces and the extractor picks the path field.
					// Entries equal to origPath, ignoring case, are skipped to avoid a duplicate.
					String extpath = extractor.extractField(line.split(" "));
					if (!extpath.equalsIgnoreCase(origPath)) {
						target.add(extpath);
					}
				}
			}
			scanner.close();
		} catch (FileNotFoundException exc) {
			// Ignore.
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public static void findExternalStorageDirs(List labels, List paths) {
		String defaultStoragePath = Environment.getExternalStorageDirectory().getPath();
		List pathsProc = new ArrayList();
		List pathsVold = new ArrayList();
		collectMountPaths(pathsProc, "/proc/mounts", "/dev/block/vold/", defaultStoragePath, new MountPointExtractor());
		collectMountPaths(pathsVold, "/system/etc/vold.fstab", "dev_mount", defaultStoragePath, new VoldLabelExtractor());
		for (int i = 0; i < pathsProc.size(); i++) {
			String path = (String) pathsProc.get(i);
			// A path is kept only if it appears in both tables and is a writable directory. Since
			// both lists start with the default path, the default is a candidate too, and it is
			// stored as an empty string.
			if (pathsVold.contains(path)) {
				File dir = new File(path);
				if (dir.exists() && dir.isDirectory() && dir.canWrite()) {
					paths.add(path.equalsIgnoreCase(defaultStoragePath) ? "" : path);
				}
			}
		}
		// At most one label is added for built-in storage, chosen by API level and by whether the
		// primary storage is removable or emulated. The rest are filled until labels is as long as
		// paths. For example, paths "" and "/mnt/x" on a non-removable primary give the internal
		// storage label and then the SD card label. Labels pair with paths only by count, so
		// entries already in either list shift that pairing.
		if (paths.size() > 0) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				labels.add("Auto");
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if (!Environment.isExternalStorageRemovable()) {
					labels.add(CashDroidApplication.getAppContext().getString(R.string.internalStorage));
				}
			} else if (!Environment.isExternalStorageRemovable() || Environment.isExternalStorageEmulated()) {
				labels.add(CashDroidApplication.getAppContext().getString(R.string.internalStorage));
			}
			int missing = paths.size() - labels.size();
			if (missing == 1) {
				labels.add(CashDroidApplication.getAppContext().getString(R.string.sdCard));	// A generic name for the unidentified card.
			} else if (missing > 1) {
				// With several unidentified cards, each gets the SD card label plus a number,
				// starting at 1.
				for (int next = 1; labels.size() < paths.size(); ++next) {
					labels.add(String.valueOf(CashDroidApplication.getAppContext().getString(R.string.sdCard)) + " " + next);
				}
			}
		}

	}

	public static boolean isStorageAvailable() {
		return getAppFolder() != null;
	}

	public static File getAppFolder() {
		File storage = new File(CashUtils.getFolderPath());
		// mkdir creates only the last folder, so the parent storage path must already exist. A
		// null result marks storage as unavailable, which isStorageAvailable relies on, and
		// calling either method creates the folder as a side effect.
		if (!storage.exists() && !storage.mkdir()) {
			storage = null;
		}
		return storage;
	}

	public static void loadCurrencyNames(List items, List codes) {
		CharSequence [] currencies = CashUtils.getTextArray(R.array.currencies);
		for (int i = 0; i < currencies.length; i++) {
			items.add(currencies[i].toString());
			// The first three characters of each entry are taken as its currency code, keeping
			// items and codes aligned by index.
			codes.add(currencies[i].toString().substring(0, 3));
		}
	}

	public static CharSequence[] getTextArray(int textArrayId) {
		Resources res = CashDroidApplication.getAppContext().getResources();
		return res.getTextArray(textArrayId);
	}

	public static String getFolderPath() {
		String cardPath = new AppSettings().getDefaultStorage();
		// An empty setting means the device's primary external storage.
		if (cardPath.length() <= 0) {
			cardPath = Environment.getExternalStorageDirectory().getPath();
		}
		return cardPath + "/Cash Droid/";
	}

	public static List getStringList(int arrayRes) {
		CharSequence[] serializedItems = CashUtils.getTextArray(arrayRes);
		List result = new ArrayList();
		for (CharSequence item : serializedItems) {
			result.add(item.toString());
		}
		return result;
	}

	public static Calendar getToday() {
		Calendar result = Calendar.getInstance();
		clearTime(result);
		return result;
	}

	private static final String rupeeSymbol() {
		// API levels above HONEYCOMB_MR2 get the newer Indian rupee sign; older ones get the
		// generic rupee sign.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 ? "\u20B9" : "\u20A8";
	}
}
