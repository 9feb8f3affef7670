/*
 * Subtype that adds no fields or methods and behaves exactly as RentedexBPMHandParam.
 */
package com.rentedex.ctp.rest.resources;

public class RentedexBPMHandParam4Start extends RentedexBPMHandParam {
}
