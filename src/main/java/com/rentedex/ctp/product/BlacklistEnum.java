/*
 * Five constants naming client and server categories: operating systems, database, CPU and
 * application server.
 */
package com.rentedex.ctp.product;

public enum BlacklistEnum {
    CLIENT_OS,
    SERVER_OS,
    SERVER_DB,
    SERVER_CPU,
    SERVER_APP_SERVER;

}
