/*
 * Stand-in for the S3 script component engine (an outside engine no registry serves; not rebuilt):
 * a component template of an extension package.
 */
package org.s3.script;

public interface IS3ScriptTemplate {
    String getName();

    String getPackage();

    String getNamespace();

    String getFuncName();

    String getTestParam();

    String getExtProperty(String name);
}
