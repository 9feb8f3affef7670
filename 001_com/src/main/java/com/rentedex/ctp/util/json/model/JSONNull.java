package com.rentedex.ctp.util.json.model;

/**
 * A representation of the JSON null constant.
 * 
 * <h3>Usage</h3> The JSONNull model object should never be constructed
 * directly. Rather, the static constant NULL should be used. Multiple model
 * objects representing the same value are entirely equivalent, but using the
 * single constant prevents unnecessary pollution of the object heap.
 * 
 * <h3>Equality</h3> JSONNull objects are equal if and only if they are both
 * JSONNull objects. No additional conditions apply.
 * 
 */
public class JSONNull
  extends JSONSimple
{
  /**
   * Shared instance to use instead of new objects. Every JSONNull equals every other, so using
   * this one changes no comparison result.
   */
  public static final JSONNull NULL = new JSONNull();

  /**
   * Returns an appropriate String describing this object. Does not attempt to
   * render the object's contents.
   * 
   * @return String description
   */
  @Override
  public String toString() {
    // Shows the source position, not the value, so two equal nulls can print differently.
    return "JSONNull(" + getLine() + ":" + getCol() + ")";
  }

  /**
   * Renders the model's JSON representation.
   * 
   * @param pretty
   *          True if pretty-printing should occur
   * @param indent
   *          String to be prepended when pretty-printing
   * @return String containing the JSON representation
   */
  @Override
  protected String render(boolean pretty, String indent) {
    // When pretty-printing, the caller's indent goes in front of the literal. Otherwise the bare
    // literal is returned.
    if (pretty) {
      return indent + "null";
    }
    else {
      return "null";
    }
  }

  /**
   * Tests two objects for equality. The JSONNull model equals another object if
   * and only if that object is also of type JSONNull. No other testing is done.
   * 
   * @return True if the two objects are equal, false otherwise
   */
  @Override
  public boolean equals(Object obj) {
    if (null == obj) {
      return false;
    }

    // Only the type is compared. Line and column are ignored, so nulls from different positions
    // are equal.
    return (obj instanceof JSONNull);
  }

  /**
   * Strips the object of all formatting context, returning the appropriate Java
   * core class.
   * 
   * @return null
   */
  @Override
  public Object strip() {
    // Gives plain Java null, the same as a missing value after stripping.
    return null;
  }
}
