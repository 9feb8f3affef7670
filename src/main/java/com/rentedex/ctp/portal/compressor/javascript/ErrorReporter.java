package com.rentedex.ctp.portal.compressor.javascript;

// generated-skeleton
public class ErrorReporter {
}
