/*
 * Holds the shared fields of one money line (amount, optional alternate amount, category, project,
 * exchange account, note and reconcile status) and derives amounts from them. Subclasses supply
 * the default account and the status. getConvertedAmount and getAmountInCents pass the amount
 * through that default account. getNegatedAmount and getAmountAsLong describe the opposite side
 * and give a value only when an exchange account is set. The parse methods build fresh Account,
 * Project or Category objects from text and treat null or empty text as none.
 */
package com.pelvelin.cashdroid.source;

import java.math.BigDecimal;

public abstract class BaseTransaction {
	
	/**
	 * A null account leaves the amount unchanged; otherwise the account's roundAmount decides the
	 * value.
	 */
	private static final BigDecimal convertAmount(Account account, BigDecimal amount) {
		return (account == null) ? amount : account.roundAmount(amount);
	}
	
	protected BaseTransaction() {
	}
	
	/**
	 * Clears every field to its empty state: no references, an empty note, a zero amount and
	 * UNRECONCILED.
	 */
	public void reset() {
		exchange = null;
		category = null;
		project = null;
		note = "";
		amount = MoneyUtils.getZeroAmount();
		altAmount = null;
		status = ReconcileStatus.UNRECONCILED;
	}
	
	protected Account exchange;
	protected Category category;
	protected Project project;
	protected BigDecimal altAmount;
	protected BigDecimal amount;
	protected ReconcileStatus status;
	protected String note;
	
	public void setCategory(Category value) {
		category = value;
	}
	
	public void setProject(Project value) {
		project = value;
	}

	public void setAltAmount(BigDecimal value) {
		altAmount = value;
	}

	public void setExchange(Account value) {
		exchange = value;
	}

	public void setAmount(BigDecimal value) {
		amount = value;
	}
	
	public void setStatus(ReconcileStatus status) {
		this.status = status;
	}
	
	public void setNote(String note) {
		this.note = note;
	}

    public void parseExchange(String exchangeName) {
		if ((exchangeName != null) && (exchangeName.length() > 0))
			exchange = new Account().setName(exchangeName);
		else
			exchange = null;
	}
	
    public void parseProject(String projectName) {
		if ((projectName != null) && (projectName.length() > 0))
			project = new Project().parsePath(projectName);
		else
			project = null;
	}
    
    public void parseStatus(String statusName) {
        status = Transaction.parseStatusCode(statusName);
    }

    protected abstract Account getDefaultExchange();
    
    public void parseCategory(String value) {
		if ((value != null) && (value.length() > 0))
			category = new Category().parsePath(value);
		else
			category = null;
	}
    
    public Category getCategory() {
		// The category is hidden while an exchange is set.
		return (exchange == null) ? category : null;
	}
    
    public Project getProject() {
		return project;
	}

	public abstract ReconcileStatus getStatus();
	public BigDecimal getConvertedAmount() {
		return convertAmount(getDefaultExchange(), amount);
	}
	public String getNote() {
		return note;
	}
	public BigDecimal getAmount() {
		return amount;
	}
	public BigDecimal getAltAmount() {
		return altAmount;
	}

    /**
     * Null whenever there is no exchange, because the value comes from getNegatedAmount.
     */
    public Long getAmountAsLong() {
        BigDecimal value = getNegatedAmount();
        return (value == null) ? null : Long.valueOf(MoneyUtils.toCents(value));
    }

    public Account getExchange() {
        return exchange;
    }
    
    public String getStatusName() {
        return Transaction.statusCode(getStatus());
    }

    /**
     * Without an exchange there is no other side, so the result is null. Otherwise altAmount is
     * used when set; if not, the amount is negated, so 12.50 becomes -12.50. The exchange
     * account's roundAmount is then applied.
     */
    public BigDecimal getNegatedAmount() {
    	BigDecimal result;
        if (exchange == null)
        	result = null;
        else {
        	BigDecimal value = (altAmount != null) ? altAmount : amount.negate();
        	result = convertAmount(exchange, value);
        }
        return result;
    }
    
    public long getAmountInCents() {
    	return MoneyUtils.toCents(getConvertedAmount());
    }
}
