/*
 * Three kinds a transaction can be chosen as: expense, income or transfer.
 */
package com.pelvelin.cashdroid.source;

public enum TransactionKind {
    EXPENSE,
    INCOME,
    TRANSFER
}
