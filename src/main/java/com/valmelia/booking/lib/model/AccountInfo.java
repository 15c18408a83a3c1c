/*
 * Read-only holder of an account's email, phone, account number and numeric account type, all set
 * once by the constructor and exposed through getters with no setters.
 */
package com.valmelia.booking.lib.model;

public class AccountInfo {

    private String email;

    private String phone;

    private String accountNumber;

    private int accountType;


    public AccountInfo(String email, String phone, String accountNumber, int accountType) {
        this.email = email;
        this.phone = phone;
        this.accountNumber = accountNumber;
        this.accountType = accountType;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public int getAccountType() {
        return accountType;
    }
}
