/*
 * Package-private contract for an online-state message that gives a code, formatted text and JSON
 * built from arguments.
 */
package com.rentedex.ctp.login;

abstract interface OnlineStateMessage
{
  public abstract String getMessage(Object... args);

  public abstract String getCode();

  public abstract String toJSON(Object... args);
}
