package com.belvilor.android.framework;

/** The framework's Application as the app extends it, for the framework's own tests. */
public class TestApplication extends Application {
}
