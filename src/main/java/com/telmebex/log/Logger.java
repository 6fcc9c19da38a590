package com.telmebex.log;

/**
 * Same logger as com.telmebex.util.Logger; the static methods are inherited.
 */
public class Logger extends com.telmebex.util.Logger {
}
