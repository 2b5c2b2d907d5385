package com.pelvelin.cashdroid.source;

/**
 * Holds the SQL fragments that ReportBaseActivity.queryReport puts together. All start empty,
 * because the report activities extend them with +=.
 */
final class QueryBuilder
{
	/** The columns of the outer SELECT. */
	public String outerColumns = "";
	
	/** Extra columns of the transaction and transfer branches. */
	public String transactionColumns = "";
	
	/** Extra columns of the split and split-transfer branches. */
	public String splitColumns = "";
	
	/** Extra columns of the scheduled transaction and transfer branches. */
	public String scheduleTransactionColumns = "";
	
	/** Extra columns of the scheduled split and split-transfer branches. */
	public String scheduleSplitColumns = "";
	
	/** The date condition of the non-schedule branches. */
	public String transactionDateFilter = "";
	
	/** The date condition of the schedule branches. */
	public String scheduleDateFilter = "";
	
	/** The tail after the sub-select: WHERE, GROUP BY and ORDER BY. */
	public String whereClause = "";
	
	/** The report the query is built for; the fragments are set by its filter methods. */
	QueryBuilder(final ReportBaseActivity activity)
	{
	}
}
