package com.rentedex.ctp.form.util.infopath;

import java.util.List;

/**
 * Serves the files packed in a form template (the InfoPath xsn): each file by name, as text or as
 * bytes, and the list of all files.
 */
public interface IFormResoureProvider {

    /** The named file as text, or null when the template has no such file. */
    String loadResource(String aResourceName);

    /** The named file's bytes, or null when the template has no such file. */
    byte[] loadResourcetoByte(String aResourceName);

    List<IResourceInfo> getResourceList();

    /** One file of the template: its name and its text. */
    interface IResourceInfo {

        String getResourceName();

        String getResourceInfo();
    }

    /** One named, typed property value. */
    interface IPropertyInfo {

        String getPropertyName();

        int getPropertyType();

        String getPropertyValue();
    }
}
