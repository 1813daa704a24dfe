/*
 * Carries one relay job as plain data. The constructor sets all twelve fields, every field has a
 * getter, and only id, message, messageId and url have setters. Being Serializable, a Task can
 * travel in an Intent or Bundle. The package-private fields can also be read and written directly
 * by classes in this package.
 */
package de.syrolio.sendtophone.model;

import java.io.Serializable;

/**
 * One job between phone and computer as it travels through the relay. Gson writes the fields by
 * name, so the field names are the wire format.
 */
public class Task implements Serializable {

    String id;
    /**
     * phone_id and computer_id keep their underscores because renaming either field changes its
     * JSON key.
     */
    String phone_id;
    String computer_id;
    String to;
    String from;
    String computerName;
    String phoneName;
    /**
     * Gson writes an enum by its constant name, so renaming a Type constant changes the value sent
     * and the value expected back.
     */
    Type type;
    String message;
    String messageId;
    /**
     * time is kept as received, as a string; nothing here parses it.
     */
    String time;
    String url;

    public enum Type {
        REGISTER, REGISTER_ERROR, DELETE_DEVICE, DELETE_CHAT, DELETE_MSG, MESSAGE, UPDATE, RENAME_REG, PREMIUM, FETCH
    }

    /**
     * "to" is the receiver and "from" the sender of this task.
     */
    public Task(String id, String phone_id, String computer_id, String to, String from, String computerName, String phoneName, Type type, String message, String messageId, String time, String url) {
        // Values are stored as given, with no null checks, so any field may be null.
        this.id = id;
        this.phone_id = phone_id;
        this.computer_id = computer_id;
        this.to = to;
        this.from = from;
        this.computerName = computerName;
        this.phoneName = phoneName;
        this.type = type;
        this.message = message;
        this.messageId = messageId;
        this.time = time;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone_id() {
        return phone_id;
    }

    public String getComputer_id() {
        return computer_id;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public String getComputerName() {
        return computerName;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
