/*
 * Lists the three account kinds, which Account stores as text.
 */
package com.pelvelin.cashdroid.source;

public enum AccountType {BANK, CASH, CCARD}
