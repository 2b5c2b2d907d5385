/*
 * Declares an empty final class: no fields, no methods, no subclasses.
 */
package com.pelvelin.cashdroid.source;

public final class Placeholder
{
}
