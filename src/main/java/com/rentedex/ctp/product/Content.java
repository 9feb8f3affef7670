/*
 * A plain bean holding a plugin list, a register section and a valid-date section, each with a
 * getter and a setter.
 */
package com.rentedex.ctp.product;

import java.util.List;

class Content {
   
    private List<Plugin> plugin;
   
    private Register register;
   

    private ValidDate validDate;

    public List<Plugin> getPlugin() {
        return plugin;
    }

    public void setPlugin(List<Plugin> plugin) {
        this.plugin = plugin;
    }

    public Register getRegister() {
        return register;
    }

    public void setRegister(Register register) {
        this.register = register;
    }

    public ValidDate getValidDate() {
        return validDate;
    }

    public void setValidDate(ValidDate validDate) {
        this.validDate = validDate;
    }
}
