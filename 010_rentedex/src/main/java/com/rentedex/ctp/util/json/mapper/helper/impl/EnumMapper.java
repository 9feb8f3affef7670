/*
 * Converts between Java enum constants and JSON values. Writing always emits the constant's name
 * as a JSON string. Reading scans the requested enum's constants in declaration order and matches
 * a string by name or numeric key, and an integer by key alone. Any value that finds no match
 * raises MapperException.
 */
package com.rentedex.ctp.util.json.mapper.helper.impl;

import com.rentedex.ctp.common.code.KeyEnum;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.json.mapper.MapperException;
import com.rentedex.ctp.util.json.model.JSONInteger;
import com.rentedex.ctp.util.json.model.JSONString;
import com.rentedex.ctp.util.json.model.JSONValue;

import org.apache.commons.logging.Log;

public class EnumMapper extends AbstractMapper
{
	private static final Log log = CtpLogFactory.getLog(EnumMapper.class);

    @Override
    public Class getHelpedClass()
    {
        return Enum.class;
    }
    
    
    @Override
    public JSONValue toJSON(Object aPojo) throws MapperException 
    {
        Enum enu = (Enum)aPojo;
        return new JSONString(enu.name());
    }
    
    
    @Override
    public Object toJava(JSONValue aValue, Class aRequestedClass) throws MapperException
    {
        // Constants are checked in declaration order, so when two could match, the first one wins.
        Object[] objs = aRequestedClass.getEnumConstants();
        if(aValue.isString())
        {
            String enu = ((JSONString) aValue).getValue().trim();
            // MIN_VALUE marks text that is not numeric, so the input "-2147483648" is treated as a
            // name only and never compared against keys.
            int key = Integer.MIN_VALUE ;
            try{
            	key = Integer.parseInt(enu);
            } catch (NumberFormatException nfe) {
            	if (log.isDebugEnabled()) {
            		log.debug(nfe.getMessage());
            	}
            }

            for(Object o : objs)
            {
                Enum e = (Enum) o;
                // A name match and a key match are tested on the same constant, so "3" returns the
                // first constant whose name is "3" or whose key is 3.
                if(e.name().equals(enu))
                {
                    return e;
                }
                if (key != Integer.MIN_VALUE && o instanceof KeyEnum && (key == ((KeyEnum) o).getKey())) {
                	return e;
                }
            }
        }
        else if(aValue.isInteger())
        {
            // Integer input matches only constants implementing KeyEnum; a plain enum never
            // matches and falls through to the exception.
            int key = ((JSONInteger) aValue).getValue().intValue();
            for(Object o : objs)
            {
                Enum e = (Enum) o;
                if(o instanceof KeyEnum && (key == ((KeyEnum) o).getKey()))
                    return e;
            }
        }

        throw new MapperException("EnumMapper cannot map: "+aValue.getClass().getName()
                + " to enum "+aRequestedClass.getName());
    }

}
