/*
 * Lists the report kinds and maps each one to and from its stored text name and to the activity
 * class that shows it. The pie by categories type is the fallback in all three mappings, so
 * unknown input always ends up as a category pie.
 */
package com.pelvelin.cashdroid.source;

public enum ReportType {
    PIE_BY_CATEGORIES, PIE_BY_SUBCATEGORIES,
    PIE_BY_PROJECTS, PIE_BY_SUBPROJECTS, PIE_BY_PAYEES, PIE_BY_ACCOUNTS, PIE_BY_CURRENCIES, PIE_BY_EXPENSE_INCOME,
    CASH_FLOW, MONTHLY_ANALYSIS, TRANSACTIONS_LIST;
    
    /**
     * Matching ignores case, so "cashflow" gives CASH_FLOW. Any unmatched name, including
     * "PieByCategories", gives PIE_BY_CATEGORIES. A null name throws NullPointerException.
     */
    public static ReportType parseType(String name) {
        return name.equalsIgnoreCase("PieBySubCategories") ? PIE_BY_SUBCATEGORIES : 
        		name.equalsIgnoreCase("PieByProjects") ? PIE_BY_PROJECTS : 
        		name.equalsIgnoreCase("PieBySubProjects") ? PIE_BY_SUBPROJECTS : 
        		name.equalsIgnoreCase("PieByPayees") ? PIE_BY_PAYEES : 
        			name.equalsIgnoreCase("PieByAccounts") ? PIE_BY_ACCOUNTS : 
        				name.equalsIgnoreCase("PieByCurrencies") ? PIE_BY_CURRENCIES : 
        					name.equalsIgnoreCase("PieByExpenseIncome") ? PIE_BY_EXPENSE_INCOME : 
        						name.equalsIgnoreCase("CashFlow") ? CASH_FLOW : 
        							name.equalsIgnoreCase("MonthlyAnalysis") ? MONTHLY_ANALYSIS : 
        								name.equalsIgnoreCase("TransactionsList") ? TRANSACTIONS_LIST : 
        			PIE_BY_CATEGORIES;
    }
    
    /**
     * Inverse of parseType: parseType(toName(t)) returns t for every constant. A null type makes
     * the switch throw NullPointerException.
     */
    public static String toName(ReportType type) {
        switch (type) {
            case PIE_BY_SUBCATEGORIES:
                return "PieBySubCategories";
            case PIE_BY_PROJECTS:
                return "PieByProjects";
            case PIE_BY_SUBPROJECTS:
                return "PieBySubProjects";
            case PIE_BY_PAYEES:
                return "PieByPayees";
            case PIE_BY_ACCOUNTS:
            	return "PieByAccounts";
            case PIE_BY_CURRENCIES:
                return "PieByCurrencies";
            case PIE_BY_EXPENSE_INCOME:
            	return "PieByExpenseIncome";
            case CASH_FLOW:
            	return "CashFlow";
            case MONTHLY_ANALYSIS:
            	return "MonthlyAnalysis";
            case TRANSACTIONS_LIST:
            	return "TransactionsList";
            default:
                return "PieByCategories";
        }
    }
    
    	/**
    	 * Subproject pies share the project activity, and subcategory pies fall through to the
    	 * default category activity, so one activity serves both kinds in each pair.
    	 */
    	public static Class getActivityClass(ReportType type) {
        	switch (type) {
        	case PIE_BY_PROJECTS:
        	case PIE_BY_SUBPROJECTS:
        		return ReportPieProjectsActivity.class;
        	case PIE_BY_PAYEES:
        		return ReportPiePayeesActivity.class;
        	case PIE_BY_ACCOUNTS:
        		return ReportPieAccountsActivity.class;
        	case PIE_BY_CURRENCIES:
        		return ReportPieCurrenciesActivity.class;
        	case PIE_BY_EXPENSE_INCOME:
        		return ReportPieExpensesIncomesActivity.class;
        	case CASH_FLOW:
        		return ReportLineActivity.class;
        	case MONTHLY_ANALYSIS:
        		return ReportBarActivity.class;
        	case TRANSACTIONS_LIST:
        		return ReportListActivity.class;
        	default:
        		return ReportPieCategoriesActivity.class;
        	}
    }
}
