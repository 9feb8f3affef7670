/*
 * Declares a single abstract getter returning an Integer sort value.
 */
package com.rentedex.ctp.form.modules.component;

public abstract interface FormCollectionSortInterface {

    public abstract Integer getSort();
}
