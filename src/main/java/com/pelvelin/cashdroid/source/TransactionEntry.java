/*
 * A split line of a Transaction. It takes its default account from the owner and, when it has no
 * exchange account, also the owner's status.
 */
package com.pelvelin.cashdroid.source;

public final class TransactionEntry extends BaseTransaction {
	private Object data;
    final Transaction owner;

	public TransactionEntry(Transaction owner) {
		super();
		this.owner = owner;
		// reset runs here so that amount and note start non-null.
		reset();
	}
	
	@Override
	public final void reset() {
		super.reset();
		status = ReconcileStatus.UNRECONCILED;
	}

	public final void setData(Object data) {
		this.data = data;
	}

    public final Object getData() {
		return this.data;
	}

    @Override
    public final Account getDefaultExchange() {
		return owner.account;
	}

    @Override
    public final ReconcileStatus getStatus() {
    	return (exchange == null) ? owner.transactionStatus : status;
    }
}
