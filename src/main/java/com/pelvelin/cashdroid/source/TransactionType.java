/*
 * Four transaction types: transfers are split by direction into to and from, alongside expense and
 * income.
 */
package com.pelvelin.cashdroid.source;

public enum TransactionType  {

EXPENSE,  INCOME,  TRANSFER_TO,  TRANSFER_FROM;
}
