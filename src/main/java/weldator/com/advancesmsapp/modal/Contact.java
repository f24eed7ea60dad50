/*
 * A contact's name and phone number, set once in the constructor and read through getters.
 */
package weldator.com.advancesmsapp.modal;

public class Contact {
    private String name, number;

    public Contact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
