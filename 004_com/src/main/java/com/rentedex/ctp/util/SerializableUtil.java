/*
 * Converts Serializable objects to and from byte arrays with standard Java object streams. Every
 * failure during writing or reading is wrapped in SerializableException, while errors from closing
 * streams are only logged.
 */
package com.rentedex.ctp.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SerializableUtil {
    
    private static final Log log = LogFactory.getLog(SerializableUtil.class);
    
    public static <T extends Serializable> byte[] getBytes(T object) throws SerializableException {

        // A null object gives null, not an empty array.
        if(object == null){
            return null;
        }

        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        ObjectOutputStream objstream = null;

        try {
            objstream = new java.io.ObjectOutputStream(outstream);
            objstream.writeObject(object);
            objstream.flush();  
        }catch(Exception e){
            throw new SerializableException(e);
        }finally{
            if(objstream != null){
                try{
                    objstream.close();
                } catch(Exception e){
                    log.error("", e);
                }
            }
            if(outstream != null){
                try{
                    outstream.close();
                } catch(Exception e){
                    log.error("", e);
                }
            }
        }


        // Reading the bytes after close works because closing a ByteArrayOutputStream keeps its
        // buffer.
        return outstream.toByteArray();

    }

    public static Object getObject(InputStream in) throws SerializableException {

        // A null stream gives null, unlike the byte[] overload, which rejects null.
        if(in == null){
            return null;
        }
        ObjectInputStream objstream = null;
        Object object = null;

        try{
            // Constructing the ObjectInputStream already reads the stream header, so an empty or
            // non-serialized input fails here and surfaces as SerializableException.
            objstream = new ObjectInputStream(in);
            object = objstream.readObject();
        }catch(Exception e){
            throw new SerializableException(e);
        }finally{
            if(objstream != null){
                try{
                    // Closing the object stream also closes the caller's stream in, so it cannot
                    // be read again after this call.
                    objstream.close();
                } catch(Exception e){
                    log.error("", e);
                }
            }
        }

        return object;

    }

    public static Object getObject(byte[] objectData) throws SerializableException {
        if (objectData == null) {
            throw new IllegalArgumentException("The byte[] must not be null");
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(objectData);
        return getObject(bais);
    }

}
