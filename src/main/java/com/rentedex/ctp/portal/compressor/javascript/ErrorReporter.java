package com.rentedex.ctp.portal.compressor.javascript;

public class ErrorReporter {
}
