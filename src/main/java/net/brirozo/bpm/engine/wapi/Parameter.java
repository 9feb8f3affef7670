/*
 * Describes one parameter binding: a data field, an optional attribute of it, its direction and
 * its data type. Only canBeNull, dataFieldId and paramType have setters here.
 */
package net.brirozo.bpm.engine.wapi;

public class Parameter {
   protected String positionId;
   protected String dataFieldId;
   protected String attrId;
   protected String paramType;
   protected boolean canBeNull;
   protected String dataType;
   public static final String DATATYPE_DATA = "data";
   public static final String DATATYPE_BUTTON = "button";
   public static final String PARAM_TYPE_INPUT = "in";
   public static final String PARAM_TYPE_OUTPUT = "out";
   public static final String PARAM_TYPE_INOUT = "inout";
   public static final String PARAM_TYPE_RETURN = "return";

   public boolean isCanBeNull() {
       return canBeNull;
   }
   /**
    * Returns the same field as isCanBeNull.
    */
   public boolean getCanBeNull(){
       return canBeNull;
   }
   public String getDataFieldId(){
       return dataFieldId;
   }
   public String getParamType(){
       return paramType;
   }
   public void setCanBeNull(boolean canBeNull) {
       this.canBeNull = canBeNull;
   }


   public void setDataFieldId(String dataFieldId) {
       this.dataFieldId = dataFieldId;
   }

   public void setParamType(String paramType) {
       this.paramType = paramType;
   }

   public String getAttrId() {
       return attrId;
   }

   /**
    * Joins the field and attribute with a dot. With dataFieldId "amount" and attrId "currency" it
    * returns "amount.currency", and with attrId null or empty it returns "amount".
    */
   public String getDataId() {
       if (attrId == null || "".equals(attrId))
           return dataFieldId;
       else
           return dataFieldId + "." + attrId;

   }

   public String getPositionId() {
       return positionId;
   }

   public String getDataType() {
       return dataType;
   }
}
