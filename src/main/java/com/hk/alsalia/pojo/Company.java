/*
 * Company name record; CompanyID is assigned here but is declared in the superclass POJO.
 */
package com.hk.alsalia.pojo;

public class Company extends POJO {
    public String CompanyName;

    public Company() {
    }

    public Company(String CompanyID, String CompanyName) {
        this.CompanyID = CompanyID;
        this.CompanyName = CompanyName;
    }
}
