/*
 * Loads an Account when a nonzero ID extra is given and fills the widgets from it on first
 * creation. On Save it copies the widgets back into that same Account and writes it inside a
 * database transaction. After a successful save it notifies account listeners, returns RESULT_OK
 * and closes. Cancel closes without a result.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Create or edit screen for an account. Extra ID is the account, 0 for a new one; saving returns
 * RESULT_OK.
 */
public final class AccountActivity extends CashDroidActivity implements View.OnClickListener {
	/**
	 * The same instance is used for load and save, so whatever load put into it is still there
	 * when save runs.
	 */
	private final Account account = new Account();
	/**
	 * Holds the currency codes at the same positions as the spinner's display names, so a spinner
	 * position indexes directly into this list.
	 */
	private final List currencyCodes = new ArrayList();
	private EditText nameEdit;
	private Spinner typeSpinner;
	private Spinner currencySpinner;
	private EditText descriptionEdit;
	private CheckBox closedCheck;

	@Override
	protected CharSequence getTitleText() {
		return getText(R.string.accounts);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.save) {
			account.setName(nameEdit.getText().toString().trim());
			// The spinner position is used as the AccountType ordinal, so the type entries must be
			// listed in enum declaration order.
			account.setType(AccountType.values()[typeSpinner.getSelectedItemPosition()]);
			account.setCurrency((String) currencyCodes.get(currencySpinner.getSelectedItemPosition()));
			account.setDescription(descriptionEdit.getText().toString());
			account.setClosed(closedCheck.isChecked());
			// This check runs after trimming, so a name made only of spaces counts as empty, and
			// nothing is written.
			if (account.getName().length() == 0) {
				Toast.makeText(this, R.string.nameRequired, Toast.LENGTH_SHORT).show();
				return;
			}
			SQLiteDatabase db = DatabaseManager.getDatabase();
			db.beginTransaction();
			try {
				account.save(db);
				db.setTransactionSuccessful();
			} catch (SQLiteConstraintException e) {
				// Returning before setTransactionSuccessful makes endTransaction roll back. Any
				// constraint failure therefore writes nothing, shows the nameExists message and
				// keeps the screen open.
				Toast.makeText(this, R.string.nameExists, Toast.LENGTH_SHORT).show();
				return;
			} finally {
				db.endTransaction();
			}
			// Reached only after a committed save, because the failure path returns earlier.
			ChangeNotifier.notifyType(EntityType.ACCOUNT);
			setResult(RESULT_OK);
			finish();
		} else if (view.getId() == R.id.cancel) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		nameEdit = (EditText) findViewById(R.id.name);
		typeSpinner = (Spinner) findViewById(R.id.account_type);
		currencySpinner = (Spinner) findViewById(R.id.currency);
		descriptionEdit = (EditText) findViewById(R.id.description);
		closedCheck = (CheckBox) findViewById(R.id.account_closed);
		setClickListener(R.id.save, this);
		setClickListener(R.id.cancel, this);

		List currencyNames = new ArrayList();
		CashUtils.loadCurrencyNames(currencyNames, currencyCodes);
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, currencyNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currencySpinner.setAdapter(adapter);

		long id = getIntent().getLongExtra("ID", 0);
		if (id != 0)
			account.load(DatabaseManager.getDatabase(), id);
		// On recreation the widgets restore the user's edits from their own saved state, so they
		// are not overwritten with the stored values.
		if (savedInstanceState == null) {
			nameEdit.setText(account.getName());
			typeSpinner.setSelection(account.getType().ordinal());
			// indexOf gives -1 for a code that is not in the list, and Math.max turns that into
			// the first entry.
			currencySpinner.setSelection(Math.max(0, currencyCodes.indexOf(account.getCurrency())));
			descriptionEdit.setText(account.getDescription());
			closedCheck.setChecked(account.isClosed());
		}
	}
}
