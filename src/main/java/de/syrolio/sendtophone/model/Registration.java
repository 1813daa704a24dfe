/*
 * Describes one pairing between a computer and a phone: both names and ids, a date, a premium flag
 * and the Entry items exchanged under it. It is a plain Serializable holder in which every field
 * has a getter and a setter and no method checks or derives a value.
 */
package de.syrolio.sendtophone.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Registration implements Serializable{

    /**
     * Entry is Serializable as well, so serializing a Registration writes its whole entry list
     * along with it.
     */
    private ArrayList<Entry> entries;
    private String id;
    private String computer_name;
    private String phone_name;
    private String date;
    private String phone_id;
    private String computer_id;
    private boolean premium;

    /**
     * Argument order differs from field order: computer_id comes before phone_id. The entries list
     * is stored by reference, not copied.
     */
    public Registration(String id,String computer_name,String phone_name,String computer_id,String phone_id,String date,ArrayList<Entry> entries, boolean isPremium){
        this.id=id;
        this.computer_id=computer_id;
        this.phone_id=phone_id;
        this.computer_name=computer_name;
        this.phone_name=phone_name;
        this.date=date;
        this.entries=entries;
        this.premium=isPremium;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<Entry> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<Entry> entries) {
        this.entries = entries;
    }

    public String getComputerName() {
        return computer_name;
    }

    public void setComputerName(String computer_name) {
        this.computer_name = computer_name;
    }

    public String getPhoneName() {
        return phone_name;
    }

    public void setPhoneName(String phone_name) {
        this.phone_name = phone_name;
    }

    public String getPhone_id() {
        return phone_id;
    }

    public void setPhone_id(String phone_id) {
        this.phone_id = phone_id;
    }

    public String getComputer_id() {
        return computer_id;
    }

    public void setComputer_id(String computer_id) {
        this.computer_id = computer_id;
    }

    /**
     * Comes only from the constructor or setPremium; nothing in this class computes it.
     */
    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }
}
