/*
 * Holds one property as a name, an integer type and a string value, all set once by the
 * constructor, and exposes them through IPropertyInfo; it is Serializable.
 */
package com.rentedex.ctp.form.util.infopath;

import com.rentedex.ctp.form.util.StringUtils;

import java.io.Serializable;

public class PropertyInfoImpl implements IFormResoureProvider.IPropertyInfo, Serializable {

  private static final long serialVersionUID = -9130476310060971933L;
  private String fName;
  private int fType;
  private String fValue;

  public PropertyInfoImpl(String aName, int aType, String aValue) {
    this.fName = aName;
    this.fType = aType;
    this.fValue = aValue;
  }

  @Override
  public String getPropertyName() {
    return fName;
  }

  @Override
  public int getPropertyType() {
    return fType;
  }

  @Override
  public String getPropertyValue() {
    return fValue;
  }

  @Override
  public String toString() {
    // Formats the class name followed by each label and value pair through StringUtils.obj2Str.
    return StringUtils.obj2Str(this.getClass().getName(), "Name", fName, "Type", fType, "Value", fValue);
  }

}
