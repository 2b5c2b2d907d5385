/*
 * A name/value choice for the widget configuration screen; toString returns the name, which is
 * what list adapters display.
 */
package com.pelvelin.cashdroid.source;

final class WidgetOption {

	final WidgetConfigurationActivity activity;
	public final String name;
	public final String value;

	public WidgetOption(WidgetConfigurationActivity activity, String name, String value) {
		this.activity = activity;
		this.name = name;
		this.value = value;
	}

	@Override
	public final String toString() {
		return name;
	}
	
}
