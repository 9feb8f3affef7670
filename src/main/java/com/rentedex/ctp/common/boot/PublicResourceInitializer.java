package com.rentedex.ctp.common.boot;

/**
 * Initializer marker, this type indicates that its implementation classes are
 * initializers for public resources.
 */
public interface PublicResourceInitializer {

}
