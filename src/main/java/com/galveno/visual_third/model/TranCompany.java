/*
 * Bundles one result: a status code, a result code and message, and lists of companies,
 * transactions and errors. All of these are fixed by the constructor and only read afterwards.
 */
package com.galveno.visual_third.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TranCompany implements Serializable {
    /**
     * Resolves to this package's own Error class, not java.lang.Error.
     */
    private ArrayList<Error> errors;
    private ArrayList<Transaction> transactions;
    private String resultMessage;
    private String resultCode;
    private ArrayList<Company> companys;
    private int statusCode;


    /**
     * The lists are kept by reference, not copied, so later changes to them show through the
     * getters, and a null list stays null.
     */
    public TranCompany(ArrayList<Error> errors, ArrayList<Transaction> transactions, String resultMessage, String resultCode, ArrayList<Company> companys, int statusCode) {
        this.errors = errors;
        this.transactions = transactions;
        this.resultMessage = resultMessage;
        this.resultCode = resultCode;
        this.companys = companys;
        this.statusCode = statusCode;
    }

    public ArrayList<Error> getErrors() {
        return errors;
    }

    public ArrayList<Transaction> getTransactions() {
        return transactions;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getResultCode() {
        return resultCode;
    }

    public ArrayList<Company> getCompanys() {
        return companys;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
