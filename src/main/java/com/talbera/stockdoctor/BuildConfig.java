package com.talbera.stockdoctor;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
