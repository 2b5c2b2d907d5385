/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelvelin.cashdroid.controls;

public final class DatePickerHost
{
}
