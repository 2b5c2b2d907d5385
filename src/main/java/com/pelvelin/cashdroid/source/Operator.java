/*
 * Five plain constants, EQUALS, SUM, SUB, MUL and DIV, with no behaviour.
 */
package com.pelvelin.cashdroid.source;

enum Operator {
	EQUALS, SUM, SUB, MUL, DIV
}
