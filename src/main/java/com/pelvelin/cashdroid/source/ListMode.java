/*
 * Three list modes: none, normal and scheduled.
 */
package com.pelvelin.cashdroid.source;

public enum ListMode {

NONE,
NORMAL,
SCHEDULED;
}
